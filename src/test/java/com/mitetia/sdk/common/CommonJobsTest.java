/*
 * Exercises the SDK's common pieces one at a time, without starting the SDK: the lifecycle
 * broadcast between publisher and subscriber, the crash handler's chain, the async GET request
 * that joins pages, the POST client's error reports and the broadcast listeners that hold their
 * targets weakly. Each test records callbacks in the shared calls list and compares their order.
 * Tests with HTTP bind a local server on a free port, and tearDown stops it. tearDown also resets
 * the event logger and the tracking context provider, so the crash test's setup does not reach
 * later tests.
 */
package com.mitetia.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.mitetia.sdk.common.configuration.ConfigurationStub;
import com.mitetia.sdk.common.eventLogging.EventLogger;
import com.mitetia.sdk.common.eventLogging.model.BaseEvent;
import com.mitetia.sdk.common.eventLogging.model.Event;
import com.mitetia.sdk.common.eventLogging.persistence.SQLPersister;
import com.mitetia.sdk.common.events.EventPublisherImpl;
import com.mitetia.sdk.common.events.EventSubscriberImpl;
import com.mitetia.sdk.common.events.LifecycleEvent;
import com.mitetia.sdk.common.exception.ForeSeeUncaughtExceptionHandler;
import com.mitetia.sdk.common.instrumentation.BroadcastScrollListener;
import com.mitetia.sdk.common.instrumentation.BroadcastTouchListener;
import com.mitetia.sdk.common.network.AsyncHttpRequest;
import com.mitetia.sdk.common.network.Callback;
import com.mitetia.sdk.common.network.HeaderSet;
import com.mitetia.sdk.common.network.HttpPostClient;
import com.mitetia.sdk.common.network.RequestCallback;
import com.mitetia.sdk.common.provider.CoreServiceProviderCollection;
import com.mitetia.sdk.common.threading.SequentialExecution;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks in the order they ran, of mixed types: event types, strings, status codes and
     * motion events.
     */
    private final List<Object> calls = new ArrayList<>();
    /**
     * Only set by the HTTP tests, hence the null check in tearDown.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        EventLogger.tearDown();
        // Clears the provider the crash test sets through TrackingContextForTest.
        CoreServiceProviderCollection.getInstance().setTrackingContextProvider(null);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void inviteAcceptedBroadcastReachesSubscriber() {
        // The subscriber is not kept in a variable; creating it is enough to register it for the
        // broadcasts the assertion checks.
        new EventSubscriberImpl(app) {
            @Override
            public void onEventReceived(LifecycleEvent event) {
                calls.add(event.getEventType());
            }
        };
        new EventPublisherImpl(app).publishEvent(new LifecycleEvent(LifecycleEvent.EventType.INVITE_ACCEPTED));
        // The broadcast is delivered on the main looper, so nothing arrives until its messages
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(LifecycleEvent.EventType.INVITE_ACCEPTED), calls);
    }

    @Test
    public void crashHandlerLogsTellsListenersThenCallsPreviousHandler() throws Exception {
        // Resetting the singleton through reflection makes getInstance build a new handler, one
        // that takes the default handler in place at that moment as its previous handler.
        Field instance = ForeSeeUncaughtExceptionHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The recording handler is installed only while getInstance runs, so that it becomes the
        // previous handler. The real default is restored right after, which keeps the test JVM's
        // own handler unchanged.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> calls.add("previous"));
        ForeSeeUncaughtExceptionHandler handler = ForeSeeUncaughtExceptionHandler.getInstance();
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // The handler logs its event through the EventLogger, which is built here over a stub
        // configuration and a SQLPersister.
        TrackingContextForTest.install(new ConfigurationStub());
        SQLPersister repo = new SQLPersister(app);
        EventLogger.initializeForTest(app, repo);
        handler.registerListener((thread, throwable) -> calls.add("listener"));

        // Called directly with an exception, so no thread dies.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // An empty task submitted and awaited on the SDK's executor returns after the work queued
        // before it, the event write included, or fails after five seconds.
        SequentialExecution.getGlobalSequentialExecutor().submit(() -> { }).get(5, TimeUnit.SECONDS);

        List<Object> types = new ArrayList<>();
        for (BaseEvent event : repo.getAllEvents()) {
            types.add(event.getEventType());
        }
        repo.close();
        assertEquals(List.of(Event.EventType.UnhandledException), types);
        // Listeners are told before the previous handler is called.
        assertEquals(List.of("listener", "previous"), calls);
    }

    @Test
    public void asyncRequestJoinsPagesOrReportsFailingStatus() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The body echoes the path without its leading slash, so "/one" answers "one". "/missing"
        // gets 404 and every other path gets 200.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.substring(1).getBytes();
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        RequestCallback callback = new RequestCallback() {
            public void onSuccess(String response) { calls.add(response); }
            public void onFailure(int errorCode) { calls.add(errorCode); }
        };

        AsyncHttpRequest request = new AsyncHttpRequest(callback);
        // Both pages succeed, and their bodies are joined in order into one response, "onetwo".
        request.execute(base + "one", base + "two");
        request.get(5, TimeUnit.SECONDS);
        AsyncHttpRequest failing = new AsyncHttpRequest(callback);
        // The first page succeeds but the second answers 404, and that status is the one reported.
        failing.execute(base + "one", base + "missing");
        failing.get(5, TimeUnit.SECONDS);
        // A later page that can't be fetched fails the request, with no status read.
        AsyncHttpRequest unreachable = new AsyncHttpRequest(callback);
        // A closed port refuses the connection, so no status is read and the failure code reported
        // is 0.
        unreachable.execute(base + "one", "http://127.0.0.1:" + closedPort() + "/");
        unreachable.get(5, TimeUnit.SECONDS);
        // The requests are finished, but no callback has run yet: their results wait on the main
        // looper.
        assertEquals(List.of(), calls);
        shadowOf(Looper.getMainLooper()).idle();
        // Running the main looper delivers the three outcomes in the order the requests ran.
        assertEquals(List.of("onetwo", 404, 0), calls);
    }

    @Test
    public void postClientReportsARefusedConnectionAsRetryableAndAnyOtherCodeAsAFailure() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server drains the body and answers 304 with no body (length -1).
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
        });
        server.start();
        Callback callback = new Callback() {
            public void onSuccess() { calls.add("success"); }
            public void onFailure(TransmitError error, String reason, boolean isRetryable) { calls.add(error + " " + isRetryable); }
        };
        HttpPostClient client = new HttpPostClient();

        // A port where nothing listens refuses the connection, which comes back as
        // ConnectionRefused and retryable.
        client.executeJson("http://127.0.0.1:" + closedPort() + "/", "{}", callback, new HeaderSet());
        // Any status the client does not take as success, 304 here, comes back as BadResponse and
        // not retryable.
        client.executeJson("http://127.0.0.1:" + server.getAddress().getPort() + "/", "{}", callback, new HeaderSet());
        // The calls list is checked right after the calls, so both callbacks have already run by
        // the time executeJson returns.
        assertEquals(List.of("ConnectionRefused true", "BadResponse false"), calls);
    }

    /**
     * Binds an ephemeral port (0 asks the system for a free one) and closes the socket on return,
     * so the port is free unless something else takes it in the meantime.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void broadcastListenersPassEventsToLiveListenersOnly() {
        View.OnTouchListener touch = (view, event) -> calls.add(event);
        // Clearing the reference right away makes it look like a listener that was
        // garbage-collected, without relying on the collector.
        WeakReference<View.OnTouchListener> collectedTouch = new WeakReference<View.OnTouchListener>((view, event) -> calls.add("collected"));
        collectedTouch.clear();
        BroadcastTouchListener touches = new BroadcastTouchListener();
        touches.addOnTouchListener(new WeakReference<>(touch));
        touches.addOnTouchListener(collectedTouch);
        // The same live listener is added twice, and each entry is called, so one touch records
        // the event twice.
        touches.addOnTouchListener(new WeakReference<>(touch));
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // The broadcast's onTouch returns false here, even though live listeners were called.
        assertFalse(touches.onTouch(null, event));
        assertEquals(List.of(event, event), calls);

        calls.clear();
        AbsListView.OnScrollListener scroll = new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int state) { calls.add(state); }
            public void onScroll(AbsListView view, int first, int count, int total) { calls.add(first); }
        };
        WeakReference<AbsListView.OnScrollListener> collectedScroll = new WeakReference<>(scroll);
        // The cleared reference points at the same listener as the live one added next, yet it is
        // skipped, so each call is recorded only once.
        collectedScroll.clear();
        BroadcastScrollListener scrolls = new BroadcastScrollListener();
        scrolls.addOnScrollListener(collectedScroll);
        scrolls.addOnScrollListener(new WeakReference<>(scroll));
        scrolls.onScroll(null, 7, 3, 20);
        scrolls.onScrollStateChanged(null, 2);
        // The values recorded are the first visible item (7) and the scroll state (2), in the
        // order of the calls.
        assertEquals(List.of(7, 2), calls);
    }
}
