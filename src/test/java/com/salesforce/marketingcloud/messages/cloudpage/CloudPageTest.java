/*
 * Checks the CloudPage message fetch, the status-update PATCH, the analytics recorded for a
 * message and the state the disabled manager reports. Every request goes through the client field,
 * which keeps the request in sent and answers at once with status 200 and the current replyBody,
 * so assertions can run as soon as execute returns. Listener callbacks land in heard in arrival
 * order, with the string "error" standing for onError, so one list shows both successes and
 * failures.
 */
package com.salesforce.marketingcloud.messages.cloudpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.salesforce.marketingcloud.analytics.AnalyticItem;
import com.salesforce.marketingcloud.analytics.etanalytics.EtAnalyticsManager;
import com.salesforce.marketingcloud.c.HttpClient;
import com.salesforce.marketingcloud.c.RequestFactory;
import com.salesforce.marketingcloud.c.RestResponse;
import com.salesforce.marketingcloud.example.Collaborators;
import com.salesforce.marketingcloud.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudPageTest {

  /**
   * One message with a null custom value, a start date with milliseconds, media and a single key
   * pair; no assertion reads its later key.
   */
  private static final String MESSAGE = "{\"id\":\"p1\",\"requestId\":\"r1\",\"custom\":null,"
      + "\"startDateUtc\":\"2026-12-01T08:30:00.250Z\",\"messageType\":8,\"later\":true,"
      + "\"media\":{\"url\":\"https://img.example/a.png\",\"altText\":\"A\"},"
      + "\"keys\":[{\"key\":\"k\",\"value\":\"v\"}]}";

  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * The last argument is the flag that disabledManagerReportsItsState shows turning
   * cloud_pages_enabled on.
   */
  private final Collaborators.Config config = new Collaborators.Config("app-1", "token", true);
  private final List<RequestFactory> sent = new ArrayList<>();
  private final List<Object> heard = new ArrayList<>();
  /**
   * The client reads this when it is called, so each test must set it before fetching.
   */
  private String replyBody = "";

  /**
   * Replies inside the call, on the caller's thread, with no network.
   */
  private final HttpClient client = (request, listener) -> {
    sent.add(request);
    listener.onResponse(new RestResponse(200, "OK", replyBody, null));
  };

  /**
   * Builds a new request with new storage on each call, so repeated fetches in one test share only
   * heard and sent.
   */
  private void fetch() {
    new CloudPageMessageRequest(new Collaborators.Storage(context),
        new CloudPageMessageRequest.MessagesListener() {
          @Override public void onMessagesReceived(List<CloudPageMessage> messages) {
            heard.addAll(messages);
          }

          @Override public void onError() {
            heard.add("error");
          }
        }, config, "device-1").execute(context, client, config);
  }

  @Test public void fetchParsesMessages() throws Exception {
    replyBody = "{\"messages\":[" + MESSAGE + "]}";
    fetch();

    // Expects the path to carry the config's app id and the query the device id, with
    // messagetype=8 matching the messageType of MESSAGE.
    assertEquals("https://consumer.exacttargetapis.com/device/v1/app-1/message/"
        + "?deviceid=device-1&messagetype=8&contenttype=2", sent.get(0).url());
    CloudPageMessage message = (CloudPageMessage) heard.get(0);
    assertEquals("p1", message.id());
    assertEquals("r1", message.requestId());
    assertNull(message.custom());
    // Formatting the parsed date must give back the same text, so the 250 ms must survive parsing.
    assertEquals("2026-12-01T08:30:00.250Z", DateUtils.format(message.startDateUtc()));
    assertEquals(8, message.messageType());
    assertEquals(new CloudPageMediaValue("https://img.example/a.png", "A"), message.media());
    assertEquals("k=v", message.keys().get(0).key() + "=" + message.keys().get(0).value());
  }

  @Test public void downloadedAndOpenedMessagesAreRecordedWithTheirRequestId() throws Exception {
    Collaborators.Storage storage = new Collaborators.Storage(context);
    // This client never calls its listener, so nothing is sent and both items stay in storage for
    // the loop below.
    EtAnalyticsManager analytics = new EtAnalyticsManager(context, config, "device-1", storage,
        new Collaborators.Alarms(), (request, listener) -> { });
    CloudPageMessage message = CloudPageMessage.create(new JSONObject(MESSAGE));
    analytics.recordMessageDownloaded(message);
    analytics.trackInboxOpenEvent(message);

    // Each item becomes "type objectIds requestId ready": 14 is expected for the download and 15
    // for the open, both tied to p1 and r1.
    for (AnalyticItem item : storage.items.all()) {
      heard.add(item.getAnalyticType() + " " + item.getObjectIds() + " " + item.getRequestId()
          + " " + item.isReadyToSend());
    }
    assertEquals(Arrays.asList("14 [p1] r1 true", "15 [p1] r1 true"), heard);
  }

  @Test public void emptyOrUnreadableBodyIsAnError() {
    // Empty text, cut-off JSON, a message that is a number rather than an object, and an
    // unreadable start date; each must reach onError once and never deliver messages.
    for (String body : Arrays.asList("", "{\"messages\":[", "{\"messages\":[7]}",
        "{\"messages\":[{\"startDateUtc\":\"yesterday\"}]}")) {
      replyBody = body;
      fetch();
    }

    assertEquals(Arrays.asList("error", "error", "error", "error"), heard);
  }

  @Test public void statusUpdateSendsOnePatchEntryPerMessage() throws Exception {
    // Insertion order matters, because the loop below matches body entries to m1, m2 and m3 by
    // index.
    Map<String, Integer> statuses = new LinkedHashMap<>();
    statuses.put("m1", 1);
    statuses.put("m2", 2);
    // Codes 1, 2 and 0 are expected to become Viewed, Deleted and Unread, as the actions array
    // lists them.
    statuses.put("m3", 0);
    new MessageStatusUpdateRequest(new Collaborators.Storage(context),
        new MessageStatusUpdateRequest.StatusUpdateListener() {
          @Override public void onStatusUpdated(Map<String, Integer> updated) {
            heard.add(updated);
          }

          @Override public void onError() {
            heard.add("error");
          }
        }, config, "device-1", statuses).execute(context, client, config);

    assertEquals("PATCH", sent.get(0).method());
    assertEquals("https://consumer.exacttargetapis.com/device/v1/app-1/message/",
        sent.get(0).url());
    JSONArray body = new JSONArray(sent.get(0).body());
    String[] actions = {"Viewed", "Deleted", "Unread"};
    for (int i = 0; i < 3; i++) {
      JSONObject entry = body.getJSONObject(i);
      assertEquals("m" + (i + 1), entry.getString("messageId"));
      assertEquals(actions[i], entry.getString("action"));
      assertEquals("device-1", entry.getJSONObject("actionParameters").getString("deviceId"));
      // The actionDate text must parse and format back unchanged, so it has to be in the DateUtils
      // format.
      assertEquals(entry.getString("actionDate"),
          DateUtils.format(new DateUtils.DateParser().parse(entry, "actionDate")));
    }
    // The listener is expected to get back a map equal to the one sent.
    assertEquals(Arrays.asList(statuses), heard);
  }

  @Test public void disabledManagerReportsItsState() throws Exception {
    // Built from the enabled config; an enabled state is expected to carry an error key, and a
    // disabled one none.
    DisabledCloudPageMessageManager enabled = new DisabledCloudPageMessageManager(config);
    JSONObject disabled = new DisabledCloudPageMessageManager(
        new Collaborators.Config("app-1", "token", false)).componentState();

    assertTrue(enabled.componentState().getBoolean("cloud_pages_enabled"));
    assertTrue(enabled.componentState().has("error"));
    assertFalse(disabled.getBoolean("cloud_pages_enabled"));
    assertFalse(disabled.has("error"));
  }
}
