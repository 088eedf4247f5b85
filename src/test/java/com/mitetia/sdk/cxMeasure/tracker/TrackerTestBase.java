/*
 * Starts the SDK from a JSON configuration built from the arguments of start, waits until it
 * reports started, then sets a presenter on the tracker that appends one line per invite event to
 * shown, so tests can assert on the sequence of events. The static helpers reach the tracker
 * through the TrackingContext singleton: state() reads its current tracking state, and awaitState
 * polls until that state equals the expected one.
 */
package com.mitetia.sdk.cxMeasure.tracker;

import com.mitetia.sdk.ForeSee;
import com.mitetia.sdk.SdkTestBase;
import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;
import com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Starts the SDK on a configuration of its own, with a presenter that notes what it is asked to
 * show ("presented sid", "accepted sid").
 */
public abstract class TrackerTestBase extends SdkTestBase {
    /**
     * The presenter fills this in call order; each entry is the event word and the URL-encoded
     * sid, e.g. "declined in".
     */
    protected final List<String> shown = new ArrayList<>();

    @Override
    protected Map<String, Double> samplingRates() {
        return Map.of("in", 1.0, "in2", 1.0, "out", 0.0);
    }

    /** Measures in JSON with ' for ", e.g. "{'sid':'in','pageViews':2}". */
    protected void start(String notificationType, int repeatDaysAfterDecline, int repeatDaysAfterComplete, String measures) {
        // Every ' becomes ", so neither notificationType nor measures may hold a literal
        // apostrophe; start("CONTACT", 7, 30, "{'sid':'in'}") yields
        // {"clientId":"test-client","notificationType":"CONTACT","repeatDaysAfterDecline":7,"repeatDaysAfterComplete":30,"measures":[{"sid":"in"}]}.
        ForeSee.startWithConfigurationJSON(app, ("{'clientId':'test-client','notificationType':'" + notificationType
                + "','repeatDaysAfterDecline':" + repeatDaysAfterDecline + ",'repeatDaysAfterComplete':" + repeatDaysAfterComplete
                + ",'measures':[" + measures + "]}").replace('\'', '"'));
        await(ForeSee::isForeSeeStarted);
        tracker().setPresenter(new InviteListener() {
            @Override
            public void invitePresented(MeasureConfigurationInternal config) {
                shown.add("presented " + config.getURLEncodedSID());
            }

            @Override
            public void inviteAccepted(MeasureConfigurationInternal config) {
                shown.add("accepted " + config.getURLEncodedSID());
            }

            @Override
            public void inviteDeclined(MeasureConfigurationInternal config) {
                shown.add("declined " + config.getURLEncodedSID());
            }
        });
    }

    protected static InviteTracker tracker() {
        return TrackingContext.Instance().tracker;
    }

    protected static TrackingStates state() {
        return tracker().state.getState();
    }

    protected static void awaitState(TrackingStates expected) {
        await(() -> state() == expected);
    }

    protected static Date daysAgo(int days) {
        // The long literal keeps the product in long: 30 days is 2,592,000,000 ms, more than an
        // int can hold.
        return new Date(System.currentTimeMillis() - days * 86_400_000L);
    }
}
