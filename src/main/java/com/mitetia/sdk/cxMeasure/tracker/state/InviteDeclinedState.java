package com.mitetia.sdk.cxMeasure.tracker.state;

public class InviteDeclinedState extends InviteState {
    @Override
    public TrackingStates getState() {
        return TrackingStates.INVITE_DECLINED;
    }

    @Override
    public void onEnter(StateContext measuren) {
        // A decline is transient and immediately becomes the reinvite-after-decline wait.
        measuren.transitionTo(new PendingReinviteAfterDeclineState());
    }

    @Override
    public boolean isBusy() {
        return true;
    }

}
