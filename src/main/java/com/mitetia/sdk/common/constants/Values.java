package com.mitetia.sdk.common.constants;

/**
 * @property values constants Contains static Numeric values that can be configured
 */
@SuppressWarnings("StaticNonFinalField")
public class Values {
	public static final int SESSION_END_TIMEOUT = 2000;

	private static final int MINUTE = 60000;
	/**
	 * Ten minutes in milliseconds: 10 * 60000 = 600000.
	 */
	public static final int SESSION_PAUSED_END_TIMEOUT = 10 * MINUTE;

	/**
	 * Not final, so this range can be changed at run time.
	 */
	public static int MINIMUM_SUPPORTED_ANDROID_VERSION = 21;
	public static int MAXIMUM_SUPPORTED_ANDROID_VERSION = 27;

	/**
	 * The survey servers' base URL, ending with '/'; the system property
	 * com.mitetia.sdk.BASE_URL points it elsewhere (e.g. a local server).
	 */
	public static String getBaseUrl() {
		return System.getProperty("com.mitetia.sdk.BASE_URL", "https://survey.example/");
	}
}
