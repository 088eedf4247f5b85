package com.mitetia.sdk.cxMeasure.tracker.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;
import com.mitetia.sdk.cxMeasure.tracker.InviteListener;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;
import com.mitetia.sdk.cxMeasure.tracker.url.SurveyUrlBuilder;

/**
 * Shows what the tracker decides: a presented measure starts its invite screen, an accepted one
 * hands the survey over to the browser.
 */
public class SurveyInvitePresenter implements InviteListener {

    private final Context context;

    public SurveyInvitePresenter(Context context) {
        // Holding only the application context keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public void invitePresented(MeasureConfigurationInternal config) {
        // The screen follows the configuration's notification type, not the measure passed in.
        IConfiguration.NotificationType type = TrackingContext.Instance().getCurrentConfiguration().getNotificationType();
        Class<?> screen = type == IConfiguration.NotificationType.CONTACT || type == IConfiguration.NotificationType.EXIT_SURVEY
                ? ContactSurveyInviteActivity.class : SurveyInviteActivity.class;
        // FLAG_ACTIVITY_NEW_TASK is required because the context is not an activity.
        context.startActivity(new Intent(context, screen).putExtra(SurveyInviteActivity.EXTRA_SID, config.getURLEncodedSID())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens the survey (with the CPPs) in the browser; it then lives outside the app, so it counts
     *  as complete. */
    @Override
    public void inviteAccepted(MeasureConfigurationInternal config) {
        String url = new SurveyUrlBuilder().build(config);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Marked complete as soon as the browser is asked, whether or not the user finishes the
        // survey.
        TrackingContext.Instance().completeSurvey();
    }

    @Override
    public void inviteDeclined(MeasureConfigurationInternal config) {
        // The tracker has recorded the decline already.
    }
}
