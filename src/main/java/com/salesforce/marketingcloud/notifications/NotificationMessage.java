package com.salesforce.marketingcloud.notifications;

/**
 * A message shown as a notification, possibly tied to a region.
 */
public interface NotificationMessage {

  String id();

  String regionId();
}
