package com.salesforce.marketingcloud;

/**
 * The application's settings the messaging classes read; the caller hands in an implementation.
 */
public interface MarketingCloudConfig {

  String applicationId();

  String accessToken();

  boolean cloudPagesEnabled();
}
