/*
 * Holds the settings parsed from the configuration JSON by Gson. Gson fills each field from the
 * key in its @SerializedName and leaves the initializer value when a key is absent.
 * ConfigurationLoader applies isValid before handing the object out, so the accessors can rely on
 * a non-null clientId, notificationType, measures and cpps, and on every measure having a survey
 * id. The notification type drives the three exit decisions and the day counts drive reinvites.
 * The nullable Boolean flags and the contact details can be changed at runtime through setters.
 */
package com.mitetia.sdk.common.configuration;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The real configuration, read from JSON by ConfigurationLoader.
 */
public class Configuration implements IConfiguration {

    @SerializedName("clientId")
    private String clientId;

    /**
     * An explicit null in the JSON replaces this empty default with null, which isValid rejects.
     */
    @SerializedName("measures")
    private List<MeasureConfigurationInternal> measures = new ArrayList<>();

    /**
     * A notificationType string that names no enum constant reaches this field as null, which
     * fails isValid.
     */
    @SerializedName("notificationType")
    private NotificationType notificationType = NotificationType.IN_SESSION;

    /**
     * Left at 0 when the key is absent, which turns reinvites off in supportsReinvite.
     */
    @SerializedName("repeatDaysAfterComplete")
    private int repeatDaysAfterComplete;

    @SerializedName("repeatDaysAfterDecline")
    private int repeatDaysAfterDecline;

    @SerializedName("exitExpiryDays")
    private int exitExpiryDays;

    @SerializedName("notificationIconName")
    private String notificationIconName;

    @SerializedName("contactDetails")
    private String contactDetails;

    @SerializedName("cpps")
    private Map<String, String> cpps = new HashMap<>();

    /**
     * These three stay null when their keys are absent, and null means not set.
     */
    @SerializedName("skipPoolingCheck")
    private Boolean skipPoolingCheck;

    @SerializedName("debugLoggingEnabled")
    private Boolean debugLoggingEnabled;

    @SerializedName("perfLoggingEnabled")
    private Boolean perfLoggingEnabled;

    /**
     * Transient, so Gson neither reads it from the JSON nor writes it in toString.
     */
    private transient EligibleMeasureConfigurations lastEligibleMeasureConfigurations;

    /**
     * Valid when it names a client id, a known notification type and a survey id for each
     * measure.
     */
    boolean isValid() {
        if (clientId == null || notificationType == null || measures == null || cpps == null) {
            return false;
        }
        for (MeasureConfigurationInternal measure : measures) {
            // Checking here lets findMeasureBySid call equals on every measure's encoded id
            // without a null check.
            if (measure == null || measure.getURLEncodedSID() == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public Map<String, String> getCpps() {
        return cpps;
    }

    @Override
    public List<MeasureConfigurationInternal> getMeasureConfigs() {
        return measures;
    }

    @Override
    public MeasureConfigurationInternal findMeasureBySid(String sid) {
        for (MeasureConfigurationInternal measure : measures) {
            // Compares against the URL-encoded id, so the caller must pass the encoded form: a sid
            // of "a b" matches only "a+b".
            if (measure.getURLEncodedSID().equals(sid)) {
                return measure;
            }
        }
        return null;
    }

    @Override
    public NotificationType getNotificationType() {
        return notificationType;
    }

    @Override
    public boolean supportsReinvite() {
        // A negative day count also disables reinvites.
        return repeatDaysAfterComplete > 0;
    }

    @Override
    public int getRepeatDaysAfterComplete() {
        return repeatDaysAfterComplete;
    }

    @Override
    public int getRepeatDaysAfterDecline() {
        return repeatDaysAfterDecline;
    }

    @Override
    public int getExitExpiryDays() {
        return exitExpiryDays;
    }

    /** Both go through ContactInvitedState. */
    @Override
    public boolean shouldShowSurveyOnExit() {
        return notificationType == NotificationType.EXIT_SURVEY || notificationType == NotificationType.CONTACT;
    }

    @Override
    public boolean shouldShowInviteOnExit() {
        return notificationType == NotificationType.EXIT_INVITE;
    }

    @Override
    public boolean shouldUseLocalNotification() {
        // Of the two types that show the survey on exit, only EXIT_SURVEY delivers it as a local
        // notification.
        return notificationType == NotificationType.EXIT_SURVEY;
    }

    @Override
    public String getNotificationIconName() {
        return notificationIconName;
    }

    @Override
    public String getContactDetails() {
        return contactDetails;
    }

    @Override
    public void setContactDetails(String contactDetails) {
        this.contactDetails = contactDetails;
    }

    @Override
    public void setLastEligibleMeasureConfigurations(EligibleMeasureConfigurations eligible) {
        this.lastEligibleMeasureConfigurations = eligible;
    }

    @Override
    public Boolean shouldSkipPoolingCheck() {
        return skipPoolingCheck;
    }

    @Override
    public void setSkipPooling(Boolean skipPooling) {
        this.skipPoolingCheck = skipPooling;
    }

    @Override
    public Boolean isDebugLoggingEnabled() {
        return debugLoggingEnabled;
    }

    @Override
    public void setDebugLoggingEnabled(Boolean enabled) {
        this.debugLoggingEnabled = enabled;
    }

    @Override
    public Boolean isPerfLoggingEnabled() {
        return perfLoggingEnabled;
    }

    @Override
    public void setPerfLoggingEnabled(Boolean enabled) {
        this.perfLoggingEnabled = enabled;
    }

    /** The configuration as indented JSON, one setting a line (the tracker logs it line by line). */
    @Override
    public String toString() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
}
