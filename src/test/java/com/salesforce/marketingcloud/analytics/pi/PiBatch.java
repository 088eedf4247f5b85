package com.salesforce.marketingcloud.analytics.pi;

import android.content.Context;

import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.analytics.AnalyticItem;
import com.salesforce.marketingcloud.c.HttpClient;
import com.salesforce.marketingcloud.storage.Response;

import java.util.List;
import java.util.function.BiConsumer;

import org.json.JSONObject;

/**
 * Sends one PI batch for a caller outside this package (PiAnalyticsRequest is package-private).
 * The session callback gets the user and session id, or two nulls on failure.
 */
public final class PiBatch {

  private PiBatch() {
  }

  public static void send(Context context, Response storage, List<AnalyticItem> items,
      JSONObject requestBody, MarketingCloudConfig config, HttpClient client,
      BiConsumer<String, String> session) {
    // Both listener outcomes feed one callback, so (null, null) is the only sign of failure.
    new PiAnalyticsRequest(context, storage, items, requestBody,
        new PiAnalyticsRequest.PiAnalyticsListener() {
          @Override public void onFailure() {
            session.accept(null, null);
          }

          // contributingItems is not passed on; callers see only the two ids.
          @Override public void onSessionInfo(List<AnalyticItem> contributingItems, String userId,
              String sessionId) {
            session.accept(userId, sessionId);
          }
        }).execute(context, client, config);
  }
}
