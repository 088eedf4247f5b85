/*
 * Declares region analytics: entering and leaving a region, refreshing the time in every region
 * against a current time, and showing a region's notification message.
 */
package com.salesforce.marketingcloud.analytics;

import android.support.annotation.NonNull;

import com.salesforce.marketingcloud.messages.Region;
import com.salesforce.marketingcloud.notifications.NotificationMessage;

/**
 * Region entries, exits, time in region and region messages.
 */
public interface RegionAnalytics {

  void recordRegionEntry(@NonNull Region region);

  void recordRegionExit(@NonNull Region region);

  void updateTimeInAllRegions(long currentTime);

  void recordRegionMessageDisplayed(@NonNull NotificationMessage message);
}
