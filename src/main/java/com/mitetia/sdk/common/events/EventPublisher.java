/*
 * Single-method contract for sending a LifecycleEvent to its listeners.
 */
package com.mitetia.sdk.common.events;

public interface EventPublisher {
    void publishEvent(LifecycleEvent event);
}
