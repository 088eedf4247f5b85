package com.ixtavio.storage.cryptor;

import android.annotation.TargetApi;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * AES/CBC/PKCS7 encryption with keys held in AndroidKeyStore, which needs API 23.
 */
@TargetApi(23)
public class AES256Cryptor implements Cryptor {
    public final String KEYSTORE = "AndroidKeyStore";
    public final String CHARSET = "UTF-8";

    @Override
    public String[] encrypt(String value, String alias) throws Exception{
        String [] encryptedValueIV= new String[2];
        SecretKey secretKey;
        //Generate a secret key for AES encryption
        secretKey = generateSymmetricKey(alias);

        Cipher cipher;
        //Create cipher obj and set to ENCRYPT_MODE

        cipher = createEncryptCipher(secretKey);
        //Encrypt the UTF-8 bytes of the value
        byte[] encryptedBytes = cipher.doFinal(value.getBytes(CHARSET));
        //Base64 the encrypted value
        encryptedValueIV[0] = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        // The IV is chosen randomly by the cipher during init, so it must be read back and stored
        // with the ciphertext.
        encryptedValueIV[1] = Base64.encodeToString(cipher.getIV(), Base64.DEFAULT);
        return encryptedValueIV;
    }

    @Override
    public String decrypt(String encryptedValue, String iv, String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
        // AndroidKeyStore needs load(null) before use; the key is fetched by alias without a
        // password.
        keyStore.load(null);
        Key key = keyStore.getKey(alias, null);

        Cipher cipher;
        //create cipher object and set to DECRYPT_MODE
        cipher = createDecryptCipher(key, iv);
        //decode value into raw bytes
        byte[] raw = Base64.decode(encryptedValue, Base64.DEFAULT);
        //decrypt the raw bytes
        byte[] plainValue = cipher.doFinal(raw);
        //return the UTF-8 text of the decrypted bytes
        return new String(plainValue, CHARSET);
    }


    /**
     * Generate a symmetric key
     *
     * @param alias key alias
     * @return generated secret key
     * @throws NoSuchAlgorithmException AES key generation not available
     * @throws NoSuchProviderException keystore provider not available
     * @throws InvalidAlgorithmParameterException (Symmetric) AlgorithmParameterSpec invalid error
     */
    private SecretKey generateSymmetricKey(String alias) throws NoSuchAlgorithmException,
            NoSuchProviderException, InvalidAlgorithmParameterException {

        KeyGenerator keyGenerator;
        keyGenerator = KeyGenerator
                .getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE);

        // The block mode and padding here must match the transformation in both cipher factories,
        // or init fails with InvalidKeyException.
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes("CBC")
                .setEncryptionPaddings("PKCS7Padding")
                .setKeySize(256);

        keyGenerator.init(builder.build());

        return keyGenerator.generateKey();
    }

    /**
     * Create cipher object and set to ENCRYPT_MODE
     *
     * @param key symmetric key (Cipher.ENCRYPT_MODE)
     * @return cipher object in Cipher.ENCRYPT_MODE
     * @throws NoSuchAlgorithmException - thrown by getInstance()
     * @throws NoSuchPaddingException - thrown by getInstance()
     * @throws InvalidKeyException - thrown by init()
     */
    private Cipher createEncryptCipher(Key key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // No IV is passed, so the provider generates one; AndroidKeyStore keys reject a
        // caller-supplied IV for encryption by default.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher;
    }

    /**
     * Create cipher object and set to DECRYPT_MODE
     *
     * @param key symmetric key (Cipher.DECRYPT_MODE)
     * @param iv Base64 encoded initialization vector
     * @return cipher object in Cipher.DECRYPT_MODE
     *
     * @throws NoSuchAlgorithmException - thrown by getInstance()
     * @throws NoSuchPaddingException - thrown by getInstance()
     * @throws InvalidKeyException - thrown by init()
     * @throws InvalidAlgorithmParameterException - thrown by init()
     */
    private Cipher createDecryptCipher(Key key,String iv) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException {
        byte [] ivBytes = Base64.decode(iv, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // The IV must be the exact bytes returned by encrypt; a wrong IV corrupts the first block
        // or fails the padding check.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBytes));

        return cipher;
    }
}
