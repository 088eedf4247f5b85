/*
 * Declares the storage contract for logged events: store single events or whole payloads, rebuild
 * a payload for a context, and remove a sent payload's events or everything.
 */
package com.mitetia.sdk.common.eventLogging.persistence;

import android.content.Context;

import com.mitetia.sdk.common.eventLogging.model.BaseEvent;
import com.mitetia.sdk.common.eventLogging.model.IngestionPayload;

public interface EventRepository {
	boolean clear();
	boolean clearEvents(IngestionPayload payload);
	void close();
	boolean persistEvent(BaseEvent event);
	boolean persistPayload(IngestionPayload payload);
	IngestionPayload retrievePayload(Context context);
}
