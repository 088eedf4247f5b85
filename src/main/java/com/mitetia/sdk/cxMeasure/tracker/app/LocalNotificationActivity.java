package com.mitetia.sdk.cxMeasure.tracker.app;

import android.app.Activity;
import android.os.Bundle;

import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;

/**
 * Reached by tapping a posted invite or survey notification: tells the tracker, hands the survey
 * of the measure named by {@link SurveyInviteActivity#EXTRA_SID} over, and closes.
 */
public class LocalNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackingContext context = TrackingContext.Instance();
        // The tracker hears of the tap before the survey opens. inviteAccepted below also marks
        // the survey complete.
        context.acceptedLocalNotification();
        // The presenter keeps only the application context, so finishing this activity right away
        // is fine.
        new SurveyInvitePresenter(this).inviteAccepted(context.getCurrentConfiguration()
                .findMeasureBySid(getIntent().getStringExtra(SurveyInviteActivity.EXTRA_SID)));
        finish();
    }
}
