package com.salesforce.marketingcloud.analytics;

/**
 * A placed order, as handed to {@link AnalyticsManager#trackCartConversion}.
 */
public interface PiOrder {
}
