/*
 * Writes log lines through Android's Log at debug, warning and error levels, each with an optional
 * throwable. All six methods pass their message and arguments through one shared formatting step.
 */
package com.salesforce.marketingcloud;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Locale;

/**
 * Writes the library's log lines through {@link Log}; messages take {@link String#format} arguments.
 */
public final class Logger {

  private static final int MAX_TAG_LENGTH = 23;

  private Logger() {
  }

  /** A log tag from the class's simple name, cut to the 23 characters Android allows. */
  @NonNull public static String createTag(@NonNull Class<?> clazz) {
    String tag = clazz.getSimpleName();
    // A 30-character simple name keeps its first 23 characters. Shorter names, including the empty
    // simple name of an anonymous class, pass unchanged.
    return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
  }

  public static void debug(String tag, String message, Object... args) {
    Log.d(tag, format(message, args));
  }

  public static void debug(String tag, Throwable throwable, String message, Object... args) {
    Log.d(tag, format(message, args), throwable);
  }

  public static void warn(String tag, String message, Object... args) {
    Log.w(tag, format(message, args));
  }

  public static void warn(String tag, Throwable throwable, String message, Object... args) {
    Log.w(tag, format(message, args), throwable);
  }

  public static void error(String tag, String message, Object... args) {
    Log.e(tag, format(message, args));
  }

  public static void error(String tag, Throwable throwable, String message, Object... args) {
    Log.e(tag, format(message, args), throwable);
  }

  private static String format(String message, Object... args) {
    // With no arguments the message is logged as given, so a literal '%' needs no escaping. With
    // arguments, Locale.ENGLISH fixes the separators, so "%.1f" with 1.5 gives "1.5" on any
    // device.
    return args == null || args.length == 0 ? message : String.format(Locale.ENGLISH, message, args);
  }
}
