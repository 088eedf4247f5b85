package com.mitetia.sdk.cxMeasure.tracker;

import android.content.Context;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;
import com.mitetia.sdk.cxMeasure.tracker.logging.LogTags;

/**
 * Delivers the invite and the survey as local notifications when the app exits.
 */
public class LocalNotifier {
    private final Context context;

    public LocalNotifier(Context context) {
        this.context = context;
    }

    public void showInviteNotification(String title, String text, String bigText, MeasureConfigurationInternal measure, String iconName) {
        Logging.log(Logging.LogLevel.INFO, LogTags.TRIGGER_CODE, String.format("Invite notification: %s - %s", title, text));
    }

    public void showSurveyNotification(String title, String text, String bigText, MeasureConfigurationInternal measure, String iconName) {
        Logging.log(Logging.LogLevel.INFO, LogTags.TRIGGER_CODE, String.format("Survey notification: %s - %s", title, text));
    }
}
