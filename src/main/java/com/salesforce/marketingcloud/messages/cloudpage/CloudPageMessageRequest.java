/*
 * Fetches the device's CloudPage messages with a GET request and hands the parsed list to a
 * MessagesListener. The path template is fixed once with message type 8 and content type 2, and
 * getPath fills in the config's application id and the device id on each call. onSuccess either
 * parses the "messages" array into CloudPageMessage objects and passes them to onMessagesReceived,
 * or routes a bad status, empty body or parse failure to onError, so each call reaches exactly one
 * of the two listener methods. getStorageKey names the retry-after key handed to the base request.
 */
package com.salesforce.marketingcloud.messages.cloudpage;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.storage.Response;
import com.salesforce.marketingcloud.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CloudPageMessageRequest extends com.salesforce.marketingcloud.c.ApiRequest {

	private static final String tag = Logger.createTag(CloudPageMessageRequest.class);
	private static final String baseUrl = "https://consumer.exacttargetapis.com";
	/**
	 * Message type 8 and content type 2 are fixed once here; the app id and device id are filled
	 * in per request in getPath().
	 */
	private static final String path = "/device/v1/{appid}/message/?deviceid={device_id}&messagetype={messagetype}&contenttype={contenttype}"
			.replaceAll("\\{messagetype\\}", String.valueOf(8))
			.replaceAll("\\{contenttype\\}", String.valueOf(2));
	private static final String messagesKey = "messages";
	private static final String retryAfterKey = "et_cp_route_retry_after_time_in_millis";
	private final MarketingCloudConfig config;
	private final MessagesListener listener;
	private final String deviceId;

	CloudPageMessageRequest(@NonNull Response storage,
							MessagesListener listener,
							MarketingCloudConfig config,
							String deviceId) {
		super(storage);
		// Every dependency is checked here, so a request can never be built without a listener,
		// config or device id.
		this.listener = com.salesforce.marketingcloud.util.Preconditions.checkNotNull(listener, "You must provide a callback listener.");
		this.config = com.salesforce.marketingcloud.util.Preconditions.checkNotNull(config, "MarketingCloudConfig may not be null.");
		this.deviceId = com.salesforce.marketingcloud.util.Preconditions.checkNotNull(deviceId, "You must provide the Device ID.");
	}

	@Override
	@NonNull protected String getMethod() {
		return "GET";
	}

	@Override
	protected void onError(int errorCode, String reason) {
		Logger.warn(tag, "Failed to fetch CloudPageMessages with code: %s, reason: %s", errorCode, reason);

		if (listener != null) {
			listener.onError();
		}
	}

	@Override protected void onSuccess(@NonNull com.salesforce.marketingcloud.c.RestResponse response) {
		// The base handling runs first; a failed status or an empty or null body becomes an error
		// with code -1, and no parsing is attempted.
		super.onSuccess(response);
		if (!response.isSuccessful() || TextUtils.isEmpty(response.body())) {
			onError(-1, "Request completed with exception(s) or the response body was empty/null.");
			return;
		}

		// Remains the shared empty list when the array is missing or empty, so the listener gets
		// an empty list, never null.
		List<CloudPageMessage> messages = Collections.emptyList();

		try {
			JSONObject payload = new JSONObject(response.body());
			JSONArray jsonMessages = payload.optJSONArray(messagesKey);
			if (jsonMessages != null && jsonMessages.length() > 0) {
				messages = new ArrayList<>();

				for (int i = 0; i < jsonMessages.length(); i++) {
					// optJSONObject gives null for an entry that is not an object, and create
					// throws for it, which fails the whole response.
					messages.add(CloudPageMessage.create(jsonMessages.optJSONObject(i)));
				}
			}
		} catch (JSONException jsone) {
			// A malformed body reports an error instead of a partial list, because messages built
			// before the failure are thrown away.
			Logger.error(tag, jsone, "Failed to parse response body.");
			onError(-1, "Failed to parse response body.");
			return;
		}

		if (listener != null) {
			listener.onMessagesReceived(messages);
		}
	}

	@Override @NonNull protected String getBaseUrl() {
		return baseUrl;
	}

	@Override @NonNull protected String getPath() {
		// For example, application id "abc" and device id "d1" give
		// "/device/v1/abc/message/?deviceid=d1&messagetype=8&contenttype=2".
		return path
				.replaceAll("\\{appid\\}", config.applicationId())
				.replaceAll("\\{device_id\\}", deviceId);
	}

	@Override @NonNull protected String getStorageKey() {
		return retryAfterKey;
	}

	interface MessagesListener {
		void onMessagesReceived(@NonNull List<CloudPageMessage> messages);

		void onError();
	}
}
