package com.mitetia.sdk.cxMeasure.tracker.state;

import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;

import java.util.Date;

/**
 * Implemented by the tracker. States use it to query configuration, persist progress and change
 * state.
 */
public interface StateContext {
    interface EligibilityCallback {
        void onMeasureFound(MeasureConfigurationInternal measure);

        /**
         * Called when the eligibility check finds no candidate measures.
         */
        void onNoMeasures();

        /**
         * Called when the eligibility check fails, for example on a network error.
         */
        void onError(Throwable error);
    }

    void startInvite(MeasureConfigurationInternal measure);

    void finishInvite();

    void markInviteShown(MeasureConfigurationInternal measure);

    void markExitShown(MeasureConfigurationInternal measure);

    void clearPendingInvite();

    void setDelayed(MeasureConfigurationInternal measure);

    void markSurveyDone(MeasureConfigurationInternal measure);

    boolean hasSurveyEnded();

    void recordInviteShown(MeasureConfigurationInternal measure);

    void recordTime(Date time);

    void beginSurvey(MeasureConfigurationInternal measure);

    void setStartTime(Date time);

    boolean isEligible();

    boolean isReinviteAfterComplete();

    boolean isReinviteAfterDecline();

    boolean isSurveyRequired();

    boolean isSurveyRequested();

    boolean isFollowUpNeeded();

    boolean isExitInvite();

    boolean isContactInvited();

    void onMeasureAccepted(MeasureConfigurationInternal measure);

    void showInvite(MeasureConfigurationInternal measure);

    void saveMeasure(MeasureConfigurationInternal measure);

    void clearMeasure(MeasureConfigurationInternal measure);

    MeasureConfigurationInternal findMeasure(String measureSid);

    /**
     * The result arrives through the callback, not through the return value.
     */
    Void requestEligibility(StateContext.EligibilityCallback callback);

    /**
     * The target state's onEnter is run. Several states call this with themselves to settle in
     * place.
     */
    void transitionTo(InviteState next);
}
