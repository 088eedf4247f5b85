package com.mitetia.sdk.internal;

import android.app.Application;

import com.mitetia.sdk.ForeSee;
import com.mitetia.sdk.common.events.EventSubscriberImpl;
import com.mitetia.sdk.common.provider.ServiceProviderFactory;

import java.util.Locale;

/**
 * The SDK's process-wide side once started: it receives the lifecycle broadcasts and keeps the
 * debug-log setting.
 */
public class ForeSeeFacade {
    /**
     * The locale at the last start, so a later change of locale can be noticed.
     */
    public static Locale prevLocale;

    private Application application;

    protected ForeSeeFacade() {
    }

    public ForeSeeFacade(Application application) {
        this.application = application;
        new EventSubscriberImpl(application);
    }

    public String getVersion() {
        return ForeSee.getVersion();
    }

    public void setDebugLogEnabled(boolean enable) {
        ServiceProviderFactory.getTrackingContextServiceProvider().setDebugLogEnabled(application);
    }
}
