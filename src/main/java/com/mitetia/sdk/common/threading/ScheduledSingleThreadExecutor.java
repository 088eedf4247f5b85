package com.mitetia.sdk.common.threading;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * Runs scheduled tasks on one thread of its own.
 */
public class ScheduledSingleThreadExecutor extends ScheduledThreadPoolExecutor {

    /** Daemon threads, so pending SDK work never keeps the process alive. */
    static final ThreadFactory DAEMON_THREADS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // The default factory keeps its thread naming and normal priority; only the daemon
            // flag is changed.
            Thread thread = Executors.defaultThreadFactory().newThread(runnable);
            thread.setDaemon(true);
            return thread;
        }
    };

    public ScheduledSingleThreadExecutor() {
        // Core size 1: scheduled tasks run one at a time on that one thread.
        super(1, DAEMON_THREADS);
    }
}
