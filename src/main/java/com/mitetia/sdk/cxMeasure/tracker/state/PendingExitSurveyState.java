/*
 * Waits, after the delayed-survey notification, for the user to start the exit survey. If the exit
 * notification has expired on entry, this becomes a decline. Otherwise a survey start logs a
 * SurveyRequested event and hands off to CompletingNotificationSurveyState, whose canEnterFrom
 * returns false when this state is the previous one.
 */
package com.mitetia.sdk.cxMeasure.tracker.state;

import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;
import com.mitetia.sdk.common.eventLogging.EventLogger;
import com.mitetia.sdk.common.eventLogging.model.Event;

import java.util.Date;

public class PendingExitSurveyState extends InviteState {
    private MeasureConfigurationInternal measure;
    public PendingExitSurveyState(MeasureConfigurationInternal measure) {
        this.measure = measure;
    }

    @Override
    public TrackingStates getState() {
        return TrackingStates.PENDING_EXIT_SURVEY;
    }

    @Override
    public void onEnter(StateContext context) {
        // If the exit notification has expired, entering this state becomes a decline and the
        // decline date is set.
        if (context.isExitNotificationExpired()) {
            context.setDeclineDate(new Date());
            context.transitionTo(new InviteDeclinedState());
        }
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void onSurveyStart(StateContext context) {
        super.onSurveyStart(context);
        EventLogger.logEvent(new Event(Event.EventType.SurveyRequested, measure.getURLEncodedSID()));
        // From here the survey ends through the completing state's onSurveyFinished or onAbort,
        // each of which records the outcome.
        context.transitionTo(new CompletingNotificationSurveyState(measure));
    }
}
