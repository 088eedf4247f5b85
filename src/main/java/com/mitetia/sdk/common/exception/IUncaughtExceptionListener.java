/*
 * Callback receiving the crashing thread and throwable of an uncaught exception.
 */
package com.mitetia.sdk.common.exception;

public interface IUncaughtExceptionListener {
    void onApplicationCrash(Thread thread, Throwable throwable);
}
