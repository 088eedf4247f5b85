/*
 * Checks that ConfigurationLoader parses or rejects JSON, and checks the answers a Configuration
 * and its measures derive from it. The config helper wraps a fragment with a fixed clientId, so
 * each test writes only the keys it varies. A null result from loadFromJSON is how rejection of
 * invalid input is observed.
 */
package com.mitetia.sdk.common.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    /**
     * The 24L makes the whole product long, so DAY is 86,400,000 ms. Multiples such as 8 * DAY
     * stay in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final ConfigurationLoader loader = ConfigurationLoader.getInstance();

    /**
     * The helper prepends clientId c1 and a comma, so body must be one or more JSON members. For
     * example, "\"a\":1" becomes {"clientId":"c1","a":1}.
     */
    private static Configuration config(String body) {
        return ConfigurationLoader.getInstance().loadFromJSON("{\"clientId\":\"c1\"," + body + "}");
    }

    @Test
    public void loadsDefaultAndNamedFile() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Configuration config = loader.loadFromConfigFile(app);
        assertNotNull(config.getClientId());
        assertEquals(IConfiguration.NotificationType.IN_SESSION, config.getNotificationType());
        MeasureConfigurationInternal measure = config.getMeasureConfigs().get(0);
        // findMeasureBySid takes the URL-encoded SID, so looking up the first measure by its own
        // encoded form must return that same measure.
        assertEquals(measure, config.findMeasureBySid(measure.getURLEncodedSID()));
        // The overload without a file name and the one given DEFAULT_CONFIG_FILE must yield the
        // same clientId.
        assertEquals(config.getClientId(), loader.loadFromConfigFile(app, ConfigurationLoader.DEFAULT_CONFIG_FILE).getClientId());
    }

    @Test
    public void readsJsonStringAndRejectsInvalidOnes() {
        // A sid containing a space is found by its form-encoded spelling, where the space becomes
        // a plus sign.
        assertNotNull(config("\"measures\":[{\"sid\":\"a b\"}]").findMeasureBySid("a+b"));

        // A config without clientId yields null, even with a valid, empty measures list.
        assertNull(loader.loadFromJSON("{\"measures\":[]}"));
        // An unrecognised notificationType rejects the whole configuration, not just that field.
        assertNull(config("\"notificationType\":\"UNKNOWN\""));
        // A measure without a sid rejects the configuration.
        assertNull(config("\"measures\":[{\"launchCount\":1}]"));
    }

    @Test
    public void derivesFlagsFromNotificationTypeAndRepeatDays() {
        // The three arrays below are indexed in step with types. EXIT_SURVEY is the only type
        // expected to use a local notification, and EXIT_INVITE is the only one expected to invite
        // on exit.
        String[] types = { "IN_SESSION", "EXIT_INVITE", "EXIT_SURVEY", "CONTACT" };
        boolean[] surveyOnExit = { false, false, true, true };
        boolean[] inviteOnExit = { false, true, false, false };
        boolean[] localNotification = { false, false, true, false };
        for (int i = 0; i < types.length; i++) {
            Configuration config = config("\"notificationType\":\"" + types[i] + "\"");
            // The type name is the assertion message, so a failure names the row that broke.
            assertEquals(types[i], surveyOnExit[i], config.shouldShowSurveyOnExit());
            assertEquals(types[i], inviteOnExit[i], config.shouldShowInviteOnExit());
            assertEquals(types[i], localNotification[i], config.shouldUseLocalNotification());
        }
        assertTrue(config("\"repeatDaysAfterComplete\":1").supportsReinvite());
        assertFalse(config("\"repeatDaysAfterComplete\":0").supportsReinvite());
    }

    @Test
    public void measureIsEligibleOnlyWhenEveryThresholdIsMet() {
        // Each measure exercises one kind of threshold. They are read back by list position 0, 1
        // and 2.
        List<MeasureConfigurationInternal> measures = config("\"measures\":["
                + "{\"sid\":\"launches\",\"launchCount\":3,\"pageViews\":2},"
                + "{\"sid\":\"days\",\"daysSinceFirstLaunch\":7,\"daysSinceLastLaunch\":1},"
                + "{\"sid\":\"events\",\"significantEvents\":{\"buy\":2,\"share\":1}}]").getMeasureConfigs();
        MeasureConfigurationInternal launches = measures.get(0);
        MeasureConfigurationInternal days = measures.get(1);
        MeasureConfigurationInternal events = measures.get(2);
        Date now = new Date();
        Date eightDaysAgo = new Date(now.getTime() - 8 * DAY);
        Date twoDaysAgo = new Date(now.getTime() - 2 * DAY);
        Map<String, SignificantEvent> counts = new HashMap<>();

        // Going by these calls, the arguments are launch count, first-launch date, last-launch
        // date, event counts and page views. The thresholds are minimums: 3 launches and 2 page
        // views pass, and one fewer of either fails.
        assertTrue(launches.isEligible(3, now, now, counts, 2));
        assertFalse(launches.isEligible(2, now, now, counts, 2));
        assertFalse(launches.isEligible(3, now, now, counts, 1));

        // A first launch 8 days ago meets 7 and a last launch 2 days ago meets 1. A first launch
        // only 2 days ago fails the 7-day rule, and a last launch now fails the 1-day rule.
        assertTrue(days.isEligible(1, eightDaysAgo, twoDaysAgo, counts, 0));
        assertFalse(days.isEligible(1, twoDaysAgo, twoDaysAgo, counts, 0));
        assertFalse(days.isEligible(1, eightDaysAgo, now, counts, 0));

        counts.put("buy", new SignificantEvent("buy"));
        counts.get("buy").incrementCount();
        counts.put("share", new SignificantEvent("share"));
        counts.get("share").incrementCount();
        // buy has 1 of the 2 it needs, so eligibility fails even though share is met.
        assertFalse(events.isEligible(1, now, now, counts, 0));
        counts.get("buy").incrementCount();
        assertTrue(events.isEligible(1, now, now, counts, 0));
        counts.remove("share");
        // A missing event key counts as unmet: share needs 1, so removing it fails again.
        assertFalse(events.isEligible(1, now, now, counts, 0));
    }
}
