package com.mitetia.sdk.cxMeasure.tracker.app;

import android.widget.TextView;

import com.ixtavio.host.CordovaHost;
import com.mitetia.sdk.ForeSee;
import com.mitetia.sdk.SdkTestBase;
import com.mitetia.sdk.common.utils.StringsProvider;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;
import com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

/**
 * The app through the Cordova host run, against this test's stand-in, with what the host prints
 * kept in {@link #printed}.
 */
public abstract class HostTestBase extends SdkTestBase {
    /**
     * This is one plugin call in the host's command syntax, with its arguments as a JSON array of
     * five strings.
     */
    protected static final String ANY_ACTION = "foresee anyAction [\"bu\",\"region\",\"y\",\"lob\",\"src\"]";
    protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    protected CordovaHost host;

    @Override
    protected Map<String, Double> samplingRates() {
        return Map.of("app_survey", 1.0, "second", 1.0);
    }

    /** Loads the foresee plugin, which starts the SDK on the app's default configuration. */
    protected CordovaHost startHost() {
        // The property is saved before the host starts and restored after, so whatever start sets
        // there is undone and the SDK uses this test's server.
        String base = System.getProperty("com.mitetia.sdk.BASE_URL");
        host = new CordovaHost();
        // Autoflush is on, so printed() sees host output as it is written.
        host.out = new PrintStream(printed, true);
        host.start();
        System.setProperty("com.mitetia.sdk.BASE_URL", base);
        host.pluginManager.getPlugin("foresee");
        // Start is awaited before returning, so callers can use the SDK at once.
        await(ForeSee::isForeSeeStarted);
        return host;
    }

    /** Starts as above, then moves to a configuration with the given notification type and extra
     *  settings (JSON with ' for "), whose measure app_survey is eligible after event1. */
    protected CordovaHost startHost(String notificationType, String settings) {
        startHost();
        // settings is spliced in just before 'measures', so it must be empty or end with a comma,
        // for example "'exitExpiryDays':3,".
        ForeSee.updateConfig(app, ("{'clientId':'ixtavio-app','notificationType':'" + notificationType + "'," + settings
                + "'measures':[{'sid':'app_survey','significantEvents':{'event1':1}}]}").replace('\'', '"'));
        return host;
    }

    protected static StringsProvider strings() {
        return TrackingContext.Instance().getStringsProvider();
    }

    protected String text(int id) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) host.screen.findViewById(id)).getText());
    }

    protected static TrackingStates state() {
        return TrackingContext.Instance().getState().getState();
    }

    protected String printed() {
        return printed.toString();
    }
}
