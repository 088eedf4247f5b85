/*
 * Contact-details step, reached when a contact invite is presented without local notifications.
 * onEnter does nothing, so the state waits for an event. Presenting, or finishing with a network,
 * moves on to the delayed survey. Declining, finishing offline or aborting stamps the decline date
 * and heads toward reinvite-after-decline handling. isBusy keeps the base default of false.
 */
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
    public void onEnter(StateContext context) {

    }

    @Override
    public void onPresent(StateContext context) {
        context.transitionTo(new PendingDelayedSurveyState(measure));
    }

    @Override
    public void onDecline(StateContext context) {
        context.setDeclineDate(new Date());
        // InviteDeclinedState passes on at once to PendingReinviteAfterDeclineState.
        context.transitionTo(new InviteDeclinedState());
    }

    @Override
    public void onReset(StateContext context) {
        context.transitionTo(new TrackingIdleState());
    }

    @Override
    public void onSurveyFinished(StateContext context) {
        // Finishing without a network counts as a decline, and the decline clock restarts.
        if (context.isNetworkAvailable()) {
            context.transitionTo(new PendingDelayedSurveyState(measure));
        } else {
            context.setDeclineDate(new Date());
            context.transitionTo(new InviteDeclinedState());
        }
    }

    @Override
    public void onAbort(StateContext context) {
        // The base onAbort only moves to SurveyAbortedState, so the decline date is set here
        // first.
        context.setDeclineDate(new Date());
        super.onAbort(context);
    }
}
