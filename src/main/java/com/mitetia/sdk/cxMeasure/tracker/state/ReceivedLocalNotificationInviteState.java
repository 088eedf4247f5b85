/*
 * Waits, after the exit invite notification is shown, for the user to open it. If the notification
 * has expired on entry, this becomes a decline. Otherwise a survey start records the invite as
 * accepted, logs the accepted, requested and shown events, and moves to
 * CompletingNotificationSurveyState.
 */
package com.mitetia.sdk.cxMeasure.tracker.state;

import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;
import com.mitetia.sdk.common.eventLogging.EventLogger;
import com.mitetia.sdk.common.eventLogging.model.Event;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;

import java.util.Date;

public class ReceivedLocalNotificationInviteState extends InviteState {
    private MeasureConfigurationInternal measure;
    public ReceivedLocalNotificationInviteState(final MeasureConfigurationInternal measure) {
        this.measure = measure;
    }

    @Override
    public TrackingStates getState() {
        return TrackingStates.RECEIVED_LOCAL_NOTIFICATION_INVITE;
    }

    @Override
    public void onEnter(StateContext context) {
        // A notification that expired before this state was entered is treated as a decline.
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
        context.recordInviteAccepted(measure);
        // The notification type is read from the global TrackingContext's current configuration
        // rather than from the state context. It is attached to the accepted event as
        // fs_notificationType.
        String notificationType = TrackingContext.Instance().getCurrentConfiguration()
                .getNotificationType().toString();

        EventLogger.logEvent(new Event(Event.EventType.InviteAccepted, measure.getURLEncodedSID())
                .addProperty("fs_notificationType", notificationType));

        EventLogger.logEvent(new Event(Event.EventType.SurveyRequested, measure.getURLEncodedSID()));
        EventLogger.logEvent(new Event(Event.EventType.NotificationSurveyShown, measure.getURLEncodedSID()));

        // CompletingNotificationSurveyState.canEnterFrom returns false when this state is the
        // previous one.
        context.transitionTo(new CompletingNotificationSurveyState(measure));
    }
}
