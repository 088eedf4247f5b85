/*
 * Declares the analytics calls an application makes: cart conversions and contents, inbox message
 * opens, and page views. The four trackPageView overloads take a URL plus, in turn, a nullable
 * title, product and order number.
 */
package com.salesforce.marketingcloud.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.salesforce.marketingcloud.messages.cloudpage.CloudPageMessage;

/**
 * The analytics calls an application makes.
 */
public interface AnalyticsManager {

  void trackCartConversion(@NonNull PiOrder order);

  void trackCartContents(@NonNull PiCart cart);

  void trackInboxOpenEvent(@NonNull CloudPageMessage message);

  void trackPageView(@NonNull String url);

  void trackPageView(@NonNull String url, @Nullable String title);

  void trackPageView(@NonNull String url, @Nullable String title, @Nullable String product);

  void trackPageView(@NonNull String url, @Nullable String title, @Nullable String product,
      @Nullable String orderNumber);
}
