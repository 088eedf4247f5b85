/*
 * Answers every CloudPage message call shown here without doing any work: each method logs a debug
 * line and returns an empty list, zero, or nothing. No messages or listeners are stored, so
 * results never depend on earlier calls. The config is the only state and is read only by
 * componentState, which reports whether CloudPages are enabled.
 */
package com.salesforce.marketingcloud.messages.cloudpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.Logger;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

class DisabledCloudPageMessageManager extends CloudPageMessageManager {

	private static final String tag = Logger.createTag(DisabledCloudPageMessageManager.class);

	private final MarketingCloudConfig config;

	/**
	 * The config is not null-checked; with a null config, componentState catches the resulting
	 * exception and returns an empty object.
	 */
	DisabledCloudPageMessageManager(MarketingCloudConfig config) {
		this.config = config;
	}

	// Component state; an error is reported when CloudPages were enabled but this no-op manager is in use.
	@Nullable
	@Override
	protected JSONObject componentState() {
		// Created before the try, so a failed put still leaves an object to return, possibly
		// without the error entry.
		JSONObject json = new JSONObject();

		try {
			json.put("cloud_pages_enabled", config.cloudPagesEnabled());

			// With CloudPages disabled, the state holds only "cloud_pages_enabled": false and no
			// error.
			if (config.cloudPagesEnabled()) {
				json.put("error", "An error occurred trying to initialize the CloudPageManager Component.");
			}
		} catch (Exception e) {
			Logger.error(tag, e, "Failed to create our component state JSONObject.");
		}

		return json;
	}

	@Override
	public void deleteMessage(@NonNull CloudPageMessage cloudPageMessage) {
		// Nothing is removed or recorded, so deleted counts and lists stay empty afterwards.
		Logger.debug(tag, "CloudPages are disabled and/or not working properly.  Call to deleteMessage() was ignored.");
	}

	@Override
	public List<CloudPageMessage> getCloudPageMessages() {
		Logger.debug(tag, "CloudPages are disabled and/or not working properly.  Call to getCloudPageMessages() was ignored.");
		// Collections.emptyList is immutable, so a caller that tries to add to the result gets
		// UnsupportedOperationException; this applies to every list getter here.
		return Collections.emptyList();
	}

	/**
	 * Every count returns 0, matching the empty lists returned by the getters.
	 */
	@Override public int getDeletedMessageCount() {
		Logger.debug(tag, "CloudPages are disabled and/or not working properly.  Call to getDeletedMessageCount() was ignored.");
		return 0;
	}

	@Override
	public List<CloudPageMessage> getDeletedMessages() {
		Logger.debug(tag, "CloudPages are disabled and/or not working properly.  Call to getDeletedMessages() was ignored.");
		return Collections.emptyList();
	}

	@Override public int getMessageCount() {
		Logger.debug(tag, "CloudPages are disabled and/or not working properly.  Call to getMessageCount() was ignored.");
		return 0;
	}

	@Override
	public List<CloudPageMessage> getMessages() {
		Logger.debug(tag, "CloudPages are disabled and/or not working properly.  Call to getMessages() was ignored.");
		return Collections.emptyList();
	}

	@Override public int getReadMessageCount() {
		Logger.debug(tag, "CloudPages are disabled and/or not working properly.  Call to getReadMessageCount() was ignored.");
		return 0;
	}

	@Override
	public List<CloudPageMessage> getReadMessages() {
		Logger.debug(tag, "CloudPages are disabled and/or not working properly.  Call to getReadMessages() was ignored.");
		return Collections.emptyList();
	}

	@Override public int getUnreadMessageCount() {
		Logger.debug(tag, "CloudPages are disabled and/or not working properly.  Call to getUnreadMessageCount() was ignored.");
		return 0;
	}

	@Override
	public List<CloudPageMessage> getUnreadMessages() {
		Logger.debug(tag, "CloudPages are disabled and/or not working properly.  Call to getUnreadMessages() was ignored.");
		return Collections.emptyList();
	}

	/**
	 * No read state exists, so getReadMessages and getReadMessageCount still report nothing after
	 * this call.
	 */
	@Override public void markAllMessagesRead() {
		Logger.debug(tag, "CloudPages are disabled and/or not working properly.  Call to markAllMessagesRead() was ignored.");
	}

	/**
	 * The listener is not kept, so it is never called back, and unregistering it later needs no
	 * matching registration.
	 */
	@Override public void registerCloudPageResponseListener(CloudPageResponseListener listener) {
		Logger.debug(tag, "CloudPages are disabled and/or not working properly.  Call to registerForCloudPageUpdates() was ignored.");
	}

	/**
	 * The message passed in is neither checked nor stored.
	 */
	@Override public void setMessageRead(@NonNull CloudPageMessage cpm) {
		Logger.debug(tag, "CloudPages are disabled and/or not working properly.  Call to setMessageRead() was ignored.");
	}

	@Override public void unregisterCloudPageResponseListener(CloudPageResponseListener listener) {
		Logger.debug(tag, "CloudPages are disabled and/or not working properly.  Call to unregisterForCloudPageUpdates() was ignored.");
	}
}
