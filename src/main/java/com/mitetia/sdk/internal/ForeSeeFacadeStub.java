package com.mitetia.sdk.internal;

/**
 * Stands for the facade on an Android API level the SDK does not support: no lifecycle receiver
 * is registered.
 */
public class ForeSeeFacadeStub extends ForeSeeFacade {
}
