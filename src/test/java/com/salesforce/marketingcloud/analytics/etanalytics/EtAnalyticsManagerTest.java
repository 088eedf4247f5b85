/*
 * Runs the manager against in-memory storage, a recording alarm scheduler and an HTTP client that
 * notes each request and calls the listener with reply before execute returns. Tests record
 * events, read the stored items back through stored(), fire the alarm by hand through the listener
 * the manager registered, and check the request and the alarm call that follow. Success, a server
 * error and an empty queue each lead to a different alarm call.
 */
package com.salesforce.marketingcloud.analytics.etanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.salesforce.marketingcloud.alarms.AlarmType;
import com.salesforce.marketingcloud.analytics.AnalyticItem;
import com.salesforce.marketingcloud.c.RequestFactory;
import com.salesforce.marketingcloud.c.RestResponse;
import com.salesforce.marketingcloud.example.Collaborators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EtAnalyticsManagerTest {

  private final List<RequestFactory> sent = new ArrayList<>();
  private final Collaborators.Alarms alarms = new Collaborators.Alarms();
  private Collaborators.Storage storage;
  private EtAnalyticsManager manager;
  /**
   * This field is not final, so a test can set a failing reply before firing the alarm.
   */
  private RestResponse reply = new RestResponse(200, "OK", "", null);

  @Before public void setUp() {
    Context context = RuntimeEnvironment.getApplication();
    storage = new Collaborators.Storage(context);
    manager = new EtAnalyticsManager(context, new Collaborators.Config("app-1", "token", true),
        "device-1", storage, alarms, (request, listener) -> {
          sent.add(request);
          listener.onResponse(reply);
        });
  }

  /** Type, object ids and ready/open of each stored item. */
  private List<String> stored() {
    // Lines come in the map's insertion order, and an update keeps an item's place, e.g. "4 []
    // ready 90" for a closed type-4 item holding 90, or "13 [beacon] open".
    List<String> items = new ArrayList<>();
    for (AnalyticItem item : storage.items.all()) {
      items.add(item.getAnalyticType() + " " + item.getObjectIds()
          + (item.isReadyToSend() ? " ready " + item.getValue() : " open"));
    }
    return items;
  }

  @Test public void recordCallsStoreTheirItems() {
    manager.recordMessageReceived("m1");
    manager.recordRegionEntry(new Collaborators.Place("geo", 1));
    manager.recordRegionEntry(new Collaborators.Place("beacon", 3));
    manager.recordRegionExit(new Collaborators.Place("beacon", 3));
    manager.recordRegionMessageDisplayed(new Collaborators.Note("m2", "geo"));
    // Opened 90,000 ms ago and closed by the message open below, this item ends as "4 [] ready
    // 90", so the value is in seconds.
    manager.recordTimeInApp(System.currentTimeMillis() - 90_000L);
    manager.recordMessageOpened(new Collaborators.Note("m3", "geo"));
    manager.recordTimeInApp(1_000L);
    // This call adds nothing because the item from the call before is still open; the beacon exit
    // above also added nothing and left its type-13 item open.
    manager.recordTimeInApp(2_000L);

    // Region type 3 records no exit event; an open closes the time in app at the current moment;
    // a second time-in-app item is not opened while one is.
    assertEquals(Arrays.asList("10 [m1] ready 0", "11 [geo] open", "6 [geo] ready 0",
        "13 [beacon] open", "12 [beacon] ready 0", "3 [m2, geo] ready 0", "4 [] ready 90",
        "5 [m3, geo] ready 0", "4 [] open"), stored());
  }

  @Test public void alarmSendsReadyItemsAndSuccessDeletesThem() throws Exception {
    manager.recordMessageReceived("m1");
    manager.recordRegionEntry(new Collaborators.Place("geo", 1));
    alarms.listener.onAlarm(AlarmType.Type.ET_ANALYTICS);

    // Both ready items go in one POST, while the open region item stays stored.
    assertEquals(1, sent.size());
    assertEquals("POST", sent.get(0).method());
    assertEquals("https://analytics.example/device/v1/event/analytic", sent.get(0).url());
    JSONArray body = new JSONArray(sent.get(0).body());
    assertEquals(2, body.length());
    JSONObject first = body.getJSONObject(0);
    assertEquals("app-1", first.getString("etAppId"));
    assertEquals("device-1", first.getString("deviceId"));
    assertEquals("[10]", first.getJSONArray("analyticTypes").toString());
    assertEquals("[\"m1\"]", first.getJSONArray("objectIds").toString());
    // eventDate is an ISO-8601 UTC time with milliseconds.
    assertTrue(first.getString("eventDate").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
    assertEquals(Collections.singletonList("11 [geo] open"), stored());
    // After a success, the alarm is reset, not scheduled or cancelled.
    assertEquals(Collections.singletonList("reset ET_ANALYTICS"), alarms.calls);
  }

  @Test public void failedSendKeepsItemsAndReschedules() {
    reply = new RestResponse(500, "Server Error", "", null);
    manager.recordMessageReceived("m1");
    alarms.listener.onAlarm(AlarmType.Type.ET_ANALYTICS);

    // On a 500, the item stays stored and ready, and the alarm is scheduled again.
    assertEquals(Collections.singletonList("10 [m1] ready 0"), stored());
    assertEquals(Collections.singletonList("schedule ET_ANALYTICS"), alarms.calls);
  }

  @Test public void emptyQueueCancelsAlarm() {
    alarms.listener.onAlarm(AlarmType.Type.ET_ANALYTICS);

    assertTrue(sent.isEmpty());
    assertEquals(Collections.singletonList("cancel ET_ANALYTICS"), alarms.calls);
  }

  @Test public void openItemsCloseWithElapsedSeconds() {
    manager.recordTimeInApp(1_000L);
    // 90,999 ms since the open at 1,000 gives 90, so partial seconds are dropped; the region item
    // below gives 61 from 61,500 ms the same way.
    manager.updateTimeInApp(91_999L);
    manager.recordRegionEntry(new Collaborators.Place("geo", 1));
    // Index 1 is the type-11 region item added by the entry, after the time-in-app item at index
    // 0.
    long entered = storage.items.all().get(1).getEventDate().getTime();
    // An exit within the same second leaves the time in region open.
    manager.recordRegionExit(new Collaborators.Place("geo", 1));
    manager.updateTimeInAllRegions(entered + 61_500L);

    assertEquals(Arrays.asList("4 [] ready 90", "11 [geo] ready 61", "6 [geo] ready 0",
        "7 [geo] ready 0"), stored());
  }
}
