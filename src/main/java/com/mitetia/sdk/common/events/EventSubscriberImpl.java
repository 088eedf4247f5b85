/*
 * Receives lifecycle broadcasts and logs their event type. The constructor registers the instance
 * with the Application for intents whose action is LifecycleEvent.ACTION, so creating one is
 * enough to start listening. onReceive rebuilds a LifecycleEvent from the event-type string extra
 * and hands it to onEventReceived.
 */
package com.mitetia.sdk.common.events;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.constants.LogTags;

public class EventSubscriberImpl extends BroadcastReceiver implements EventSubscriber {

    public EventSubscriberImpl(final Application application) {
        application.registerReceiver(this, new IntentFilter(LifecycleEvent.ACTION));
    }

    @Override
    public void onEventReceived(LifecycleEvent event) {
        Logging.log(Logging.LogLevel.INFO, LogTags.SDK_COMMON, String.format("Event received: %s", event.getEventType()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String eventTypeString = intent.getStringExtra(LifecycleEvent.EXTRA_EVENT_TYPE);

        LifecycleEvent event = new LifecycleEvent(LifecycleEvent.EventType.fromValue(eventTypeString));
        onEventReceived(event);
    }

}
