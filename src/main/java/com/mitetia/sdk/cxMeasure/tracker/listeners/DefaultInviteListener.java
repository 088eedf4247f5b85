package com.mitetia.sdk.cxMeasure.tracker.listeners;

/**
 * The SDK shows its own invites; valid for every notification type.
 */
public class DefaultInviteListener implements BaseInviteListener {
}
