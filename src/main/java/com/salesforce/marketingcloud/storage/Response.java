package com.salesforce.marketingcloud.storage;

import android.content.SharedPreferences;

/**
 * The library's local storage, handed in by the caller.
 */
public interface Response {

  SharedPreferences getPreferences();

  AnalyticItemStorage getAnalyticItemStorage();

  /**
   * The crypto that the analytic item storage's read and write calls take.
   */
  Crypto getCrypto();
}
