/*
 * Shows a survey invitation that collects an email address or phone number and sends it to the
 * contact-details service. The first accept switches to the details form. If the configuration
 * already holds contact details and the field is empty, that accept fills them in and submits at
 * once instead. A later accept submits what the user typed. Submitting checks the network on a
 * background thread, returns to the UI thread and assigns a fresh respondent id; on a VALID result
 * it accepts and completes the survey and closes. Validation errors show in the form, and network
 * or server failures go to the tracking context's onNetworkDisconnected.
 */
package com.mitetia.sdk.cxMeasure.tracker.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.events.EventPublisherImpl;
import com.mitetia.sdk.common.events.LifecycleEvent;
import com.mitetia.sdk.common.network.NetworkResolver;
import com.mitetia.sdk.common.utils.Util;
import com.mitetia.sdk.cxMeasure.R;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;
import com.mitetia.sdk.cxMeasure.tracker.callback.ResponseCallback;
import com.mitetia.sdk.cxMeasure.tracker.callback.result.ContactSubmitResult;
import com.mitetia.sdk.cxMeasure.tracker.logging.LogTags;
import com.mitetia.sdk.cxMeasure.tracker.services.ContactDetailsService;
import com.mitetia.sdk.cxMeasure.tracker.url.SurveyUrlBuilder;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactSurveyInviteActivity extends SurveyInviteActivity {

    /**
     * The last configuration passed to applyConfiguration, kept so that onAccept and showError can
     * apply it again after the layout choice changes.
     */
    private IConfiguration configuration;
    private EditText contactEditText;
    /**
     * Set once the configuration asks for local notifications; onAccept then hands off to the base
     * class, and the contact field is not set up.
     */
    private boolean localNotification;
    private ProgressDialog progressDialog;
    /**
     * Chooses the body layout in getBodyLayoutId: false gives the plain invite, true the details
     * form. The shown code only ever sets it to true.
     */
    private boolean showDetailsLayout;
    /**
     * Tells onAccept whether to reapply the configuration after switching to the details form. It
     * is cleared when preset details are submitted straight away, so the form is drawn only if
     * showError later needs it.
     */
    private boolean redrawForDetails;
    /**
     * Looked up only when the details form is applied, and null while the plain invite is shown.
     */
    private TextView errorView;

    public ContactSurveyInviteActivity() {
        localNotification = false;
        showDetailsLayout = false;
        redrawForDetails = true;
    }

    /**
     * Clears the previous error text and shows the progress dialog. It goes on only if a network
     * is active and the survey host resolves; if either check fails, handleNetworkFailure runs
     * with SENDING_DETAILS.
     */
    private void submitDetails(final Activity activity) {
        Logging.foreSeeLog(Logging.LogLevel.INFO, LogTags.TRIGGER_CODE, "Submitting detail form");
        showError(null);
        showProgress();

        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()) {
            // Check network availability on a background thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Name resolution may block, so it runs off the UI thread. The result comes
                    // back through runOnUiThread because the next steps touch views.
                    final boolean resolved = NetworkResolver.isResolvable(new SurveyUrlBuilder().getBaseUrl());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (resolved) {
                                sendContactDetails(activity);
                            }
                            else {
                                handleNetworkFailure(activity, TrackingContext.TrackingAction.SENDING_DETAILS);
                            }
                        }
                    });
                }
            }).start();
        }
        else {
            handleNetworkFailure(activity, TrackingContext.TrackingAction.SENDING_DETAILS);
        }
    }

    /**
     * Shared failure path for no network, an unresolvable host, SERVER_ERROR and transport errors.
     * It removes the dialog, tells the tracking context which action failed, and re-enables the
     * controls so the user can retry.
     */
    private void handleNetworkFailure(Activity activity, TrackingContext.TrackingAction action) {
        Logging.log(Logging.LogLevel.WARN, LogTags.TRIGGER_CODE, "Network connection unavailable; cannot proceed with survey");

        dismissProgress();

        TrackingContext.Instance().onNetworkDisconnected(activity, action);
        setControlsEnabled(true);
    }

    private void showError(String error) {
        // After preset details were sent at once the form is not shown yet; an error shows it.
        if (errorView == null && error != null && showDetailsLayout) {
            applyConfiguration(configuration);
        }
        // While errorView is still null the message is dropped. Passing null clears the text but
        // still leaves the view visible.
        if (errorView != null) {
            errorView.setText(error);
            errorView.setVisibility(View.VISIBLE);
            errorView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    private void sendContactDetails(final Activity activity) {
        TrackingContext context = TrackingContext.Instance();

        // A new random respondent id is stored in the tracking context before the request, so the
        // id sent matches the one the context holds; each submission makes a new id.
        final String respondentGuid = UUID.randomUUID().toString();
        context.setRespondentId(respondentGuid);
        new ContactDetailsService().submitContactDetails(contactEditText.getText().toString(), respondentGuid, context.getURLEncodedCID(), this.measureConfiguration.getURLEncodedSID(), Util.getUserAgent(this), new ResponseCallback<ContactSubmitResult>() {
            @Override
            public void onResponse(ContactSubmitResult result) {
                // Runs for every result, so the user can act again whether or not the details were
                // accepted.
                dismissProgress();
                setControlsEnabled(true);

                Logging.log(Logging.LogLevel.INFO, LogTags.TRIGGER_CODE, String.format("Result = {%s}", result));

                Logging.log(Logging.LogLevel.DEBUG, LogTags.TRIGGER_CODE, result.name());
                switch(result) {
                    // Acceptance is published as a lifecycle event and recorded; then the survey
                    // is marked complete at once and the activity closes.
                    case VALID:
                        new EventPublisherImpl(getApplication()).publishEvent(new LifecycleEvent(LifecycleEvent.EventType.INVITE_ACCEPTED));
                        TrackingContext.Instance().acceptInvitation();

                        TrackingContext.Instance().completeSurvey();

                        finish();
                        break;
                    // Format and missing-field results keep the activity open and show the message
                    // in the details form, drawing that form first if needed.
                    case INVALID_FORMAT:
                        showError(stringsProvider.getInvalidFormatMessage());
                        break;
                    case REQUIRED_FIELD:
                        showError(stringsProvider.getRequiredFieldMessage());
                        break;
                    case SERVER_ERROR:
                        handleNetworkFailure(activity, TrackingContext.TrackingAction.SENDING_DETAILS);
                        break;
                }
            }

            @Override
            public void onError(Throwable error) {
                // handleNetworkFailure dismisses again; dismissProgress is null-guarded, so that
                // second call does nothing.
                dismissProgress();

                handleNetworkFailure(activity, TrackingContext.TrackingAction.SENDING_DETAILS);
            }
        });
    }

    private void attachListeners() {
        contactEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Determine if user uses enter key or not.
                if (null != event) {
                    // A null event comes from a soft-keyboard action button, which therefore does
                    // not submit; a key event such as Enter does.
                    onAccept();
                }

                // Returning false lets the editor's default action run as well.
                return false;
            }
        });

        // Watch text changes to detect the type of contact information (email or phone number)
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // The email check wins over the phone check. Any '@' anywhere gives the email
                // label; otherwise three leading digits give the text-message label; otherwise the
                // default label shows. For example, "a@b" and "123@x" both get the email label,
                // "5551234" the text-message label, and "55-1" the default.
                Pattern phoneNumberPattern = Pattern.compile("^[\\d]{3}");
                Pattern emailPattern = Pattern.compile("@");

                Matcher emailMatcher = emailPattern.matcher(sequence);
                Matcher phoneNumberMatcher = phoneNumberPattern.matcher(sequence);

                if (emailMatcher.find()) {
                    acceptButton.setText(stringsProvider.getEmailNotificationSubmit());
                }
                else if (phoneNumberMatcher.find()) {
                    acceptButton.setText(stringsProvider.getTextMessageNotificationSubmit());
                }
                else {
                    acceptButton.setText(stringsProvider.getContactDetailAcceptButtonText());
                }
            }

            @Override
            public void afterTextChanged(Editable set) { }
        };

        contactEditText.addTextChangedListener(textWatcher);
    }

    private void showProgress() {
        // onAccept ignores taps while this dialog exists, which keeps a second submission from
        // starting before the first one returns.
        progressDialog = new ProgressDialog(this, 1);
        progressDialog.setMessage(stringsProvider.getProgressMessage());
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private boolean isProgressShowing() {
        // Tracks the field rather than the dialog's own state, so it stays true until
        // dismissProgress runs, even if the dialog was closed some other way.
        return progressDialog != null;
    }

    @Override
    protected int getBodyLayoutId() {
        if (showDetailsLayout) {
            return R.layout.foresee_invite_body_contact_details;
        }
        else {
            return R.layout.foresee_invite_body_contact;
        }
    }

    @Override
    protected void applyConfiguration(IConfiguration config) {
        // Stored for the later reapplication in onAccept and showError.
        configuration = config;

        super.applyConfiguration(config);

        // Use local notification logic
        if (config.shouldUseLocalNotification())
        {
            localNotification = true;
            titleView.setText(stringsProvider.getLocalNotificationInviteTitle());
            bodyView.setText(stringsProvider.getLocalNotificationSurveyInviteText());
        }
        else {

            if (showDetailsLayout) {
                titleView.setText(stringsProvider.getContactDetailsTitle());
                bodyView.setText(stringsProvider.getContactDetailsBody());
                // The error view exists only in the details layout, so it is looked up only on
                // this branch.
                errorView = findViewById(R.id.FORESEE_textview_error);

                // Suggest touch focus to user
                titleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
            else {
                titleView.setText(stringsProvider.getInviteTitle());
                bodyView.setText(stringsProvider.getContactInviteText());
            }

            // Set up the contact details field and its listeners.
            contactEditText = this.findViewById(R.id.FORESEE_edittext_contact_details);
            // Null when the current layout has no contact field; then no hint or listeners are
            // set.
            if (contactEditText != null) {
                contactEditText.setHint(stringsProvider.getContactDetailsHintText());
                attachListeners();
            }
        }
    }


    @Override
    protected void setControlsEnabled(boolean state) {
        // Extends the base toggle to the contact field, covering focus as well as input. It
        // expects contactEditText to have been found by applyConfiguration.
        super.setControlsEnabled(state);
        contactEditText.setFocusable(state);
        contactEditText.setFocusableInTouchMode(state);
        contactEditText.setEnabled(state);
    }

    @Override
    public void onAccept()
    {
        // Taps while a submission is in progress are ignored.
        if (!isProgressShowing()) {

            // Use local notification integration calls
            if (localNotification) {
                super.onAccept();
            }
            else {
                if (!showDetailsLayout)
                {
                    redrawForDetails = true;

                    // Preset contact details are used only while the field is still empty, so
                    // typed text is not overwritten. Each step of the chain may be null, including
                    // under NullTrackingContext, whose configuration is null.
                    if (TrackingContext.Instance() != null &&
                            TrackingContext.Instance().getCurrentConfiguration() != null &&
                            TrackingContext.Instance().getCurrentConfiguration().getContactDetails() != null &&
                            contactEditText != null &&
                            (contactEditText.getText() == null || contactEditText.getText().toString().isEmpty())) {
                        contactEditText.setText(TrackingContext.Instance().getCurrentConfiguration().getContactDetails());

                        // Automatically submit pre-specified details
                        submitDetails(this);
                        // submitDetails has already started the request. Skipping the redraw keeps
                        // the plain invite on screen, and showError draws the form later only if
                        // an error comes back.
                        redrawForDetails = false;
                    }

                    // Perform transition to submit of details.
                    showDetailsLayout = true;

                    if (redrawForDetails) {
                        // Reapply the stored configuration to show the details layout.
                        applyConfiguration(configuration);
                    }
                }
                else
                {
                    // Submit the user's phone number or email
                    submitDetails(this);
                }
            }
        }
    }

    @Override
    public void onDecline() {
        super.onDecline();
    }
}
