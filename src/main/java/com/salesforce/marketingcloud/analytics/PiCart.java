package com.salesforce.marketingcloud.analytics;

/**
 * A shopping cart, as handed to {@link AnalyticsManager#trackCartContents}.
 */
public interface PiCart {
}
