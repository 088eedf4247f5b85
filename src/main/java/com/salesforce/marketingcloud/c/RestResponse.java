package com.salesforce.marketingcloud.c;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The outcome of an HTTP request. Header names are matched whatever their case.
 */
public final class RestResponse {

  private final int code;
  private final String message;
  private final String body;
  /**
   * Case-insensitive, so "content-type" finds "Content-Type"; names differing only in case share
   * one entry, the later list winning.
   */
  private final Map<String, List<String>> headers =
      new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public RestResponse(int code, @Nullable String message, @Nullable String body,
      @Nullable Map<String, List<String>> headers) {
    this.code = code;
    this.message = message;
    this.body = body;
    if (headers != null) {
      for (Map.Entry<String, List<String>> header : headers.entrySet()) {
        // HttpURLConnection lists its status line under a null name; it is no header.
        if (header.getKey() != null) {
          // The map orders keys with String.CASE_INSENSITIVE_ORDER, which throws on a null name,
          // so the check above is needed.
          this.headers.put(header.getKey(), header.getValue());
        }
      }
    }
  }

  public int code() {
    return code;
  }

  @Nullable public String message() {
    return message;
  }

  @Nullable public String body() {
    return body;
  }

  @NonNull public Map<String, List<String>> headers() {
    return Collections.unmodifiableMap(headers);
  }

  public boolean isSuccessful() {
    // 2xx only: 204 counts as success, 304 does not.
    return code >= 200 && code < 300;
  }
}
