/*
 * Runs the invite-and-survey lifecycle for one app install. It keeps launch counts, dates, page
 * views and significant-event counts in a PersistedState and writes it through the StatePersister
 * after most changes. App and user events such as launch, exit, accept, decline and complete are
 * passed to the current InviteState. That state calls back through the StateContext methods here
 * to check eligibility, show invites or notifications, log events and move to the next state with
 * transitionTo. The state field is only set by setPersistedState, so that call must come before
 * any method that delegates to the state.
 */
package com.mitetia.sdk.cxMeasure.tracker;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.Logging.LogLevel;
import com.mitetia.sdk.common.configuration.EligibleMeasureConfigurations;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.configuration.MeasureConfiguration;
import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;
import com.mitetia.sdk.common.configuration.SignificantEvent;
import com.mitetia.sdk.common.eventLogging.EventLogger;
import com.mitetia.sdk.common.eventLogging.model.Event;
import com.mitetia.sdk.common.events.EventPublisherImpl;
import com.mitetia.sdk.common.events.LifecycleEvent;
import com.mitetia.sdk.common.exception.ForeSeeUncaughtExceptionHandler;
import com.mitetia.sdk.common.exception.IUncaughtExceptionListener;
import com.mitetia.sdk.common.utils.StringsProvider;
import com.mitetia.sdk.common.utils.Util;
import com.mitetia.sdk.cxMeasure.tracker.callback.ResponseCallback;
import com.mitetia.sdk.cxMeasure.tracker.callback.result.ContactSubmitResult;
import com.mitetia.sdk.cxMeasure.tracker.sampling.MeasureSampler;
import com.mitetia.sdk.cxMeasure.tracker.logging.LogTags;
import com.mitetia.sdk.cxMeasure.tracker.metrics.InviteMetrics;
import com.mitetia.sdk.cxMeasure.tracker.listeners.BaseInviteListener;
import com.mitetia.sdk.cxMeasure.tracker.listeners.CustomContactInviteListener;
import com.mitetia.sdk.cxMeasure.tracker.listeners.CustomExitSurveyInviteListener;
import com.mitetia.sdk.cxMeasure.tracker.listeners.CustomInSessionInviteListener;
import com.mitetia.sdk.cxMeasure.tracker.listeners.DefaultInviteListener;
import com.mitetia.sdk.cxMeasure.tracker.services.ContactDetailsService;
import com.mitetia.sdk.cxMeasure.tracker.state.ContactDetailsPresentedState;
import com.mitetia.sdk.cxMeasure.tracker.state.InviteDeclinedState;
import com.mitetia.sdk.cxMeasure.tracker.state.InviteState;
import com.mitetia.sdk.cxMeasure.tracker.state.PendingDelayedSurveyState;
import com.mitetia.sdk.cxMeasure.tracker.state.PendingExitSurveyState;
import com.mitetia.sdk.cxMeasure.tracker.state.PendingReinviteAfterCompleteState;
import com.mitetia.sdk.cxMeasure.tracker.state.PendingReinviteAfterDeclineState;
import com.mitetia.sdk.cxMeasure.tracker.state.ReceivedLocalNotificationInviteState;
import com.mitetia.sdk.cxMeasure.tracker.state.StateContext;
import com.mitetia.sdk.cxMeasure.tracker.state.SurveyAbortedState;
import com.mitetia.sdk.cxMeasure.tracker.state.SurveyCompletedState;
import com.mitetia.sdk.cxMeasure.tracker.state.TrackingIdleState;
import com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates;
import com.mitetia.sdk.cxMeasure.util.Date;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import static com.mitetia.sdk.common.Logging.foreSeeLog;
import static com.mitetia.sdk.common.Logging.LogLevel.DEBUG;
import static com.mitetia.sdk.common.constants.LogTags.SDK_LIB;

/**
 * Acts as the StateContext that every InviteState drives, and registers itself for
 * uncaught-exception callbacks.
 */
public class InviteTracker implements IUncaughtExceptionListener, StateContext {

    /**
     * Supplies network availability and the sampling check that picks among eligible measures;
     * updateConfiguration can replace it.
     */
    private MeasureSampler sampler;
    private StringsProvider strings;
    private IConfiguration configuration;
    /**
     * Stays null unless setInviteListener accepted a listener that suits the current notification
     * type; its concrete subtype picks which metrics get recorded.
     */
    private BaseInviteListener inviteListener = null;

    /**
     * Receives invitePresented and inviteAccepted calls for the default UI path; it may be null,
     * which suppresses dialogs.
     */
    private InviteListener presenter;
    /**
     * Guards assignment of the presenter and the presenter checks in onMeasureAccepted and
     * beginSurvey.
     */
    private Object lock = new Object();
    /**
     * Measure last shown through a custom listener; submitContactDetails needs it to build the
     * request and does nothing while it is null.
     */
    private MeasureConfigurationInternal currentMeasure;
    private InviteEventListener eventListener;

    /**
     * Current state object; it is null until initializeState runs from setPersistedState.
     */
    InviteState state;

    /**
     * Shared mutable record; the methods here change it in place and then hand the same instance
     * to the persister.
     */
    private PersistedState persistedState;
    private StatePersister persister;

    /**
     * Created lazily by getTransactionId and cleared on every launch, so one ID covers one app
     * launch.
     */
    private String transactionId;
    private LocalNotifier localNotifier;

    /**
     * Does not set the state field, so setPersistedState must still be called before using the
     * tracker.
     */
    public InviteTracker(PersistedState persistedState, IConfiguration configuration, StatePersister persister, MeasureSampler sampler, StringsProvider strings) {
        this.persistedState = persistedState;
        this.configuration = configuration;
        this.persister = persister;
        this.sampler = sampler;
        this.strings = strings;
        ForeSeeUncaughtExceptionHandler.getInstance().registerListener(this);
    }

    /**
     * Copies only the enum value of the current state; the triggered measure and dates are stored
     * separately.
     */
    private void saveCurrentState(){
        persistedState.setState(state.getState());
    }

    private void initializeState() {
        // States tied to an invite or survey that was on screen are not resumed: they drop to idle
        // and log a destroyed event. States waiting on a measure are rebuilt with findMeasure
        // using the saved SID.
        switch (persistedState.getState()) {
            case TRACKING:
                state = new TrackingIdleState();
                break;
            case INVITED:
                state = new TrackingIdleState();
                EventLogger.logEvent(new Event(Event.EventType.InviteDestroyed));
                break;
            case CONTACT_INVITED:
                state = new TrackingIdleState();
                EventLogger.logEvent(new Event(Event.EventType.InviteDestroyed));
                break;
            case CONTACT_DETAILS_PRESENTED:
                state = new ContactDetailsPresentedState(findMeasure(persistedState.getTriggeredMeasure()));
                break;
            case PENDING_DELAYED_SURVEY_NOTIFICATION:
                state = new PendingDelayedSurveyState(findMeasure(persistedState.getTriggeredMeasure()));
                break;
            case INVITE_DECLINED:
                state = new InviteDeclinedState();
                break;
            case SURVEY_PRESENTED:
                state = new TrackingIdleState();
                EventLogger.logEvent(new Event(Event.EventType.SurveyDestroyed));
                break;
            case SURVEY_COMPLETED:
                state = new SurveyCompletedState();
                break;
            case SURVEY_ABORTED:
                state = new SurveyAbortedState();
                break;
            case PENDING_REINVITE_AFTER_COMPLETE:
                state = new PendingReinviteAfterCompleteState();
                break;
            case PENDING_REINVITE_AFTER_DECLINE:
                state = new PendingReinviteAfterDeclineState();
                break;
            case PENDING_EXIT_SURVEY:
                state = new PendingExitSurveyState(findMeasure(persistedState.getTriggeredMeasure()));
                break;
            case PENDING_EXIT_INVITE:
                state = new TrackingIdleState();
                EventLogger.logEvent(new Event(Event.EventType.InviteDestroyed));
                break;
            case COMPLETING_LOCAL_NOTIFICATION_SURVEY:
                state = new TrackingIdleState();
                EventLogger.logEvent(new Event(Event.EventType.SurveyDestroyed));
                break;
            case RECEIVED_LOCAL_NOTIFICATION_INVITE:
                state = new ReceivedLocalNotificationInviteState(findMeasure(persistedState.getTriggeredMeasure()));
                break;
            default:
                // Any persisted value without a case here, or a future enum value, falls back to
                // idle instead of failing.
                foreSeeLog(LogLevel.ERROR, SDK_LIB, String.format("Invalid state detected: %s; please make sure that all states that are persistent are represented in Tracker.initializeTrackerState()", persistedState.getState()));
                state = new TrackingIdleState();
        }

        Logging.log(LogLevel.INFO, LogTags.TRIGGER_CODE, String.format("Initializing state to %s", state.toString()));
        // Copies the normalised state back into persistedState, so a state that fell back to idle
        // is not restored again.
        saveCurrentState();
    }

    /**
     * Maps the notification type to the listener interface it requires: IN_SESSION, CONTACT and
     * EXIT_SURVEY each have one, and any other type gives null, which lets isListenerValid accept
     * every listener.
     */
    private Class getNotificationListenerClass() {
        return getConfiguration().getNotificationType() == IConfiguration.NotificationType.IN_SESSION ?
                CustomInSessionInviteListener.class : getConfiguration().getNotificationType() == IConfiguration.NotificationType.CONTACT ?
                CustomContactInviteListener.class : getConfiguration().getNotificationType() == IConfiguration.NotificationType.EXIT_SURVEY ?
                CustomExitSurveyInviteListener.class : null;
    }

    /**
     * Stores the eligible measures and the index of the selected one on the current configuration.
     * @param eligible The list of eligible measures
     * @param index The index of our selected measure, or null if no selection was made
     */
    private void setLastEligibleMeasures(List<MeasureConfigurationInternal> eligible, Integer index) {
        // Without a tracking context or configuration the snapshot is skipped quietly. Each
        // internal measure is wrapped in a public MeasureConfiguration before it is stored.
        if (TrackingContext.Instance() != null && TrackingContext.Instance().getConfiguration() != null) {
            List<MeasureConfiguration> eligibleConfigs = new ArrayList<>();
            for (MeasureConfigurationInternal measure : eligible) {
                eligibleConfigs.add(new MeasureConfiguration(measure));
            }
            TrackingContext.Instance().getConfiguration().
                    setLastEligibleMeasureConfigurations(new EligibleMeasureConfigurations(eligibleConfigs, index));
        }
    }

    /**
     * Submits the configured contact details for the current measure and records the result.
     */
    public void submitContactDetails() {
        final TrackingContext ctx = TrackingContext.Instance();
        // Returns quietly when there is no context, configuration or current measure.
        // currentMeasure is only set when a non-default listener handled showInvite or
        // onMeasureAccepted.
        if (ctx == null || getConfiguration() == null || currentMeasure == null) {
            return;
        }

        final ContactDetailsService contactService = new ContactDetailsService();
        String userAgent = Util.getUserAgent(ctx.getContext());
        // Each submission gets a fresh random trace ID.
        String traceId = UUID.randomUUID().toString();
        contactService.submitContactDetails(getConfiguration().getContactDetails(), traceId, ctx.getURLEncodedCID(), currentMeasure.getURLEncodedSID(), userAgent,
                new ResponseCallback<ContactSubmitResult>() {
                    @Override
                    public void onResponse(ContactSubmitResult result) {
                        Logging.log(LogLevel.INFO, LogTags.TRIGGER_CODE, String.format("Custom invite result = {%s}", result));
                        Logging.log(LogLevel.DEBUG, LogTags.TRIGGER_CODE, result.name());

                        switch (result)
                        {
                            // A valid submission counts as accept plus complete. acceptInvitation
                            // moves the state through onPresent first, then completeSurvey records
                            // the completion date and finishes the survey; both go through the
                            // shared TrackingContext instance.
                            case VALID:
                                // Publish that the invitation was accepted.
                                new EventPublisherImpl(ctx.getContext()).publishEvent(new LifecycleEvent(LifecycleEvent.EventType.INVITE_ACCEPTED));

                                // Accepted the invitation.
                                TrackingContext.Instance().acceptInvitation();

                                // Complete the survey.
                                TrackingContext.Instance().completeSurvey();
                                break;
                            // The three failure results only record a metric, and only when the
                            // listener is a custom contact listener; the state does not change.
                            case SERVER_ERROR:
                                if(inviteListener instanceof CustomContactInviteListener) {
                                    InviteMetrics.record(InviteMetrics.InviteMetric.CUSTOM_CONTACT_ON_INVITE_CANCELLED_WITH_NETWORK_ERROR);
                                }
                                break;
                            case INVALID_FORMAT:
                                if(inviteListener instanceof CustomContactInviteListener) {
                                    InviteMetrics.record(InviteMetrics.InviteMetric.CUSTOM_CONTACT_ON_CONTACT_FORMAT_ERROR);
                                }
                                break;
                            case REQUIRED_FIELD:
                                if(inviteListener instanceof CustomContactInviteListener) {
                                    InviteMetrics.record(InviteMetrics.InviteMetric.CUSTOM_CONTACT_ON_CONTACT_MISSING);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures record the same metric as SERVER_ERROR.
                        if(inviteListener instanceof CustomContactInviteListener) {
                            InviteMetrics.record(InviteMetrics.InviteMetric.CUSTOM_CONTACT_ON_INVITE_CANCELLED_WITH_NETWORK_ERROR);
                        }
                    }
                });
        // Runs as soon as the submit call returns, not from the callback, and only logs a warning
        // if the listener no longer fits the notification type.
        revalidateListener();
    }

    @Override
    public boolean supportsReinvite() {
        return getConfiguration().supportsReinvite();
    }

    /**
     * Checks whether the reinvite window after a completed survey has passed. With no completion
     * date, or a repeat-days setting of zero or less, the result is false.
     */
    @Override
    public boolean isReinviteAfterComplete() {
        boolean isReinviteRequired = false;
        Date toDate = new Date();
        java.util.Date completed = persistedState.getSurveyCompletedDate();
        Calendar fromDate = Calendar.getInstance();
        if (completed != null) {
            fromDate.setTime(persistedState.getSurveyCompletedDate());
            Logging.log(LogLevel.INFO, LogTags.TRIGGER_CODE, String.format("Checking completed status:\nCompleted date: %s\nRepeatDaysAfterComplete: %d\nDays since complete: %d",
                    completed.toString(), getConfiguration().getRepeatDaysAfterComplete(), (toDate.getTime() - fromDate.getTime().getTime())/(1000*60*60*24)));
            if (getConfiguration().getRepeatDaysAfterComplete() > 0) {
                // Example: completed at noon on the 1st with 7 repeat days gives the 8th at noon;
                // only a time strictly after that returns true.
                fromDate.add(Calendar.DAY_OF_MONTH, getConfiguration().getRepeatDaysAfterComplete());
                isReinviteRequired = toDate.after(fromDate.getTime());
            }
        }
        else {
            Logging.log(LogLevel.INFO, LogTags.TRIGGER_CODE, String.format("Checking completed status:\nSURVEY NOT COMPLETED\nRepeatDaysAfterComplete: %d",
                    getConfiguration().getRepeatDaysAfterComplete()));
        }
        return isReinviteRequired;
    }

    @Override
    public boolean isReinviteAfterDecline() {
        boolean isReinviteRequired = false;
        java.util.Date declined = persistedState.getSurveyDeclinedDate();
        Date toDate = new Date();
        Calendar fromDate = Calendar.getInstance();
        if (declined != null) {
            fromDate.setTime(declined);
            Logging.log(LogLevel.INFO, LogTags.TRIGGER_CODE, String.format("Checking declined status:\nDeclined date: %s\nRepeatDaysAfterDecline: %d\nDays since decline: %d",
                    declined.toString(), getConfiguration().getRepeatDaysAfterDecline(), (toDate.getTime() - fromDate.getTime().getTime())/(1000*60*60*24)));
            if (getConfiguration().getRepeatDaysAfterDecline() > 0) {
                fromDate.add(Calendar.DAY_OF_MONTH, getConfiguration().getRepeatDaysAfterDecline());
                isReinviteRequired = toDate.after(fromDate.getTime());
            }
        }
        else {
            Logging.log(LogLevel.INFO, LogTags.TRIGGER_CODE, String.format("Checking declined status:\nSURVEY NOT DECLINED\nRepeatDaysAfterDecline: %d",
                    getConfiguration().getRepeatDaysAfterDecline()));
        }
        return isReinviteRequired;
    }

    @Override
    public MeasureConfigurationInternal findMeasure(String measureTypeSid) {
        // The state classes use this both at restore time, with the persisted triggered-measure
        // SID, and during transitions.
        return getConfiguration().findMeasureBySid(measureTypeSid);
    }

    /**
     * Every call logs at debug level, and a missing presenter also logs a warning, so helpers that
     * call this repeatedly produce repeated log lines.
     */
    public InviteListener getPresenter() {
        Logging.log(LogLevel.DEBUG, LogTags.TRIGGER_CODE, "Checking view presenter");
        if (this.presenter == null) {
            Logging.log(LogLevel.WARN, LogTags.TRIGGER_CODE, "View presenter is not available; the requested ForeSee dialogs will not be shown");
        }
        return this.presenter;
    }

    @Override
    public Void requestEligibility(final EligibilityCallback callback) {
        final List<MeasureConfigurationInternal> eligibleMeasures = new ArrayList<MeasureConfigurationInternal>();
        // With no measure list, or no eligible measure below, the callback gets
        // onMeasureFound(null) rather than onNoMeasures.
        if (getConfiguration().getMeasureConfigs() == null) {
            callback.onMeasureFound(null);
            return null;
        }
        for (MeasureConfigurationInternal measureConfiguration : getConfiguration().getMeasureConfigs()) {
            if (measureConfiguration.isEligible(persistedState.getLaunchCount(), persistedState.getFirstLaunchDate(),
                    persistedState.getLastLaunchDate(), persistedState.getSignificantEvents(), persistedState.getPageViews())) {
                eligibleMeasures.add(measureConfiguration);
            }
        }
        if (eligibleMeasures.isEmpty()) {
            callback.onMeasureFound(null);
        }
        else if (getConfiguration().shouldSkipPoolingCheck() != null && getConfiguration().shouldSkipPoolingCheck()) {
            // Skipping the pooling check takes the first eligible measure in configuration order
            // and stores the snapshot with no selected index.
            if (!eligibleMeasures.isEmpty()) {
                setLastEligibleMeasures(eligibleMeasures, null);
                callback.onMeasureFound(eligibleMeasures.get(0));
            }
        }
        else {
            // The sampler gets the eligible list and returns the measures that passed sampling;
            // the callback may run after this method has returned.
            sampler.checkSampling(new ResponseCallback<List<MeasureConfigurationInternal>>() {
                @Override
                public void onResponse(List<MeasureConfigurationInternal> measures) {
                    int selectedIndex = Integer.MAX_VALUE;
                    // Find the lowest eligible index among the measure types we got a response about
                    for (MeasureConfigurationInternal mc : measures) {
                        int index = eligibleMeasures.indexOf(mc);
                        // Picks the lowest position in the eligible list. Example: eligible [A, B,
                        // C] and response [C, B] give indexes 2 and 1, so B is chosen. Measures
                        // missing from the list give -1 and are ignored.
                        selectedIndex = (index < selectedIndex && index >= 0) ? index : selectedIndex;
                    }
                    // If we have a matching measure type config and that measure was eligible
                    // then we select it to show up next.
                    MeasureConfigurationInternal selectedMeasure;
                    // An empty response, or one with no eligible measure, leaves MAX_VALUE. That
                    // is reported as a sampling failure through onNoMeasures, unlike the
                    // empty-eligibility case.
                    if (selectedIndex == Integer.MAX_VALUE || selectedIndex < 0) {
                        setLastEligibleMeasures(eligibleMeasures, null);
                        selectedMeasure = null;
                    }
                    else {
                        selectedMeasure = eligibleMeasures.get(selectedIndex);
                        setLastEligibleMeasures(eligibleMeasures, selectedIndex);
                    }
                    // If there was no match, we set the sample as failed
                    if (selectedMeasure == null) {
                        InviteMetrics.record(InviteMetrics.InviteMetric.ON_INVITE_NOT_SHOWN_WITH_SAMPLING_FAILED);
                        callback.onNoMeasures();
                    }
                    else {
                        if (eventListener != null) {
                            eventListener.onSamplingCheckCompleted(selectedMeasure, true);
                        }
                        callback.onMeasureFound(selectedMeasure);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Sampling errors are logged and passed to the callback unchanged, and no
                    // eligibility snapshot is stored.
                    Logging.log(LogLevel.ERROR, LogTags.TRIGGER_CODE, e.getMessage(), e);
                    callback.onError(e);
                }
            }, eligibleMeasures);
        }
        return null;
    }

    @Override
    public void showInvite(MeasureConfigurationInternal measureConfig) {
        if (getPresenter() != null) {
            persistedState.setTriggeredMeasure(measureConfig.getURLEncodedSID());
            persister.persistState(persistedState);
            // Without a network a network-error metric is recorded and nothing is shown.
            if (sampler.isNetworkAvailable()) {
                // A custom listener shows its own UI, so only currentMeasure is kept for
                // submitContactDetails. The presenter is used when there is no listener or when it
                // is the default listener.
                if (inviteListener != null && !(inviteListener instanceof DefaultInviteListener)) {
                    currentMeasure = measureConfig;
                    if (inviteListener instanceof CustomExitSurveyInviteListener) {
                        InviteMetrics.record(InviteMetrics.InviteMetric.CUSTOM_LOCAL_SHOW_INVITE);
                    }
                    else if (inviteListener instanceof CustomContactInviteListener) {
                        InviteMetrics.record(InviteMetrics.InviteMetric.CUSTOM_CONTACT_SHOW_INVITE);
                    }
                }
                else {
                    getPresenter().invitePresented(measureConfig);
                    if (inviteListener instanceof DefaultInviteListener) {
                        InviteMetrics.record(InviteMetrics.InviteMetric.DEFAULT_ON_INVITE_PRESENTED);
                    }
                }
                // The InviteShown event is logged on both display paths.
                String notificationType = getConfiguration().getNotificationType().toString();
                EventLogger.logEvent(new Event(Event.EventType.InviteShown, measureConfig.getURLEncodedSID())
                        .addProperty("fs_notificationType", notificationType));
            }
            else {
                InviteMetrics.record(InviteMetrics.InviteMetric.ON_INVITE_NOT_SHOWN_WITH_NETWORK_ERROR);
            }
        }
    }

    /**
     * Replaces the shared record and rebuilds the state from it; resetTracking and
     * clearPendingInvite also call this.
     */
    public void setPersistedState(PersistedState state) {
        persistedState = state;
        initializeState();
    }

    public void setLocalNotifier(LocalNotifier notifier) {
        localNotifier = notifier;
    }

    /**
     * Logs the configuration in place before the swap, line by line with a non-breaking space
     * prefix, and then replaces both the sampler and the configuration.
     */
    public void updateConfiguration(MeasureSampler sampler, IConfiguration configuration) {
        // Log the currently active configuration
        foreSeeLog(DEBUG, SDK_LIB, "**********************************");
        foreSeeLog(DEBUG, SDK_LIB, "* Updating tracker with config:");
        foreSeeLog(DEBUG, SDK_LIB, "**********************************");
        // Assumes a configuration is already set; the constructor sets one.
        String[] configLines = getConfiguration().toString().split("\n");
        for(String line : configLines) {
            foreSeeLog(DEBUG, SDK_LIB, "\u00a0" + line);
        }
        foreSeeLog(DEBUG, SDK_LIB, "**********************************");
        this.sampler = sampler;
        this.configuration = configuration;
    }

    void setEventListener(InviteEventListener listener) {
        eventListener = listener;
    }

    /**
     * Writes under the lock that onMeasureAccepted and beginSurvey take around their presenter
     * checks.
     */
    public void setPresenter(InviteListener presenter) {
        synchronized(this.lock) {
            this.presenter = presenter;
        }
    }

    /**
     * A listener rejected by isListenerValid clears any earlier listener instead of keeping it,
     * and logs no event. A null argument is valid and also leaves the listener null.
     */
    public void setInviteListener(BaseInviteListener inviteListener) {
            if(isListenerValid(inviteListener)) {
                if(inviteListener instanceof DefaultInviteListener) {
                    EventLogger.logEvent(new Event(Event.EventType.SetInviteListener));
                } else {
                    EventLogger.logEvent(new Event(Event.EventType.SetCustomInvite));
                }
            this.inviteListener = inviteListener;
        } else  {
            this.inviteListener = null;
        }
    }

    @Override
    public void transitionTo(InviteState state) {
        InviteState prevState = this.state;
        this.state = state;
        if (prevState != this.state) {
            // prevState must be non-null here, so setPersistedState must have set an initial
            // state.
            if (prevState.getState() == TrackingStates.TRACKING) {
                EventLogger.logEvent(new Event(Event.EventType.SessionClosed).addProperty("fs_respondentId", getRespondentId()));
            }
            if (state.getState() == TrackingStates.TRACKING) {
                EventLogger.logEvent(new Event(Event.EventType.SessionStarted).addProperty("fs_respondentId", getRespondentId()));
            }
            Logging.log(LogLevel.INFO, LogTags.TRIGGER_CODE, String.format("Entering state: %s", this.state.getClass().getName()));
            if (this.state.canEnterFrom(prevState)) {
                this.state.onEnter(this);
            }

            // Only states that report isBusy are saved here.
            if (this.state.isBusy()) {
                // The state enum and the whole record are written only for busy states; other
                // transitions rely on later persistState calls.
                saveCurrentState();
                persister.persistState(persistedState);
            }
        }
    }

    @Override
    public void setExitNotificationDate(java.util.Date date) {
        persistedState.setExitNotificationDate(date);
        persister.persistState(persistedState);
    }

    @Override
    public void finishInvite() {
        // Notifies the event listener only; the state itself is not changed here.
        if (eventListener != null) eventListener.onReactivated();
    }

    @Override
    public void onMeasureAccepted(MeasureConfigurationInternal measureConfig) {
        synchronized (lock) {
            if (getPresenter() == null) {
                return;
            }
        }
        persistedState.setTriggeredMeasure(measureConfig.getURLEncodedSID());
        persister.persistState(persistedState);
        if (sampler.isNetworkAvailable()) {
            if (inviteListener != null && !(inviteListener instanceof DefaultInviteListener)) {
                // As in showInvite, a custom listener gets no presenter call; the measure is kept
                // for later contact submission.
                currentMeasure = measureConfig;
                if (inviteListener instanceof CustomInSessionInviteListener) {
                    InviteMetrics.record(InviteMetrics.InviteMetric.CUSTOM_IMMEDIATE_SHOW_INVITE);
                }
            }
            else {
                getPresenter().invitePresented(measureConfig);
                if (inviteListener instanceof DefaultInviteListener) {
                    InviteMetrics.record(InviteMetrics.InviteMetric.DEFAULT_ON_INVITE_PRESENTED);
                }
            }
            String notificationType = getConfiguration().getNotificationType().toString();
            EventLogger.logEvent(new Event(Event.EventType.InviteShown, measureConfig.getURLEncodedSID())
                    .addProperty("fs_notificationType", notificationType));
        }
        else {
            InviteMetrics.record(InviteMetrics.InviteMetric.ON_INVITE_NOT_SHOWN_WITH_NETWORK_ERROR);
        }
    }

    /**
     * Overwrites the stored respondent ID; the session events logged in transitionTo read it back.
     */
    public void setRespondentId(String rid) {
        persistedState.setRespondentId(rid);
        persister.persistState(persistedState);
    }

    @Override
    public void setDeclineDate(java.util.Date time) {
        // Records the given time as the decline date and marks the survey declined.
        // isReinviteAfterDecline measures its window from this date.
        persistedState.setSurveyDeclinedDate(time);
        persistedState.setSurveyDeclined(true);
        persister.persistState(persistedState);
    }

    /**
     * Null listeners, default listeners and notification types with no required interface are all
     * valid. Example: with type CONTACT, a CustomInSessionInviteListener is not assignable to
     * CustomContactInviteListener, so a warning is logged and the result is false.
     */
    public boolean isListenerValid(BaseInviteListener inviteListener) {
        boolean isValid = true;
        Class notificationListenerClass = getNotificationListenerClass();
        if (inviteListener != null && notificationListenerClass != null && !(inviteListener instanceof DefaultInviteListener) &&
                !(notificationListenerClass.isAssignableFrom(inviteListener.getClass()))) {
            Logging.alwaysLog(LogLevel.WARN, LogTags.TRIGGER_CODE, String.format("The invite listener you supplied is invalid for the current notification method (%s). Please implement %s instead",
                    getConfiguration().getNotificationType(), notificationListenerClass.getSimpleName()));
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void beginSurvey(MeasureConfigurationInternal measureConfig) {
        synchronized (lock) {
            if (getPresenter() != null) {
                persistedState.setTriggeredMeasure(measureConfig.getURLEncodedSID());
                persister.persistState(persistedState);
                EventLogger.logEvent(new Event(Event.EventType.SurveyRequested, measureConfig.getURLEncodedSID()));
                getPresenter().inviteAccepted(measureConfig);
            }
        }
    }

    /**
     * A type seen for the first time is created and counted once, giving a count of 1; later calls
     * add one to the same object inside the persisted map.
     */
    public void incrementSignificantEvent(String type) {
        SignificantEvent event = persistedState.getSignificantEvents().get(type);
        if (event == null) {
            event = new SignificantEvent(type);
            event.incrementCount();
            persistedState.getSignificantEvents().put(type, event);
        }
        else {
            event.incrementCount();
        }
        persister.persistState(persistedState);
        // Reads the count back from the map, so the log shows the stored value.
        Logging.log(LogLevel.INFO, LogTags.TRIGGER_CODE, String.format("Significant event (%s) count incremented. Count = %d", type, persistedState.getSignificantEvents().get(type).getCount()));
    }

    @Override
    public boolean isContactInvited() {
        return getConfiguration().shouldShowSurveyOnExit();
    }

    @Override
    public void setTriggeredMeasure(MeasureConfigurationInternal measure) {
        persistedState.setTriggeredMeasure(measure.getURLEncodedSID());
    }

    @Override
    public boolean isExitInvite() {
        return getConfiguration().shouldShowInviteOnExit();
    }

    @Override
    public void notifyInvitePresented(MeasureConfigurationInternal measure) {
        if (eventListener != null) eventListener.onInvitePresented(measure);
    }


    public void triggerSurvey(String measureSid) {
        // The current state decides whether a survey can be presented for this SID.
        state.presentSurvey(measureSid, this);
    }

    @Override
    public void showSurveyNotification(MeasureConfigurationInternal measure) {
        // Without a local notifier nothing is shown and no event is logged.
        if (localNotifier != null) {
            localNotifier.showSurveyNotification(strings.getLocalNotificationSurveyLinkTitle(),
                    strings.getLocalNotificationSurveyLinkText(),
                    strings.getLocalNotificationSurveyLinkBigText(),
                    measure, getConfiguration().getNotificationIconName());
        }
    }

    public void triggerInvite(String measureSid) {
        // Whether the invite is shown is left to the current state.
        this.state.triggerInvite(measureSid, this);
    }

    public String getRespondentId() {
        return persistedState.getRespondentId();
    }

    /**
     * @return Whether the network is available for the survey
     */
    @Override
    public boolean isNetworkAvailable() {
        return sampler.isNetworkAvailable();
    }

    @Override
    public void showInviteNotification(MeasureConfigurationInternal measure) {
        if (localNotifier != null) {
            localNotifier.showInviteNotification(strings.getLocalNotificationInviteTitle(),
                    strings.getLocalNotificationInviteText(),
                    strings.getLocalNotificationInviteBigText(), measure, getConfiguration().getNotificationIconName());

            String notificationType = getConfiguration().getNotificationType().toString();
            EventLogger.logEvent(new Event(Event.EventType.InviteShown, measure!=null ? measure.getURLEncodedSID() : "").addProperty("fs_notificationType", notificationType));
            if (inviteListener instanceof DefaultInviteListener) {
                InviteMetrics.record(InviteMetrics.InviteMetric.DEFAULT_ON_INVITE_PRESENTED);
            }
        }
    }

    @Override
    public boolean hasPresenter() {
        return getPresenter() != null;
    }

    @Override
    public void recordInviteAccepted(MeasureConfigurationInternal measureConfig) {
        String notificationType = getConfiguration().getNotificationType().toString();
        EventLogger.logEvent(new Event(Event.EventType.InviteAccepted, measureConfig.getURLEncodedSID()).addProperty("fs_notificationType", notificationType));
        if (eventListener != null) {
            eventListener.onInviteAccepted(measureConfig);
        }
        InviteMetrics.record(InviteMetrics.InviteMetric.ON_INVITE_COMPLETE_WITH_ACCEPT);
    }

    @Override
    public boolean isExitNotificationExpired() {
        // The exit notification date must have been set through setExitNotificationDate before this is called.
        // Expiry counts whole days from the notification, and the result is true only strictly
        // after that moment.
        Date notified = new Date(persistedState.getExitNotificationDate());
        Date now = new Date();
        Date expiration = new Date(notified.getTime());
        // The days count uses integer division and is only logged.
        Logging.log(LogLevel.INFO, LogTags.TRIGGER_CODE, String.format("Checking notification status:\nNotified date: %s\nRepeatDaysAfterAccept: %d\nDays since notification: %d",
                notified.toString(), getConfiguration().getExitExpiryDays(), (now.getTime() - notified.getTime())/(1000*60*60*24)));
        // Example: notified Monday 10:00 with 3 expiry days expires Thursday 10:00, and the result
        // is true only after that.
        expiration.addDays(getConfiguration().getExitExpiryDays());
        return now.isAfter(expiration);
    }

    @Override
    public void recordInviteDeclined(MeasureConfigurationInternal measure) {
        // A null measure still logs the decline, just without an SID.
        Event event = measure != null ? new Event(Event.EventType.InviteDeclined, measure.getURLEncodedSID()) : new Event(Event.EventType.InviteDeclined);
        EventLogger.logEvent(event.addProperty("fs_notificationType", getConfiguration().getNotificationType().toString()));
        if (eventListener != null) {
            eventListener.onInviteDeclined(measure);
        }
        InviteMetrics.record(InviteMetrics.InviteMetric.ON_INVITE_COMPLETE_WITH_DECLINE);
    }

    @Override
    public boolean shouldUseLocalNotification() {
        return getConfiguration().shouldUseLocalNotification();
    }

    /**
     * Lowercased random UUID, reused until onAppLaunched clears it.
     */
    public String getTransactionId() {
        if (transactionId == null) {
            transactionId = UUID.randomUUID().toString().toLowerCase();
        }
        return transactionId;
    }

    // Records an application launch and updates the launch dates and count
    public void onAppLaunched() {
        // The state sees the counters from before this launch, because the dates and count are
        // updated after onLaunch.
        state.onLaunch(this);
        transactionId = null;
        java.util.Date now = new java.util.Date();
        // Example: launches at T1 and T2 give first=T1; after T2, last=T1, this=T2 and count=2. On
        // the very first launch last and this are both T1.
        if(persistedState.getFirstLaunchDate() == null) {
            persistedState.setFirstLaunchDate(now);
        }
        if(persistedState.getThisLaunchDate() != null) {
            persistedState.setLastLaunchDate(persistedState.getThisLaunchDate());
        } else {
            persistedState.setLastLaunchDate(now);
        }
        persistedState.setThisLaunchDate(now);
        persistedState.setLaunchCount(persistedState.getLaunchCount() + 1);
        persister.persistState(persistedState);
        Logging.log(LogLevel.INFO, LogTags.TRIGGER_CODE, String.format("Application launched, launch count = %d", persistedState.getLaunchCount()));
    }

    // Resets the page views and notifies the current state that the app is exiting
    public void onAppExit() {
        Logging.log(LogLevel.INFO, LogTags.TRIGGER_CODE, "Exiting application");
        // The page-view reset is not persisted here; it is written only if the state's
        // onDelayElapsed or a later call persists the record.
        persistedState.setPageViews(0);
        state.onDelayElapsed(this);
    }

    @Override
    public void recordSurveyCompleted(MeasureConfigurationInternal measureConfig) {
        if (eventListener != null) eventListener.onSurveyCompleted(measureConfig);
        if (inviteListener instanceof DefaultInviteListener) {
            InviteMetrics.record(InviteMetrics.InviteMetric.DEFAULT_ON_SURVEY_COMPLETED);
        }
        else if (inviteListener instanceof CustomInSessionInviteListener) {
            InviteMetrics.record(InviteMetrics.InviteMetric.CUSTOM_IMMEDIATE_ON_SURVEY_COMPLETED);
        }
        else {
            revalidateListener();
        }
    }

    /**
     * Runs the current state's entry logic again.
     */
    public void checkState() {
        Logging.log(LogLevel.INFO, LogTags.TRIGGER_CODE, "Checking state in " + state.getState());
        state.onEnter(this);
    }

    @Override
    public void recordSurveyAborted(MeasureConfigurationInternal measure) {
        if (eventListener != null) eventListener.onSurveyAborted(measure);
        if (inviteListener instanceof DefaultInviteListener) {
            InviteMetrics.record(InviteMetrics.InviteMetric.DEFAULT_ON_SURVEY_CANCELLED_BY_USER);
        }
        else if (inviteListener instanceof CustomInSessionInviteListener) {
            InviteMetrics.record(InviteMetrics.InviteMetric.CUSTOM_IMMEDIATE_ON_SURVEY_CANCELLED_BY_USER);
        }
        else {
            revalidateListener();
        }
    }

    public void completeSurvey() {
        // The completion date and flag are persisted before the state reacts, so
        // isReinviteAfterComplete sees them during onSurveyFinished.
        persistedState.setSurveyCompletedDate(new java.util.Date());
        persistedState.setSurveyCompleted(true);
        persister.persistState(persistedState);
        state.onSurveyFinished(this);
        Logging.log(LogLevel.INFO, LogTags.TRIGGER_CODE, "Survey completed");
    }

    public void abortSurvey() {
        // The state handles the abort; nothing is persisted here.
        state.onAbort(this);
        Logging.log(LogLevel.INFO, LogTags.TRIGGER_CODE, "Survey aborted");
    }

    public void acceptInvitation() {
        // The state reacts first and the record is written afterwards, so changes the state made
        // are saved too.
        this.state.onPresent(this);
        persister.persistState(persistedState);
        Logging.log(LogLevel.INFO, LogTags.TRIGGER_CODE, "Invitation accepted");
    }

    /**
     * Kept in memory only; page views are counted against eligibility and reset on exit.
     */
    public void incrementPageViews() {
        persistedState.setPageViews(persistedState.getPageViews() + 1);
    }

    @Override
    public void onApplicationCrash(Thread thread, Throwable exception) {
        Logging.alwaysLog(LogLevel.ERROR, LogTags.TRIGGER_CODE, "Uncaught exception: " + ((exception != null) ? exception.getMessage() : "unknown"));
    }

    public void onNetworkError() {
        // The state is reset before any check. The metrics below depend on the notification type,
        // and other types or a null configuration record none.
        state.onReset(this);
        if (configuration != null) {
            if (getConfiguration().getNotificationType() == IConfiguration.NotificationType.IN_SESSION) {
                if(inviteListener instanceof CustomInSessionInviteListener) {
                    InviteMetrics.record(InviteMetrics.InviteMetric.CUSTOM_IMMEDIATE_ON_SURVEY_CANCELLED_WITH_NETWORK_ERROR);
                } else if (inviteListener instanceof DefaultInviteListener) {
                    InviteMetrics.record(InviteMetrics.InviteMetric.DEFAULT_ON_SURVEY_CANCELLED_WITH_NETWORK_ERROR);
                } else {
                    revalidateListener();
                }
            }
            else if (getConfiguration().getNotificationType() == IConfiguration.NotificationType.CONTACT) {
                if(inviteListener instanceof CustomContactInviteListener) {
                    InviteMetrics.record(InviteMetrics.InviteMetric.CUSTOM_CONTACT_ON_INVITE_CANCELLED_WITH_NETWORK_ERROR);
                } else if (inviteListener instanceof DefaultInviteListener) {
                    InviteMetrics.record(InviteMetrics.InviteMetric.DEFAULT_ON_INVITE_CANCELLED_WITH_NETWORK_ERROR);
                } else {
                    revalidateListener();
                }
            }
        }
    }

    public PersistedState getPersistedState() {
        return persistedState;
    }

    /**
     * Needs a current tracking context and configuration. The reset record is saved before
     * setPersistedState rebuilds the state, which usually becomes idle.
     */
    public void resetTracking() {
        // The contact details are cleared first. setPersistedState then reinitialises the state
        // from the reset data.
        TrackingContext.Instance().getCurrentConfiguration().setContactDetails(null);
        persistedState.reset();
        persister.persistState(persistedState);
        setPersistedState(persistedState);
    }

    @Override
    public void clearPendingInvite() {
        if (TrackingContext.Instance() != null && TrackingContext.Instance().getCurrentConfiguration() != null) {
            TrackingContext.Instance().getCurrentConfiguration().setLastEligibleMeasureConfigurations(null);
        }
        persistedState.resetCounters();
        persister.persistState(persistedState);
        setPersistedState(persistedState);
    }

    public IConfiguration getConfiguration() {
        return configuration;
    }

    public BaseInviteListener getInviteListener() {
        return inviteListener;
    }

    /**
     * Calls isListenerValid only for its warning log; the stored listener stays as it is even when
     * it no longer fits.
     */
    public void revalidateListener() {
         isListenerValid(inviteListener);
    }

    public void onLocalNotificationAccepted(){
        // The state starts the survey and the record is written afterwards so its changes are
        // kept.
        state.onSurveyStart(this);
        persister.persistState(persistedState);
        Logging.log(LogLevel.INFO, LogTags.TRIGGER_CODE, "Local notification accepted");
    }

    public void onInvitationDeclined(){
        // Nothing is persisted here; the decline date is stored through setDeclineDate when a
        // state calls it.
        state.onDecline(this);
        Logging.log(LogLevel.INFO, LogTags.TRIGGER_CODE, "Invitation declined");
    }
}
