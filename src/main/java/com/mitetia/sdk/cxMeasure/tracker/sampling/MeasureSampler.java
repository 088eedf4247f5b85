package com.mitetia.sdk.cxMeasure.tracker.sampling;

import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;
import com.mitetia.sdk.cxMeasure.tracker.callback.ResponseCallback;

import java.util.List;

/**
 * Decides which eligible measures are in the sampling pool.
 */
public interface MeasureSampler {
    /**
     * Reports the sampled measures (possibly none) through the callback, never the return value.
     */
    Void checkSampling(ResponseCallback<List<MeasureConfigurationInternal>> callback, List<MeasureConfigurationInternal> measures);

    /**
     * Reports connectivity at the moment of the call.
     */
    boolean isNetworkAvailable();
}
