/*
 * Tests ApiRequest through Probe, a subclass with a fixed method, URL and storage key, a
 * switchable isEnabled and a list of outcomes. The client notes each request and answers at once
 * with reply, which is read at call time so a test can change it first. Probes in one test share
 * one Storage, so a retry-after time saved by one run holds back the next.
 */
package com.salesforce.marketingcloud.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.salesforce.marketingcloud.example.Collaborators;
import com.salesforce.marketingcloud.storage.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final Collaborators.Storage storage = new Collaborators.Storage(context);
  private final Collaborators.Config config = new Collaborators.Config("app-1", "token-1", true);
  private final List<RequestFactory> sent = new ArrayList<>();
  private RestResponse reply = new RestResponse(200, "OK", "", null);
  private final HttpClient client = (request, listener) -> {
    sent.add(request);
    listener.onResponse(reply);
  };

  /** Notes "success" or "code message" for each outcome. */
  private static final class Probe extends ApiRequest {
    final List<String> outcomes = new ArrayList<>();
    boolean enabled = true;

    Probe(Response storage) {
      super(storage);
    }

    @Override protected String getMethod() { return "GET"; }

    @Override protected void onError(int code, String error) { outcomes.add(code + " " + error); }

    @Override protected boolean isEnabled() { return enabled; }

    @Override protected String getBaseUrl() { return "https://host.example/"; }

    /**
     * The base URL ends in / and the path starts with /, yet the request goes to
     * .../v1/things?x=1, so joining leaves a single slash.
     */
    @Override protected String getPath() { return "/v1/things?x=1"; }

    @Override protected String getStorageKey() { return "probe_retry_after"; }

    @Override protected void onSuccess(RestResponse response) {
      super.onSuccess(response);
      outcomes.add("success");
    }
  }

  private Probe run() {
    Probe probe = new Probe(storage);
    probe.execute(context, client, config);
    return probe;
  }

  @Test public void executeSendsToJoinedUrl() {
    assertEquals(Collections.singletonList("success"), run().outcomes);
    RequestFactory request = sent.get(0);
    assertEquals("https://host.example/v1/things?x=1", request.url());
    assertEquals("Bearer token-1", request.headers().get("Authorization"));
    assertTrue(request.headers().get("User-Agent").startsWith("ETPushSDK/"));
  }

  @Test public void refusedBeforeSendingWhenDisabledOrOffline() {
    Probe disabled = new Probe(storage);
    // The disabled probe runs while the network is still up, so its -2 comes from isEnabled alone;
    // the network is dropped only afterwards, for the -3 run.
    disabled.enabled = false;
    disabled.execute(context, client, config);
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);

    assertEquals(Collections.singletonList("-2 Should not execute."), disabled.outcomes);
    assertEquals(Collections.singletonList("-3 No connectivity."), run().outcomes);
    assertTrue(sent.isEmpty());
  }

  @Test public void retryAfterIsStoredCappedAndHoldsBackRequests() {
    reply = new RestResponse(200, "OK", "",
        Collections.singletonMap("retry-after", Collections.singletonList("999999")));
    long before = System.currentTimeMillis();
    run();
    long until = storage.getPreferences().getLong("probe_retry_after", 0L);

    assertTrue(until >= before + 86_400_000L && until <= System.currentTimeMillis() + 86_400_000L);
    // The second run is refused with -5 and sends nothing, so sent keeps one request.
    assertEquals(Collections.singletonList("-5 Too many requests."), run().outcomes);
    assertEquals(1, sent.size());
  }

  @Test public void unsuccessfulResponseGoesToOnError() {
    reply = new RestResponse(503, "Service Unavailable", "", null);
    Probe probe = run();
    // Called directly with null, the base class reports -1 through onError.
    probe.onResponse(null);

    assertEquals(Arrays.asList("503 Service Unavailable", "-1 Response was null"), probe.outcomes);
  }
}
