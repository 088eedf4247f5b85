/*
 * Covers sampling outcomes, reinvite timing, state restore across restarts and contact submission
 * answers, all through ForeSee's static API and TrackerTestBase helpers. The tests backdate
 * decline or completion dates, then check eligibility again to see whether the tracker returns to
 * inviting. Outcomes that must not invite are checked through the logged metric line, plus an
 * unchanged state and an empty shown list.
 */
package com.mitetia.sdk.cxMeasure.tracker;

import static com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates.INVITED;
import static com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates.PENDING_REINVITE_AFTER_COMPLETE;
import static com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates.PENDING_REINVITE_AFTER_DECLINE;
import static com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates.SURVEY_COMPLETED;
import static com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates.SURVEY_PRESENTED;
import static com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates.TRACKING;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.mitetia.sdk.ForeSee;
import com.mitetia.sdk.cxMeasure.tracker.callback.ResponseCallback;
import com.mitetia.sdk.cxMeasure.tracker.callback.result.ContactSubmitResult;
import com.mitetia.sdk.cxMeasure.tracker.listeners.CustomInSessionInviteListener;
import com.mitetia.sdk.cxMeasure.tracker.services.ContactDetailsService;

import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** Sampling outcomes, reinvite days, state restore, contact submission answers. */
public class TrackerRulesTest extends TrackerTestBase {

    /**
     * Every caller's outcome is a non-invite: the metric must be logged, the state must remain
     * TRACKING, and nothing may be recorded as shown.
     */
    private void checkAndAwaitMetric(String metric) {
        ForeSee.checkIfEligibleForSurvey();
        await(() -> logged("Invite metric: " + metric));
        assertEquals(TRACKING, state());
        assertEquals(List.of(), shown);
    }

    @Test
    public void aMeasureNotInThePoolIsNotInvited() {
        // The test server's sampling rejects the sid 'out', which yields the sampling-failed
        // metric.
        start("IN_SESSION", 5, 90, "{'sid':'out'}");
        checkAndAwaitMetric("ON_INVITE_NOT_SHOWN_WITH_SAMPLING_FAILED");
    }

    @Test
    public void aSamplingServerErrorInvitesNothing() {
        // A sid the sampling server does not know is answered with an error, and that is reported
        // with the network-error metric.
        start("IN_SESSION", 5, 90, "{'sid':'unknown-to-the-server'}");
        checkAndAwaitMetric("ON_INVITE_NOT_SHOWN_WITH_NETWORK_ERROR");
    }

    @Test
    public void noNetworkInvitesNothing() {
        // Removing the active network gives the same metric as a server error, so the metric alone
        // cannot tell the two apart.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start("IN_SESSION", 5, 90, "{'sid':'in'}");
        checkAndAwaitMetric("ON_INVITE_NOT_SHOWN_WITH_NETWORK_ERROR");
    }

    @Test
    public void aDeclineIsReinvitedOnlyAfterRepeatDaysAfterDecline() {
        // The second argument acts as the decline wait here. A decline 2 days ago keeps the state
        // pending, while one 4 days ago passes the 3 days and invites again.
        start("IN_SESSION", 3, 90, "{'sid':'in'}");
        ForeSee.setInviteListener(new CustomInSessionInviteListener() { });
        ForeSee.checkIfEligibleForSurvey();
        awaitState(INVITED);
        ForeSee.customInviteDeclined();
        assertEquals(PENDING_REINVITE_AFTER_DECLINE, state());
        TrackingContext.Instance().setDeclineDate(daysAgo(2));
        ForeSee.checkIfEligibleForSurvey();
        // settle is used instead of awaitState because the expectation is that the state does not
        // change.
        settle();
        assertEquals(PENDING_REINVITE_AFTER_DECLINE, state());
        TrackingContext.Instance().setDeclineDate(daysAgo(4));
        ForeSee.checkIfEligibleForSurvey();
        awaitState(INVITED);
    }

    /**
     * The measure's 9-page-view threshold is never met, so the survey is opened directly. The
     * argument becomes the third start argument, the repeat days after completion.
     */
    private void completeSurvey(int repeatDaysAfterComplete) {
        start("IN_SESSION", 3, repeatDaysAfterComplete, "{'sid':'in','pageViews':9}");
        launch();
        ForeSee.showSurveyForSurveyID("in");
        awaitState(SURVEY_PRESENTED);
        TrackingContext.Instance().completeSurvey();
    }

    @Test
    public void aCompletedSurveyIsReinvitedAfterRepeatDaysAfterComplete() {
        completeSurvey(10);
        assertEquals(PENDING_REINVITE_AFTER_COMPLETE, state());
        // A completion 11 days ago exceeds the 10 repeat days, so the next check returns to
        // TRACKING.
        tracker().getPersistedState().setSurveyCompletedDate(daysAgo(11));
        ForeSee.checkIfEligibleForSurvey();
        awaitState(TRACKING);
    }

    @Test
    public void aCompletedSurveyWithoutRepeatDaysIsDoneForGood() {
        completeSurvey(0);
        assertEquals(SURVEY_COMPLETED, state());
        // With 0 repeat days, even a completion 1000 days ago leaves SURVEY_COMPLETED unchanged.
        tracker().getPersistedState().setSurveyCompletedDate(daysAgo(1000));
        ForeSee.checkIfEligibleForSurvey();
        settle();
        assertEquals(SURVEY_COMPLETED, state());
    }

    @Test
    public void theStateSurvivesARestartButAnInviteOnScreenDoesNot() {
        start("IN_SESSION", 3, 90, "{'sid':'in'}");
        ForeSee.addCPPValue("region", "north");
        ForeSee.checkIfEligibleForSurvey();
        awaitState(INVITED);

        // The process restarts while the state is INVITED; the state comes back as TRACKING, so an
        // invite on screen is not restored.
        restartProcess();
        start("IN_SESSION", 3, 90, "{'sid':'in'}");
        assertEquals(TRACKING, state());
        ForeSee.checkIfEligibleForSurvey();
        awaitState(INVITED);
        ForeSee.customInviteDeclined();
        String respondent = TrackingContext.Instance().getCurrentStateRespondentId();

        // After a decline, a restart keeps the pending-reinvite state, the respondent id and the
        // CPP added before the first restart.
        restartProcess();
        start("IN_SESSION", 3, 90, "{'sid':'in'}");
        assertEquals(PENDING_REINVITE_AFTER_DECLINE, state());
        assertEquals(respondent, TrackingContext.Instance().getCurrentStateRespondentId());
        assertEquals("north", TrackingContext.Instance().getPersistedCPPs().get("region"));
    }

    @Test
    public void contactDetailsAreCheckedThenPosted() throws IOException {
        // Collects each result, or "error" from onError, in arrival order. The final list
        // comparison therefore also checks that the answers arrive in submission order.
        List<Object> answers = new ArrayList<>();
        ResponseCallback<ContactSubmitResult> callback = new ResponseCallback<ContactSubmitResult>() {
            @Override
            public void onResponse(ContactSubmitResult result) {
                answers.add(result);
            }

            @Override
            public void onError(Throwable e) {
                answers.add("error");
            }
        };
        ContactDetailsService service = new ContactDetailsService();
        // A blank value gets REQUIRED_FIELD, and "abc" gets INVALID_FORMAT.
        service.submitContactDetails(" ", "rid", "cid", "in", null, callback);
        service.submitContactDetails("abc", "rid", "cid", "in", null, callback);
        String base = System.getProperty("com.mitetia.sdk.BASE_URL");
        service.submitContactDetails("+1 555 0100", "rid", "cid", "in", null, callback);
        // The answers are awaited before the base URL changes, so the phone number is checked
        // against the original server and answered VALID.
        await(() -> answers.size() == 3);
        // Under the "elsewhere/" path the server answers with SERVER_ERROR, not onError.
        System.setProperty("com.mitetia.sdk.BASE_URL", base + "elsewhere/");
        service.submitContactDetails("+1 555 0100", "rid", "cid", "in", null, callback);
        await(() -> answers.size() == 4);
        // Opening and then closing a socket on port 0 yields a port nothing listens on, so the
        // last submission fails to connect and onError adds "error".
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("com.mitetia.sdk.BASE_URL", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        service.submitContactDetails("a@b.co", "rid", "cid", "in", null, callback);
        await(() -> answers.size() == 5);
        assertEquals(List.of(ContactSubmitResult.REQUIRED_FIELD, ContactSubmitResult.INVALID_FORMAT, ContactSubmitResult.VALID,
                ContactSubmitResult.SERVER_ERROR, "error"), answers);
    }
}
