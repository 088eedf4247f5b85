/*
 * Sends one batch of analytic items as a single POST whose body is a JSON array, with one event
 * object per item. The ApiRequest overrides supply the method, URL parts, storage key and body.
 * The onSuccess and onError hooks turn the outcome into a call on the optional Listener.
 */
package com.salesforce.marketingcloud.analytics.etanalytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextUtils;

import com.salesforce.marketingcloud.Logger;
import com.salesforce.marketingcloud.analytics.AnalyticItem;
import com.salesforce.marketingcloud.c.ApiRequest;
import com.salesforce.marketingcloud.c.RestResponse;
import com.salesforce.marketingcloud.storage.Response;
import com.salesforce.marketingcloud.util.DateUtils;
import com.salesforce.marketingcloud.util.Preconditions;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class EtAnalyticsRequest extends ApiRequest {

  private static final String TAG = Logger.createTag(EtAnalyticsRequest.class);
  private final String applicationId;
  private final String deviceId;
  private final List<AnalyticItem> items;
  /**
   * May be null; in that case outcomes are only logged.
   */
  private final Listener listener;

  /**
   * Rejects a null or empty application id, device id or item list, so every request built here
   * has at least one item to send.
   */
  EtAnalyticsRequest(@NonNull Response storage, @NonNull String applicationId,
      @NonNull String deviceId, @NonNull @Size(min = 1) List<AnalyticItem> items,
      Listener listener) {
    super(storage);
    this.applicationId =
        Preconditions.checkNotEmpty(applicationId, "Application ID may not be empty or null.");
    this.deviceId =
        Preconditions.checkNotEmpty(deviceId, "Device ID may not be empty or null.");
    this.items = Preconditions.checkHasElements(
        Preconditions.checkNotNull(items, "Collection of AnalyticItem may not be null."),
        "Collection of AnalyticItem must contain at least 1 item.");
    this.listener = listener;
  }

  @NonNull @Override protected String getMethod() {
    return "POST";
  }

  /**
   * The code and message are logged, and then the listener, if present, is told to reschedule.
   */
  @Override protected void onError(int code, String message) {
    Logger.warn(TAG,
        "EtAnalytics REST call failed, code: %s, message: %s",
        code, message);

    if (listener != null) {
      listener.onFailure();
    }
  }

  /**
   * super.onSuccess runs first. Only a successful response with a listener present reports the
   * full item list. Every other case goes through onError with code -1, which calls onFailure if
   * there is a listener.
   */
  @Override protected void onSuccess(@NonNull RestResponse response) {
    super.onSuccess(response);

    if (response.isSuccessful() && listener != null) {
      listener.onSuccess(items);
    } else {
      onError(-1, "An error occurred while processing the response.");
    }
  }

  @NonNull @Override protected String getBaseUrl() {
    return "https://analytics.example";
  }

  @NonNull @Override protected String getPath() {
    return "/device/v1/event/analytic";
  }

  @NonNull @Override protected String getStorageKey() {
    return "et_etanalytic_route_retry_after_time_in_millis";
  }

  /**
   * Each item becomes one object with the same app and device ids. For example, a type-10 item
   * with object id "abc" yields analyticTypes [10] and objectIds ["abc"], plus requestId only when
   * that is non-empty.
   */
  @Nullable @Override protected String getBody() {
    JSONArray requestBody = new JSONArray();
    for (AnalyticItem item : items) {
      try {

        JSONObject event = new JSONObject();
        event.put("etAppId", applicationId);
        event.put("deviceId", deviceId);
        event.put("eventDate", DateUtils.format(item.getEventDate()));
        event.put("value", item.getValue());
        event.put("analyticTypes",
            new JSONArray(Collections.singletonList(item.getAnalyticType())));
        event.put("objectIds", new JSONArray(item.getObjectIds()));
        String requestId = item.getRequestId();
        if (!TextUtils.isEmpty(requestId)) {
          event.put("requestId", requestId);
        }
        requestBody.put(event);

      } catch (Exception ex) {
        // Items that cannot be converted are left out of the request.
        Logger.error(TAG, ex,
            "Failed to update EtAnalyticItem or convert it to JSON for transmission.");
      }
    }

    // If every item fails to convert, the body is the empty array "[]".
    return requestBody.toString();
  }

  /**
   * Reports the outcome of one request; onSuccess receives every item the request was built with.
   */
  interface Listener {
    void onFailure();

    void onSuccess(@NonNull @Size(min = 1) List<AnalyticItem> items);
  }
}
