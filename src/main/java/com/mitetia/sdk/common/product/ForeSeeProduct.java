package com.mitetia.sdk.common.product;

/**
 * A product of the SDK, loaded by class name when present.
 */
public interface ForeSeeProduct {
    /** True once the product has been started with a working tracker. */
    boolean getIsStarted();
}
