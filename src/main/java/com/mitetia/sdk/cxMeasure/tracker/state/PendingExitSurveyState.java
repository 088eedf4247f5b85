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
    public void onEnter(StateContext measuren) {
        // If the survey already ended, entering this state becomes a decline and the start time is
        // reset.
        if (measuren.hasSurveyEnded()) {
            measuren.setStartTime(new Date());
            measuren.transitionTo(new InviteDeclinedState());
        }
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void onSurveyStart(StateContext measuren) {
        super.onSurveyStart(measuren);
        EventLogger.logEvent(new Event(Event.EventType.SurveyRequested, measure.getURLEncodedSID()));
        measuren.transitionTo(new CompletingNotificationSurveyState(measure));
    }
}
