/*
 * Loads the SecureStorage plugin through a fresh CordovaHost for each test, runs its actions as
 * host lines and checks both the results that come back and the SharedPreferences the plugin
 * writes. A saved value is kept under its key with a companion "IV" entry, and it is not stored as
 * plain text. A value deleted or cleared no longer loads. A stored value without its IV entry is
 * refused. Errors come back with an ERROR or JSON_EXCEPTION status and a quoted message.
 */
package com.ixtavio.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtavio.host.CordovaHost;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The SecureStorage plugin as Cordova loads it from config.xml and runs its calls. */
@RunWith(RobolectricTestRunner.class)
public class CordovaSecureStorageTest {

    private CordovaHost host;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // Each test starts a new host, so the plugins, the result list and the callback ids begin
        // anew.
        host = new CordovaHost().start();
        // These are the activity's private preferences, the same ones the assertions below find
        // the plugin's entries in.
        preferences = host.activity.getPreferences(Context.MODE_PRIVATE);
    }

    /**
     * Every action here must answer with exactly one result. The line is the assertion message, so
     * a failure names the call that answered zero or several times.
     */
    private CordovaHost.Result only(String line) {
        List<CordovaHost.Result> results = host.call(line);
        assertEquals(line, 1, results.size());
        return results.get(0);
    }

    @Test
    public void savedValueIsStoredEncryptedAndLoadsBack() {
        // Messages are JSON-encoded, which is why a string result arrives wrapped in quotes.
        assertEquals("\"Success\"", only("SecureStorage saveValue [\"k1\",\"secret one\"]").message);
        assertTrue(preferences.contains("k1IV"));
        // The stored text under the key differs from the saved value, so it is not kept in the
        // clear.
        assertNotEquals("secret one", preferences.getString("k1", null));
        CordovaHost.Result loaded = only("SecureStorage loadValue [\"k1\"]");
        assertEquals("OK", loaded.status);
        assertEquals("\"secret one\"", loaded.message);
    }

    @Test
    public void deletedValueCannotBeLoaded() {
        only("SecureStorage saveValue [\"k1\",\"secret one\"]");
        assertEquals("OK", only("SecureStorage deleteValue [\"k1\"]").status);
        CordovaHost.Result loaded = only("SecureStorage loadValue [\"k1\"]");
        assertEquals("ERROR", loaded.status);
        assertEquals("\"Could not retrieve key: k1\"", loaded.message);
    }

    @Test
    public void clearValuesRemovesEveryKey() {
        only("SecureStorage saveValue [\"a\",\"1\"]");
        only("SecureStorage saveValue [\"b\",\"2\"]");
        // clearValues takes the keys to remove as its argument array, and afterwards neither key
        // can be loaded.
        assertEquals("\"Success\"", only("SecureStorage clearValues [\"a\",\"b\"]").message);
        assertEquals("ERROR", only("SecureStorage loadValue [\"a\"]").status);
        assertEquals("ERROR", only("SecureStorage loadValue [\"b\"]").status);
    }

    @Test
    public void unknownActionAndMissingArgumentAreErrors() {
        CordovaHost.Result unknown = only("SecureStorage nope []");
        assertEquals("ERROR", unknown.status);
        assertEquals("\"Invalid Action: nope\"", unknown.message);
        // saveValue needs a key and a value, so an array with only the key fails while its
        // arguments are read, with the JSON_EXCEPTION status.
        assertEquals("JSON_EXCEPTION", only("SecureStorage saveValue [\"k1\"]").status);
    }

    @Test
    public void valueWithoutItsIvIsNotLoaded() {
        // A value written straight into preferences has no IV entry beside it.
        preferences.edit().putString("half", "x").commit();
        assertEquals("\"Could not retrieve key: half\"", only("SecureStorage loadValue [\"half\"]").message);
        // A failed load does not create the missing IV entry.
        assertFalse(preferences.contains("halfIV"));
    }

    @Test
    public void clearValuesErrorNamesTheKeyReachedSoFar() throws Exception {
        only("SecureStorage saveValue [\"a\",\"1\"]");
        // The anonymous callback can only write into an effectively final holder, so a one-element
        // array keeps the result.
        final PluginResult[] result = new PluginResult[1];
        CallbackContext callback = new CallbackContext("clear", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result[0] = pluginResult;
            }
        };
        // execute is called directly, with a callback outside the host's result list. The null
        // second key makes the clear fail after "a" has been handled.
        host.pluginManager.getPlugin("SecureStorage")
                .execute("clearValues", new JSONArray().put("a").put(null), callback);
        // The plugin may answer from background work, so the test waits until the host's threads
        // and main looper are idle before reading the result.
        host.settle();
        assertEquals("\"Could not clear key: a\"", result[0].getMessage());
        // "a" was removed before the clear failed, so the error names the key that was reached and
        // not one that was left untouched.
        assertFalse(preferences.contains("a"));
    }
}
