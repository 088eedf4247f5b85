/*
 * Sends status changes for a batch of messages to the server in one PATCH request and reports the
 * result to a StatusUpdateListener. The constructor requires a non-empty map from message id to
 * status code. getBody turns each entry into a JSON object with the mapped action name, a single
 * shared timestamp and a shared actionParameters object holding the device id. On success the
 * listener gets back the same map it was built with, and on failure it gets onError, after a
 * warning is logged.
 */
package com.salesforce.marketingcloud.messages.cloudpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.storage.Response;
import com.salesforce.marketingcloud.util.DateUtils;
import com.salesforce.marketingcloud.Logger;

import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MessageStatusUpdateRequest extends com.salesforce.marketingcloud.c.ApiRequest {

	private static final String tag = Logger.createTag(MessageStatusUpdateRequest.class);
	static final String path = "/device/v1/{appid}/message/";
	static final String actionKey = "action";
	static final String actionDateKey = "actionDate";
	static final String deviceIdKey = "deviceId";
	static final String actionParametersKey = "actionParameters";
	static final String messageIdKey = "messageId";
	static final String retryAfterKey = "et_ims_route_retry_after_time_in_millis";
	private final MarketingCloudConfig config;
	/**
	 * Keys are sent as messageId values, and this same map instance is handed back through
	 * onStatusUpdated.
	 */
	private final Map<String, Integer> statuses;
	private final String deviceId;
	private final StatusUpdateListener listener;

	MessageStatusUpdateRequest(@NonNull Response storage,
			@NonNull StatusUpdateListener listener,
			@NonNull MarketingCloudConfig config,
			@NonNull String deviceId,
			@NonNull @Size(min = 1) Map<String, Integer> statuses) {
		super(storage);
		this.listener = com.salesforce.marketingcloud.util.Preconditions.checkNotNull(listener, "You must provide a callback listener.");
		this.config = com.salesforce.marketingcloud.util.Preconditions.checkNotNull(config, "MarketingCloudConfig may not be null.");
		this.statuses = com.salesforce.marketingcloud.util.Preconditions.checkNotNull(statuses, "Collection of InboxMessages to update is null.");
		// The @Size annotation is only a build-time hint, so the non-empty rule is enforced here
		// at runtime.
		if (statuses.size() < 1) {
			throw new IllegalArgumentException("Map of MessageStatus must contain at least 1 entry.");
		}
		this.deviceId = com.salesforce.marketingcloud.util.Preconditions.checkNotNull(deviceId, "DeviceID must be NonNull and greater than 0 length.");
	}


	// 2 is a deleted message, 1 a read one; anything else is sent as unread.
	@NonNull
	private String actionName(int action) {
		return action == 2
				? "Deleted"
				: action == 1 ? "Viewed" : "Unread";
	}

	@Override
	@NonNull protected String getMethod() {
		return "PATCH";
	}

	@Override
	protected void onError(int errorCode, String reason) {
		Logger.warn(tag, "Failed to update InboxMessageStatus with code: %s, reason: %s", errorCode, reason);
		if (listener != null) {
			listener.onError();
		}
	}

	@Override protected void onSuccess(@NonNull com.salesforce.marketingcloud.c.RestResponse response) {
		// The response body is not read; the listener receives the map given to the constructor.
		super.onSuccess(response);
		if (listener != null) {
			listener.onStatusUpdated(statuses);
		}
	}

	@Override
	@NonNull protected String getBaseUrl() {
		return "https://consumer.exacttargetapis.com";
	}

	@Override @NonNull protected String getPath() {
		// For example, application id "abc" gives "/device/v1/abc/message/".
		return path.replaceAll("\\{appid\\}", config.applicationId());
	}

	@Override @Nullable protected String getBody() {
		JSONArray payload = new JSONArray();
		try {
			// One actionParameters object is built, and that instance is put into every entry, so
			// all entries carry the same device id.
			JSONObject actionParameters = new JSONObject();
			actionParameters.put(deviceIdKey, deviceId);

			// A single timestamp, taken when the body is built, is shared by all entries; if
			// getBody runs again, each call gets a new time.
			String actionDate = DateUtils.format(new Date());

			for (Map.Entry<String, Integer> messageToUpdate : statuses.entrySet()) {
				JSONObject statusUpdate = new JSONObject();
				// A failure on one entry is logged and that entry is left out, because payload.put
				// comes last; the other entries are still sent.
				try {
					statusUpdate.put(messageIdKey, messageToUpdate.getKey());
					statusUpdate.put(actionKey, actionName(messageToUpdate.getValue()));
					statusUpdate.put(actionDateKey, actionDate);
					statusUpdate.put(actionParametersKey, actionParameters);
					payload.put(statusUpdate);
				} catch (JSONException jsone) {
					Logger.error(tag, jsone, "Failed to add message %s to InboxMessageStatusUpdate payload.",
							messageToUpdate);
				}
			}
		} catch (JSONException jsone) {
			// If putting the device id fails, the loop never runs and the body sent is the empty
			// array "[]".
			Logger.error(tag, jsone, "DeviceID failed to convert to JSON and is required by this REST call.");
		}

		// For example, the map {m1=1, m2=2} yields two objects, the first with messageId "m1" and
		// action "Viewed", the second with messageId "m2" and action "Deleted", in the map's
		// iteration order.
		return payload.toString();
	}

	@Override
	@NonNull protected String getStorageKey() {
		return retryAfterKey;
	}

	interface StatusUpdateListener {
		void onStatusUpdated(@NonNull @Size(min = 1) Map<String, Integer> statuses);

		void onError();
	}
}
