package com.mitetia.sdk.common.configuration;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;

/**
 * A measure: a survey id and the eligibility thresholds it sets. A threshold left out (null) is
 * always met.
 */
public class MeasureConfigurationInternal {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, computed as a long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @SerializedName("sid")
    private String sid;

    /** Launches at least. */
    @SerializedName("launchCount")
    private Integer launchCount;

    /** Whole days since the first launch at least. */
    @SerializedName("daysSinceFirstLaunch")
    private Integer daysSinceFirstLaunch;

    /** Whole days since the last launch at least. */
    @SerializedName("daysSinceLastLaunch")
    private Integer daysSinceLastLaunch;

    /** Count at least, per significant event type. */
    @SerializedName("significantEvents")
    private Map<String, Integer> significantEvents;

    /** Page views in this session at least. */
    @SerializedName("pageViews")
    private Integer pageViews;

    public String getURLEncodedSID() {
        try {
            // Encoded as form data in UTF-8, so spaces become '+'. For example, "a b" becomes
            // "a+b".
            return sid == null ? null : URLEncoder.encode(sid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return sid;
        }
    }

    private static long daysSince(Date date) {
        // Integer division floors to whole days, so 36 hours ago gives 1. A null date gives 0, as
        // if it were now. A date in the future gives a negative count.
        return date == null ? 0 : (System.currentTimeMillis() - date.getTime()) / DAY;
    }

    /**
     * True when every threshold the measure sets is met; a date not yet recorded counts as now.
     */
    public boolean isEligible(int launchCount, Date firstLaunchDate, Date lastLaunchDate,
            Map<String, SignificantEvent> significantEvents, int pageViews) {
        if (this.launchCount != null && launchCount < this.launchCount) {
            return false;
        }
        // A threshold of 0 always passes, even before any launch date is recorded. Any positive
        // threshold fails while the date is null.
        if (daysSinceFirstLaunch != null && daysSince(firstLaunchDate) < daysSinceFirstLaunch) {
            return false;
        }
        if (daysSinceLastLaunch != null && daysSince(lastLaunchDate) < daysSinceLastLaunch) {
            return false;
        }
        if (this.pageViews != null && pageViews < this.pageViews) {
            return false;
        }
        // A missing event map or a missing event type counts as zero, so a threshold of 1 or more
        // fails until that event occurs.
        if (this.significantEvents != null) {
            for (Map.Entry<String, Integer> threshold : this.significantEvents.entrySet()) {
                SignificantEvent event = significantEvents == null ? null : significantEvents.get(threshold.getKey());
                int count = event == null ? 0 : event.getCount();
                if (count < threshold.getValue()) {
                    return false;
                }
            }
        }
        return true;
    }
}
