/*
 * Drives the foresee plugin through the Cordova host's line calls and checks what the person sees,
 * what the host prints and which tracking state the SDK ends in. Accepting the invite finishes the
 * screen, starts a VIEW activity whose printed URL carries all five cpp values and leaves the
 * state pending a reinvite after completion. Declining starts no VIEW activity. A call with too
 * few arguments comes back with a JSON_EXCEPTION status.
 */
package com.ixtavio.foresee;

import static com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates.PENDING_REINVITE_AFTER_COMPLETE;
import static com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates.PENDING_REINVITE_AFTER_DECLINE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.StateListDrawable;

import com.ixtavio.host.CordovaHost;
import com.mitetia.sdk.cxMeasure.R;
import com.mitetia.sdk.cxMeasure.tracker.app.HostTestBase;
import com.mitetia.sdk.cxMeasure.tracker.app.SurveyInviteActivity;

import org.junit.Test;

import java.util.List;

/** The foresee plugin's calls through the Cordova host run. */
public class ForeseePluginTest extends HostTestBase {

    @Test
    public void anyActionShowsTheInviteAndAcceptingOpensTheSurveyWithTheFiveCpps() {
        startHost().call(ANY_ACTION);
        assertEquals(SurveyInviteActivity.class, host.screen.getClass());
        assertEquals("app_survey", host.screen.getIntent().getStringExtra(SurveyInviteActivity.EXTRA_SID));
        // A button laid out again keeps its four states.
        StateListDrawable background = (StateListDrawable) host.screen.findViewById(R.id.FORESEE_button_accept).getBackground();
        // The first bounds have zero height and the second a real one, so the drawable is sized
        // twice, as a second layout would do.
        background.setBounds(0, 0, 100, 0);
        background.setBounds(0, 0, 100, 40);
        assertEquals(4, background.getStateCount());
        host.call("ui accept");
        assertTrue(host.screen.isFinishing());
        // The host prints an intent with no component as "activity", its action, then its data, so
        // this cut starts at the survey URL and the cpp checks below see only that URL and what
        // follows it.
        String survey = printed().substring(printed().indexOf("activity android.intent.action.VIEW "));
        // Each entry must appear behind "&cpp[". Passing the whole cut as the message shows the
        // full URL when one is missing.
        for (String cpp : new String[] {"umbu]=bu", "uregion]=region", "useniorprod]=y", "ulob]=lob", "usourcecode]=src"}) {
            assertTrue(survey, survey.contains("&cpp[" + cpp));
        }
        assertEquals(PENDING_REINVITE_AFTER_COMPLETE, state());
    }

    @Test
    public void decliningEntersTheDeclinedState() {
        startHost().call(ANY_ACTION);
        host.call("ui decline");
        assertTrue(host.screen.isFinishing());
        // No "VIEW" anywhere in the output means declining started no activity of that action.
        assertFalse(printed().contains("VIEW"));
        assertEquals(PENDING_REINVITE_AFTER_DECLINE, state());
    }

    @Test
    public void fewerThanFiveArgumentsFailWithTheJsonError() {
        // The third token of the line is the JSON argument array, and here it holds two of the
        // five values the plugin reads.
        List<CordovaHost.Result> results = startHost().call("foresee anyAction [\"bu\",\"region\"]");
        assertEquals("JSON_EXCEPTION", results.get(0).status);
    }
}
