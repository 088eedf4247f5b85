package com.ixtavio.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtavio.stubs.AndroidKeyStoreProvider;
import com.ixtavio.stubs.SurveyServer;
import com.mitetia.sdk.common.constants.Values;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of a Cordova app, under Robolectric: Cordova's own classes load the plugins
 * named in res/xml/config.xml and run cordova.exec-style calls, one a line
 * ({@code Service action ["json","args"]}), read from the file named by -Dcalls (or standard
 * input). Each result that comes back through a plugin's CallbackContext is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaHost {

    /** One result as the JavaScript side would receive it. */
    public static final class Result {
        public final String callbackId;
        public final String status;
        public final String message;

        Result(String callbackId, PluginResult result) {
            this.callbackId = callbackId;
            this.status = PluginResult.Status.values()[result.getStatus()].name();
            this.message = result.getMessage();
        }

        @Override
        public String toString() {
            return callbackId + " " + status + " " + message;
        }
    }

    public final List<Result> results = new ArrayList<>();
    public AppCompatActivity activity;
    public PluginManager pluginManager;
    public PrintStream out = System.out;
    private final ThreadPoolExecutor threadPool =
            new ThreadPoolExecutor(0, 8, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    private int nextCallbackId;

    /** Builds the app as CordovaActivity does: config.xml, interface, web view, plugin manager. */
    public CordovaHost start() {
        AndroidKeyStoreProvider.install();
        // The survey servers' stand-in (every app_survey visitor sampled), and the SDK's supported
        // Android range raised to this host's level.
        System.setProperty("com.mitetia.sdk.BASE_URL", new SurveyServer(Map.of("app_survey", 1.0)).start());
        Values.MAXIMUM_SUPPORTED_ANDROID_VERSION = Build.VERSION.SDK_INT;
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity, threadPool);
        CordovaWebViewImpl webView = new CordovaWebViewImpl(
                CordovaWebViewImpl.createEngine(activity, parser.getPreferences())) {
            @Override
            public void sendPluginResult(PluginResult result, String callbackId) {
                Result received = new Result(callbackId, result);
                synchronized (results) {
                    results.add(received);
                }
                out.println(received);
            }
        };
        webView.init(cordova, parser.getPluginEntries(), parser.getPreferences());
        pluginManager = webView.getPluginManager();
        cordova.onCordovaInit(pluginManager);
        return this;
    }

    /** Runs one line; returns the results it produced once the plugin's work has settled. */
    public List<Result> call(String line) {
        String[] parts = line.trim().split("\\s+", 3);
        String callbackId = parts[0] + (++nextCallbackId);
        int before;
        synchronized (results) {
            before = results.size();
        }
        out.println("> " + line.trim());
        pluginManager.exec(parts[0], parts.length > 1 ? parts[1] : "", callbackId,
                parts.length > 2 ? parts[2] : "[]");
        settle();
        synchronized (results) {
            return new ArrayList<>(results.subList(before, results.size()));
        }
    }

    /** Lets the plugins' background work and the main thread's messages run to an end. */
    public void settle() {
        long deadline = System.currentTimeMillis() + 10_000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = threadPool.getActiveCount() == 0 && threadPool.getQueue().isEmpty();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The host run: {@code mvn -q test -Dtest=CordovaHost -Dcalls=calls.txt}. */
    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls", "-");
        start();
        try (BufferedReader reader = new BufferedReader("-".equals(calls)
                ? new InputStreamReader(System.in) : new FileReader(calls))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    call(line);
                }
            }
        }
    }
}
