package com.mitetia.sdk.common;

import android.util.Log;

import com.mitetia.sdk.ForeSee;

/**
 * SDK log output through android.util.Log. log and foreSeeLog write only while debug logging is
 * on (ForeSee.setDebugLogEnabled); alwaysLog always writes.
 */
public class Logging {

    public enum LogLevel {
        DEBUG, INFO, WARN, ERROR
    }

    private static void write(LogLevel level, String tag, String msg, Throwable throwable) {
        // A null message is written as an empty string, so callers may pass null.
        String text = msg == null ? "" : msg;
        switch (level) {
            case DEBUG:
                Log.d(tag, text, throwable);
                break;
            case INFO:
                Log.i(tag, text, throwable);
                break;
            case WARN:
                Log.w(tag, text, throwable);
                break;
            // ERROR, and any level added later, goes to Log.e.
            default:
                Log.e(tag, text, throwable);
        }
    }

    public static void log(LogLevel level, String tag, String msg) {
        log(level, tag, msg, null);
    }

    public static void log(LogLevel level, String tag, String msg, Throwable throwable) {
        // The switch is read on every call, so turning debug logging on or off takes effect at
        // once.
        if (ForeSee.isDebugLogEnabled()) {
            write(level, tag, msg, throwable);
        }
    }

    /** The SDK's own diagnostic output; shown under the same switch as log. */
    public static void foreSeeLog(LogLevel level, String tag, String msg) {
        log(level, tag, msg, null);
    }

    public static void alwaysLog(LogLevel level, String tag, String msg) {
        // Ignores the debug switch; ConfigurationLoader uses it to report load failures.
        write(level, tag, msg, null);
    }
}
