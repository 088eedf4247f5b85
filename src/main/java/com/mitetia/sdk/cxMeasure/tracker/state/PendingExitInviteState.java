package com.mitetia.sdk.cxMeasure.tracker.state;

import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;

import java.util.Date;

public class PendingExitInviteState extends InviteState {
    private MeasureConfigurationInternal measure;

    public PendingExitInviteState(MeasureConfigurationInternal measure) {
        this.measure = measure;
    }

    @Override
    public TrackingStates getState() {
        return TrackingStates.PENDING_EXIT_INVITE;
    }

    @Override
    public void onEnter(StateContext measuren) {
    }

    @Override
    public void onPresent(StateContext measuren) {
        // The invite is recorded as shown, but the state stays pending until the delay elapses or
        // the user declines.
        measuren.recordInviteShown(measure);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void onDecline(StateContext measuren) {
        measuren.setStartTime(new Date());
        measuren.transitionTo(new InviteDeclinedState());
        measuren.markSurveyDone(measure);
    }

    @Override
    public void onDelayElapsed(StateContext measuren) {
        // When the delay elapses, the exit invite is marked shown and the time recorded, then the
        // notification invite is entered.
        measuren.markExitShown(measure);
        measuren.recordTime(new Date());
        measuren.transitionTo(new ReceivedLocalNotificationInviteState(measure));
    }
}
