/*
 * Declares what the tracking feature reads from its provider, obtained through
 * ServiceProviderFactory: ids, the current configuration, persisted CPPs, and tablet and debug-log
 * flags. It also declares calls to enable debug logging and to persist state.
 */
package com.mitetia.sdk.common.provider;

import android.app.Application;

import com.mitetia.sdk.common.configuration.IConfiguration;

import java.util.HashMap;

public interface TrackingContextServiceProvider extends BaseServiceProvider {
    String getCurrentStateRespondentId();

    String getEventIngestionSessionId();

    IConfiguration getCurrentConfiguration();

    HashMap<String, String> getPersistedCPPs();

    boolean getIsTablet();

    boolean getIsDebugLogEnabled();

    void setDebugLogEnabled(Application application);

    void persistCurrentState();
}
