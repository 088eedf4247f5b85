package com.mitetia.sdk.cxMeasure.tracker.listeners;

/**
 * The app shows its own contact (CONTACT) invite and answers with customInviteAccepted/Declined.
 */
public interface CustomContactInviteListener extends BaseInviteListener {
}
