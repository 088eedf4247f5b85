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
    public void onEnter(StateContext context) {
        context.showInvite(measure);
    }

    @Override
    public void onPresent(StateContext context) {
        // With local notifications, the contact-details step is skipped.
        InviteState nextState = context.shouldUseLocalNotification() ?
                new PendingDelayedSurveyState(measure) : new ContactDetailsPresentedState(measure);
        context.transitionTo(nextState);
        // The invite is recorded as accepted after the transition, on every present.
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
        // The decline is recorded after the move to the declined state.
        context.recordInviteDeclined(measure);
    }
}
