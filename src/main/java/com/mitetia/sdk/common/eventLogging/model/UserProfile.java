/*
 * Holds one shared profile, created on first access, whose setters append a string under a fixed
 * ingestion key. Because the parent keeps a list per key, calling a setter twice keeps both values
 * instead of replacing the first.
 */
package com.mitetia.sdk.common.eventLogging.model;

public class UserProfile extends PropertiesContainer {

	private static UserProfile instance;

	public static UserProfile Instance() {
		if (instance == null) {
			instance = new UserProfile();
		}
		return instance;
	}

	public void setEmail(String email) {
		addProperty(IngestionKeys.keyEmail, email);
	}

	public void setFacebookHandle(String facebookHandle) {
		addProperty(IngestionKeys.keyFacebookHandle, facebookHandle);
	}

	public void setPhoneNumber(String phoneNumber) {
		addProperty(IngestionKeys.keyPhoneNumber, phoneNumber);
	}

	public void setTwitterHandle(String twitterHandle) {
		addProperty(IngestionKeys.keyTwitterHandle, twitterHandle);
	}

	public void setUserId(String userId) {
		addProperty(IngestionKeys.keyUserId, userId);
	}

}
