/*
 * Exposes encrypted key-value storage to Cordova JavaScript on API 23 and above. On each call,
 * execute rejects older devices, builds a fresh AES256Cryptor and a SharedPrefSecureStorage over
 * the activity's private preferences, and dispatches the action name to one of four helpers. Each
 * helper takes its arguments synchronously, then does the storage work on Cordova's thread pool
 * and answers through the callback, so execute returns before the result arrives.
 */
package com.ixtavio.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ixtavio.storage.cryptor.AES256Cryptor;
import com.ixtavio.storage.cryptor.Cryptor;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

@TargetApi(23)
public class CordovaSecureStorage extends CordovaPlugin {

    private static final String ERROR_MSG = "Could not retrieve key: ";
    private static final String DELETE_ERROR_MSG = "Could not clear key: ";
    private static final String SUCCESS_MSG = "Success";
    private static final String INVALID_MSG = "Invalid Action: ";
    private static final String UNSUPPORTED_API = "Unsupported API version ";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        //only supports api >= marshmallow
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callbackContext.error(UNSUPPORTED_API + android.os.Build.VERSION.SDK_INT);
            // The error has already been sent to JavaScript; returning false tells Cordova the
            // action was not handled, and nothing is created or stored.
            return false;
        }

        Cryptor cryptor = new AES256Cryptor();
        SharedPrefSecureStorage sharedPrefSecureStorage = new SharedPrefSecureStorage(cordova.getActivity().getPreferences(Context.MODE_PRIVATE), cryptor);

        switch (action) {
            case "saveValue":
                // Index 0 is the key and index 1 the value. A missing index throws JSONException
                // out of execute before any background work is queued.
                putString(sharedPrefSecureStorage, args.getString(0), args.getString(1), callbackContext);
                return true;
            case "loadValue":
                getString(sharedPrefSecureStorage, args.getString(0), callbackContext);
                return true;
            case "clearValues":
                // The whole array is passed on, and every entry in it is treated as a key to
                // remove.
                clearValues(sharedPrefSecureStorage, args, callbackContext);
                return true;
            case "deleteValue":
                deleteValue(sharedPrefSecureStorage, args.getString(0), callbackContext);
                return true;
            default:
                callbackContext.error(INVALID_MSG + action);
                break;
        }

        return false;
    }

    private void putString(final SharedPrefSecureStorage sharedPrefSecureStorage, final String key, final String value, final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // put generates a new keystore key under this key name on every save, then
                    // writes the Base64 ciphertext under key and its IV under key + "IV".
                    sharedPrefSecureStorage.put(key, value);
                    callbackContext.success(SUCCESS_MSG);
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                    callbackContext.error(ERROR_MSG + key);
                }
            }
        });
    }

    private void getString(final SharedPrefSecureStorage sharedPrefSecureStorage, final String key, final CallbackContext callbackContext)  {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // contains needs both the value entry and its "IV" entry. If either is
                    // missing, the caller gets the same error as a failed decrypt.
                    if (sharedPrefSecureStorage.contains(key)) {
                        callbackContext.success(sharedPrefSecureStorage.get(key));
                        return;
                    }
                    callbackContext.error(ERROR_MSG + key);
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                   callbackContext.error(ERROR_MSG + key);
                }
            }
        });
    }

    private void clearValues(final SharedPrefSecureStorage sharedPrefSecureStorage, final JSONArray args, final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Kept outside the loop so the error message names the last key read before the failure.
                String currentKey = "";
                try {
                    // Keys are removed in argument order, so an empty array removes nothing and
                    // still reports success. remove deletes only the value entry, after which
                    // contains reports false and a later loadValue errors.
                    for (int i = 0; i < args.length(); i++) {
                        currentKey = args.getString(i);
                        sharedPrefSecureStorage.remove(currentKey);
                    }

                    callbackContext.success(SUCCESS_MSG);
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                    callbackContext.error(DELETE_ERROR_MSG + currentKey);
                }
            }
        });
    }

    private void deleteValue(final SharedPrefSecureStorage sharedPrefSecureStorage, final String key, final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    sharedPrefSecureStorage.remove(key);
                    callbackContext.success(SUCCESS_MSG);
                } catch (Exception e) {
                    callbackContext.error(DELETE_ERROR_MSG + key);
                }
            }
        });
    }
}
