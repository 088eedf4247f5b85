/*
 * Holds the registered recording provider and tracking provider for the process, reached through a
 * lazily created single instance. Setters store a provider. The package-private getters return it,
 * or, when nothing has been set, log an error and return null. ServiceProviderFactory replaces
 * that null with a no-op provider. Setters should therefore run before any lookup to avoid the
 * error log.
 */
package com.mitetia.sdk.common.provider;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.constants.LogTags;

/**
 * Singleton class that stores the core service providers.
 */
public class CoreServiceProviderCollection {
    /**
     * volatile, so a thread that sees the reference also sees the fully built object.
     */
    private static volatile CoreServiceProviderCollection instance;
    private static final Object mutex = new Object();
    private RecordingContextServiceProvider recordingContextServiceProvider;
    private TrackingContextServiceProvider trackingContextProvider;

    public static CoreServiceProviderCollection getInstance() {
        // Reads the volatile field once into a local. The lock is taken only while the instance is
        // still null, and the second check stops two threads from each creating one.
        CoreServiceProviderCollection result = instance;

        if (result == null) {
            synchronized (mutex) {
                result = instance;

                if (result == null) {
                    instance = result = new CoreServiceProviderCollection();
                }
            }
        }

        return result;
    }


    RecordingContextServiceProvider getRecordingContextServiceProvider() {
        if (recordingContextServiceProvider == null) {
            Logging.foreSeeLog(Logging.LogLevel.ERROR, LogTags.SDK_LIB,
                    "RecordingContextServiceProvider isn't set. Please call setRecordingContextProvider first.");
        }

        return recordingContextServiceProvider;
    }

    TrackingContextServiceProvider getTrackingContextServiceProvider() {
        if (trackingContextProvider == null) {
            Logging.foreSeeLog(Logging.LogLevel.ERROR, LogTags.SDK_LIB,
                    "TrackingContextServiceProvider isn't set. Please call setTrackingContextProvider first.");
        }

        return trackingContextProvider;
    }

    public void setRecordingContextProvider(RecordingContextServiceProvider recordingContextServiceProvider) {
        Logging.foreSeeLog(Logging.LogLevel.INFO, LogTags.SDK_LIB,
                "RecordingContextServiceProvider is set.");

        this.recordingContextServiceProvider = recordingContextServiceProvider;
    }

    public void setTrackingContextProvider(TrackingContextServiceProvider trackingContextProvider) {
        Logging.foreSeeLog(Logging.LogLevel.INFO, LogTags.SDK_LIB,
                "TrackingContextProvider is set.");

        this.trackingContextProvider = trackingContextProvider;
    }
}
