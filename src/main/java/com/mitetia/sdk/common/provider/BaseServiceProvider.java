/*
 * Common base of the service provider interfaces; getIsEnabled reports whether the feature is
 * active.
 */
package com.mitetia.sdk.common.provider;

public interface BaseServiceProvider {
    boolean getIsEnabled();
}
