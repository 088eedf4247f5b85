package com.mitetia.sdk.common.provider;

/**
 * Marker type; only getIsEnabled is required.
 */
public interface RecordingContextServiceProvider extends BaseServiceProvider {
    // no methods at this time
}
