package com.mitetia.sdk.internal;

import android.app.Application;
import android.text.TextUtils;

import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;

import java.util.Map;

/**
 * The CxMeasure product once prepared: its tracking context and the CPPs, which are kept with the
 * tracking state and go into the survey URL.
 */
public class ForeSeeCxMeasureFacade {
    private final TrackingContext tracker;

    public ForeSeeCxMeasureFacade(Application application, TrackingContext tracker) {
        this.tracker = tracker;
    }

    public TrackingContext getTracker() {
        return tracker;
    }

    /**
     * The map is the tracker's persisted CPPs, so every change is followed by persisting the
     * state; a key given again replaces its value.
     */
    public void addCPPValue(String key, String value) {
        getCpps().put(key, value);
        tracker.persistCurrentState();
    }

    /**
     * Adds the value after the key's current one, comma-separated ("a" then "b" gives "a,b").
     */
    public void appendCPPValue(String key, String value) {
        String current = getCpps().get(key);
        // No current value gives the value alone; an empty current value "" then "b" gives ",b".
        addCPPValue(key, current == null ? value : current + "," + value);
    }

    public void setCPPValueFromArray(String key, String[] values) {
        // An empty array stores an empty string.
        addCPPValue(key, TextUtils.join(",", values));
    }

    public void removeCPPValue(String key) {
        getCpps().remove(key);
        tracker.persistCurrentState();
    }

    private Map<String, String> getCpps() {
        return tracker.getPersistedCPPs();
    }
}
