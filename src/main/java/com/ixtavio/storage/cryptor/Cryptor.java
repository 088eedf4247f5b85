/*
 * Pairs encryption that yields ciphertext and IV with decryption that takes both back, per key
 * name.
 */
package com.ixtavio.storage.cryptor;

/**
 * Encrypt and Decrypt functions
 */
public interface Cryptor {

        String[] encrypt(String value, String keyName) throws Exception;

        String decrypt(String encryptedValue, String iv, String keyName) throws Exception;

}
