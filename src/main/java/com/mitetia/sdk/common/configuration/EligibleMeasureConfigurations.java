package com.mitetia.sdk.common.configuration;

import java.util.List;

/**
 * The measures found eligible at the last check, and the index of the one selected (null when none
 * was).
 */
public class EligibleMeasureConfigurations {

    private final List<MeasureConfiguration> measures;
    private final Integer selectedIndex;

    /**
     * Keeps the list reference it is given, not a copy, so later changes to that list show here.
     */
    public EligibleMeasureConfigurations(List<MeasureConfiguration> measures, Integer selectedIndex) {
        this.measures = measures;
        this.selectedIndex = selectedIndex;
    }
}
