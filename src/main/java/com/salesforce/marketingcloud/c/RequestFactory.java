/*
 * Describes an HTTP request that cannot change once built. Each setter on the fluent Builder
 * stores one value and returns the builder, and build copies the current values into a new
 * instance. No value is checked, so the method, content type and URL stay null when never set.
 */
package com.salesforce.marketingcloud.c;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request ready for an {@link HttpClient}, made with {@link #builder()}.
 */
public final class RequestFactory {

  private final String method;
  private final String contentType;
  private final String body;
  private final String url;
  private final Map<String, String> headers;

  private RequestFactory(Builder builder) {
    method = builder.method;
    contentType = builder.contentType;
    body = builder.body;
    url = builder.url;
    // Copying into a fresh LinkedHashMap keeps insertion order and detaches the request from the
    // builder, so headers added after build never reach it. The wrapper makes the returned map
    // read-only.
    headers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.headers));
  }

  @NonNull public static Builder builder() {
    return new Builder();
  }

  public String method() {
    return method;
  }

  public String contentType() {
    return contentType;
  }

  @Nullable public String body() {
    return body;
  }

  public String url() {
    return url;
  }

  @NonNull public Map<String, String> headers() {
    return headers;
  }

  public static final class Builder {
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String method;
    private String contentType;
    private String body;
    private String url;

    private Builder() {
    }

    public Builder method(String method) {
      this.method = method;
      return this;
    }

    public Builder contentType(String contentType) {
      this.contentType = contentType;
      return this;
    }

    public Builder body(@Nullable String body) {
      this.body = body;
      return this;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    /** A repeated name replaces the earlier value. */
    public Builder header(String name, String value) {
      headers.put(name, value);
      return this;
    }

    /**
     * The builder stays usable after build. Each call takes a separate snapshot, so one builder
     * can yield several requests that differ only in the changes made between calls.
     */
    public RequestFactory build() {
      return new RequestFactory(this);
    }
  }
}
