package com.mitetia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Looper;

import com.ixtavio.stubs.SurveyServer;
import com.mitetia.sdk.common.constants.Values;
import com.mitetia.sdk.common.threading.SequentialExecution;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Each test runs as a fresh app process as far as the SDK knows, against the survey servers'
 * stand-in, with the supported Android range raised to the host's level.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Application app;
    protected SurveyServer server;

    /** Sampling rates the stand-in starts with, per survey id. */
    protected abstract Map<String, Double> samplingRates();

    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        // A new server per test with that test's sampling rates, stopped in stopServer.
        server = new SurveyServer(samplingRates());
        System.setProperty("com.mitetia.sdk.BASE_URL", server.start());
        // A static field, set again before every test.
        Values.MAXIMUM_SUPPORTED_ANDROID_VERSION = Build.VERSION.SDK_INT;
        // Logs left by an earlier test would otherwise satisfy logged().
        ShadowLog.clear();
        restartProcess();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Forgets what the SDK set up in this process, as a restart of the app would. */
    protected static void restartProcess() {
        // Static state the SDK keeps between starts. Clearing all of it makes the next start act
        // as the process's first.
        ForeSee.instance = null;
        ForeSeeBase.config = null;
        ForeSeeLifecycleCallbacks.internalLifecycleObservers.clear();
        ForeSee.setSkipPoolingCheck(false);
        // Back on, since a test may have turned debug log off.
        ForeSee.setDebugLogEnabled(true);
    }

    /** Runs the SDK's queued work and the main thread's messages until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            try {
                // Both queues are run each round, because either may post work to the other.
                SequentialExecution.getGlobalSequentialExecutor().submit(() -> { }).get();
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.getAsBoolean()) {
                    return;
                }
                // Checked after the condition, so a condition met at the deadline still passes.
                // The AssertionError is an Error and is not wrapped below.
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void settle() {
        // A single round of both queues, whatever its outcome.
        await(() -> true);
    }

    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Starts an activity, which the SDK takes for an app launch when it is the first one. */
    protected static ActivityController<Activity> launch() {
        return Robolectric.buildActivity(Activity.class).setup();
    }
}
