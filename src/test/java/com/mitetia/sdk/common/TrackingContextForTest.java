/*
 * Registers a minimal tracking context with the shared provider collection, so code under test
 * reads its configuration from a public field. install builds the instance, stores the given
 * configuration and registers it. The other methods return constants or do nothing.
 */
package com.mitetia.sdk.common;

import android.app.Application;

import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.provider.CoreServiceProviderCollection;
import com.mitetia.sdk.common.provider.TrackingContextServiceProvider;

import java.util.HashMap;

/** The tracking context the SDK start installs, reduced to the configuration the tests set. */
public class TrackingContextForTest implements TrackingContextServiceProvider {

    /**
     * This field is read on every getCurrentConfiguration call, so a test may replace it after
     * install and later lookups see the new value.
     */
    public IConfiguration configuration;

    public static TrackingContextForTest install(IConfiguration configuration) {
        TrackingContextForTest context = new TrackingContextForTest();
        context.configuration = configuration;
        CoreServiceProviderCollection.getInstance().setTrackingContextProvider(context);
        return context;
    }

    public IConfiguration getCurrentConfiguration() { return configuration; }
    public String getCurrentStateRespondentId() { return null; }
    public String getEventIngestionSessionId() { return "session"; }
    public HashMap<String, String> getPersistedCPPs() { return null; }
    public boolean getIsTablet() { return false; }
    public boolean getIsDebugLogEnabled() { return false; }
    public void setDebugLogEnabled(Application application) { }
    public void persistCurrentState() { }
    public boolean getIsEnabled() { return true; }
}
