package com.mitetia.sdk.cxMeasure.tracker.listeners;

/**
 * The app shows its own exit survey (EXIT_SURVEY) invite and answers with customInviteAccepted/Declined.
 */
public interface CustomExitSurveyInviteListener extends BaseInviteListener {
}
