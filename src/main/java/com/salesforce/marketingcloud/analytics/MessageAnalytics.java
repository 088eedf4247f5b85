/*
 * Declares how three message events are recorded: a receipt by id alone, a CloudPage message
 * download, and a notification message open.
 */
package com.salesforce.marketingcloud.analytics;

import android.support.annotation.NonNull;

import com.salesforce.marketingcloud.messages.cloudpage.CloudPageMessage;
import com.salesforce.marketingcloud.notifications.NotificationMessage;

/**
 * Messages received, downloaded and opened.
 */
public interface MessageAnalytics {

  void recordMessageReceived(@NonNull String id);

  void recordMessageDownloaded(@NonNull CloudPageMessage message);

  void recordMessageOpened(@NonNull NotificationMessage message);
}
