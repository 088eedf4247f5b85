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
    public void onEnter(StateContext context) {
    }

    @Override
    public void onPresent(StateContext context) {
        // The invite is recorded as accepted, but the state stays pending until the delay elapses or
        // the user declines.
        context.recordInviteAccepted(measure);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void onDecline(StateContext context) {
        context.setDeclineDate(new Date());
        context.transitionTo(new InviteDeclinedState());
        context.recordInviteDeclined(measure);
    }

    @Override
    public void onDelayElapsed(StateContext context) {
        // When the delay elapses, the invite notification is shown and its time recorded, then
        // the notification invite is entered.
        context.showInviteNotification(measure);
        context.setExitNotificationDate(new Date());
        context.transitionTo(new ReceivedLocalNotificationInviteState(measure));
    }
}
