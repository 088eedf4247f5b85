package com.mitetia.sdk.cxMeasure.tracker.state;

import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;

import java.util.Date;

public class CompletingNotificationSurveyState extends InviteState {
    private MeasureConfigurationInternal measure;

    public CompletingNotificationSurveyState(MeasureConfigurationInternal measure) {
        this.measure = measure;
    }

    @Override
    public TrackingStates getState() {
        return TrackingStates.COMPLETING_LOCAL_NOTIFICATION_SURVEY;
    }

    @Override
    public void onEnter(StateContext measuren) {
        // This state is only a pass-through. On entry it moves straight on to wait for the delayed
        // survey.
        measuren.transitionTo(new PendingDelayedSurveyState(measure));
    }

    @Override
    public boolean canTransitionTo(InviteState next) {
        // While completing, a new local-notification invite or exit survey must not be entered.
        return !(next instanceof ReceivedLocalNotificationInviteState || next instanceof PendingExitSurveyState);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void onSurveyFinished(StateContext measuren) {
        measuren.transitionTo(measuren.isSurveyRequired() ?
                new PendingReinviteAfterCompleteState() : new SurveyCompletedState());
        // The measure is saved after choosing the next state, whichever state that is.
        measuren.saveMeasure(measure);
    }

    @Override
    public void onAbort(StateContext measuren) {
        // The start time is reset before aborting, so the reinvite-after-decline wait is counted
        // from now.
        measuren.setStartTime(new Date());
        measuren.transitionTo(new SurveyAbortedState());
        measuren.clearMeasure(measure);
    }
}
