package com.mitetia.sdk.common.events;

/**
 * Adds invite and survey outcomes, keyed by the ipsiid argument, on top of activity callbacks.
 */
public interface TriggerEventObserver extends ActivityEventObserver {

    void onSurveyCompleted(String ipsiid);

    void onInviteAccepted(String ipsiid);

    void onInvitePresented(String ipsiid);

    void onSurveyAborted(String ipsiid);

    void onInviteDeclined(String ipsiid);

    void onReactivated();
}
