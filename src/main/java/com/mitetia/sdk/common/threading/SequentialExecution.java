package com.mitetia.sdk.common.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the one shared single-thread executor, so the tasks submitted to it run one at a time in
 * submission order.
 */
public class SequentialExecution {

    /**
     * Reuses the daemon factory, so tasks still queued do not keep the process alive.
     */
    private static final ExecutorService globalSequentialExecutor =
            Executors.newSingleThreadExecutor(ScheduledSingleThreadExecutor.DAEMON_THREADS);

    public static ExecutorService getGlobalSequentialExecutor() {
        return globalSequentialExecutor;
    }
}
