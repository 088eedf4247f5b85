/*
 * Idle tracking state that asks the context for an eligible measure and moves into the matching
 * invite state. It swaps between two check objects. The idle one starts a request and replaces
 * itself with the busy one, whose runCheck only logs a warning, and every callback outcome puts
 * the idle one back. Re-entering this instance while a request is pending therefore starts no
 * second request, while each new TrackingIdleState starts with its own idle check.
 */
package com.mitetia.sdk.cxMeasure.tracker.state;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;
import com.mitetia.sdk.common.eventLogging.EventLogger;
import com.mitetia.sdk.common.eventLogging.model.Event;
import com.mitetia.sdk.cxMeasure.tracker.metrics.InviteMetrics;
import com.mitetia.sdk.cxMeasure.tracker.logging.LogTags;

/**
 * The idle tracking state. On entry it runs an eligibility check, except when it is entered from a
 * contact invite.
 */
public class TrackingIdleState extends InviteState {
    /**
     * Current check object, swapped by the idle check and its callbacks. It works as a
     * per-instance flag that a request is in flight.
     */
    private EligibilityCheck eligibilityCheck;
    public TrackingIdleState() {
        eligibilityCheck = new IdleEligibilityCheck();
    }

    @Override
    public TrackingStates getState() {
        return TrackingStates.TRACKING;
    }

    @Override
    public void onEnter(StateContext context) {
        // Without a network this only warns.
        if (!context.isNetworkAvailable()) {
            Logging.alwaysLog(Logging.LogLevel.WARN, LogTags.TRIGGER_CODE, "Cannot check eligibility: Network connection not available");
        }
        // currentState is this instance, so a callback can transition back to it.
        eligibilityCheck.runCheck(context, this);
    }

    @Override
    public boolean canEnterFrom(InviteState previous) {
        return !(previous instanceof ContactInvitedState);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    private interface EligibilityCheck {
        void runCheck(StateContext context, InviteState currentState);
    }

    private class IdleEligibilityCheck implements EligibilityCheck {
        @Override
        public void runCheck(final StateContext context, final InviteState currentState) {
            EventLogger.logEvent(new Event(Event.EventType.EligibilityCheckRequested));

            // Swapped before the request so that a callback running synchronously, before
            // requestEligibility returns, resets the check to idle and is not overwritten
            // afterwards.
            eligibilityCheck = new BusyEligibilityCheck();
            context.requestEligibility(new StateContext.EligibilityCallback() {
                @Override
                public void onNoMeasures() {
                    Logging.log(Logging.LogLevel.WARN, LogTags.TRIGGER_CODE, "No eligible measures found");
                    eligibilityCheck = new IdleEligibilityCheck();
                }

                @Override
                public void onMeasureFound(MeasureConfigurationInternal measureToCheck) {
                    // Without a presenter, a found measure counts as an eligibility failure and
                    // the state does not change.
                    if (context.hasPresenter()) {
                        // A null measure with a presenter means there is nothing to show; the
                        // state stays idle.
                        if (measureToCheck != null) {
                            // A contact invite and a plain invite both call notifyInvitePresented
                            // after the transition. An exit invite only sets the triggered measure
                            // and waits for the delay.
                            if (context.isContactInvited()) {
                                InviteState nextState = new ContactInvitedState(measureToCheck);
                                // ContactInvitedState's onEnter calls showInvite, so the triggered
                                // measure is set before entering it.
                                context.setTriggeredMeasure(measureToCheck);
                                context.transitionTo(nextState);
                                context.notifyInvitePresented(measureToCheck);
                            } else if (context.isExitInvite()) {
                                PendingExitInviteState nextState = new PendingExitInviteState(measureToCheck);
                                context.setTriggeredMeasure(measureToCheck);
                                context.transitionTo(nextState);
                            } else {
                                // Unlike the other two branches, this one sets no triggered
                                // measure.
                                InvitedState nextState = new InvitedState(measureToCheck);
                                context.transitionTo(nextState);
                                context.notifyInvitePresented(measureToCheck);
                            }
                            EventLogger.logEvent(new Event(Event.EventType.EligibilityMet, measureToCheck.getURLEncodedSID()));
                        } else {
                            // currentState is this idle instance, so the state stays TRACKING.
                            context.transitionTo(currentState);
                            EventLogger.logEvent(new Event(Event.EventType.EligibilityFailed));
                            InviteMetrics.record(InviteMetrics.InviteMetric.ON_INVITE_NOT_SHOWN_WITH_ELIGIBILITY_FAILED);
                        }
                    } else {
                        EventLogger.logEvent(new Event(Event.EventType.EligibilityFailed));
                        InviteMetrics.record(InviteMetrics.InviteMetric.ON_INVITE_NOT_SHOWN_WITH_ELIGIBILITY_FAILED);
                    }

                    // Reset after every found-measure outcome so that later entries can check
                    // again.
                    eligibilityCheck = new IdleEligibilityCheck();
                }

                @Override
                public void onError(Throwable exception) {
                    // An error only logs and counts a metric; no transition is made, so the state
                    // stays idle.
                    Logging.log(Logging.LogLevel.ERROR, LogTags.TRIGGER_CODE, LogTags.TRIGGER_CODE, exception);

                    eligibilityCheck = new IdleEligibilityCheck();
                    InviteMetrics.record(InviteMetrics.InviteMetric.ON_INVITE_NOT_SHOWN_WITH_NETWORK_ERROR);
                }
            });
        }
    }

    private class BusyEligibilityCheck implements EligibilityCheck {
        @Override
        public void runCheck(StateContext context, InviteState currentState) {
            // Reached when onEnter runs while a request from this instance is still pending; the
            // call is dropped, not queued.
            Logging.log(Logging.LogLevel.WARN, LogTags.TRIGGER_CODE, "Can only perform one eligibility check at a time.");
        }
    }
}
