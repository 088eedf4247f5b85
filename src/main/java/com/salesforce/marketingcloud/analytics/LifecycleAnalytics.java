package com.salesforce.marketingcloud.analytics;

/**
 * Time spent in the application.
 */
public interface LifecycleAnalytics {

  void recordTimeInApp(long timeInApp);

  void updateTimeInApp(long current);
}
