package com.mitetia.sdk.cxMeasure.tracker.state;

public class PendingReinviteAfterDeclineState extends InviteState {
    @Override
    public TrackingStates getState() {
        return TrackingStates.PENDING_REINVITE_AFTER_DECLINE;
    }

    @Override
    public void onEnter(StateContext context) {
        // A reinvite is allowed after a decline, so tracking returns to idle. If not allowed, the
        // state stays in place.
        if (context.isReinviteAfterDecline()) {
            context.clearPendingInvite();
            context.transitionTo(new TrackingIdleState());
            context.finishInvite();
        } else {
            context.transitionTo(this);
        }
    }

    @Override
    public boolean isBusy() {
        return true;
    }

}
