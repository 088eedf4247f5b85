package com.mitetia.sdk.common.provider;

/**
 * An class to obtain different kind concrete service providers.
 */
public class ServiceProviderFactory {
    /**
     * Shared no-op fallbacks, one per kind, created once per class load.
     */
    private static TrackingContextServiceProvider nullTrackingContextProvider = new NoOpTrackingContextServiceProvider();
    private static RecordingContextServiceProvider nullRecordingContextProvider = new NoOpRecordingContextServiceProvider();

    /**
     * provides one single RecordingContextServiceProvider that used across the entire SDK for recording feature.
     *
     * @return RecordingContextServiceProvider implementation
     */
    public static RecordingContextServiceProvider getRecordingContextServiceProvider() {
        RecordingContextServiceProvider recordingContextServiceProvider = CoreServiceProviderCollection
                .getInstance().getRecordingContextServiceProvider();

        // Never returns null. Callers get the no-op provider when none was set.
        return (recordingContextServiceProvider == null)
                ? nullRecordingContextProvider
                : recordingContextServiceProvider;
    }

    /**
     * provides one single TrackingContextServiceProvider that used across the entire SDK for tracking feature.
     *
     * @return TrackingContextServiceProvider implementation
     */
    public static TrackingContextServiceProvider getTrackingContextServiceProvider() {
        TrackingContextServiceProvider trackingContextServiceProvider = CoreServiceProviderCollection
                .getInstance().getTrackingContextServiceProvider();

        // Never null, for the same reason as the recording provider.
        return (trackingContextServiceProvider == null)
                ? nullTrackingContextProvider
                : trackingContextServiceProvider;
    }
}
