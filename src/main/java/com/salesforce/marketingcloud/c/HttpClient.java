package com.salesforce.marketingcloud.c;

import android.support.annotation.NonNull;

/**
 * Sends a built request and hands the outcome to the listener; the caller hands in an
 * implementation.
 */
public interface HttpClient {

  void execute(@NonNull RequestFactory request, @NonNull RequestListener listener);

  interface RequestListener {
    /** The response, or null when no response was had. */
    void onResponse(RestResponse response);
  }
}
