/*
 * Sends analytics items as one JSON POST to a collection endpoint and reports the outcome to an
 * optional listener. The host and path are fixed once, in the constructor, from a system property.
 * getBody merges each item's JSON into the caller's request body, under payload.events, and
 * changes that object in place. onSuccess reads user and session ids from the reply and passes
 * them, with the same items, to the listener. Every failure path goes through onError, which logs
 * and calls onFailure.
 */
package com.salesforce.marketingcloud.analytics.pi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.salesforce.marketingcloud.Logger;
import com.salesforce.marketingcloud.analytics.AnalyticItem;
import com.salesforce.marketingcloud.storage.Response;
import com.salesforce.marketingcloud.c.ApiRequest;
import com.salesforce.marketingcloud.c.RestResponse;
import com.salesforce.marketingcloud.util.Preconditions;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends AnalyticItem's to the PI Analytics backend. Will return the session information for the
 * user that sent the events via the {@code listener}.
 */
final class PiAnalyticsRequest extends ApiRequest {

  private static final String BATCH_PATH_TEMPLATE = "/api/v1/collect{ENV}process_batch";
  private static final String TAG = Logger.createTag(PiAnalyticsRequest.class);
  private static final String EVENTS_KEY = "events";
  private static final List<String> QA_PATHS = Collections.unmodifiableList(Arrays.asList("/qa/qa1s1/", "/qa/qa3s1/"));

  private final String baseUrl;
  private final String path;
  private final List<AnalyticItem> items;
  private final JSONObject requestBody;
  private final PiAnalyticsListener listener;

  PiAnalyticsRequest(@NonNull Context context, @NonNull Response storage, @NonNull @Size(min = 1) List<AnalyticItem> items, @NonNull JSONObject requestBody, PiAnalyticsListener listener) {
    super(storage);

    Preconditions.checkNotNull(context, "Context may not be null.");

    // Rejects a null or empty list, so onSessionInfo always gets at least one item.
    this.items = Preconditions.checkNotEmpty(Preconditions.checkNotNull(items, "The collection of AnalyticItem may not be null."), "The collection of AnalyticItem must contain at least 1 object.");
    this.requestBody = Preconditions.checkNotNull(requestBody, "The JSONObject may not be null.");
    this.listener = listener;

    // A null or unknown value falls to the production branch, because the list's contains is
    // null-safe and matches only the two exact strings.
    final String env = System.getProperty("com.salesforce.marketingcloud.ENV", null);
    // QA environments use the staging host and their own path segment.
    if (QA_PATHS.contains(env)) {
      // For example, env "/qa/qa1s1/" gives the staging host and the path
      // "/api/v1/collect/qa/qa1s1/process_batch". Otherwise the path is
      // "/api/v1/collect/process_batch".
      baseUrl = "https://{ENV}app.collect.example".replace("{ENV}", "stage.");
      path = BATCH_PATH_TEMPLATE.replace("{ENV}", env);
    } else {
      baseUrl = "https://{ENV}app.collect.example".replace("{ENV}", "");
      path = BATCH_PATH_TEMPLATE.replace("{ENV}", "/");
    }
  }

  @NonNull
  @Override
  protected String getMethod() {
    return "POST";
  }

  @Override
  protected void onError(int code, String message) {
    Logger.warn(TAG, "PI Analytics REST call failed, code: %s, message: %s", code, message);

    if (listener != null) {
      listener.onFailure();
    }
  }

  @Override
  protected void onSuccess(@NonNull RestResponse response) {
    // The base class handles the response first, before this code decides between success and
    // failure.
    super.onSuccess(response);

    // A null listener also takes the else branch, where onError only logs.
    if (response.isSuccessful() && listener != null) {
      try {
        final JSONObject jsonObject = new JSONObject(response.body());
        // optString returns an empty string for a missing key, so a reply without ids still
        // reaches onSessionInfo.
        final String userId = jsonObject.optString("user_id");
        final String sessionId = jsonObject.optString("session_id");
        listener.onSessionInfo(items, userId, sessionId);
      } catch (JSONException e) {
        // Only a body that is not JSON gets here, and it is reported as a failure through onError.
        onError(-1, "Failed to get the user and/or session information from the response.");
      }
    } else {
      onError(-1, "An error occurred while processing the response.");
    }
  }

  @NonNull
  @Override
  protected String getBaseUrl() {
    return baseUrl;
  }

  @NonNull
  @Override
  protected String getPath() {
    return path;
  }

  @NonNull
  @Override
  protected String getStorageKey() {
    return "et_piwama_route_retry_after_time_in_millis";
  }

  @Nullable
  @Override
  protected String getBody() {
    final JSONObject payload = requestBody.optJSONObject("payload");
    if (payload == null) {
      // With no payload object, an empty JSON object is sent and the items are left out.
      return "{}";
    }

    final JSONArray events = new JSONArray();
    // An item with null JSON, or JSON that fails to parse, is skipped and logged. Two items with
    // one of them null give a one-element array.
    for (AnalyticItem item : items) {
      try {
        if (item.getJson() != null) {
          events.put(new JSONObject(item.getJson()));
        }
      } catch (Exception e) {
        Logger.error(TAG, e, "Failed to add the PI AnalyticItem Event to the event list.");
      }
    }

    if (events.length() > 0) {
      try {
        // payload is the object held inside requestBody, so this changes the shared body in place.
        // Each call replaces the earlier events array, so arrays don't pile up.
        payload.put(EVENTS_KEY, events);
        requestBody.put("payload", payload);
      } catch (Exception e) {
        Logger.error(TAG, e, "Failed to add the PI AnalyticItem Events to the payload.");
        return "{}";
      }
    }

    // If no item gave valid JSON, the body is sent as it was passed in, with no events key.
    return requestBody.toString();
  }

  @NonNull
  @Override
  protected Map<String, String> getHeaders() {
    // A new map is built on each call, so callers can't change the headers of later requests.
    final Map<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/json; charset=utf-8");
    headers.put("Connection", "close");
    return headers;
  }

  /**
   * Receivers of PiAnalyticsRequest results should implement this.
   */
  interface PiAnalyticsListener {
    /**
     * Called when the request fails or its response could not be handled.
     */
    void onFailure();

    /**
     * Called when the PI analytics backend responded with user and/or session information.
     *
     * @param contributingItems the {@link AnalyticItem}'s that were sent.
     * @param userId            the id for the user.
     * @param sessionId         the id for the session.
     */
    void onSessionInfo(@NonNull @Size(min = 1) List<AnalyticItem> contributingItems, @NonNull String userId, @NonNull String sessionId);
  }
}
