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
    public void onEnter(StateContext context) {
        // No op
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void onDelayElapsed(StateContext context) {
        // With local notifications, the delay leads to an exit survey. Otherwise the flow
        // completes, or waits for a reinvite if reinvites are supported.
        if (context.shouldUseLocalNotification()) {
            context.showSurveyNotification(measure);
            context.setExitNotificationDate(new Date());

            PendingExitSurveyState nextState = new PendingExitSurveyState(measure);
            // The triggered measure is set before the transition, so the exit survey starts with
            // it recorded.
            context.setTriggeredMeasure(measure);
            context.transitionTo(nextState);
        } else if (context.supportsReinvite()) {
            context.transitionTo(new PendingReinviteAfterCompleteState());
        } else {
            context.transitionTo(new SurveyCompletedState());
        }
    }
}
