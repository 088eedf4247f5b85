/*
 * Passing abort state: entering it stamps the decline date and moves on to
 * PendingReinviteAfterDeclineState, so an abort follows the same reinvite rule as a decline.
 */
package com.mitetia.sdk.cxMeasure.tracker.state;

import java.util.Date;

public class SurveyAbortedState extends InviteState {
    @Override
    public TrackingStates getState() {
        return TrackingStates.SURVEY_ABORTED;
    }

    @Override
    public void onEnter(StateContext context) {
        context.setDeclineDate(new Date());
        context.transitionTo(new PendingReinviteAfterDeclineState());
    }

    @Override
    public boolean isBusy() {
        return true;
    }
}
