/*
 * Names the invite outcomes the tracker can report. Recording one writes it to the log at INFO
 * level under the tracker's TRIGGER_CODE tag, and nothing is counted or stored.
 */
package com.mitetia.sdk.cxMeasure.tracker.metrics;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.cxMeasure.tracker.logging.LogTags;

/**
 * Invite outcome metrics; recording one logs it.
 */
public class InviteMetrics {

    /**
     * Only each constant's name reaches the log; the ordinals are not read here.
     */
    public enum InviteMetric {
        ON_INVITE_COMPLETE_WITH_ACCEPT,
        ON_INVITE_COMPLETE_WITH_DECLINE,
        ON_INVITE_NOT_SHOWN_WITH_ELIGIBILITY_FAILED,
        ON_INVITE_NOT_SHOWN_WITH_NETWORK_ERROR,
        ON_INVITE_NOT_SHOWN_WITH_SAMPLING_FAILED,
        DEFAULT_ON_INVITE_PRESENTED,
        DEFAULT_ON_INVITE_CANCELLED_WITH_NETWORK_ERROR,
        DEFAULT_ON_SURVEY_COMPLETED,
        DEFAULT_ON_SURVEY_CANCELLED_BY_USER,
        DEFAULT_ON_SURVEY_CANCELLED_WITH_NETWORK_ERROR,
        CUSTOM_IMMEDIATE_SHOW_INVITE,
        CUSTOM_IMMEDIATE_ON_SURVEY_COMPLETED,
        CUSTOM_IMMEDIATE_ON_SURVEY_CANCELLED_BY_USER,
        CUSTOM_IMMEDIATE_ON_SURVEY_CANCELLED_WITH_NETWORK_ERROR,
        CUSTOM_LOCAL_SHOW_INVITE,
        CUSTOM_CONTACT_SHOW_INVITE,
        CUSTOM_CONTACT_ON_CONTACT_FORMAT_ERROR,
        CUSTOM_CONTACT_ON_CONTACT_MISSING,
        CUSTOM_CONTACT_ON_INVITE_CANCELLED_WITH_NETWORK_ERROR
    }

    public static void record(InviteMetric metric) {
        // For example, this logs "Invite metric: ON_INVITE_COMPLETE_WITH_DECLINE".
        Logging.log(Logging.LogLevel.INFO, LogTags.TRIGGER_CODE, "Invite metric: " + metric);
    }
}
