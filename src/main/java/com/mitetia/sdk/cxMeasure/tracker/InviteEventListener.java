/*
 * Callback interface through which the tracker reports each invite step for a measure, from the
 * sampling result through presentation, accept or decline, to survey completion or abort, plus
 * reactivation.
 */
package com.mitetia.sdk.cxMeasure.tracker;

import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;

/**
 * Hears what the tracker decides about invites and surveys.
 */
public interface InviteEventListener {
    void onSamplingCheckCompleted(MeasureConfigurationInternal config, boolean shouldInvite);

    void onInvitePresented(MeasureConfigurationInternal config);

    void onInviteAccepted(MeasureConfigurationInternal config);

    void onInviteDeclined(MeasureConfigurationInternal config);

    void onSurveyCompleted(MeasureConfigurationInternal config);

    void onSurveyAborted(MeasureConfigurationInternal config);

    void onReactivated();
}
