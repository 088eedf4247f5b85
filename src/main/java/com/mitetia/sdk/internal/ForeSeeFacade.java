package com.mitetia.sdk.internal;

import android.app.Application;

import com.mitetia.sdk.ForeSee;
import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.events.EventSubscriberImpl;

import java.util.Locale;

/**
 * The SDK's process-wide side once started: it receives the lifecycle broadcasts.
 */
public class ForeSeeFacade {
    /**
     * The locale at the last start.
     */
    public static Locale prevLocale;

    /**
     * Lets the stub subclass exist without subscribing to lifecycle events.
     */
    protected ForeSeeFacade() {
    }

    public ForeSeeFacade(Application application) {
        // The subscriber is not kept; constructing it is all this constructor does.
        new EventSubscriberImpl(application);
    }

    public String getVersion() {
        return ForeSee.getVersion();
    }

    /**
     * Logging reads the switch from ForeSee itself; this only says that it changed.
     */
    public void setDebugLogEnabled(boolean enable) {
        // Goes through alwaysLog, so the change is reported whether debug logging is now on or
        // off.
        Logging.alwaysLog(Logging.LogLevel.INFO, LogTags.SDK_COMMON, "Debug logging " + (enable ? "enabled" : "disabled"));
    }
}
