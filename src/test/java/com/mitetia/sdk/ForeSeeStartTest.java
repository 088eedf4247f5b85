/*
 * Checks how the SDK's start entry points choose a configuration and report to the configuration
 * listener. Calls made before start are run once start has finished. A named file that is missing
 * starts with no measures. Malformed JSON falls back to the default file. A default file that
 * cannot be read fails the start. Every test runs as a fresh process through SdkTestBase, and
 * restartProcess lets one test start the SDK a second time.
 */
package com.mitetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetManager;

import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ForeSeeStartTest extends SdkTestBase {
    /**
     * One client id and one measure, so the tests can tell this configuration apart from the
     * default file's "ixtavio-app" client id.
     */
    private static final String CONFIG = "{\"clientId\":\"test-client\",\"measures\":[{\"sid\":\"in\"}]}";

    /**
     * Listener callbacks in the order they arrive, so the tests can count how many came and of
     * which kind.
     */
    private final List<String> heard = new ArrayList<>();
    private final ForeSee.ForeSeeSDKConfigurationListener listener = new ForeSee.ForeSeeSDKConfigurationListener() {
        @Override
        public void onSDKReady() {
            heard.add("ready");
        }

        @Override
        public void onFailedInitializingSDK() {
            heard.add("failed");
        }
    };

    @Override
    protected Map<String, Double> samplingRates() {
        // No sampling rates are given, since none of these tests goes as far as a survey.
        return Map.of();
    }

    private static String clientId() {
        return TrackingContext.Instance().getCurrentConfiguration().getClientId();
    }

    @Test
    public void startReadsTheDefaultFileThenRunsTheCallsMadeBefore() {
        // Before start, both configuration calls return null instead of a configuration.
        assertNull(ForeSee.updateConfig(app, CONFIG));
        assertNull(ForeSee.useLocalConfig(app));
        ForeSee.addCPPValue("region", "north");
        ForeSee.start(app, listener);
        await(() -> !heard.isEmpty());
        settle();
        assertEquals(List.of("ready"), heard);
        // The local-config call made after updateConfig wins, so the default file's client id is
        // current.
        assertEquals("ixtavio-app", clientId());
        assertEquals("north", TrackingContext.Instance().getPersistedCPPs().get("region"));

        assertEquals("test-client", ForeSee.updateConfig(app, CONFIG).getClientId());
        // A truncated JSON text leaves the configuration set just before it in place, so the
        // client id stays "test-client".
        assertEquals("test-client", ForeSee.updateConfig(app, "{\"clientId\":").getClientId());
        assertEquals("ixtavio-app", ForeSee.useLocalConfig(app).getClientId());
        assertEquals("ixtavio-app", clientId());
    }

    @Test
    public void startWithConfigurationReadsTheNamedFileOrStartsWithoutMeasures() {
        ForeSee.startWithConfiguration(app, "foresee_configuration.json", listener);
        await(() -> heard.size() == 1);
        // The measure read from the named asset file has the survey id "app_survey".
        assertEquals("app_survey", TrackingContext.Instance().getCurrentConfiguration().getMeasureConfigs().get(0).getURLEncodedSID());

        // Clears the SDK's static state so that start runs again, as it would in a new process.
        restartProcess();
        ForeSee.startWithConfiguration(app, "missing.json", listener);
        await(() -> heard.size() == 2);
        assertEquals(List.of("ready", "ready"), heard);
        // A missing file still reports ready, but with an empty measure list.
        assertTrue(TrackingContext.Instance().getCurrentConfiguration().getMeasureConfigs().isEmpty());
    }

    @Test
    public void startWithConfigurationJSONFallsBackToTheDefaultFileWhenMalformed() {
        // This overload takes no listener, so the test waits on the started flag instead.
        ForeSee.startWithConfigurationJSON(app, CONFIG);
        await(ForeSee::isForeSeeStarted);
        assertEquals("test-client", clientId());

        restartProcess();
        ForeSee.startWithConfigurationJSON(app, "{\"clientId\":", listener);
        await(() -> !heard.isEmpty());
        assertEquals(List.of("ready"), heard);
        // The malformed text was dropped and the default file's client id was used instead.
        assertEquals("ixtavio-app", clientId());
    }

    @Test
    public void startWithoutAReadableDefaultFileFails() {
        // Wraps the test app, but any request for assets throws, so the default file cannot be
        // read.
        Application noAssets = new Application() {
            {
                attachBaseContext(app);
            }

            @Override
            public AssetManager getAssets() {
                throw new IllegalStateException("no assets");
            }
        };
        ForeSee.start(noAssets, listener);
        await(() -> !heard.isEmpty());
        assertEquals(List.of("failed"), heard);
        // After the failure the SDK does not count as started.
        assertFalse(ForeSee.isForeSeeStarted());
    }

    @Test
    public void debugLogShowsTheTrackersOutputAndTheVersionIsAlwaysLogged() {
        // With debug logging off, the version line is still logged, but the tracker's state output
        // is not.
        ForeSee.setDebugLogEnabled(false);
        ForeSee.startWithConfigurationJSON(app, CONFIG);
        await(ForeSee::isForeSeeStarted);
        assertTrue(logged("ForeSee SDK v" + ForeSee.getVersion()));
        assertFalse(logged("Initializing state"));

        // Turning debug logging on after start takes effect at once: the next eligibility check
        // logs the tracker's state, and the configuration reports the flag.
        ForeSee.setDebugLogEnabled(true);
        ForeSee.checkIfEligibleForSurvey();
        await(() -> logged("Checking state in TRACKING"));
        assertTrue(ForeSee.getSDKConfiguration().isDebugLoggingEnabled());
    }
}
