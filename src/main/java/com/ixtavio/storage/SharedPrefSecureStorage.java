package com.ixtavio.storage;

import android.content.SharedPreferences;

import com.ixtavio.storage.cryptor.Cryptor;

/**
 * Stores each value encrypted under its key and the matching IV under key + "IV"; the key name is
 * also the keystore alias.
 */
public class SharedPrefSecureStorage {
    private Cryptor cryptor;
    private SharedPreferences sharedPreferences;

    public SharedPrefSecureStorage(SharedPreferences sharedPreferences, Cryptor cryptor) {
        this.sharedPreferences = sharedPreferences;
        this.cryptor = cryptor;
    }

    public void put(String key, String value) throws Exception {
        // Saves share the preferences' lock, so one save's new key can't meet another's ciphertext,
        // and both entries are written in one apply() call.
        synchronized (sharedPreferences) {
            //we store the iv under the key name followed by "IV"
            String[] encryptedValueAndIV = cryptor.encrypt(value, key);
            sharedPreferences.edit().putString(key, encryptedValueAndIV[0])
                    .putString(key + "IV", encryptedValueAndIV[1]).apply();
        }
    }

    public String get(String key) throws Exception {
        // A missing entry reads as an empty string, which decrypt will reject; callers check
        // contains() first.
        String encryptedValue = sharedPreferences.getString(key, "");
        //retrieving the iv associated with the key
        String iv = sharedPreferences.getString(key + "IV", "");
        return cryptor.decrypt(encryptedValue, iv, key);
    }

    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    public boolean contains(String key) {
        // Requires both halves of the pair, matching how put() writes them.
        return sharedPreferences.contains(key) && sharedPreferences.contains(key + "IV");
    }
}
