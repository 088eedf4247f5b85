package com.mitetia.sdk.common.constants;

/**
 * @propertyLogTags functionLogTags Maintains a list of Log Tags for Log Segregation
 */
public class LogTags {
	/**
	 * Every tag shares this prefix, so filtering the log by "FORESEE_" shows all SDK output at
	 * once.
	 */
	public static final String PREFIX = "FORESEE_".toString();
	/**
	 * Each tag is the prefix plus a subsystem name, e.g. FORESEE_CONFIG; a changed name breaks any
	 * log filter keyed on it.
	 */
	public static final String CONFIG = PREFIX + "CONFIG".toString();
	public static final String SDK_COMMON = PREFIX + "SDK_COMMON".toString();
	public static final String SDK_LIB = PREFIX + "SDK_LIB".toString();
	public static final String DEBUG = PREFIX + "DEBUG".toString();
	public static final String STRATEGY = PREFIX + "STRATEGY".toString();
	public static final String CAPTURE = PREFIX + "CAPTURE".toString();
	public static final String DATA_CAPS = PREFIX + "DATA_CAPS".toString();
	public static final String NETWORK = PREFIX + "NETWORK".toString();
	public static final String REPLAY_SESSION = PREFIX + "REPLAY_SESSION".toString();
	public static final String JOB_QUEUE = PREFIX + "JOB_QUEUE".toString();
	public static final String PERF_LOG = PREFIX + "PERF_LOG".toString();
	public static final String BLACKLIST = PREFIX + "BLACKLIST".toString();
	public static final String MASKING = PREFIX + "MASKING".toString();
	public static final String WALKER = PREFIX + "WALKER".toString();
	public static final String EVENTS = PREFIX + "EVENTS".toString();
	public static final String PERSISTENCE = PREFIX + "PERSISTENCE".toString();
	public static final String SQL = PREFIX + "SQL".toString();

	/**
	 * Held apart from the other tags; it follows the same FORESEE_ naming rule.
	 */
	public static final String EXP_DEBUG = PREFIX + "EXP_DEBUG".toString();
}
