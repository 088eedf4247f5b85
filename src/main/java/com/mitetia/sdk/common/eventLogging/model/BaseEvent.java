/*
 * Base of every analytics event: key-value data, numeric metrics and properties are collected
 * through chaining add methods and serialized by Gson under the annotated names. Subclasses must
 * call initialize in their constructors, which stamps the time, id, timezone and session id.
 * equals and hashCode read timestamp and id, so they rely on initialize having run.
 */
package com.mitetia.sdk.common.eventLogging.model;

import com.mitetia.sdk.common.provider.ServiceProviderFactory;
import com.mitetia.sdk.common.provider.TrackingContextServiceProvider;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

@SuppressWarnings("unchecked")
public abstract class BaseEvent {
	@SerializedName("timezone")
	protected int timezone;

	@SerializedName("appId")
	protected String appId;

	@SerializedName("properties")
	PropertiesContainer properties = new PropertiesContainer();

	@SerializedName("metrics")
	HashMap<String, Double> metrics = new HashMap<>();

	@SerializedName("data")
	HashMap<String, Object> data = new HashMap<>();

	@SerializedName("timestamp")
	Date timestamp;

	@SerializedName("id")
	public String id;

	public static final String keySessionId = "fs_session_id";

	protected void initialize() {
		this.timestamp = new Date();
		this.id = UUID.randomUUID().toString();
		// Raw UTC offset in minutes, without daylight saving: for UTC+5:30 this is 19800000 ms /
		// 60000 = 330.
		this.timezone = TimeZone.getDefault().getRawOffset() / (60 * 1000);
		TrackingContextServiceProvider providerInstance = ServiceProviderFactory.getTrackingContextServiceProvider();
		// With no tracking context provider, the session id entry is simply left out.
		if (providerInstance != null) {
			this.addData(BaseEvent.keySessionId, providerInstance.getEventIngestionSessionId());
		}
	}

	/**
	 * The addData overloads limit values to Boolean, Double and String; each returns this so that
	 * calls chain.
	 */
	public BaseEvent addData(String key, Boolean value) {
		this.data.put(key, value);
		return this;
	}

	public BaseEvent addData(String key, Double value) {
		this.data.put(key, value);
		return this;
	}

	public BaseEvent addData(String key, String value) {
		this.data.put(key, value);
		return this;
	}

	public BaseEvent addMetric(String key, Double value) {
		this.metrics.put(key, value);
		return this;
	}

	public BaseEvent addMetrics(HashMap<String,Double> metrics) {
		this.metrics.putAll(metrics);
		return this;
	}

	public BaseEvent addProperties(HashMap<String, Object> properties) {
		this.properties.addAll(properties);
		return this;
	}

	public BaseEvent addProperty(String key, Object value) {
		this.properties.addObjectForKey(key, value);
		return this;
	}

	@SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BaseEvent)) {
			return false;
		}
		BaseEvent o = (BaseEvent) obj;
		// appId and timezone are not compared; two events match only when they have the same id,
		// timestamp, properties, metrics and data.
		return this.timestamp.equals(o.timestamp) &&
				this.properties.equals(o.properties) &&
				this.metrics.equals(o.metrics) &&
				this.data.equals(o.data) &&
				this.id.equals(o.id);
	}

	public abstract Object getEventType();

	public Object getData(String key) {
		return this.data.get(key);
	}

	public Double getMetric(String key) {
		return this.metrics.get(key);
	}

	public ArrayList<Object> getProperty(String key) {
		return this.properties.get(key);
	}

	@Override
	public int hashCode() {
		// Combines the same five fields that equals compares, using factor 31, so equal events
		// hash alike.
		return ((((this.timestamp.hashCode() * 31
				+ this.properties.hashCode()) * 31
				+ this.metrics.hashCode()) * 31
				+ this.data.hashCode()) * 31
				+ this.id.hashCode());
	}

	public boolean invalidInJobQueue() {
		// Compares by toString, which for the enum is the constant name SDKStarted, not its
		// serialized name; EventLogger skips such events when SERVICE_NAME is set.
		return this.getEventType().toString().equals(Event.EventType.SDKStarted.toString());
	}

}
