package com.mitetia.sdk.common.events;

/**
 * Adds invite and survey outcomes, keyed by the survey id (sid) argument, on top of activity callbacks.
 */
public interface TriggerEventObserver extends ActivityEventObserver {

    void onSurveyCompleted(String sid);

    void onInviteAccepted(String sid);

    void onInvitePresented(String sid);

    void onSurveyAborted(String sid);

    void onInviteDeclined(String sid);

    void onReactivated();
}
