/*
 * Exercises event logging against a real SQLPersister on Robolectric's application and, for
 * uploads, a local HttpServer. setUp installs the test tracking context with a configuration that
 * has no measures, then opens the repository. tearDown closes the repository, resets EventLogger's
 * static state, clears the provider and the ingestion URL property, and stops any server, so each
 * test starts fresh. Tests call drain before reading the database, and read private static fields
 * of EventLogger through reflection.
 */
package com.mitetia.sdk.common.eventLogging.publishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mitetia.sdk.common.configuration.ConfigurationLoader;
import com.mitetia.sdk.common.configuration.ConfigurationStub;
import com.mitetia.sdk.common.TrackingContextForTest;
import com.mitetia.sdk.common.eventLogging.EventLogger;
import com.mitetia.sdk.common.eventLogging.model.BaseEvent;
import com.mitetia.sdk.common.eventLogging.model.Event;
import com.mitetia.sdk.common.eventLogging.model.IngestionPayload;
import com.mitetia.sdk.common.eventLogging.persistence.SQLPersister;
import com.mitetia.sdk.common.eventLogging.serialization.EventLoggerSerializer;
import com.mitetia.sdk.common.provider.CoreServiceProviderCollection;
import com.mitetia.sdk.common.threading.SequentialExecution;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventLoggingTest {

    private Application app;
    private TrackingContextForTest context;
    private SQLPersister repo;
    private HttpServer server;
    /**
     * This is the HTTP status the local server answers with; tests set it before each transmit.
     */
    private int status;
    /**
     * Holds the Content-Type header and the body of the last request, joined by one space.
     */
    private String received;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        context = TrackingContextForTest.install(ConfigurationLoader.getInstance().loadWithoutMeasures());
        repo = new SQLPersister(app);
    }

    @After
    public void tearDown() {
        repo.close();
        EventLogger.tearDown();
        CoreServiceProviderCollection.getInstance().setTrackingContextProvider(null);
        System.clearProperty("com.mitetia.sdk.INGESTION_URL");
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Submits an empty task and waits up to 5 seconds for it. Its completion is taken to mean that
     * earlier submitted work has run. A timeout throws and fails the test.
     */
    private static void drain() throws Exception {
        SequentialExecution.getGlobalSequentialExecutor().submit(new Runnable() {
            public void run() { }
        }).get(5, TimeUnit.SECONDS);
    }

    /**
     * Given a Class, this reads a static field with a null receiver. Given an instance, it reads a
     * field declared on the instance's runtime class. getDeclaredField does not see inherited
     * fields.
     */
    private static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    private List<String> storedIds() {
        List<String> ids = new ArrayList<>();
        for (BaseEvent event : repo.getAllEvents()) {
            ids.add(event.id);
        }
        return ids;
    }

    /**
     * Port 0 lets the OS pick a free loopback port, and the chosen port goes into the returned
     * URL. The "/" context matches any path, including /ingest. Each reply has the current status
     * and no body, since length -1 means no body.
     */
    private String startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            received = exchange.getRequestHeaders().getFirst("Content-Type") + " " + body;
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ingest";
    }

    @Test
    public void logEventPersistsBuildsPayloadAndQueuesOneUpload() throws Exception {
        EventLogger.initialize(app);
        EventLogger.logEvent(new Event(Event.EventType.TrackerReset));
        EventLogger.logEvent(new Event(Event.EventType.SkipPoolingCheck));
        drain();

        // Closes the test's own persister and reads through the repository EventLogger returns, so
        // the counts reflect what EventLogger stored.
        repo.close();
        repo = (SQLPersister) EventLogger.getRepository(app);
        assertEquals(2, storedIds().size());
        assertEquals(2, ((IngestionPayload) field(EventLogger.class, "payload")).getEvents().size());
        IngestionEventPublisher publisher = (IngestionEventPublisher) field(EventLogger.class, "publisher");
        ScheduledFuture<?> upload = (ScheduledFuture<?>) field(publisher, "scheduledFuture");
        assertTrue(publisher.eventsQueued());
        // The upload is scheduled more than 10 seconds out, so it has not fired yet. Cancelling it
        // keeps it from running after the test.
        assertTrue(upload.getDelay(TimeUnit.SECONDS) > 10);
        upload.cancel(true);
    }

    @Test
    public void transmitPostsJsonAndReportsByStatusCode() throws Exception {
        // EventLogger gets this test's repository, so deletions made after a transmit show up in
        // storedIds.
        EventLogger.initializeForTest(app, repo);
        System.setProperty("com.mitetia.sdk.INGESTION_URL", startServer());
        IngestionEventPublisher publisher = new IngestionEventPublisher();
        Event sent = new Event(Event.EventType.TrackerReset);
        Event other = new Event(Event.EventType.TrackerReset);
        repo.persistEvent(sent);
        repo.persistEvent(other);
        IngestionPayload payload = new IngestionPayload(app);
        payload.addEvent(sent);

        // With a 500, both events stay stored. The request still went out as JSON and carried the
        // sent event's id.
        status = 500;
        publisher.transmitPayload(payload);
        drain();
        assertEquals(2, storedIds().size());
        assertTrue(received, received.startsWith("application/json {") && received.contains(sent.id));

        // With a 200, only the event in the payload is deleted; other remains.
        status = 200;
        publisher.transmitPayload(payload);
        drain();
        assertEquals(List.of(other.id), storedIds());

        // After a 400 no stored events remain, including other, which was never in the payload.
        status = 400;
        publisher.transmitPayload(payload);
        drain();
        assertTrue(storedIds().isEmpty());
    }

    @Test
    public void datesAreWrittenWithAsciiDigitsUnderAnyLocale() throws Exception {
        Locale previous = Locale.getDefault();
        Field instance = EventLoggerSerializer.class.getDeclaredField("transmissionSerializerInstance");
        instance.setAccessible(true);
        try {
            Locale.setDefault(Locale.forLanguageTag("ar-EG"));
            // Clearing the cached serializer forces it to be rebuilt under the Arabic (Egypt)
            // locale set just above.
            instance.set(null, null);
            // Epoch 0 must be written as an ISO UTC timestamp in ASCII digits.
            assertEquals("\"1970-01-01T00:00:00.000Z\"", EventLoggerSerializer.transmissionSerializer().toJson(new Date(0)));
        } finally {
            Locale.setDefault(previous);
            // Restoring the locale and clearing the cache again makes later tests build the
            // serializer under the normal locale.
            instance.set(null, null);
        }
    }

    @Test
    public void stubConfigurationQueuesNoUploadAndKeepsEvents() {
        // Swapping in the stub after install works because the installed context reads this field
        // on each call.
        context.configuration = new ConfigurationStub();
        repo.persistEvent(new Event(Event.EventType.TrackerReset));
        IngestionEventPublisher publisher = new IngestionEventPublisher();

        // With the stub configuration, sendPayload reports false, schedules nothing and leaves the
        // stored event untouched.
        assertFalse(publisher.sendPayload(app, repo));
        assertFalse(publisher.eventsQueued());
        assertEquals(1, storedIds().size());
    }
}
