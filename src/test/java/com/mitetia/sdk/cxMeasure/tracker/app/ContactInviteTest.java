/*
 * Each test drives the contact invite through the host with text commands: ANY_ACTION makes the
 * invite appear, "ui accept" presses the accept button and "ui type" fills the details field.
 * Results are checked on the current screen, on the contact posts the server received, and on the
 * tracking state. The two failure tests open the form first and break the connection only before
 * the submit, so only the details post is affected.
 */
package com.mitetia.sdk.cxMeasure.tracker.app;

import static com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates.SURVEY_COMPLETED;
import static com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates.TRACKING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.mitetia.sdk.ForeSee;
import com.mitetia.sdk.cxMeasure.R;

import org.junit.Test;

/** The contact invite (CONTACT) through the Cordova host run. */
public class ContactInviteTest extends HostTestBase {

    @Test
    public void detailsGivenOnTheFormArePostedAndTheSurveyCompletes() {
        startHost("CONTACT", "").call(ANY_ACTION);
        assertEquals(ContactSurveyInviteActivity.class, host.screen.getClass());
        host.call("ui accept");
        // The first accept leaves the invite and opens the details form, which is recognised by
        // its title.
        assertEquals(strings().getContactDetailsTitle(), text(R.id.FORESEE_textview_title));
        host.call("ui type a@b.co");
        host.call("ui accept");
        assertEquals("a@b.co", server.getContactPosts().get(0).get("contact"));
        // The screen closes once the post is made; the completed state is checked only after app
        // exit.
        assertTrue(host.screen.isFinishing());
        host.call("app exit");
        assertEquals(SURVEY_COMPLETED, state());
    }

    @Test
    public void anEmptyOrMalformedFieldShowsItsMessage() {
        startHost("CONTACT", "").call(ANY_ACTION);
        host.call("ui accept");
        // Accepting with an empty field gives the required-field message, and "abc" gives the
        // format message; neither submit posts anything.
        host.call("ui accept");
        assertEquals(strings().getRequiredFieldMessage(), text(R.id.FORESEE_textview_error));
        host.call("ui type abc");
        host.call("ui accept");
        assertEquals(strings().getInvalidFormatMessage(), text(R.id.FORESEE_textview_error));
        assertTrue(server.getContactPosts().isEmpty());
    }

    @Test
    public void aServerErrorDropsTheInviteAndKeepsTheControlsUsable() {
        startHost("CONTACT", "").call(ANY_ACTION);
        host.call("ui accept");
        // An unknown path on the stand-in: every answer is a 404.
        System.setProperty("com.mitetia.sdk.BASE_URL", System.getProperty("com.mitetia.sdk.BASE_URL") + "down/");
        host.call("ui type a@b.co");
        host.call("ui accept");
        assertNetworkLossHandled();
    }

    @Test
    public void noNetworkDropsTheInviteAndKeepsTheControlsUsable() {
        startHost("CONTACT", "").call(ANY_ACTION);
        host.call("ui accept");
        // A null active network makes the device look offline to code that asks the
        // ConnectivityManager.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.call("ui type a@b.co");
        host.call("ui accept");
        assertNetworkLossHandled();
    }

    /**
     * Both failures must end alike: the loss is logged, the state returns to TRACKING, and the
     * form stays open with button and field enabled, so the user can submit again.
     */
    private void assertNetworkLossHandled() {
        assertTrue(logged("Network lost while SENDING_DETAILS"));
        assertEquals(TRACKING, state());
        assertFalse(host.screen.isFinishing());
        assertTrue(host.screen.findViewById(R.id.FORESEE_button_accept).isEnabled());
        assertTrue(host.screen.findViewById(R.id.FORESEE_edittext_contact_details).isEnabled());
        assertTrue(server.getContactPosts().isEmpty());
    }

    @Test
    public void detailsSetInAdvanceAreSentAtOnce() {
        startHost("CONTACT", "");
        ForeSee.setContactDetails("+15551234567");
        // Details given before the invite appears skip the form, and a single accept posts them.
        host.call(ANY_ACTION);
        host.call("ui accept");
        assertEquals("+15551234567", server.getContactPosts().get(0).get("contact"));
        assertTrue(host.screen.isFinishing());
    }
}
