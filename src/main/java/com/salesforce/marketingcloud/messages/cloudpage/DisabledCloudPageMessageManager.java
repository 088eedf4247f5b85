package com.salesforce.marketingcloud.messages.cloudpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.e_2;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

class DisabledCloudPageMessageManager extends CloudPageMessageManager {

	private static final String tag = e_2.a(DisabledCloudPageMessageManager.class);

	private final MarketingCloudConfig config;

	DisabledCloudPageMessageManager(MarketingCloudConfig config) {
		this.config = config;
	}

	// Component state; an error is reported when CloudPages were enabled but this no-op manager is in use.
	@Nullable
	@Override
	protected JSONObject a() {
		JSONObject json = new JSONObject();

		try {
			json.put("cloud_pages_enabled", config.cloudPagesEnabled());

			// Enabled in the config yet this manager in use means initialization failed, so the
			// state reports an error.
			if (config.cloudPagesEnabled()) {
				json.put("error", "An error occurred trying to initialize the CloudPageManager Component.");
			}
		} catch (Exception e) {
			e_2.e(tag, e, "Failed to create our component state JSONObject.");
		}

		return json;
	}

	@Override
	public void deleteMessage(@NonNull CloudPageMessage cloudPageMessage) {
		e_2.d(tag, "CloudPages are disabled and/or not working properly.  Call to deleteMessage() was ignored.");
	}

	@Override
	public List<CloudPageMessage> getCloudPageMessages() {
		e_2.d(tag, "CloudPages are disabled and/or not working properly.  Call to getCloudPageMessages() was ignored.");
		return Collections.emptyList();
	}

	@Override public int getDeletedMessageCount() {
		e_2.d(tag, "CloudPages are disabled and/or not working properly.  Call to getDeletedMessageCount() was ignored.");
		return 0;
	}

	@Override
	public List<CloudPageMessage> getDeletedMessages() {
		e_2.d(tag, "CloudPages are disabled and/or not working properly.  Call to getDeletedMessages() was ignored.");
		return Collections.emptyList();
	}

	@Override public int getMessageCount() {
		e_2.d(tag, "CloudPages are disabled and/or not working properly.  Call to getMessageCount() was ignored.");
		return 0;
	}

	@Override
	public List<CloudPageMessage> getMessages() {
		e_2.d(tag, "CloudPages are disabled and/or not working properly.  Call to getMessages() was ignored.");
		return Collections.emptyList();
	}

	@Override public int getReadMessageCount() {
		e_2.d(tag, "CloudPages are disabled and/or not working properly.  Call to getReadMessageCount() was ignored.");
		return 0;
	}

	@Override
	public List<CloudPageMessage> getReadMessages() {
		e_2.d(tag, "CloudPages are disabled and/or not working properly.  Call to getReadMessages() was ignored.");
		return Collections.emptyList();
	}

	@Override public int getUnreadMessageCount() {
		e_2.d(tag, "CloudPages are disabled and/or not working properly.  Call to getUnreadMessageCount() was ignored.");
		return 0;
	}

	@Override
	public List<CloudPageMessage> getUnreadMessages() {
		e_2.d(tag, "CloudPages are disabled and/or not working properly.  Call to getUnreadMessages() was ignored.");
		return Collections.emptyList();
	}

	@Override public void markAllMessagesRead() {
		e_2.d(tag, "CloudPages are disabled and/or not working properly.  Call to markAllMessagesRead() was ignored.");
	}

	@Override public void registerCloudPageResponseListener(CloudPageResponseListener listener) {
		// Logged name differs from the method name; kept as written.
		e_2.d(tag, "CloudPages are disabled and/or not working properly.  Call to registerForCloudPageUpdates() was ignored.");
	}

	@Override public void setMessageRead(@NonNull CloudPageMessage cpm) {
		e_2.d(tag, "CloudPages are disabled and/or not working properly.  Call to setMessageRead() was ignored.");
	}

	@Override public void unregisterCloudPageResponseListener(CloudPageResponseListener listener) {
		e_2.d(tag, "CloudPages are disabled and/or not working properly.  Call to unregisterForCloudPageUpdates() was ignored.");
	}
}
