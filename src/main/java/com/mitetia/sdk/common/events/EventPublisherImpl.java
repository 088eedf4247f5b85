/*
 * Publishes a lifecycle event as a broadcast by sending the intent from the event's toIntent
 * through the stored Context.
 */
package com.mitetia.sdk.common.events;

import android.content.Context;

public class EventPublisherImpl implements EventPublisher {

    private final Context context;

    public EventPublisherImpl(Context context) {
        this.context = context;
    }

    @Override
    public void publishEvent(LifecycleEvent event) {
        this.context.sendBroadcast(event.toIntent());
    }
}
