/*
 * Recording provider that reports itself disabled; ServiceProviderFactory hands it out when none
 * is registered.
 */
package com.mitetia.sdk.common.provider;

public class NoOpRecordingContextServiceProvider implements RecordingContextServiceProvider {
    @Override
    public boolean getIsEnabled() {
        return false;
    }
}
