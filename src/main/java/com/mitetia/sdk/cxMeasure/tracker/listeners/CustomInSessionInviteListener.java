package com.mitetia.sdk.cxMeasure.tracker.listeners;

/**
 * The app shows its own in-session (IN_SESSION) invite and answers with customInviteAccepted/Declined.
 */
public interface CustomInSessionInviteListener extends BaseInviteListener {
}
