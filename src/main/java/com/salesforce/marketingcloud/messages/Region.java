package com.salesforce.marketingcloud.messages;

/**
 * A monitored region (geofence or beacon).
 */
public interface Region {

  String id();

  int regionType();
}
