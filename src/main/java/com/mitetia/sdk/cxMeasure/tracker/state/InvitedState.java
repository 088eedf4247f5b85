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
    public void onEnter(StateContext measuren) {
        // The measure passed sampling; the tracker shows its invite as soon as this state is
        // entered, and the user's answer comes later through onPresent or onDecline.
        measuren.onMeasureAccepted(measure);
    }

    @Override
    public void triggerInvite(String measureSid, StateContext measuren) {
        // no-op, already invited
    }

    @Override
    public void onPresent(StateContext measuren) {
        measuren.transitionTo(new SurveyPresentedState(measure));
        measuren.recordInviteShown(measure);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void onDecline(StateContext measuren) {
        // The measure is marked done before the start time is reset and the state moves to
        // declined.
        measuren.markSurveyDone(measure);
        measuren.setStartTime(new Date());
        measuren.transitionTo(new InviteDeclinedState());
    }
}
