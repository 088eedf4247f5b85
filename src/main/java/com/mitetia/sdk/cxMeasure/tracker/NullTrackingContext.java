/*
 * A TrackingContext whose operations do nothing: void calls return at once, and queries give null,
 * or false for removeObserver. It can be held where a live context is expected. Code that reads
 * from it must test for null, since getConfiguration, getCurrentConfiguration, getState,
 * getStringsProvider and getSurveyUrlBase all return null, and getURLEncodedCID fails through the
 * base class.
 */
package com.mitetia.sdk.cxMeasure.tracker;

import android.app.Activity;
import android.app.Application;

import com.mitetia.sdk.common.configuration.Configuration;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;
import com.mitetia.sdk.common.events.TriggerEventObserver;
import com.mitetia.sdk.common.utils.StringsProvider;

import java.util.Date;

public class NullTrackingContext extends TrackingContext {

    /**
     * Not an override; it backs getCurrentConfiguration, so both give null.
     */
    public Configuration getConfiguration() {
        return null;
    }

    @Override
    public PersistedState getState() {
        return null;
    }

    @Override
    public void onNetworkDisconnected(Activity currentActivity, TrackingAction action) {

    }

    @Override
    public void declineInvitation() {
    }

    @Override
    public String getURLEncodedCID() {
        // Defers to the base class, which reads the client id from getCurrentConfiguration(); that
        // is null here, so this throws a NullPointerException.
        return super.getURLEncodedCID();
    }

    @Override
    public void setRespondentId(String respondentId) {
    }

    @Override
    public void applicationLaunched() {
    }

    @Override
    public void applicationExited() {
    }

    @Override
    public void abortSurvey() {
    }

    @Override
    public void completeSurvey() {
    }

    @Override
    public void triggerSurvey(String surveyId) {
    }

    @Override
    public void triggerInvitation(String surveyId) {
    }

    @Override
    public void incrementSignificantEventsCountWithKey(String key) {
    }

    @Override
    public void setDeclineDate(Date date) {
    }

    @Override
    public void checkState() {
    }

    @Override
    public void initLogging(Application application) {
    }

    @Override
    public IConfiguration getCurrentConfiguration() {
        // ContactSurveyInviteActivity.onAccept tests this for null before reading preset contact
        // details, so with this context that prefill step is skipped.
        return getConfiguration();
    }

    @Override
    public StringsProvider getStringsProvider() {
        return null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onReactivated() {
    }

    /**
     * The state is discarded; with getState returning null, nothing persists between calls.
     */
    @Override
    public void persistState(PersistedState state) {
    }

    @Override
    public void resetAll() {
    }

    @Override
    public void acceptedLocalNotification() {
    }

    @Override
    public void acceptInvitation() {
    }

    @Override
    public void onSamplingCheckCompleted(MeasureConfigurationInternal config, boolean shouldInvite) {
    }

    @Override
    public void onInviteAccepted(MeasureConfigurationInternal config) {
    }

    @Override
    public void onInvitePresented(MeasureConfigurationInternal config) {
    }

    @Override
    public void onInviteDeclined(MeasureConfigurationInternal config) {
    }

    @Override
    public String getSurveyUrlBase() {
        return null;
    }

    @Override
    public void onSurveyCompleted(MeasureConfigurationInternal config) {
    }

    @Override
    public void onSurveyAborted(MeasureConfigurationInternal config) {
    }

    @Override
    public void addObserver(TriggerEventObserver observer) {
    }

    @Override
    public boolean removeObserver(TriggerEventObserver observer) {
        // addObserver keeps nothing, so there is never an observer to remove.
        return false;
    }
}
