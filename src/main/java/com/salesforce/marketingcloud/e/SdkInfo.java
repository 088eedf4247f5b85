package com.salesforce.marketingcloud.e;

/**
 * Facts about this library build.
 */
public final class SdkInfo {

  private static final String VERSION_NAME = "1.0.0";

  private SdkInfo() {
  }

  public static String getVersionName() {
    return VERSION_NAME;
  }
}
