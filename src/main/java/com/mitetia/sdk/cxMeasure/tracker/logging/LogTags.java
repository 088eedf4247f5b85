package com.mitetia.sdk.cxMeasure.tracker.logging;

/**
 * Log tags of the tracker, with the same prefix as the common tags.
 */
public class LogTags {
    /**
     * The shared prefix lets tracker logs be filtered together with the common ones.
     */
    public static final String TRIGGER_CODE = com.mitetia.sdk.common.constants.LogTags.PREFIX + "TRIGGER_CODE";
}
