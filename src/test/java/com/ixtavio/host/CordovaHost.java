package com.ixtavio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtavio.R;
import com.ixtavio.stubs.AndroidKeyStoreProvider;
import com.ixtavio.stubs.SurveyServer;
import com.mitetia.sdk.ForeSee;
import com.mitetia.sdk.common.constants.Values;
import com.mitetia.sdk.common.eventLogging.EventLogger;
import com.mitetia.sdk.common.eventLogging.persistence.SQLPersister;
import com.mitetia.sdk.common.threading.SequentialExecution;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of a Cordova app, under Robolectric: Cordova's own classes load the plugins
 * named in res/xml/config.xml and run cordova.exec-style calls, one a line
 * ({@code Service action ["json","args"]}), read from the file named by -Dcalls (Surefire keeps
 * the forked test JVM's standard input for itself). Each result that comes back through a
 * plugin's CallbackContext is printed.
 * Lines {@code ui accept|decline|type TEXT|tap-notification} and {@code app exit|launch} do the
 * person's and the device's part ({@code app config FILE} gives the app another configuration); each activity the app starts and each notification it posts
 * is printed, and a started activity of the app is built and shown as {@link #screen}; after a
 * line that changed the shown screen, its title (and error) is printed.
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
            // getStatus is an ordinal into PluginResult.Status, so the name is what the JavaScript
            // side would see, e.g. 1 gives "OK".
            this.status = PluginResult.Status.values()[result.getStatus()].name();
            this.message = result.getMessage();
        }

        @Override
        public String toString() {
            return callbackId + " " + status + " " + message;
        }
    }

    /**
     * Filled from Cordova's worker thread as well as the main thread, so every access locks on the
     * list.
     */
    public final List<Result> results = new ArrayList<>();
    public AppCompatActivity activity;
    public PluginManager pluginManager;
    public PrintStream out = System.out;
    /** The app's activity shown last (an invite screen), and the notification posted last. */
    public Activity screen;
    public Notification notification;
    private ActivityController<AppCompatActivity> host;
    private ActivityController<? extends Activity> screenController;
    private boolean hostBehind;
    private String lastShown;
    /**
     * Compared by identity, so each posted Notification object is printed once however often it is
     * listed again.
     */
    private final Set<Notification> notifications = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * With a core size of 0 and an unbounded queue, tasks run in order on one worker, which ends
     * after 1 s idle. settle() reads its active count and queue.
     */
    private final ThreadPoolExecutor threadPool =
            new ThreadPoolExecutor(0, 8, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    /**
     * Numbered per line so callback ids are unique, e.g. the third line "SecureStorage ..." gets
     * "SecureStorage3".
     */
    private int nextCallbackId;

    /** Builds the app as CordovaActivity does: config.xml, interface, web view, plugin manager. */
    public CordovaHost start() {
        AndroidKeyStoreProvider.install();
        // The survey servers' stand-in (every app_survey visitor sampled; it takes the event
        // upload too), and the SDK's supported Android range raised to this host's level.
        String base = new SurveyServer(Map.of("app_survey", 1.0)).start();
        System.setProperty("com.mitetia.sdk.BASE_URL", base);
        System.setProperty("com.mitetia.sdk.INGESTION_URL", base + "ingest/events");
        // A static field: the raised limit stays for the rest of the JVM, across tests.
        Values.MAXIMUM_SUPPORTED_ANDROID_VERSION = Build.VERSION.SDK_INT;
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = host.get();
        // Reads res/xml/config.xml. Its preferences and plugin entries feed both the engine and
        // init.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity, threadPool);
        // Subclassed so that results go to the list and the output rather than to a web page.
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
        // The plugin manager is created by init, so it is read only afterwards.
        webView.init(cordova, parser.getPluginEntries(), parser.getPreferences());
        pluginManager = webView.getPluginManager();
        cordova.onCordovaInit(pluginManager);
        return this;
    }

    /** Runs one line; returns the results it produced once the plugin's work has settled. */
    public List<Result> call(String line) {
        // At most three parts, so JSON arguments with spaces stay whole, e.g. ["k1","secret one"]
        // is one part.
        String[] parts = line.trim().split("\\s+", 3);
        String callbackId = parts[0] + (++nextCallbackId);
        int before;
        synchronized (results) {
            // Counted before the line runs, so only the results this line produced are returned.
            before = results.size();
        }
        out.println("> " + line.trim());
        if ("ui".equals(parts[0]) || "app".equals(parts[0])) {
            person(parts[0] + " " + parts[1], parts.length > 2 ? parts[2] : "");
        } else {
            // A missing action becomes "" and missing arguments become an empty JSON array.
            pluginManager.exec(parts[0], parts.length > 1 ? parts[1] : "", callbackId,
                    parts.length > 2 ? parts[2] : "[]");
        }
        // Settled first, so work the line queued on other threads has started its activities and
        // posted its notifications before they are read.
        settle();
        showWhatTheAppDid();
        String shown = shownScreen();
        // Printed only when the title or error changed.
        if (!Objects.equals(shown, lastShown)) {
            out.println("screen " + (shown != null ? shown : "closed"));
            lastShown = shown;
        }
        synchronized (results) {
            // Copied, because a subList view would change as later results arrive.
            return new ArrayList<>(results.subList(before, results.size()));
        }
    }

    /** Presses a button of the shown screen, types into its field, taps the notification, or
     *  sends the app to the background and back. */
    private void person(String action, String text) {
        // Any failure, e.g. no screen shown yet, is printed rather than thrown, so the run goes on
        // with the next line.
        try {
            switch (action) {
                case "ui accept": screen.findViewById(R.id.FORESEE_button_accept).performClick(); break;
                case "ui decline": screen.findViewById(R.id.FORESEE_button_decline).performClick(); break;
                case "ui type": ((TextView) screen.findViewById(R.id.FORESEE_edittext_contact_details)).setText(text); break;
                case "ui tap-notification": notification.contentIntent.send(); break;
                // If a screen already paused the host, only stop is left; otherwise it is paused,
                // then stopped, keeping the lifecycle order.
                case "app exit": (hostBehind ? host : host.pause()).stop(); hostBehind = false; break;
                case "app launch": host.restart().resume(); break;
                // getPlugin builds the plugin on first use. settle lets the SDK start it triggers
                // finish before updateConfig runs.
                case "app config": pluginManager.getPlugin("foresee"); settle(); // the plugin starts the SDK
                    ForeSee.updateConfig(activity.getApplication(), new String(Files.readAllBytes(Paths.get(text))));
                    break;
                default: throw new IllegalArgumentException("unknown line: " + action);
            }
        } catch (Exception e) {
            out.println("cannot " + action + ": " + e);
        }
    }

    /** Prints and shows each activity the app started, prints each notification it posted, and
     *  closes a screen that finished, as the device would. */
    private void showWhatTheAppDid() {
        Intent started;
        // Drains every started intent, including ones a new screen starts while it is being set
        // up.
        while ((started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
            ComponentName component = started.getComponent();
            // Intents without a component (e.g. a VIEW intent) print their action and data and are
            // not built as screens.
            out.println("activity " + (component != null ? component.getClassName() : started.getAction()) + " "
                    + (started.getData() != null ? started.getData() : started.getExtras()));
            if (component != null) {
                // A finishing earlier screen is closed first, so the host resumes and that screen
                // stops before the next one is shown.
                closeFinishedScreen();
                try {
                    screenController = Robolectric.buildActivity(
                            Class.forName(component.getClassName()).asSubclass(Activity.class), started).setup();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                screen = screenController.get();
                if (!hostBehind) { // the app's screen goes over the Cordova activity, as on a device
                    host.pause();
                    hostBehind = true;
                }
                // Lets the new screen's start-up work run before the loop asks for more started
                // activities.
                settle();
            }
        }
        // Also closes a screen that finished during this line when nothing new was started.
        closeFinishedScreen();
        for (Notification posted : shadowOf((NotificationManager) activity.getSystemService(
                Activity.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // The last newly posted notification becomes the one tap-notification sends.
            if (notifications.add(posted)) {
                notification = posted;
                out.println("notification " + posted.extras.get(Notification.EXTRA_TITLE) + ": "
                        + posted.extras.get(Notification.EXTRA_TEXT));
            }
        }
    }

    /** The shown screen's title and, while its error view is shown, the error; null once it closed. */
    private String shownScreen() {
        // Null once finishing, so the next print reads "screen closed".
        if (screen == null || screen.isFinishing()) {
            return null;
        }
        // A screen's layout may have no error view; then only the title is returned.
        TextView error = screen.findViewById(R.id.FORESEE_textview_error);
        return ((TextView) screen.findViewById(R.id.FORESEE_textview_title)).getText()
                + (error != null && error.getVisibility() == View.VISIBLE ? " | " + error.getText() : "");
    }

    private void closeFinishedScreen() {
        // isDestroyed keeps a screen from being closed twice, since this runs both before a new
        // screen and after the loop.
        if (screen != null && screen.isFinishing() && !screen.isDestroyed()) {
            screenController.pause();
            if (hostBehind) { // the Cordova activity comes back before the closed screen stops
                host.resume();
                hostBehind = false;
            }
            screenController.stop().destroy();
            settle();
        }
    }

    /** Lets the plugins' background work and the main thread's messages run to an end. */
    public void settle() {
        // Gives up after 10 s even if work keeps arriving, so the run can't hang.
        long deadline = System.currentTimeMillis() + 10_000;
        int quiet = 0;
        // Three idle rounds in a row, 50 ms apart, so work queued by a message just run is still
        // caught.
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            // Read before idling the main looper, so anything SDK work posts to the main thread
            // runs in the same round.
            boolean sdkBusy = sdkBusy();
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = !sdkBusy && threadPool.getActiveCount() == 0 && threadPool.getQueue().isEmpty();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Waits for the SDK's queued work; true while one of its requests is still out. */
    private static boolean sdkBusy() {
        try {
            // An empty task waited on: it completes only after the work queued before it.
            SequentialExecution.getGlobalSequentialExecutor().submit(() -> { }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Detected by thread name only: a request on a thread with another name counts as idle.
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getName().matches("ForeSee (sampling|contact details)"));
    }

    /** The host run: {@code mvn -q test -Dtest=CordovaHost -Dcalls=calls.txt}. */
    @Test
    public void run() throws Exception {
        // Without -Dcalls this is null, and opening the file throws.
        String calls = System.getProperty("calls");
        start();
        try (BufferedReader reader = new BufferedReader(new FileReader(calls))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines and lines starting with # are skipped.
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    call(line);
                }
            }
        }
        // The SDK uploads its events 15 s after the last one is logged: the run waits for that.
        long deadline = System.currentTimeMillis() + 20_000;
        // Stops waiting after 20 s without failing the run.
        while (!((SQLPersister) EventLogger.getRepository(activity)).getAllEvents().isEmpty()
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
    }
}
