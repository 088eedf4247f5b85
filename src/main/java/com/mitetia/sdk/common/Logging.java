package com.mitetia.sdk.common;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * SDK log output through android.util.Log. log and foreSeeLog write only while debug logging is
 * on (ForeSee.setDebugLogEnabled); alwaysLog always writes.
 */
public class Logging {

    public enum LogLevel {
        DEBUG, INFO, WARN, ERROR
    }

    /**
     * ForeSee.isDebugLogEnabled, found by reflection like the products in ForeSeeBase, so this
     * layer builds without the SDK start classes; without them debug logging is off.
     */
    private static final Method DEBUG_LOG_ENABLED = findDebugLogSwitch();

    private static Method findDebugLogSwitch() {
        try {
            return Class.forName("com.mitetia.sdk.ForeSee").getMethod("isDebugLogEnabled");
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isDebugLogEnabled() {
        try {
            return DEBUG_LOG_ENABLED != null && (Boolean) DEBUG_LOG_ENABLED.invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    private static void write(LogLevel level, String tag, String msg, Throwable throwable) {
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
            default:
                Log.e(tag, text, throwable);
        }
    }

    public static void log(LogLevel level, String tag, String msg) {
        log(level, tag, msg, null);
    }

    public static void log(LogLevel level, String tag, String msg, Throwable throwable) {
        if (isDebugLogEnabled()) {
            write(level, tag, msg, throwable);
        }
    }

    /** The SDK's own diagnostic output; shown under the same switch as log. */
    public static void foreSeeLog(LogLevel level, String tag, String msg) {
        log(level, tag, msg, null);
    }

    public static void alwaysLog(LogLevel level, String tag, String msg) {
        write(level, tag, msg, null);
    }
}
