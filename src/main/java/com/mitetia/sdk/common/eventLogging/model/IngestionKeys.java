/*
 * Package-private key names for the ingestion JSON. The fs_ keys name entries of the DeviceProfile
 * map, which fills them from context, locale and configuration CPP values. The unprefixed keys
 * match the top-level names that IngestionPayload declares through its serialized-name
 * annotations.
 */
package com.mitetia.sdk.common.eventLogging.model;

public class IngestionKeys {
	static final String keyAppId = "appId";
	static final String keyRootUserId = "userId";
	static final String keyCustomerId = "customerId";
	static final String keyEvents = "events";
	static final String keyUserId = "fs_userId";
	static final String keyEmail = "fs_email";
	static final String keyFacebookHandle = "fs_facebookHandle";
	static final String keyTwitterHandle = "fs_twitterHandle";
	static final String keyPhoneNumber = "fs_phoneNumber";
	static final String keyFingerPrint = "fs_fingerprint";
	static final String keyBrowserVersion = "fs_browserVersion";
	static final String keyClientBuildNumber = "fs_clientBuildNumber";
	static final String keyClientVersion = "fs_clientVersion";
	static final String keyUserProfile = "userProfile";
	static final String keyDeviceProfile = "deviceProfile";
	static final String keyScreenWidth = "fs_screenWidth";
	static final String keyScreenHeight = "fs_screenHeight";
	static final String keyBrandName = "fs_brandName";
	static final String keyResolutionWidth = "fs_resolutionWidth";
	static final String keyResolutionHeight = "fs_resolutionHeight";
	/**
	 * keyDeviceType and keyProductType are set once, in DeviceProfile.Instance, to "mobile" and
	 * "in-app".
	 */
	static final String keyDeviceType = "fs_type";
	static final String keyProductType = "fs_productType";
	static final String keyBrowserName = "fs_browserName";
	static final String keyOs = "fs_os";
	static final String keyOsVersion = "fs_osVersion";
	static final String keySdkVersion = "fs_sdkVersion";
	static final String keyDualOrientation = "fs_dualOrientation";
	static final String keyIsTablet = "fs_isTablet";
	static final String keyLanguage = "fs_language";
	static final String keyModelName = "fs_modelName";
	static final String keyPointingMethod = "fs_pointingMethod";
	/**
	 * Holds the raw UTC offset in minutes, for example 330 for UTC+5:30.
	 */
	static final String keyTimeZone = "fs_timezone";
	static final String keyLocale = "fs_locale";
	static final String keyUserAgentString = "fs_userAgentString";
}
