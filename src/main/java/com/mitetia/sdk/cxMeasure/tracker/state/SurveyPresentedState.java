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
    public void onEnter(StateContext context) {
        // The state stays in place and the survey begins afterwards.
        context.transitionTo(this);
        context.beginSurvey(measure);
    }

    @Override
    public void presentSurvey(String measureSid, StateContext context) {
        // no-op, already presenting
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void onDecline(StateContext context) {
        // A decline here is handled as an abort and the abort is recorded. Unlike onAbort, this
        // does not set the decline date itself; SurveyAbortedState sets it on entry.
        context.transitionTo(new SurveyAbortedState());
        context.recordSurveyAborted(measure);
    }

    @Override
    public void onReset(StateContext context) {
        context.transitionTo(new TrackingIdleState());
    }

    @Override
    public void onSurveyFinished(StateContext context) {
        if (context.supportsReinvite()) {
            context.transitionTo(new PendingReinviteAfterCompleteState());
        } else {
            context.transitionTo(new SurveyCompletedState());
        }
        // The completion is recorded after the next state is chosen.
        context.recordSurveyCompleted(measure);
    }

    @Override
    public void onAbort(StateContext context) {
        context.setDeclineDate(new Date());
        context.transitionTo(new SurveyAbortedState());
        context.recordSurveyAborted(measure);
    }
}
