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
    public void onEnter(StateContext context) {
        // This state is only a pass-through. On entry it moves straight on to wait for the delayed
        // survey.
        context.transitionTo(new PendingDelayedSurveyState(measure));
    }

    @Override
    public boolean canEnterFrom(InviteState previous) {
        // Entered from a local-notification invite or an exit survey, onEnter is skipped.
        return !(previous instanceof ReceivedLocalNotificationInviteState || previous instanceof PendingExitSurveyState);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void onSurveyFinished(StateContext context) {
        context.transitionTo(context.supportsReinvite() ?
                new PendingReinviteAfterCompleteState() : new SurveyCompletedState());
        // The completion is recorded after choosing the next state, whichever state that is.
        context.recordSurveyCompleted(measure);
    }

    @Override
    public void onAbort(StateContext context) {
        // The decline date is set before aborting, so the reinvite-after-decline wait is counted
        // from now.
        context.setDeclineDate(new Date());
        context.transitionTo(new SurveyAbortedState());
        context.recordSurveyAborted(measure);
    }
}
