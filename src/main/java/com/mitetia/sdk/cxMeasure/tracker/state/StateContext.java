/*
 * Operations the invite states call on the tracker: queries about configuration and connectivity,
 * recording of invite and survey outcomes, showing invites and notifications, and transitionTo for
 * changing state. States keep no tracker reference of their own; each handler receives the context
 * and makes every side effect through it.
 */
package com.mitetia.sdk.cxMeasure.tracker.state;

import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;

import java.util.Date;

public interface StateContext {
    /**
     * TrackingIdleState passes one of these to requestEligibility. Each of the three outcomes
     * resets that state's check so another can start.
     */
    interface EligibilityCallback {
        void onMeasureFound(MeasureConfigurationInternal measure);

        void onNoMeasures();

        void onError(Throwable error);
    }

    void notifyInvitePresented(MeasureConfigurationInternal measure);

    void finishInvite();

    void setTriggeredMeasure(MeasureConfigurationInternal measure);

    void showInviteNotification(MeasureConfigurationInternal measure);

    void clearPendingInvite();

    void showSurveyNotification(MeasureConfigurationInternal measure);

    void recordInviteDeclined(MeasureConfigurationInternal measure);

    /**
     * Both exit-notification states check this on entry; true turns their entry into a decline.
     */
    boolean isExitNotificationExpired();

    void recordInviteAccepted(MeasureConfigurationInternal measure);

    void setExitNotificationDate(Date time);

    void beginSurvey(MeasureConfigurationInternal measure);

    void setDeclineDate(Date time);

    boolean hasPresenter();

    /**
     * The two pending-reinvite states consult these on entry; false keeps them in place.
     */
    boolean isReinviteAfterComplete();

    boolean isReinviteAfterDecline();

    boolean supportsReinvite();

    boolean shouldUseLocalNotification();

    boolean isNetworkAvailable();

    boolean isExitInvite();

    boolean isContactInvited();

    void onMeasureAccepted(MeasureConfigurationInternal measure);

    void showInvite(MeasureConfigurationInternal measure);

    void recordSurveyCompleted(MeasureConfigurationInternal measure);

    void recordSurveyAborted(MeasureConfigurationInternal measure);

    MeasureConfigurationInternal findMeasure(String measureSid);

    /**
     * TrackingIdleState ignores the return value; results arrive through the callback.
     */
    Void requestEligibility(StateContext.EligibilityCallback callback);

    /**
     * The target state's onEnter is run, unless it is already the current state or does not
     * accept the previous one (canEnterFrom). Several states call this with themselves to stay in
     * place.
     */
    void transitionTo(InviteState next);
}
