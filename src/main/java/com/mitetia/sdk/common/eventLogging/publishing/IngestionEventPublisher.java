/*
 * Debounces uploads of stored events. Each sendPayload call cancels any pending upload and
 * schedules a new one fifteen seconds later on a single-thread executor, so a burst of calls ends
 * in one send. When the task runs, it takes a payload from the repository, serializes it to JSON
 * and posts it with content-type and API-version headers. The result callback reports the outcome
 * to EventLogger, passing the transmitted payload on success. The context field is shared between
 * sendPayload and the scheduled task, and both touch it under the instance lock.
 */
package com.mitetia.sdk.common.eventLogging.publishing;

import android.content.Context;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.configuration.ConfigurationStub;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.eventLogging.EventLogger;
import com.mitetia.sdk.common.eventLogging.model.IngestionPayload;
import com.mitetia.sdk.common.eventLogging.persistence.EventRepository;
import com.mitetia.sdk.common.eventLogging.serialization.EventLoggerSerializer;
import com.mitetia.sdk.common.network.Callback;
import com.mitetia.sdk.common.network.HeaderSet;
import com.mitetia.sdk.common.network.HttpPostClient;
import com.mitetia.sdk.common.provider.ServiceProviderFactory;
import com.mitetia.sdk.common.threading.ScheduledSingleThreadExecutor;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class IngestionEventPublisher implements EventPublisher {

	private static final String CONTENT_TYPE = "application/json";
	private static final String INGESTION_VERSION = "1.0.0-Android";
	/**
	 * Delay between the last sendPayload call and the upload.
	 */
	private static final int SUBMISSION_PERIOD = 15; // in seconds

	private Context 						context;
	private ScheduledSingleThreadExecutor 	executor = new ScheduledSingleThreadExecutor();
	private ScheduledFuture<?> 				scheduledFuture;
	/**
	 * Set just before each post and read by onSuccess, so the success report names the payload
	 * transmitted most recently.
	 */
	private IngestionPayload 				payloadSnapshot;

	HttpPostClient 	httpClient = new HttpPostClient();

	Callback transmitResultCallback = new Callback() {
		@Override
		public void onFailure(TransmitError error, String reason, boolean isRetryable) {
			Logging.log(Logging.LogLevel.DEBUG, LogTags.EVENTS, String.format("Payload transmission failed : %s : %s", error, reason));
			EventLogger.onPayloadFailed(error);
		}

		@Override
		public void onSuccess() {
			Logging.log(Logging.LogLevel.DEBUG, LogTags.EVENTS, "Payload transmitted successfully");
			EventLogger.onPayloadSent(payloadSnapshot);
		}
	};

	/**
	 * True only while a scheduled upload exists that has been neither cancelled nor completed.
	 */
	boolean eventsQueued() {
		return ((scheduledFuture != null) &&
				!scheduledFuture.isCancelled() &&
				!scheduledFuture.isDone());
	}

	void queueSubmission(EventRepository repository) {
		// Cancelling restarts the delay on every call. For calls at 0 s and 10 s, only the second
		// one's task survives, and it uploads at 25 s.
		if (scheduledFuture != null) {  scheduledFuture.cancel(true); }

		// Under a ConfigurationStub no upload is queued; the events stay persisted for the next
		// submission.
		if (ServiceProviderFactory.getTrackingContextServiceProvider().getCurrentConfiguration() instanceof ConfigurationStub) return;

		// Taken now, under sendPayload's lock, as another sendPayload may replace it before the task
		// runs.
		final Context taskContext = context;
		Runnable task = new Runnable() {
			@Override
			public void run() {
				transmitPayload(repository.retrievePayload(taskContext));
				// The context is dropped after use, so a later run needs sendPayload to set it
				// again; the lock keeps this from dropping the one a newer sendPayload has just set.
				synchronized (IngestionEventPublisher.this) {
					context = null;
				}
			}
		};

		// eventsQueued inspects this future on the next sendPayload call.
		scheduledFuture = executor.schedule(task, SUBMISSION_PERIOD, TimeUnit.SECONDS);
	}

	@Override
	public synchronized boolean sendPayload(Context context, EventRepository repository) {
		this.context = context;
		boolean alreadyQueued;

		// nothing is queued while the SERVICE_NAME system property is set
		if (null != System.getProperty("SERVICE_NAME")) {
			alreadyQueued = false;
		} else {

			// This is read before queueSubmission cancels the old future, so it reports whether an
			// upload was already pending when this call arrived.
			alreadyQueued = eventsQueued();
			queueSubmission(repository);
		}

		return alreadyQueued;
	}

	void transmitPayload(IngestionPayload payload) {
		// A system property can override the endpoint; otherwise the built-in default is used.
		transmitPayload(System.getProperty("com.mitetia.sdk.INGESTION_URL", "https://analytics.example/ingest/events"), payload);
	}

	void transmitPayload(String url, IngestionPayload payload) {

		payloadSnapshot = payload;

		// Uses the transmission serializer, which is separate from the persistence serializer used
		// when events are stored.
		String jsonPayload = EventLoggerSerializer.transmissionSerializer().toJson(payload);

		Logging.log(Logging.LogLevel.DEBUG, LogTags.EVENTS, "Transmitting payload:" + jsonPayload);

		HeaderSet headerSet = new HeaderSet()
			.addContentType(CONTENT_TYPE)
			.addHeader("Request-API-Version", INGESTION_VERSION);

		// The post's outcome arrives through transmitResultCallback, which forwards it to
		// EventLogger.
		httpClient.executeJson(url, jsonPayload, transmitResultCallback, headerSet);
	}
}
