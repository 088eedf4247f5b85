package com.mitetia.sdk.cxMeasure.tracker.state;

import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;

import java.util.Date;

public class InvitedState extends InviteState {
    private MeasureConfigurationInternal measure;

    public InvitedState(MeasureConfigurationInternal measure) {
        this.measure = measure;
    }

    @Override
    public TrackingStates getState() {
        return TrackingStates.INVITED;
    }

    @Override
    public void onEnter(StateContext context) {
        // The measure passed sampling; the tracker shows its invite as soon as this state is
        // entered, and the user's answer comes later through onPresent or onDecline.
        context.onMeasureAccepted(measure);
    }

    @Override
    public void triggerInvite(String measureSid, StateContext context) {
        // no-op, already invited
    }

    @Override
    public void onPresent(StateContext context) {
        context.transitionTo(new SurveyPresentedState(measure));
        context.recordInviteAccepted(measure);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void onDecline(StateContext context) {
        // The decline is recorded before the decline date is set and the state moves to
        // declined.
        context.recordInviteDeclined(measure);
        context.setDeclineDate(new Date());
        context.transitionTo(new InviteDeclinedState());
    }
}
