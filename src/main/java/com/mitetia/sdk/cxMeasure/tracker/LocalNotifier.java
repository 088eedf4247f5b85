/*
 * Builds and posts the invite and the survey notifications, which differ only in their
 * notification id. Both go through one method that makes sure the channel exists, resolves the
 * icon by name, and attaches a tap intent carrying the measure's encoded survey id.
 */
package com.mitetia.sdk.cxMeasure.tracker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;
import com.mitetia.sdk.cxMeasure.R;
import com.mitetia.sdk.cxMeasure.tracker.app.LocalNotificationActivity;
import com.mitetia.sdk.cxMeasure.tracker.app.SurveyInviteActivity;

/**
 * Delivers the invite and the survey as local notifications when the app exits.
 */
public class LocalNotifier {
    private static final String CHANNEL_ID = "foresee_surveys";
    /**
     * Separate ids keep the two notifications apart. Posting again with the same id replaces the
     * earlier one, and the id also serves as the PendingIntent request code.
     */
    private static final int INVITE_NOTIFICATION_ID = 1;
    private static final int SURVEY_NOTIFICATION_ID = 2;

    private final Context context;

    public LocalNotifier(Context context) {
        this.context = context;
    }

    public void showInviteNotification(String title, String text, String bigText, MeasureConfigurationInternal measure, String iconName) {
        post(INVITE_NOTIFICATION_ID, title, text, bigText, measure, iconName);
    }

    public void showSurveyNotification(String title, String text, String bigText, MeasureConfigurationInternal measure, String iconName) {
        post(SURVEY_NOTIFICATION_ID, title, text, bigText, measure, iconName);
    }

    /** Posts on the survey channel; a tap opens LocalNotificationActivity for the measure. */
    private void post(int id, String title, String text, String bigText, MeasureConfigurationInternal measure, String iconName) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O, and creating one whose id already exists does not
        // add a second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.FORESEE_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // getIdentifier returns 0 when no drawable has that name, as does a null name here, and 0
        // falls back to the system info icon below.
        int icon = iconName == null ? 0 : context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        Intent tap = new Intent(context, LocalNotificationActivity.class)
                .putExtra(SurveyInviteActivity.EXTRA_SID, measure != null ? measure.getURLEncodedSID() : null);
        // FLAG_UPDATE_CURRENT makes a repost with the same id carry the new survey id extra, and
        // FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pending = PendingIntent.getActivity(context, id, tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification once it is tapped.
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
