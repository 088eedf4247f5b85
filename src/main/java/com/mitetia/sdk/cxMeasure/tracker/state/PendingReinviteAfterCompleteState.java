package com.mitetia.sdk.cxMeasure.tracker.state;

public class PendingReinviteAfterCompleteState extends InviteState {
    @Override
    public TrackingStates getState() {
        return TrackingStates.PENDING_REINVITE_AFTER_COMPLETE;
    }

    @Override
    public void onEnter(StateContext context) {
        // A reinvite is allowed after completion, so tracking returns to idle and the invite is
        // finished. If not allowed, the state stays in place.
        if (context.isReinviteAfterComplete()) {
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
