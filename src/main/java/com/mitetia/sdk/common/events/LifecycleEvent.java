package com.mitetia.sdk.common.events;

import android.content.Intent;

/**
 * An SDK lifecycle event, sent as a broadcast with the action EventSubscriberImpl listens for.
 */
public class LifecycleEvent {

    public static final String ACTION = "com.mitetia.sdk.lifecycleEvent";
    public static final String EXTRA_EVENT_TYPE = "EVENT_TYPE";

    public enum EventType {
        INVITE_ACCEPTED;

        /** The type named value, or null for an unknown name. */
        public static EventType fromValue(String value) {
            // Matches names exactly, case included. A null or unknown name returns null rather
            // than throwing as valueOf does.
            for (EventType type : values()) {
                if (type.name().equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    private final EventType eventType;

    public LifecycleEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }

    public Intent toIntent() {
        // Carries the constant's name, which fromValue turns back into the type.
        return new Intent(ACTION).putExtra(EXTRA_EVENT_TYPE, eventType.name());
    }
}
