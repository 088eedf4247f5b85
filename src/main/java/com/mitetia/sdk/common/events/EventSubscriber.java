/*
 * Callback contract invoked with each LifecycleEvent a subscriber receives.
 */
package com.mitetia.sdk.common.events;

public interface EventSubscriber {
    void onEventReceived(LifecycleEvent event);
}
