/*
 * Concrete event carrying one EventType, which Gson writes under "name" using each constant's
 * annotated string. Constructors run BaseEvent.initialize first, then set the type and a fixed
 * appId. The survey constructor also records the survey id as a property and, when a tracking
 * context provider exists, the respondent id as data. The public static strings are shared key and
 * value names for the properties and data that callers attach.
 */
package com.mitetia.sdk.common.eventLogging.model;

import com.mitetia.sdk.common.provider.ServiceProviderFactory;
import com.mitetia.sdk.common.provider.TrackingContextServiceProvider;
import com.google.gson.annotations.SerializedName;

public class Event extends BaseEvent {
    /**
     * Serialized as the annotation value; for example, SessionStarted becomes fs_sessionStarted.
     */
    @SerializedName("name")
    private EventType eventType;

    /**
     * Key names for property and data entries on events; this class itself uses keySurveyId and
     * keyRespondentId, and callers pass the others to addProperty or addData.
     */
    public static final String keySurveyId = "fs_surveyId";
    public static final String keyInPool = "fs_inPool";
    public static final String keyConfigurationMethod = "fs_configurationMethod";
    public static final String keyNumMeasures = "fs_measureCount";

    public static final String valueDefault = "Default";
    public static final String valueFile = "File";
    public static final String valueJson = "JSON";

	public static final String keyRespondentId = "fs_respondentId";
	public static final String keyReason = "fs_reason";
    public static final String reasonOSLevel = "OS version not supported";
	public static final String reasonConfigError = "Invalid configuration";
	public static final String keyQuantity = "fs_quantity";

	public static final String keyNotificationType = "fs_notificationType";
	public static final String keyNotificationPermission = "fs_notificationPermission";

    /**
     * initialize must run before the type is set, because it assigns the id, timestamp and session
     * id that equals and hashCode depend on.
     */
    public Event(EventType type) {
        this.initialize();
        this.eventType = type;
        this.appId = "funcxm";
    }

    /**
     * Chains to the single-argument constructor, so timestamp and id are already set when the
     * survey id is added.
     */
    public Event(EventType type, String surveyId) {
        this(type);
        this.addProperty(Event.keySurveyId, surveyId);

		// Without a provider, the respondent id entry is left out and the event is still built
		// normally.
		TrackingContextServiceProvider providerInstance = ServiceProviderFactory.getTrackingContextServiceProvider();
        if (providerInstance != null) {
			this.addData(Event.keyRespondentId, providerInstance.getCurrentStateRespondentId());
        }
    }

    @Override
    public EventType getEventType() {
        return this.eventType;
	}

    /**
     * Gson writes each constant as its SerializedName string, not its Java name. Renaming a
     * constant therefore keeps the wire name, while changing an annotation changes what the server
     * receives. invalidInJobQueue compares Java names instead.
     */
    public enum EventType {
        /**
         * SDKStarted is the only type that BaseEvent.invalidInJobQueue flags, so it is dropped
         * when logged inside the job queue service.
         */
        @SerializedName("fs_sdkStarted") SDKStarted,
        @SerializedName("fs_sdkNotStarted") SDKNotStarted,

        @SerializedName("fs_inviteShown") InviteShown,
        @SerializedName("fs_inviteAccepted") InviteAccepted,
        @SerializedName("fs_inviteDeclined") InviteDeclined,
        @SerializedName("fs_inviteAbandoned") InviteAbandoned,
        @SerializedName("fs_invitePageShown") InvitePageShown,
        @SerializedName("fs_inviteRequested") InviteRequested,
        @SerializedName("fs_inviteMeasureNotFound") InviteMeasureNotFound,

        @SerializedName("fs_sessionStarted") SessionStarted,
        @SerializedName("fs_sessionClosed") SessionClosed,

        @SerializedName("fs_qualifierShown") QualifierShown,
        @SerializedName("fs_qualifierAccepted") QualifierAccepted,
        @SerializedName("fs_surveyShown") SurveyShown,
        /**
         * The wire name differs from the constant here: NotificationSurveyShown is sent as
         * fs_showSurveyForLocalNotification.
         */
        @SerializedName("fs_showSurveyForLocalNotification") NotificationSurveyShown,
        @SerializedName("fs_surveyRequested") SurveyRequested,
        @SerializedName("fs_surveyFailedToShow") SurveyFailedToShow,
        @SerializedName("fs_surveyFailedToSubmit") SurveyFailedToSubmit,
        @SerializedName("fs_surveyAbandoned") SurveyAbandoned,
        @SerializedName("fs_surveyDestroyed") SurveyDestroyed,
        @SerializedName("fs_inviteDestroyed") InviteDestroyed,
        @SerializedName("fs_surveyCompleted") SurveyCompleted,
        @SerializedName("fs_surveyUploaded") SurveyUploaded,
        @SerializedName("fs_cancelShown") CancelShown,
        @SerializedName("fs_timer") Timer,

        @SerializedName("fs_purchase") Purchase,
        @SerializedName("fs_items") Items,
        @SerializedName("fs_currency") Currency,
        @SerializedName("fs_amount") Amount,

        @SerializedName("fs_eligibilityCheckRequested") EligibilityCheckRequested,
        @SerializedName("fs_eligibilityMet") EligibilityMet,
        @SerializedName("fs_eligibilityFailed") EligibilityFailed,
        @SerializedName("fs_eligibilityFailedWithNetworkError") EligibilityFailedWithNetworkError,

        @SerializedName("fs_userInSamplingPool") UserInSamplingPool,

        @SerializedName("fs_debug") Debug,
        @SerializedName("fs_unknownError") UnknownError,
        @SerializedName("fs_unhandledException") UnhandledException,
        @SerializedName("fs_handledException") HandledException,
        @SerializedName("fs_databaseOverflow") DatabaseOverflow,
        @SerializedName("fs_location") Location,

		/**
		 * Unlike the rest, these serialized names have no fs_ prefix, and the Java constants keep
		 * the underscores of their wire names.
		 */
		@SerializedName("feedback_badge_shown") Feedback_badge_shown,
		@SerializedName("feedback_survey_shown") Feedback_survey_shown,
		@SerializedName("feedback_abandoned") Feedback_abandoned,
		@SerializedName("feedback_submitted") Feedback_submitted,
		@SerializedName("feedback_thankyou_shown") Feedback_thankyou_shown,
		@SerializedName("feedback_server_error") Feedback_server_error,

        @SerializedName("fs_feature") Feature,

        @SerializedName("fs_configUpdated") ConfigUpdated,

        /**
         * Several wire names here differ from the constant names; for example, SetCustomInvite is
         * sent as fs_setInviteHandler and SetInviteListener as fs_setInviteDelegate, so match
         * server data by annotation value.
         */
        @SerializedName("fs_forceShowInviteForSurveyID") ForceShowInvite,
        @SerializedName("fs_forceShowSurveyForSurveyID") ForceShowSurvey,
        @SerializedName("fs_setContactDetails") SetContactDetails,
        @SerializedName("fs_setSkipPoolingCheck") SkipPoolingCheck,
        @SerializedName("fs_setInviteHandler") SetCustomInvite,
        @SerializedName("fs_setInviteDelegate") SetInviteListener,
        @SerializedName("fs_customInviteAccepted") CustomInviteAccepted,
        @SerializedName("fs_customInviteAcceptedWithContactDetails") CustomInviteAcceptedWithContact,
        @SerializedName("fs_customInviteDeclined") CustomInviteDeclined,
        @SerializedName("fs_trackerReset") TrackerReset,
        @SerializedName("fs_trackerError") TrackerError,
        @SerializedName("fs_customCPPSetFromArray") CustomCPPSetFromArray,
        @SerializedName("fs_customCPPAppended") CustomCPPAppended,
    }
}
