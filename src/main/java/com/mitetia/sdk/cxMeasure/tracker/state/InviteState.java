package com.mitetia.sdk.cxMeasure.tracker.state;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;
import com.mitetia.sdk.common.eventLogging.EventLogger;
import com.mitetia.sdk.common.eventLogging.model.Event;
import com.mitetia.sdk.cxMeasure.tracker.metrics.InviteMetrics;
import com.mitetia.sdk.cxMeasure.tracker.logging.LogTags;

/**
 * Base state of the invite state machine. Its default handlers apply unless a subclass overrides
 * them. Subclasses other than ContactDetailsPresentedState return true from isBusy, while this
 * base returns false.
 */
public abstract class InviteState {
    public abstract TrackingStates getState();
    public abstract void onEnter(StateContext context);

    public void presentSurvey(String measureSid, StateContext context) {
        MeasureConfigurationInternal measure = context.findMeasure(measureSid);
        // An unknown SID, or a contact-invite setup, leaves the state unchanged.
        if (measure != null && !context.isContactInvited()) {
            context.transitionTo(new SurveyPresentedState(measure));
        }
    }
    public void onPresent(StateContext context) {}
    public void onSurveyStart(StateContext context) {}
    public void onSurveyFinished(StateContext context) {
        if(context.supportsReinvite()) {
            context.transitionTo(new PendingReinviteAfterCompleteState());
        } else {
            context.transitionTo(new SurveyCompletedState());
        }
    }

    public void onDecline(StateContext context) {
        // Only a metric is recorded here. No state change happens unless a subclass adds one.
        InviteMetrics.record(InviteMetrics.InviteMetric.ON_INVITE_COMPLETE_WITH_DECLINE);
    }

    public void onAbort(StateContext context) { context.transitionTo(new SurveyAbortedState()); }

    public void onDismiss(StateContext context) {
        // No op
    }

    public void onDelayElapsed(StateContext context) {
        // No op
    }

    public void onLaunch(StateContext context) {
        // No op
    }

    public void onReset(StateContext context) {
        context.transitionTo(new TrackingIdleState());
    }

    public boolean isBusy() { return false; }

    public void triggerInvite(String measureSid, StateContext context) {
        EventLogger.logEvent(new Event(Event.EventType.InviteRequested, measureSid));
        MeasureConfigurationInternal measure = context.findMeasure(measureSid);

        if (measure != null) {
            Logging.log(Logging.LogLevel.INFO, LogTags.TRIGGER_CODE, String.format("Invitation triggered for %s", measure.getURLEncodedSID()));
            // The triggered measure is set before the transition, so it is recorded even if the
            // next state moves on at once.
            context.setTriggeredMeasure(measure);
            InviteState nextState = new InvitedState(measure);
            // Contact invites take precedence over exit invites, and the plain InvitedState is the
            // fallback.
            if (context.isContactInvited()) {
                nextState = new ContactInvitedState(measure);
            } else if (context.isExitInvite()) {
                nextState = new PendingExitInviteState(measure);
            }
            context.transitionTo(nextState);
        } else {
            EventLogger.logEvent(new Event(Event.EventType.InviteMeasureNotFound, measureSid));
            InviteMetrics.record(InviteMetrics.InviteMetric.ON_INVITE_NOT_SHOWN_WITH_ELIGIBILITY_FAILED);
        }
    }

    /**
     * Whether onEnter runs when this state is entered from the previous one; the state is entered
     * either way. Any previous state is accepted by default.
     */
    public boolean canEnterFrom(InviteState previous) { return true; }
}
