/*
 * Shows a survey invite for one measure as a dialog-styled screen and reports the user's answer to
 * the tracker. onCreate reads the shared TrackingContext for the configuration and strings, and
 * finds the measure from the intent's sid extra. It then calls applyConfiguration, which inflates
 * the frame, nests the body layout from getBodyLayoutId() inside it, styles both buttons and wires
 * them to onAccept and onDecline. Each handler forwards the answer to TrackingContext and then
 * finishes the screen.
 */
package com.mitetia.sdk.cxMeasure.tracker.app;

import android.app.Activity;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;
import com.mitetia.sdk.common.utils.StringsProvider;
import com.mitetia.sdk.cxMeasure.R;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;
import com.mitetia.sdk.cxMeasure.tracker.drawable.GradientButtonDrawable;
import com.mitetia.sdk.cxMeasure.tracker.drawable.InsetRoundRectDrawable;

/**
 * Invite dialog for the measure named by the starting intent's {@link #EXTRA_SID}: a title, the
 * body layout from getBodyLayoutId() and accept / decline buttons; either answer finishes it.
 */
public class SurveyInviteActivity extends Activity {

    /**
     * Intent key for the measure's URL-encoded sid; SurveyInvitePresenter puts it, and
     * LocalNotificationActivity reads it as well.
     */
    public static final String EXTRA_SID = "com.mitetia.sdk.cxMeasure.SID";

    protected ConnectivityManager connectivityManager;
    protected MeasureConfigurationInternal measureConfiguration;
    protected StringsProvider stringsProvider;
    protected TextView titleView;
    protected TextView bodyView;
    protected Button acceptButton;
    private Button declineButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // TrackingContext.prepare must have run before this screen starts, because Instance() is
        // used here without a check.
        IConfiguration config = TrackingContext.Instance().getCurrentConfiguration();
        stringsProvider = TrackingContext.Instance().getStringsProvider();
        measureConfiguration = config.findMeasureBySid(getIntent().getStringExtra(EXTRA_SID));
        // stringsProvider is assigned first because applyConfiguration reads the invite title from
        // it.
        applyConfiguration(config);
    }

    /**
     * Subclasses override this to nest a different body inside the FORESEE_invite_body container.
     */
    protected int getBodyLayoutId() {
        return R.layout.foresee_invite_body;
    }

    /** Builds the screen again with the current body layout and the default texts. */
    protected void applyConfiguration(IConfiguration config) {
        // setContentView replaces the whole view tree, so a repeat call rebuilds the screen and
        // reassigns every view field below.
        setContentView(R.layout.foresee_invite);
        float density = getResources().getDisplayMetrics().density;
        // The insets scale with screen density: at density 2.0 they are 6 and 24 pixels.
        findViewById(R.id.FORESEE_invite_dialog).setBackground(new InsetRoundRectDrawable(this, 3 * density, 12 * density));
        // The body is inflated before the lookups below, so ids that live in the body layout are
        // found too.
        getLayoutInflater().inflate(getBodyLayoutId(), (ViewGroup) findViewById(R.id.FORESEE_invite_body));
        titleView = findViewById(R.id.FORESEE_textview_title);
        bodyView = findViewById(R.id.FORESEE_textview_body);
        acceptButton = findViewById(R.id.FORESEE_button_accept);
        declineButton = findViewById(R.id.FORESEE_button_decline);
        titleView.setText(stringsProvider.getInviteTitle());
        bodyView.setText(R.string.FORESEE_invite_text);
        acceptButton.setText(R.string.FORESEE_accept_button);
        declineButton.setText(R.string.FORESEE_decline_button);
        int border = getColor(R.color.FORESEE_invite_border);
        int white = getColor(R.color.FORESEE_white);
        for (Button button : new Button[] {acceptButton, declineButton}) {
            // The int casts truncate: at density 1.5 each button drawable gets 9 and 3 pixels.
            button.setBackground(new GradientButtonDrawable((int) (6 * density), (int) (2 * density), white, Color.LTGRAY, border, Color.LTGRAY));
        }
        acceptButton.setOnClickListener(view -> onAccept());
        declineButton.setOnClickListener(view -> onDecline());
    }

    /**
     * Enables or disables both answers together.
     */
    protected void setControlsEnabled(boolean state) {
        acceptButton.setEnabled(state);
        declineButton.setEnabled(state);
    }

    public void onAccept() {
        TrackingContext.Instance().acceptInvitation();
        finish();
    }

    public void onDecline() {
        TrackingContext.Instance().declineInvitation();
        finish();
    }
}
