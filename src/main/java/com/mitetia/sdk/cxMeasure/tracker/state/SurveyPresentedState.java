package com.mitetia.sdk.cxMeasure.tracker.state;

import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;

import java.util.Date;

public class SurveyPresentedState extends InviteState {
    private MeasureConfigurationInternal measure;

    public SurveyPresentedState(MeasureConfigurationInternal measure) {
        this.measure = measure;
    }

    @Override
    public TrackingStates getState() {
        return TrackingStates.SURVEY_PRESENTED;
    }

    @Override
    public void onEnter(StateContext measuren) {
        // The state re-enters itself and the survey begins afterwards.
        measuren.transitionTo(this);
        measuren.beginSurvey(measure);
    }

    @Override
    public void presentSurvey(String measureSid, StateContext measuren) {
        // no-op, already presenting
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void onDecline(StateContext measuren) {
        // A decline here is handled as an abort and the measure is cleared. Unlike onAbort, the
        // start time is not reset.
        measuren.transitionTo(new SurveyAbortedState());
        measuren.clearMeasure(measure);
    }

    @Override
    public void onReset(StateContext measuren) {
        measuren.transitionTo(new TrackingIdleState());
    }

    @Override
    public void onSurveyFinished(StateContext measuren) {
        if (measuren.isSurveyRequired()) {
            measuren.transitionTo(new PendingReinviteAfterCompleteState());
        } else {
            measuren.transitionTo(new SurveyCompletedState());
        }
        // The measure is saved after the next state is chosen.
        measuren.saveMeasure(measure);
    }

    @Override
    public void onAbort(StateContext measuren) {
        measuren.setStartTime(new Date());
        measuren.transitionTo(new SurveyAbortedState());
        measuren.clearMeasure(measure);
    }
}
