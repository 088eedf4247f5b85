/*
 * Holds the tracker's mutable record as plain fields with getters and setters. The no-argument
 * constructor runs reset, so a fresh instance starts in TRACKING with a new respondent id and no
 * history. reset clears the survey outcome and dates along with the counters, while resetCounters
 * clears only what measure thresholds compare against. The launch count, first and last launch
 * dates, page views and significant events are the inputs that
 * MeasureConfigurationInternal.isEligible takes.
 */
package com.mitetia.sdk.cxMeasure.tracker;

import com.mitetia.sdk.common.configuration.SignificantEvent;
import com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * What the tracker keeps across restarts: its state, the launch and survey history, the counters
 * that measures are checked against, and the CPPs. Stored as JSON by StateSerializer.
 */
public class PersistedState {
    private TrackingStates state;
    private String respondentId;
    private String triggeredMeasure;
    private int launchCount;
    private int pageViews;
    /**
     * Null means not yet recorded, and isEligible then counts zero days. So a measure needing
     * daysSinceFirstLaunch of 3 fails until this is set and three whole days pass.
     */
    private Date firstLaunchDate;
    private Date lastLaunchDate;
    private Date thisLaunchDate;
    private Date surveyCompletedDate;
    private Date surveyDeclinedDate;
    private Date exitNotificationDate;
    private boolean surveyCompleted;
    private boolean surveyDeclined;
    /**
     * Keyed by event type, the same keys a measure's significantEvents thresholds use; a missing
     * key counts as 0.
     */
    private HashMap<String, SignificantEvent> significantEvents;
    /**
     * getCpps hands out this map itself, so callers change it in place; there is no setter.
     */
    private HashMap<String, String> cpps = new HashMap<>();

    public PersistedState() {
        reset();
    }

    /**
     * Forgets everything but the CPPs, which the app sets, and starts over with a new respondent.
     */
    public void reset() {
        state = TrackingStates.TRACKING;
        respondentId = UUID.randomUUID().toString();
        triggeredMeasure = null;
        firstLaunchDate = lastLaunchDate = thisLaunchDate = null;
        surveyCompletedDate = surveyDeclinedDate = exitNotificationDate = null;
        surveyCompleted = surveyDeclined = false;
        resetCounters();
    }

    /**
     * Zeroes what measures count (launches, page views, significant events), so a reinvite waits
     * for them again.
     */
    public void resetCounters() {
        // After this, a measure with a launchCount threshold of 2 is ineligible until the count is
        // back to 2.
        launchCount = 0;
        pageViews = 0;
        // A new map rather than a cleared one, so a map a caller got earlier from
        // getSignificantEvents is no longer the stored one.
        significantEvents = new HashMap<>();
    }

    public TrackingStates getState() { return state; }
    public void setState(TrackingStates state) { this.state = state; }
    public String getRespondentId() { return respondentId; }
    public void setRespondentId(String respondentId) { this.respondentId = respondentId; }
    public String getTriggeredMeasure() { return triggeredMeasure; }
    public void setTriggeredMeasure(String triggeredMeasure) { this.triggeredMeasure = triggeredMeasure; }
    public int getLaunchCount() { return launchCount; }
    public void setLaunchCount(int launchCount) { this.launchCount = launchCount; }
    public int getPageViews() { return pageViews; }
    public void setPageViews(int pageViews) { this.pageViews = pageViews; }
    public Date getFirstLaunchDate() { return firstLaunchDate; }
    public void setFirstLaunchDate(Date firstLaunchDate) { this.firstLaunchDate = firstLaunchDate; }
    public Date getLastLaunchDate() { return lastLaunchDate; }
    public void setLastLaunchDate(Date lastLaunchDate) { this.lastLaunchDate = lastLaunchDate; }
    public Date getThisLaunchDate() { return thisLaunchDate; }
    public void setThisLaunchDate(Date thisLaunchDate) { this.thisLaunchDate = thisLaunchDate; }
    public Date getSurveyCompletedDate() { return surveyCompletedDate; }
    public void setSurveyCompletedDate(Date surveyCompletedDate) { this.surveyCompletedDate = surveyCompletedDate; }
    public Date getSurveyDeclinedDate() { return surveyDeclinedDate; }
    public void setSurveyDeclinedDate(Date surveyDeclinedDate) { this.surveyDeclinedDate = surveyDeclinedDate; }
    public Date getExitNotificationDate() { return exitNotificationDate; }
    public void setExitNotificationDate(Date exitNotificationDate) { this.exitNotificationDate = exitNotificationDate; }
    public void setSurveyCompleted(boolean surveyCompleted) { this.surveyCompleted = surveyCompleted; }
    public void setSurveyDeclined(boolean surveyDeclined) { this.surveyDeclined = surveyDeclined; }
    public HashMap<String, SignificantEvent> getSignificantEvents() { return significantEvents; }
    public HashMap<String, String> getCpps() { return cpps; }
}
