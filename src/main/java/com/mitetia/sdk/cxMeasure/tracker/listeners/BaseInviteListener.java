package com.mitetia.sdk.cxMeasure.tracker.listeners;

/**
 * What the app gives to ForeSee.setInviteListener: the default listener or one of the custom
 * interfaces matching the notification type.
 */
public interface BaseInviteListener {
}
