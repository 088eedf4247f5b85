package com.mitetia.sdk.cxMeasure.tracker.state;

import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;

import java.util.Date;

public class ContactDetailsPresentedState extends InviteState {
    private MeasureConfigurationInternal measure;

    public ContactDetailsPresentedState(MeasureConfigurationInternal measure) {
        this.measure = measure;
    }

    @Override
    public TrackingStates getState() {
        return TrackingStates.CONTACT_DETAILS_PRESENTED;
    }

    @Override
    public void onEnter(StateContext measuren) {

    }

    @Override
    public void onPresent(StateContext measuren) {
        // Once the contact details are shown, the flow waits for the delayed survey.
        measuren.transitionTo(new PendingDelayedSurveyState(measure));
    }

    @Override
    public void onDecline(StateContext measuren) {
        measuren.setStartTime(new Date());
        measuren.transitionTo(new InviteDeclinedState());
    }

    @Override
    public void onReset(StateContext measuren) {
        measuren.transitionTo(new TrackingIdleState());
    }

    @Override
    public void onSurveyFinished(StateContext measuren) {
        // Finishing without a needed follow-up counts as a decline, and the decline clock
        // restarts.
        if (measuren.isFollowUpNeeded()) {
            measuren.transitionTo(new PendingDelayedSurveyState(measure));
        } else {
            measuren.setStartTime(new Date());
            measuren.transitionTo(new InviteDeclinedState());
        }
    }

    @Override
    public void onAbort(StateContext measuren) {
        measuren.setStartTime(new Date());
        super.onAbort(measuren);
    }
}
