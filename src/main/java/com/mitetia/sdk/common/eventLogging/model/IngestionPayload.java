/*
 * Top-level body sent for event ingestion: customer, app and user ids, the shared user and device
 * profiles, and a growing list of events. The constructor requires a tracking context provider and
 * fills the ids from the device and the configuration. EventLogger then appends each logged event
 * through addEvent. Gson serializes the fields under their annotated names.
 */
package com.mitetia.sdk.common.eventLogging.model;

import android.content.Context;
import android.provider.Settings;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.configuration.ConfigurationStub;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.provider.ServiceProviderFactory;
import com.mitetia.sdk.common.provider.TrackingContextServiceProvider;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * @eventsPayload Model The IngestionPayload contains the meta data that helps us track your
 * events for analysis.
 */
public class IngestionPayload {
	@SerializedName("customerId")
	private String customerId;

	@SerializedName("appId")
	private String appId;

	@SerializedName("userId")
	private String userId;

    @SerializedName("userProfile")
    private UserProfile userProfile;

    @SerializedName("deviceProfile")
    private DeviceProfile deviceProfile;

	@SerializedName("events")
	private ArrayList<BaseEvent> events;

	public IngestionPayload(Context context) {
        TrackingContextServiceProvider providerInstance = ServiceProviderFactory.getTrackingContextServiceProvider();
        if (providerInstance == null) {
            throw new IllegalStateException("Tracking context must be initialized before creating ingestion payload");
        }
        // userId is the device's ANDROID_ID secure setting, and appId is the app's package name.
        this.userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		this.appId = context.getPackageName();
		Logging.foreSeeLog(Logging.LogLevel.DEBUG, LogTags.EVENTS, "Creating event payload for user: " + this.userId);

		this.events = new ArrayList<>();
        this.userProfile = UserProfile.Instance();
        this.deviceProfile = DeviceProfile.Instance();

        // With a ConfigurationStub, customerId stays null and the device profile keeps only the
        // entries it already holds.
        IConfiguration c = ServiceProviderFactory.getTrackingContextServiceProvider().getCurrentConfiguration();
        if (!(c instanceof ConfigurationStub)) {
            this.customerId = c.getClientId();
            this.deviceProfile.initializeContextualProperties(context, providerInstance.getCurrentConfiguration());
        }
	}

	public void addEvent(BaseEvent event) {
		// Events stay in this list; EventLogger.onPayloadSent removes sent events only from the
		// repository.
		this.events.add(event);
	}

	@SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IngestionPayload)) {
			return false;
		}
		IngestionPayload o = (IngestionPayload) obj;
		// Null-safe string comparisons: two null ids count as equal, so two payloads built with a
		// stub both have a null customerId and still match.
		boolean areEqual = ((this.customerId == null) ? (o.customerId == null) : this.customerId.equals(o.customerId));
		areEqual = areEqual && ((this.appId == null) ? (o.appId == null) : this.appId.equals(o.appId));
		areEqual = areEqual && ((this.userId == null) ? (o.userId == null) : this.userId.equals(o.userId));
        areEqual = areEqual && this.userProfile.equals(o.userProfile);
        areEqual = areEqual && this.deviceProfile.equals(o.deviceProfile);


        // Events are compared without regard to order, by equal size plus containment, so [a, b]
        // matches [b, a].
        if (this.events.size() != o.events.size() || !this.events.containsAll(o.events)) {
            areEqual = false;
        }

        return areEqual;
	}

	/**
	 * Returns the list itself, not a copy, so callers see later additions.
	 */
	public ArrayList<BaseEvent> getEvents() {
		return this.events;
	}

    public UserProfile getUserProfile() {
        return userProfile;
    }

	@Override
	public int hashCode() {
        // Null id fields contribute 0; the other fields are folded together with factor 31 in
        // declaration order.
        return (((((this.customerId != null ? this.customerId.hashCode() : 0) * 31
                + (this.appId != null ? this.appId.hashCode() : 0)) * 31
                + (this.userId != null ? this.userId.hashCode() : 0)) * 31
                + this.userProfile.hashCode()) * 31
                + this.deviceProfile.hashCode()) * 31
                + this.events.hashCode();

	}

}
