package com.salesforce.marketingcloud.storage;

import com.salesforce.marketingcloud.analytics.AnalyticItem;
import com.salesforce.marketingcloud.messages.Region;

import java.util.List;

/**
 * Stored analytic items. Open items are those not yet ready to send.
 */
public interface AnalyticItemStorage {

  /**
   * Add and update take the crypto because they write item data, which the storage encrypts.
   */
  void add(AnalyticItem item, Crypto crypto);

  void update(AnalyticItem item, Crypto crypto);

  void delete(int id);

  List<AnalyticItem> getReadyToSendItems();

  /** Whether an open time-in-app item of the product is stored. */
  boolean hasOpenItems(int productType);

  List<AnalyticItem> getOpenTimeInAppItems();

  /**
   * Takes the crypto because reading region items means reading their stored, encrypted data.
   */
  List<AnalyticItem> getOpenRegionItems(Region region, Crypto crypto);

  List<AnalyticItem> getAllOpenRegionItems(Crypto crypto);
}
