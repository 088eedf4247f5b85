/*
 * Runs the whole caller flow over real HTTP against a local MessagingServer: analytics queued in
 * storage and flushed by the alarm, a PI batch that returns a user and session id, a CloudPage
 * fetch and a status update. One storage, config and client serve every step, and the server
 * closes when the try block ends.
 */
package com.salesforce.marketingcloud.messages.cloudpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.ixtavio.stubs.MessagingServer;
import com.salesforce.marketingcloud.alarms.AlarmType;
import com.salesforce.marketingcloud.analytics.AnalyticItem;
import com.salesforce.marketingcloud.analytics.etanalytics.EtAnalyticsManager;
import com.salesforce.marketingcloud.analytics.pi.PiBatch;
import com.salesforce.marketingcloud.c.HttpClient;
import com.salesforce.marketingcloud.example.Collaborators;
import com.salesforce.marketingcloud.messages.Region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README example: the caller's part, against the messaging server stand-in on localhost.
 * It lives in this package because the CloudPage requests are package-private.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingExampleTest {

  @Test public void example() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    try (MessagingServer server = new MessagingServer()) {
      // The server returns every held message for any GET on a message path, so this one comes
      // back from the fetch below.
      server.holdMessage(new JSONObject().put("id", "page-1").put("messageType", 8)
          .put("startDateUtc", "2026-12-01T08:00:00.000Z").put("url", "https://pages.example/1"));
      Collaborators.Config config = new Collaborators.Config("app-1", "token-1", true);
      Collaborators.Storage storage = new Collaborators.Storage(context);
      HttpClient client = new Collaborators.UrlConnectionClient(server.baseUrl());

      // Analytics wait in storage until the ET_ANALYTICS alarm sends the ready ones.
      EtAnalyticsManager analytics = new EtAnalyticsManager(context, config, "device-1", storage,
          new Collaborators.Alarms(), client);
      analytics.recordMessageReceived("push-1");
      Region store = new Collaborators.Place("store-1", 1);
      analytics.recordRegionEntry(store);
      analytics.recordRegionExit(store);
      analytics.recordTimeInApp(System.currentTimeMillis() - 90_000);
      analytics.updateTimeInApp(System.currentTimeMillis());
      analytics.onAlarm(AlarmType.Type.ET_ANALYTICS);
      // Received, entry, exit and 90 s in the app; the 0 s in the region stays open in storage.
      assertEquals(4, server.analytics().size());
      assertEquals(1, storage.items.all().size());

      AnalyticItem view = AnalyticItem.create(new Date(), 1, 0);
      view.setJson("{\"event\":\"page_view\"}");
      String[] session = new String[2];
      // The server replies with the user_id from the payload it receives, so getting user-1 back
      // shows the batch carried it; the server creates the session id the first time it sees a
      // user.
      PiBatch.send(context, storage, Collections.singletonList(view),
          new JSONObject("{\"payload\":{\"user_id\":\"user-1\"}}"), config, client,
          (userId, sessionId) -> { session[0] = userId; session[1] = sessionId; });
      assertEquals("user-1", session[0]);
      assertNotNull(session[1]);

      List<CloudPageMessage> pages = new ArrayList<>();
      new CloudPageMessageRequest(storage, new CloudPageMessageRequest.MessagesListener() {
        @Override public void onMessagesReceived(List<CloudPageMessage> messages) {
          pages.addAll(messages);
        }

        // Errors are ignored here, so a failed fetch shows up as an exception from pages.get(0)
        // below.
        @Override public void onError() { }
      }, config, "device-1").execute(context, client, config);
      assertEquals("page-1", pages.get(0).id());

      // Status 1 is expected to reach the server as the Viewed action.
      new MessageStatusUpdateRequest(storage, new MessageStatusUpdateRequest.StatusUpdateListener() {
        @Override public void onStatusUpdated(Map<String, Integer> statuses) { }

        @Override public void onError() { }
      }, config, "device-1", Collections.singletonMap(pages.get(0).id(), 1))
          .execute(context, client, config);
      // The server keeps the last action set for each message id.
      assertEquals("Viewed", server.statuses().get("page-1"));
    }
  }
}
