package com.mitetia.sdk.cxMeasure.tracker.state;

import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;

import java.util.Date;

public class PendingDelayedSurveyState extends InviteState {
    private MeasureConfigurationInternal measure;

    public PendingDelayedSurveyState(MeasureConfigurationInternal measure) {
        this.measure = measure;
    }

    @Override
    public TrackingStates getState() {
        return TrackingStates.PENDING_DELAYED_SURVEY_NOTIFICATION;
    }

    @Override
    public void onEnter(StateContext measuren) {
        // No op
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void onDelayElapsed(StateContext measuren) {
        // If a survey was requested, the delay leads to an exit survey. Otherwise the flow
        // completes, or waits for a reinvite if a survey is required.
        if (measuren.isSurveyRequested()) {
            measuren.setDelayed(measure);
            measuren.recordTime(new Date());

            PendingExitSurveyState nextState = new PendingExitSurveyState(measure);
            // The invite is marked shown before the transition, so the exit survey starts already
            // recorded.
            measuren.markInviteShown(measure);
            measuren.transitionTo(nextState);
        } else if (measuren.isSurveyRequired()) {
            measuren.transitionTo(new PendingReinviteAfterCompleteState());
        } else {
            measuren.transitionTo(new SurveyCompletedState());
        }
    }
}
