package com.mitetia.sdk.common.configuration;

import java.util.List;
import java.util.Map;

/**
 * The SDK configuration: the real Configuration, or the ConfigurationStub installed before one
 * exists. The flags are nullable, null meaning not set.
 */
public interface IConfiguration {

    /**
     * How an invite reaches the user: IN_SESSION shows it in the app with the survey at once;
     * EXIT_INVITE delivers it as a local notification when the app exits; EXIT_SURVEY shows it in
     * the app and delivers the survey as a local notification on exit; CONTACT asks for an email or
     * phone number that the survey is sent to.
     */
    enum NotificationType {
        /**
         * Configuration reads these constants by name from the JSON, so renaming one breaks
         * existing configuration files.
         */
        IN_SESSION, EXIT_INVITE, EXIT_SURVEY, CONTACT
    }

    String getClientId();

    Map<String, String> getCpps();

    List<MeasureConfigurationInternal> getMeasureConfigs();

    /** The measure whose URL-encoded survey id is sid, or null. */
    MeasureConfigurationInternal findMeasureBySid(String sid);

    NotificationType getNotificationType();

    /**
     * In Configuration, this is true exactly when getRepeatDaysAfterComplete is positive.
     */
    boolean supportsReinvite();

    int getRepeatDaysAfterComplete();

    int getRepeatDaysAfterDecline();

    int getExitExpiryDays();

    boolean shouldShowSurveyOnExit();

    boolean shouldShowInviteOnExit();

    boolean shouldUseLocalNotification();

    String getNotificationIconName();

    String getContactDetails();

    void setContactDetails(String contactDetails);

    /**
     * Configuration keeps this in memory only (it is not serialized). ConfigurationStub ignores
     * it.
     */
    void setLastEligibleMeasureConfigurations(EligibleMeasureConfigurations eligible);

    Boolean shouldSkipPoolingCheck();

    void setSkipPooling(Boolean skipPooling);

    Boolean isDebugLoggingEnabled();

    void setDebugLoggingEnabled(Boolean enabled);

    Boolean isPerfLoggingEnabled();

    void setPerfLoggingEnabled(Boolean enabled);
}
