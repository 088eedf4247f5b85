/*
 * Holds string constants used as log tags, passed with a level and a message to the logging helper
 * (as EventLogger does with EVENTS) so output can be filtered per area. Every tag is built by
 * joining PREFIX to its own category name, so one shared prefix lets all of the SDK's log lines be
 * selected together.
 */
package com.mitetia.sdk.common.constants;

/**
 * @propertyLogTags functionLogTags Maintains a list of Log Tags for Log Segregation
 */
public class LogTags {
	/**
	 * Changing this value renames every tag below, because each one is computed from it when the
	 * class is initialized.
	 */
	public static final String PREFIX = "FORESEE_";
	public static final String CONFIG = PREFIX + "CONFIG";
	public static final String SDK_COMMON = PREFIX + "SDK_COMMON";
	public static final String SDK_LIB = PREFIX + "SDK_LIB";
	public static final String DEBUG = PREFIX + "DEBUG";
	public static final String STRATEGY = PREFIX + "STRATEGY";
	public static final String CAPTURE = PREFIX + "CAPTURE";
	public static final String DATA_CAPS = PREFIX + "DATA_CAPS";
	public static final String NETWORK = PREFIX + "NETWORK";
	public static final String REPLAY_SESSION = PREFIX + "REPLAY_SESSION";
	public static final String JOB_QUEUE = PREFIX + "JOB_QUEUE";
	public static final String PERF_LOG = PREFIX + "PERF_LOG";
	public static final String BLACKLIST = PREFIX + "BLACKLIST";
	public static final String MASKING = PREFIX + "MASKING";
	public static final String WALKER = PREFIX + "WALKER";
	public static final String EVENTS = PREFIX + "EVENTS";
	public static final String PERSISTENCE = PREFIX + "PERSISTENCE";
	public static final String SQL = PREFIX + "SQL";

	public static final String EXP_DEBUG = PREFIX + "EXP_DEBUG";
}
