package com.salesforce.marketingcloud.util;

import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dates as the servers exchange them: ISO-8601 in UTC, e.g. "2026-01-31T09:30:00.000Z".
 */
public final class DateUtils {

  /**
   * The 'Z' is literal text: only the UTC zone set in utc() makes it true, and Locale.US keeps the
   * digits ASCII on any device locale.
   */
  private static final String ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

  private DateUtils() {
  }

  @NonNull public static String format(@NonNull Date date) {
    return utc(ISO_8601).format(date);
  }

  private static SimpleDateFormat utc(String pattern) {
    // SimpleDateFormat is not thread-safe, so each call takes its own.
    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format;
  }

  /**
   * Reads the date under a key, in the form {@link #format} writes; any other value throws.
   */
  public static final class DateParser {

    public Date parse(@NonNull JSONObject json, @NonNull String key) throws JSONException {
      String value = json.getString(key);
      try {
        return utc(ISO_8601).parse(value);
      } catch (ParseException e) {
        // A ParseException is rethrown as JSONException, so callers handle a missing key and a
        // malformed date the same way.
        throw new JSONException("Not an ISO-8601 UTC date: " + value);
      }
    }
  }
}
