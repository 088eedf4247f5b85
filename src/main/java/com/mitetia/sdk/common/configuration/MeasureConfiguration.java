package com.mitetia.sdk.common.configuration;

/**
 * The public view of a measure.
 */
public class MeasureConfiguration {

    private final MeasureConfigurationInternal measure;

    /**
     * Wraps the internal measure by reference, not by copy.
     */
    public MeasureConfiguration(MeasureConfigurationInternal measure) {
        this.measure = measure;
    }
}
