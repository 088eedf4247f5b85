/*
 * Stands in for the configuration until a real one is loaded. Every measure lookup finds nothing,
 * the notification type is IN_SESSION, and all three exit checks are false. The flags and contact
 * details keep whatever the setters last stored, and are null until then.
 */
package com.mitetia.sdk.common.configuration;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Placeholder installed before a real configuration exists: it has no client id and no measures,
 * and only carries the flags and contact details set until then.
 */
public class ConfigurationStub implements IConfiguration {

    /**
     * Null until set, matching the not-set meaning of a real configuration's absent flags.
     */
    private Boolean skipPooling;
    private Boolean debugLoggingEnabled;
    private Boolean perfLoggingEnabled;
    private String contactDetails;

    @Override
    public String getClientId() {
        return null;
    }

    @Override
    public Map<String, String> getCpps() {
        // A new map on each call, so entries a caller puts into it are lost.
        return new HashMap<>();
    }

    @Override
    public List<MeasureConfigurationInternal> getMeasureConfigs() {
        // Immutable, so adding to it throws UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public MeasureConfigurationInternal findMeasureBySid(String sid) {
        return null;
    }

    @Override
    public NotificationType getNotificationType() {
        return NotificationType.IN_SESSION;
    }

    @Override
    public boolean supportsReinvite() {
        // False with zero repeat days, as a real configuration with no repeatDaysAfterComplete
        // would give.
        return false;
    }

    @Override
    public int getRepeatDaysAfterComplete() {
        return 0;
    }

    @Override
    public int getRepeatDaysAfterDecline() {
        return 0;
    }

    @Override
    public int getExitExpiryDays() {
        return 0;
    }

    @Override
    public boolean shouldShowSurveyOnExit() {
        return false;
    }

    @Override
    public boolean shouldShowInviteOnExit() {
        return false;
    }

    @Override
    public boolean shouldUseLocalNotification() {
        return false;
    }

    @Override
    public String getNotificationIconName() {
        // With no icon name, LocalNotifier falls back to its default system icon.
        return null;
    }

    @Override
    public String getContactDetails() {
        return contactDetails;
    }

    @Override
    public void setContactDetails(String contactDetails) {
        this.contactDetails = contactDetails;
    }

    /**
     * The value is dropped, so nothing of a check made against the stub is kept.
     */
    @Override
    public void setLastEligibleMeasureConfigurations(EligibleMeasureConfigurations eligible) {
    }

    @Override
    public Boolean shouldSkipPoolingCheck() {
        return skipPooling;
    }

    @Override
    public void setSkipPooling(Boolean skipPooling) {
        this.skipPooling = skipPooling;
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
}
