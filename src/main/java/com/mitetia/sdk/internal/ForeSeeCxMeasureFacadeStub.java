package com.mitetia.sdk.internal;

import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;

/**
 * Stands for the product on an Android API level the SDK does not support: it has no tracker, so
 * the product never counts as started and the calls made to it stay queued.
 */
public class ForeSeeCxMeasureFacadeStub extends ForeSeeCxMeasureFacade {

    public ForeSeeCxMeasureFacadeStub() {
        // No application and no tracker exist for an unsupported API level, so both are passed as
        // null.
        super(null, null);
    }

    @Override
    public TrackingContext getTracker() {
        return null;
    }
}
