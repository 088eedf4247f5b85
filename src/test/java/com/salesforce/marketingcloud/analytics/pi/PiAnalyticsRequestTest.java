/*
 * Sends single batches through PiBatch with a client that notes the request and answers 200 with a
 * chosen body, and with a session callback that notes "userId sessionId". The tests check the
 * target URL, how item events join the request body, the host and path chosen by the ENV system
 * property, and the failure path. clearEnvironment removes the property after each test, so later
 * sends use the default host.
 */
package com.salesforce.marketingcloud.analytics.pi;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.salesforce.marketingcloud.analytics.AnalyticItem;
import com.salesforce.marketingcloud.c.RequestFactory;
import com.salesforce.marketingcloud.c.RestResponse;
import com.salesforce.marketingcloud.example.Collaborators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PiAnalyticsRequestTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final List<RequestFactory> sent = new ArrayList<>();
  private final List<String> heard = new ArrayList<>();

  @After public void clearEnvironment() {
    System.clearProperty("com.salesforce.marketingcloud.ENV");
  }

  private static AnalyticItem event(String json) {
    AnalyticItem item = AnalyticItem.create(new Date(), 1, 0);
    item.setJson(json);
    return item;
  }

  private void send(List<AnalyticItem> items, String replyBody) throws Exception {
    PiBatch.send(context, new Collaborators.Storage(context), items,
        new JSONObject("{\"payload\":{\"app\":\"a\"}}"),
        new Collaborators.Config("app-1", "token", true), (request, listener) -> {
          sent.add(request);
          listener.onResponse(new RestResponse(200, "OK", replyBody, null));
        }, (userId, sessionId) -> heard.add(userId + " " + sessionId));
  }

  @Test public void sendsItemEventsAndHandsSessionToListener() throws Exception {
    // The item with null JSON is left out; the other events are added in order as payload.events,
    // beside the existing app key.
    send(Arrays.asList(event("{\"e\":1}"), event(null), event("{\"e\":2}")),
        "{\"user_id\":\"u1\",\"session_id\":\"s1\"}");

    assertEquals("https://app.collect.example/api/v1/collect/process_batch", sent.get(0).url());
    assertEquals("{\"payload\":{\"app\":\"a\",\"events\":[{\"e\":1},{\"e\":2}]}}",
        sent.get(0).body());
    assertEquals(Collections.singletonList("u1 s1"), heard);
  }

  @Test public void qaPropertySelectsStagingHostAndPath() throws Exception {
    // The value lands between collect and process_batch, and the host gains the stage. prefix.
    System.setProperty("com.salesforce.marketingcloud.ENV", "/qa/qa1s1/");
    send(Collections.singletonList(event("{}")), "{}");

    assertEquals("https://stage.app.collect.example/api/v1/collect/qa/qa1s1/process_batch",
        sent.get(0).url());
  }

  @Test public void unreadableBodyIsAFailure() throws Exception {
    send(Collections.singletonList(event("{}")), "not json");

    // A body that is not JSON ends in onFailure, which PiBatch turns into two nulls.
    assertEquals(Collections.singletonList("null null"), heard);
  }
}
