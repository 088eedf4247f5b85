/*
 * Covers the two exit modes through the host: the invite or survey link is held back until app
 * exit, then posted as a notification whose tap prints a VIEW activity for the survey URL and
 * moves the state to SURVEY_COMPLETED. For untapped notifications, the stored exit notification
 * date is pushed back past exitExpiryDays, and the next launch and action must count the invite as
 * declined.
 */
package com.mitetia.sdk.cxMeasure.tracker.app;

import static com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates.PENDING_REINVITE_AFTER_DECLINE;
import static com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates.SURVEY_COMPLETED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import com.mitetia.sdk.cxMeasure.R;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;

import org.junit.Test;

import java.util.Date;

/** Exit invite (EXIT_INVITE) and exit survey (EXIT_SURVEY) through the Cordova host run. */
public class ExitNotificationTest extends HostTestBase {

    @Test
    public void anExitInviteIsPostedOnExitAndTappingItOpensTheSurvey() {
        startHost("EXIT_INVITE", "'exitExpiryDays':3,").call(ANY_ACTION);
        // With EXIT_INVITE, nothing is shown in the app before exit.
        assertNull(host.screen);
        host.call("app exit");
        assertEquals(strings().getLocalNotificationInviteTitle(), host.notification.extras.getString(Notification.EXTRA_TITLE));
        host.call("ui tap-notification");
        // The expected URL is the base URL plus the measure's sid and, as cid, the clientId set by
        // startHost.
        assertTrue(printed().contains("activity android.intent.action.VIEW " + System.getProperty("com.mitetia.sdk.BASE_URL")
                + "survey?sid=app_survey&cid=ixtavio-app"));
        assertEquals(SURVEY_COMPLETED, state());
    }

    @Test
    public void anExitSurveyAcceptedInTheAppIsPostedOnExitAndTappingItOpensTheSurvey() {
        startHost("EXIT_SURVEY", "'exitExpiryDays':3,").call(ANY_ACTION);
        assertEquals(strings().getLocalNotificationSurveyInviteText(), text(R.id.FORESEE_textview_body));
        host.call("ui accept");
        // Accepting in the app posts no notification yet; it comes only with the exit.
        assertNull(host.notification);
        host.call("app exit");
        assertEquals(strings().getLocalNotificationSurveyLinkTitle(), host.notification.extras.getString(Notification.EXTRA_TITLE));
        host.call("ui tap-notification");
        assertTrue(printed().contains("activity android.intent.action.VIEW " + System.getProperty("com.mitetia.sdk.BASE_URL")));
        assertEquals(SURVEY_COMPLETED, state());
    }

    @Test
    public void anUntappedExitInviteCountsAsDeclinedAfterTheExpiryDays() {
        startHost("EXIT_INVITE", "'exitExpiryDays':3,").call(ANY_ACTION);
        assertDeclinedOnceExpired();
    }

    @Test
    public void anUntappedExitSurveyCountsAsDeclinedAfterTheExpiryDays() {
        startHost("EXIT_SURVEY", "'exitExpiryDays':3,").call(ANY_ACTION);
        host.call("ui accept");
        assertDeclinedOnceExpired();
    }

    private void assertDeclinedOnceExpired() {
        host.call("app exit");
        // Four days back against an expiry of 3 puts the notification one day past it; 4 *
        // 86_400_000L is 345,600,000 ms.
        TrackingContext.Instance().getState().setExitNotificationDate(new Date(System.currentTimeMillis() - 4 * 86_400_000L));
        host.call("app launch");
        host.call(ANY_ACTION);
        assertEquals(PENDING_REINVITE_AFTER_DECLINE, state());
    }
}
