/*
 * Process-wide crash hook that records an uncaught exception and then passes it on. A single
 * instance is created lazily with double-checked locking and remembers the default
 * uncaught-exception handler that existed at that moment. On a crash it logs the stack trace,
 * records an ExceptionEvent and notifies registered listeners in registration order. It then hands
 * the exception to the remembered handler.
 */
package com.mitetia.sdk.common.exception;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.eventLogging.EventLogger;
import com.mitetia.sdk.common.eventLogging.model.ExceptionEvent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class ForeSeeUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Object mutex = new Object();

    private List<IUncaughtExceptionListener> listeners;
    /**
     * Captured once in the constructor, so it reflects whatever default handler was set before the
     * first getInstance call.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Declared volatile so that the unsynchronized first check in getInstance sees a fully
     * constructed object.
     */
    private static volatile ForeSeeUncaughtExceptionHandler instance;

    private ForeSeeUncaughtExceptionHandler() {
        this.listeners = new ArrayList<IUncaughtExceptionListener>();
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static ForeSeeUncaughtExceptionHandler getInstance() {
        if(instance == null) {
            synchronized (mutex) {
                if(instance == null) {
                    instance = new ForeSeeUncaughtExceptionHandler();
                }
            }
        }
        return instance;
    }

    public void registerListener(IUncaughtExceptionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        Logging.alwaysLog(Logging.LogLevel.INFO, LogTags.CAPTURE, String.format("Uncaught:\n%s", sw.toString()));

        EventLogger.logEvent(new ExceptionEvent(throwable, false));

        for (IUncaughtExceptionListener listener : listeners) {
            listener.onApplicationCrash(thread, throwable);
        }

        // This is null when no default handler existed at construction time; otherwise calling it
        // last lets the previously installed crash handling still run after this class's work.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
