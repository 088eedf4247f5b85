/*
 * Reads the SDK's user-facing texts from string resources through the held Context. These cover
 * the invite title, the contact-details texts with their validation and progress messages, and the
 * titles and bodies of the invite and survey local notifications. Each getter looks its string up
 * anew on every call, so it follows the context's current resource configuration, such as locale,
 * and no value is cached.
 */
package com.mitetia.sdk.common.utils;

import android.content.Context;

import com.mitetia.sdk.cxMeasure.R;

/**
 * The invite, contact and notification texts, read from the app's string resources.
 */
public class StringsProvider {

    private final Context context;

    public StringsProvider(Context context) {
        this.context = context;
    }

    public String getInviteTitle() {
        return context.getString(R.string.foresee_invite_title);
    }

    public String getContactInviteText() {
        return context.getString(R.string.foresee_contact_invite_text);
    }

    /**
     * The contact-details texts, used when the notification type collects an email or phone number
     * for the survey.
     */
    public String getContactDetailsTitle() {
        return context.getString(R.string.foresee_contact_details_title);
    }

    public String getContactDetailsBody() {
        return context.getString(R.string.foresee_contact_details_body);
    }

    public String getContactDetailsHintText() {
        return context.getString(R.string.foresee_contact_details_hint);
    }

    public String getContactDetailAcceptButtonText() {
        return context.getString(R.string.foresee_contact_details_accept);
    }

    public String getEmailNotificationSubmit() {
        return context.getString(R.string.foresee_email_submit);
    }

    public String getTextMessageNotificationSubmit() {
        return context.getString(R.string.foresee_text_message_submit);
    }

    public String getInvalidFormatMessage() {
        return context.getString(R.string.foresee_invalid_format);
    }

    public String getRequiredFieldMessage() {
        return context.getString(R.string.foresee_required_field);
    }

    public String getProgressMessage() {
        return context.getString(R.string.foresee_progress);
    }

    /**
     * Title, text and big text, in that order, fit the three text arguments of
     * LocalNotifier.showInviteNotification.
     */
    public String getLocalNotificationInviteTitle() {
        return context.getString(R.string.foresee_notification_invite_title);
    }

    public String getLocalNotificationInviteText() {
        return context.getString(R.string.foresee_notification_invite_text);
    }

    public String getLocalNotificationInviteBigText() {
        return context.getString(R.string.foresee_notification_invite_big_text);
    }

    public String getLocalNotificationSurveyInviteText() {
        return context.getString(R.string.foresee_notification_survey_invite_text);
    }

    /**
     * These are likewise the three texts for LocalNotifier.showSurveyNotification.
     */
    public String getLocalNotificationSurveyLinkTitle() {
        return context.getString(R.string.foresee_notification_survey_title);
    }

    public String getLocalNotificationSurveyLinkText() {
        return context.getString(R.string.foresee_notification_survey_text);
    }

    public String getLocalNotificationSurveyLinkBigText() {
        return context.getString(R.string.foresee_notification_survey_big_text);
    }
}
