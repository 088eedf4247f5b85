/*
 * Tracking provider that does nothing, returned by ServiceProviderFactory when no tracking
 * provider is registered. Every getter gives null or false, and both void methods are empty.
 * Callers must therefore handle null ids, a null configuration and a null CPP map rather than
 * expect empty values.
 */
package com.mitetia.sdk.common.provider;

import android.app.Application;

import com.mitetia.sdk.common.configuration.IConfiguration;

import java.util.HashMap;

public class NoOpTrackingContextServiceProvider implements TrackingContextServiceProvider {

    @Override
    public String getCurrentStateRespondentId() {
        return null;
    }

    @Override
    public String getEventIngestionSessionId() {
        return null;
    }

    @Override
    public IConfiguration getCurrentConfiguration() {
        return null;
    }

    @Override
    public HashMap<String, String> getPersistedCPPs() {
        return null;
    }

    @Override
    public boolean getIsEnabled() {
        return false;
    }

    @Override
    public boolean getIsTablet() {
        return false;
    }

    @Override
    public boolean getIsDebugLogEnabled() {
        return false;
    }

    @Override
    public void setDebugLogEnabled(Application application) {

    }

    @Override
    public void persistCurrentState() {

    }
}
