/*
 * Builds and sends a MobilePush HTTP request from the base URL, path, method, body and headers
 * that subclasses supply, and routes each outcome to onSuccess or onError. execute joins the URL,
 * then runs its guards and sends the request through HttpClient with this object as listener.
 * onResponse then dispatches the result. When a success carries Retry-After, onSuccess stores a
 * wall-clock deadline in SharedPreferences under getStorageKey, and later execute calls on that
 * key read it back to refuse early requests. The startTime fields are shared state, so execute
 * must run before the response arrives for the deadline and the logged duration to be correct.
 */
package com.salesforce.marketingcloud.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.Size;
import android.text.TextUtils;

import com.salesforce.marketingcloud.Logger;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.storage.Response;
import com.salesforce.marketingcloud.util.Preconditions;
import com.salesforce.marketingcloud.e.SdkInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Represents a MobilePush API request.
 */
public abstract class ApiRequest implements HttpClient.RequestListener {

	/**
	 * Computed once, when the class loads, from the SDK version name.
	 */
	@RestrictTo(RestrictTo.Scope.LIBRARY)
	public static final String USER_AGENT = String.format(Locale.ENGLISH, "ETPushSDK/%s (Android)", SdkInfo.getVersionName());
	@RestrictTo(RestrictTo.Scope.LIBRARY)
	public static final String BEARER_FORMAT = "Bearer %s";
	static final String RETRY_AFTER_HEADER = "Retry-After";
	private static final String LOG_TAG = Logger.createTag(ApiRequest.class);
	protected final Response storage;
	/**
	 * Wall-clock start, used as the base for the Retry-After deadline; startElapsedTime is
	 * monotonic and only times the request for logging.
	 */
	private long startTime;
	private long startElapsedTime;

	/**
	 * Creates an instance of ApiRequest with the storage provided.
	 */
	protected ApiRequest(@NonNull Response storage) {
		Preconditions.checkNotNull(storage, "Storage cannot be null");

		this.storage = storage;
	}

	@NonNull
	protected abstract String getMethod();

	protected abstract void onError(int code, String error);

	/**
	 * Both connected and connecting networks count as online; a missing service or no active
	 * network counts as offline.
	 */
	private boolean hasConnectivity(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		return cm != null
					 && cm.getActiveNetworkInfo() != null
					 && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	/**
	 * Returns the stored epoch-millisecond deadline, or 0 when storage, key or preferences are
	 * absent; 0 never blocks because the current time is positive.
	 */
	private long getNextAllowedTime() {
		if (storage != null) {
			String storageKey = getStorageKey();

			if (storageKey != null) {
				SharedPreferences prefs = storage.getPreferences();

				if (prefs != null) {
					return prefs.getLong(storageKey, 0L);
				}
			}
		}

		return 0L;
	}

	private String buildUrl() throws MalformedURLException {
		String baseUrl = getBaseUrl();
		String rawPath = getPath();

		if (baseUrl.endsWith("/")) {
			baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
		}
		if (rawPath.charAt(0) == '/') {
			rawPath = rawPath.replaceFirst("/", "");
		}

		return new URL(String.format(Locale.ENGLISH, "%s/%s", baseUrl, rawPath)).toString();
	}

	/**
	 * Fires off the API request
	 */
	public final void execute(@NonNull Context context, @NonNull HttpClient client,
			@NonNull MarketingCloudConfig config) {

		// Any exception, including a malformed URL, ends in onError with -1.
		try {
			String url = buildUrl();

			Logger.debug(LOG_TAG, "Executing %s request ...", url);
			startTime = System.currentTimeMillis();
			startElapsedTime = SystemClock.elapsedRealtime();

			// The URL is built before these guards, so a bad URL reports -1 even for a disabled
			// request; otherwise the first failing guard wins: -2 disabled, -5 before the stored
			// deadline, -3 offline.
			if (!isEnabled()) {
				onError(-2, "Should not execute.");
			} else if (startTime < getNextAllowedTime()) {
				onError(-5, "Too many requests.");
			} else if (!hasConnectivity(context)) {
				onError(-3, "No connectivity.");
			} else {
				RequestFactory.Builder builder = RequestFactory.builder()
						.method(getMethod())
						.contentType(getContentType())
						.body(getBody())
						.url(url);
				builder.header("User-Agent", USER_AGENT);
				builder.header("Authorization", String.format(Locale.ENGLISH, BEARER_FORMAT, config.accessToken()));
				builder.header("Accept", "application/json");

				// Subclass headers are added after the three standard ones.
				final Map<String, String> headers = getHeaders();
				if (headers != null && !headers.isEmpty()) {
					for (Map.Entry<String, String> entry : headers.entrySet()) {
						builder.header(entry.getKey(), entry.getValue());
					}
				}

				// Passing this as listener returns the result to onResponse.
				client.execute(builder.build(), this);
			}
		} catch (Exception e) {
			Logger.error(LOG_TAG, e, "Failed to execute request.");
			onError(-1, "Failed to execute request.");
		}
	}

	/**
	 * Determine if the request should be executed based on current state.
	 */
	protected boolean isEnabled() {
		return true;
	}

	@NonNull
	protected abstract String getBaseUrl();

	@NonNull
	protected String getContentType() {
		return "application/json";
	}

	@NonNull
	@Size(min = 1)
	protected abstract String getPath();

	/**
	 * Determine the storage key for looking up retry after values.
	 */
	@NonNull
	protected abstract String getStorageKey();

	@Nullable
	protected String getBody() {
		return null;
	}

	@NonNull
	protected Map<String, String> getHeaders() {
		return Collections.emptyMap();
	}

	/**
	 * Handles a successful response, storing the time before which the request must not be
	 * repeated when a Retry-After header is present (capped at one day).
	 * @param response the response from a given request
	 */
	@CallSuper
	protected void onSuccess(@NonNull RestResponse response) {
		Map<String, List<String>> headers = response.headers();

		if (headers != null) {
			List<String> retryAfterList = headers.get(RETRY_AFTER_HEADER);

			if (retryAfterList != null && !retryAfterList.isEmpty()) {
				if (storage != null) {
					SharedPreferences prefs = storage.getPreferences();
					if (prefs != null) {
						String key = getStorageKey();
						if (key != null) {
							String value = retryAfterList.get(0);

							// An empty header value only logs a warning and leaves any stored
							// deadline unchanged.
							if (TextUtils.isEmpty(value)) {
								Logger.warn(LOG_TAG, "Expected a digits-only value for %s", value);
							} else {
								try {
									long seconds = Long.parseLong(value);
									// "120" gives 120000 ms past startTime; "100000" gives
									// 100000000 ms, capped to 86400000, one day; a negative value
									// yields a deadline before startTime that blocks nothing.
									final long millis = seconds * 1_000;
									long nextAllowedTime = (millis > 86_400_000 ? 86_400_000 : millis) + startTime;
									// apply() writes asynchronously, but the in-memory preferences
									// see the new deadline at once for the next execute.
									prefs.edit().putLong(key, nextAllowedTime).apply();
								} catch (NumberFormatException nfe) {
									Logger.warn(LOG_TAG, nfe, "Unable to get retry after value.");
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Dispatches the response of the request to the success or error handling.
	 * @param response the response from a given request
	 */
	@Override
	public final void onResponse(RestResponse response) {
		// Duration is measured from the elapsed-time mark taken in execute.
		Logger.debug(LOG_TAG, "%s request took %dms with code: %s", getClass().getName(),
				SystemClock.elapsedRealtime() - startElapsedTime, response == null ? "null" : response.code());

		// A null response gives -1. A successful response goes to onSuccess. Any
		// other response passes its HTTP code and message to onError.
		if (response == null) {
			onError(-1, "Response was null");
		} else if (response.isSuccessful()) {
			onSuccess(response);
		} else {
			onError(response.code(), response.message());
		}
	}
}
