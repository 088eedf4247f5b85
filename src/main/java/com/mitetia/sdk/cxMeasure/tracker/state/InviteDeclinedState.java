/*
 * Passing declined state: entering it moves straight on to PendingReinviteAfterDeclineState, which
 * decides whether a new invite is allowed.
 */
package com.mitetia.sdk.cxMeasure.tracker.state;

public class InviteDeclinedState extends InviteState {
    @Override
    public TrackingStates getState() {
        return TrackingStates.INVITE_DECLINED;
    }

    @Override
    public void onEnter(StateContext context) {
        context.transitionTo(new PendingReinviteAfterDeclineState());
    }

    @Override
    public boolean isBusy() {
        return true;
    }

}
