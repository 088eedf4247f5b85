package com.mitetia.sdk.cxMeasure.tracker.state;

import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;

import java.util.Date;

public class ContactInvitedState extends InviteState {
    private MeasureConfigurationInternal measure;

    public ContactInvitedState(MeasureConfigurationInternal measure) {
        this.measure = measure;
    }

    @Override
    public TrackingStates getState() {
        return TrackingStates.CONTACT_INVITED;
    }

    @Override
    public void onEnter(StateContext measuren) {
        measuren.showInvite(measure);
    }

    @Override
    public void onPresent(StateContext measuren) {
        // If a survey was requested, the contact-details step is skipped.
        InviteState nextState = measuren.isSurveyRequested() ?
                new PendingDelayedSurveyState(measure) : new ContactDetailsPresentedState(measure);
        measuren.transitionTo(nextState);
        // The invite is recorded as shown after the transition, on every present.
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
        // The survey is marked done after the move to the declined state, so a decline ends this
        // measure's survey.
        measuren.markSurveyDone(measure);
    }
}
