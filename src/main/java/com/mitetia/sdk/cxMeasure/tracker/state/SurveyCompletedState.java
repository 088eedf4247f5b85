package com.mitetia.sdk.cxMeasure.tracker.state;

public class SurveyCompletedState extends InviteState {
    @Override
    public TrackingStates getState() {
        return TrackingStates.SURVEY_COMPLETED;
    }

    @Override
    public void onEnter(StateContext context) {
        // This is a terminal state. It stays in place and never leaves on its own.
        context.transitionTo(this);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void onSurveyFinished(StateContext context) {
        // Repeated finish events keep the state in place.
        context.transitionTo(this);
    }
}
