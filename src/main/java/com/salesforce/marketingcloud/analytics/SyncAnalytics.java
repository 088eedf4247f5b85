package com.salesforce.marketingcloud.analytics;

/**
 * Sending stored analytics.
 */
public interface SyncAnalytics {

  void scheduleSync(boolean sendNow);
}
