/*
 * Contract for sending events held in an EventRepository, returning a boolean status.
 */
package com.mitetia.sdk.common.eventLogging.publishing;

import android.content.Context;

import com.mitetia.sdk.common.eventLogging.persistence.EventRepository;

public interface EventPublisher {
	boolean sendPayload(Context context, EventRepository persister);
}
