/*
 * Drives the tracker through ForeSee's static API, using TrackerTestBase helpers to start the SDK
 * with a notification type, two numbers and measure JSON. The helpers also simulate activity
 * lifecycle steps and wait for tracking states. Assertions read the current state, the entries
 * recorded in shown, logged metric lines and the contact posts recorded by server.
 */
package com.mitetia.sdk.cxMeasure.tracker;

import static com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates.CONTACT_INVITED;
import static com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates.INVITED;
import static com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates.PENDING_DELAYED_SURVEY_NOTIFICATION;
import static com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates.SURVEY_PRESENTED;
import static com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates.TRACKING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.mitetia.sdk.ForeSee;
import com.mitetia.sdk.cxMeasure.tracker.listeners.CustomContactInviteListener;
import com.mitetia.sdk.cxMeasure.tracker.listeners.CustomInSessionInviteListener;
import com.mitetia.sdk.cxMeasure.tracker.url.SurveyUrlBuilder;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The SDK's jobs through ForeSee's static calls. */
public class InviteFlowTest extends TrackerTestBase {

    @Test
    public void countersAndLaunchesMakeTheFirstEligibleMeasureSampledAndInvited() {
        // 'later' needs 5 page views and gets only 2. 'in' needs 2 page views, 1 launch and one
        // event1, all met by the next four calls. 'in2' has no thresholds but comes after 'in', so
        // presenting 'in' shows that the first eligible measure in list order is chosen.
        start("IN_SESSION", 5, 90, "{'sid':'later','pageViews':5},"
                + "{'sid':'in','pageViews':2,'launchCount':1,'significantEvents':{'event1':1}},{'sid':'in2'}");
        ForeSee.incrementPageViews();
        ForeSee.incrementPageViews();
        ForeSee.incrementSignificantEventCountWithKey("event1");
        launch();
        ForeSee.checkIfEligibleForSurvey();
        awaitState(INVITED);
        assertEquals(List.of("presented in"), shown);
    }

    @Test
    public void theLastActivityStoppingIsAnAppExitThatEndsTheSessionsPageViews() {
        start("IN_SESSION", 5, 90, "{'sid':'in','pageViews':1}");
        ForeSee.incrementPageViews();
        // Pausing and stopping the only launched activity counts as leaving the app. The earlier
        // page view no longer counts, so the 1-page-view measure fails eligibility and the state
        // stays TRACKING.
        launch().pause().stop();
        ForeSee.checkIfEligibleForSurvey();
        await(() -> logged("Invite metric: ON_INVITE_NOT_SHOWN_WITH_ELIGIBILITY_FAILED"));
        assertEquals(TRACKING, state());
    }

    @Test
    public void skipPoolingCheckInvitesWithoutSampling() {
        // This is set before start. 'out' is the sid whose sampling fails in TrackerRulesTest, so
        // reaching INVITED shows that sampling was skipped.
        ForeSee.setSkipPoolingCheck(true);
        start("IN_SESSION", 5, 90, "{'sid':'out'}");
        ForeSee.checkIfEligibleForSurvey();
        awaitState(INVITED);
    }

    @Test
    public void cppsEndUpInTheSurveyUrl() {
        // A CPP added before start must survive start and appear in the persisted map.
        ForeSee.addCPPValue("region", "north");
        start("IN_SESSION", 5, 90, "{'sid':'in'}");
        ForeSee.appendCPPValue("region", "south");
        ForeSee.setCPPValueFromArray("products", new String[] {"a b", "c"});
        ForeSee.addCPPValue("gone", "x");
        ForeSee.removeCPPValue("gone");
        // Waits for the queued CPP changes before reading the persisted map and building the URL.
        settle();
        String url = new SurveyUrlBuilder().build(TrackingContext.Instance().getCurrentConfiguration().findMeasureBySid("in"));
        assertEquals(Map.of("region", "north,south", "products", "a b,c"), TrackingContext.Instance().getPersistedCPPs());
        assertTrue(url.startsWith(System.getProperty("com.mitetia.sdk.BASE_URL") + "survey?sid=in&cid=test-client&rid="));
        // Values are joined with commas. In the URL the comma is encoded as %2C and the space in
        // "a b" as +, and the removed key leaves no trace.
        assertTrue(url.contains("&cpp[region]=north%2Csouth") && url.contains("&cpp[products]=a+b%2Cc") && !url.contains("gone"));
    }

    @Test
    public void showInviteAndShowSurveyForSurveyId() {
        // Both measures need 9 page views, which are never reached, so the two show calls below
        // must bypass eligibility.
        start("IN_SESSION", 5, 90, "{'sid':'in','pageViews':9},{'sid':'in2','pageViews':9}");
        launch();
        ForeSee.showInviteForSurveyID("in");
        awaitState(INVITED);
        ForeSee.showSurveyForSurveyID("in2");
        awaitState(SURVEY_PRESENTED);
        // The invite path records "presented" and the direct survey records "accepted", each with
        // its sid.
        assertEquals(List.of("presented in", "accepted in2"), shown);
    }

    @Test
    public void customInviteIsLeftToTheAppUntilAccepted() {
        start("IN_SESSION", 5, 90, "{'sid':'in'}");
        // With an empty custom listener the SDK shows nothing itself. shown stays empty until
        // customInviteAccepted, which moves the state at once, without an await.
        ForeSee.setInviteListener(new CustomInSessionInviteListener() { });
        ForeSee.checkIfEligibleForSurvey();
        awaitState(INVITED);
        assertEquals(List.of(), shown);
        ForeSee.customInviteAccepted();
        assertEquals(SURVEY_PRESENTED, state());
        assertEquals(List.of("accepted in"), shown);
    }

    @Test
    public void contactDetailsSetBeforeStartAreSentOnAcceptance() {
        // Contact details set before start must still be readable after start and be the value
        // posted.
        ForeSee.setContactDetails("a@b.co");
        start("CONTACT", 5, 90, "{'sid':'in'}");
        assertEquals("a@b.co", ForeSee.getContactDetails());
        ForeSee.setInviteListener(new CustomContactInviteListener() { });
        ForeSee.checkIfEligibleForSurvey();
        awaitState(CONTACT_INVITED);
        ForeSee.customInviteAccepted();
        // Acceptance in CONTACT mode posts once, with contact, sid and cid, and moves to
        // PENDING_DELAYED_SURVEY_NOTIFICATION.
        awaitState(PENDING_DELAYED_SURVEY_NOTIFICATION);
        assertEquals(1, server.getContactPosts().size());
        Map<String, String> post = server.getContactPosts().get(0);
        assertEquals(List.of("a@b.co", "in", "test-client"), List.of(post.get("contact"), post.get("sid"), post.get("cid")));
    }

    @Test
    public void resetStateStartsOverWithANewRespondent() {
        start("IN_SESSION", 5, 90, "{'sid':'in'}");
        ForeSee.checkIfEligibleForSurvey();
        awaitState(INVITED);
        String respondent = TrackingContext.Instance().getCurrentStateRespondentId();
        // resetState returns to TRACKING at once and assigns a different respondent id from the
        // invited one.
        ForeSee.resetState();
        assertEquals(TRACKING, state());
        assertNotEquals(respondent, TrackingContext.Instance().getCurrentStateRespondentId());
    }
}
