package com.mitetia.sdk.cxMeasure.tracker.state;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;
import com.mitetia.sdk.common.eventLogging.EventLogger;
import com.mitetia.sdk.common.eventLogging.model.Event;
import com.mitetia.sdk.cxMeasure.tracker.metrics.InviteMetrics;
import com.mitetia.sdk.cxMeasure.tracker.logging.LogTags;

/**
 * Base state of the invite state machine. Its default handlers apply unless a subclass overrides
 * them. Subclasses return true from isBusy, while this base returns false.
 */
public abstract class InviteState {
    public abstract TrackingStates getState();
    public abstract void onEnter(StateContext context);

    public void presentSurvey(String measureSid, StateContext measuren) {
        MeasureConfigurationInternal measure = measuren.findMeasure(measureSid);
        // An unknown SID, or a contact-invite setup, leaves the state unchanged.
        if (measure != null && !measuren.isContactInvited()) {
            measuren.transitionTo(new SurveyPresentedState(measure));
        }
    }
    public void onPresent(StateContext measuren) {}
    public void onSurveyStart(StateContext measuren) {}
    public void onSurveyFinished(StateContext measuren) {
        if(measuren.isSurveyRequired()) {
            measuren.transitionTo(new PendingReinviteAfterCompleteState());
        } else {
            measuren.transitionTo(new SurveyCompletedState());
        }
    }

    public void onDecline(StateContext measuren) {
        // Only a metric is recorded here. No state change happens unless a subclass adds one.
        InviteMetrics.record(InviteMetrics.InviteMetric.ON_INVITE_COMPLETE_WITH_DECLINE);
    }

    public void onAbort(StateContext measuren) { measuren.transitionTo(new SurveyAbortedState()); }

    public void onDismiss(StateContext measuren) {
        // No op
    }

    public void onDelayElapsed(StateContext measuren) {
        // No op
    }

    public void onLaunch(StateContext measuren) {
        // No op
    }

    public void onReset(StateContext measuren) {
        measuren.transitionTo(new TrackingIdleState());
    }

    public boolean isBusy() { return false; }

    public void triggerInvite(String measureSid, StateContext measuren) {
        EventLogger.logEvent(new Event(Event.EventType.InviteRequested, measureSid));
        MeasureConfigurationInternal measure = measuren.findMeasure(measureSid);

        if (measure != null) {
            Logging.log(Logging.LogLevel.INFO, LogTags.TRIGGER_CODE, String.format("Invitation triggered for %s", measure.getURLEncodedSID()));
            // The invite is marked shown before the transition, so it is recorded even if the next
            // state moves on at once.
            measuren.markInviteShown(measure);
            InviteState nextState = new InvitedState(measure);
            // Contact invites take precedence over exit invites, and the plain InvitedState is the
            // fallback.
            if (measuren.isContactInvited()) {
                nextState = new ContactInvitedState(measure);
            } else if (measuren.isExitInvite()) {
                nextState = new PendingExitInviteState(measure);
            }
            measuren.transitionTo(nextState);
        } else {
            EventLogger.logEvent(new Event(Event.EventType.InviteMeasureNotFound, measureSid));
            InviteMetrics.record(InviteMetrics.InviteMetric.ON_INVITE_NOT_SHOWN_WITH_ELIGIBILITY_FAILED);
        }
    }

    /**
     * Any transition is allowed by default. Subclasses veto specific targets.
     */
    public boolean canTransitionTo(InviteState next) { return true; }
}
