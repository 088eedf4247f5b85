/*
 * Static entry point that records analytics events: each logged event is persisted to a
 * repository, appended to one in-memory ingestion payload, and handed to a publisher for sending.
 * All work runs inside SequentialAsyncTask instances, so callers return at once. The four static
 * fields are shared state, set together by completeInitialize and cleared by tearDown. Until
 * initialize has completed, logEvent only writes a warning. Afterwards, onPayloadSent removes sent
 * events from storage, and onPayloadFailed clears storage on a client error.
 */
package com.mitetia.sdk.common.eventLogging;

import android.content.Context;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.eventLogging.model.BaseEvent;
import com.mitetia.sdk.common.eventLogging.model.IngestionPayload;
import com.mitetia.sdk.common.eventLogging.persistence.EventRepository;
import com.mitetia.sdk.common.eventLogging.persistence.SQLPersister;
import com.mitetia.sdk.common.eventLogging.publishing.IngestionEventPublisher;
import com.mitetia.sdk.common.network.Callback;
import com.mitetia.sdk.common.threading.SequentialAsyncTask;

public class EventLogger {
	private static Context context;
	private static IngestionEventPublisher publisher;
	private static EventRepository repository;
	private static IngestionPayload payload;

	/**
	 * The payload is built last; the IngestionPayload constructor throws IllegalStateException
	 * when no tracking context provider exists, so that provider must be set up before
	 * initialization runs.
	 */
	private static void completeInitialize(Context context, EventRepository eventRepository) {
		EventLogger.context = context;
		EventLogger.publisher = new IngestionEventPublisher();
		EventLogger.repository = eventRepository;
		payload = new IngestionPayload(EventLogger.context);
	}

	/**
	 * Lazily creates an SQLPersister on the first call and returns that same instance afterwards,
	 * so a repository injected for tests is kept.
	 */
	public static EventRepository getRepository(Context ctx) {
		if (EventLogger.repository == null) {
			EventLogger.repository = new SQLPersister(ctx);
		}
        return EventLogger.repository;
	}

	/**
	 * Skipped whenever context is already set, including after initializeAsStub; tearDown clears
	 * context so that initialization can run again.
	 */
	public static void initialize(final Context applicationContext) {
		if (context == null) {
			new SequentialAsyncTask() {
				@Override
				protected void doInBackground(Object[] objects) {
					EventLogger.completeInitialize(applicationContext, EventLogger.getRepository(applicationContext));
				}
			}.execute();
		}
	}

	/**
	 * Sets only the context and leaves payload and repository null, so later logEvent calls write
	 * the not-initialized warning and initialize does nothing.
	 */
	public static void initializeAsStub(Context context) {
		EventLogger.context = context;
	}

	@SuppressWarnings("NullableProblems")
	public static void initializeForTest(Context context, EventRepository mockRepo) {
		EventLogger.completeInitialize(context, mockRepo);
	}

	public static void logEvent(final BaseEvent newEvent) {
		//Inside the job queue service, events that are invalid there are not logged.
        if (System.getProperty("SERVICE_NAME") == null || !newEvent.invalidInJobQueue()) {
			new SequentialAsyncTask() {
                @Override
                protected void doInBackground(Object[] objects) {
                    Logging.foreSeeLog(Logging.LogLevel.DEBUG, LogTags.EVENTS, "Logging " + newEvent.getEventType());
					// The event is persisted and added to the payload before sendPayload is called
					// with the repository.
					if (payload != null && repository != null) {
						EventLogger.repository.persistEvent(newEvent);
						payload.addEvent(newEvent);
						publisher.sendPayload(EventLogger.context, EventLogger.repository);
					} else {
						Logging.foreSeeLog(Logging.LogLevel.WARN, LogTags.EVENTS,
								String.format("Logger has not been initialized; %s " +
										"will not be registered. Please call EventLogger.initialize() before EventLogger.logEvent",
										newEvent.getEventType()
								));
					}
                }
            }.execute();
        }
	}

	public static void onPayloadFailed(final Callback.TransmitError error) {
		new SequentialAsyncTask() {
			@Override
			protected void doInBackground(Object[] objects) {
				// Only a client error wipes the stored events; any other error leaves them in the
				// repository. This expects a prior initialization, because repository is
				// dereferenced here.
				if (error == Callback.TransmitError.ClientError) {
					EventLogger.repository.clear();
				}
			}
		}.execute();
	}

	public static void onPayloadSent(final IngestionPayload payload) {
		new SequentialAsyncTask() {
			@Override
			protected void doInBackground(Object[] objects) {
				EventLogger.repository.clearEvents(payload);
			}
		}.execute();
	}

	public static void tearDown() {
		context = null;
		publisher = null;
		repository = null;
		payload = null;
	}
}
