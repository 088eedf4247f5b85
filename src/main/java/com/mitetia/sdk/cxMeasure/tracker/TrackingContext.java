package com.mitetia.sdk.cxMeasure.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.mitetia.sdk.ForeSeeLifecycleCallbacks;
import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;
import com.mitetia.sdk.common.eventLogging.EventLogger;
import com.mitetia.sdk.common.eventLogging.model.Event;
import com.mitetia.sdk.common.events.InternalLifecycleObserverSync;
import com.mitetia.sdk.common.events.TriggerEventObserver;
import com.mitetia.sdk.common.provider.CoreServiceProviderCollection;
import com.mitetia.sdk.common.provider.TrackingContextServiceProvider;
import com.mitetia.sdk.common.threading.SequentialExecution;
import com.mitetia.sdk.common.utils.StringsProvider;
import com.mitetia.sdk.cxMeasure.tracker.app.SurveyInvitePresenter;
import com.mitetia.sdk.cxMeasure.tracker.listeners.BaseInviteListener;
import com.mitetia.sdk.cxMeasure.tracker.listeners.CustomContactInviteListener;
import com.mitetia.sdk.cxMeasure.tracker.logging.LogTags;
import com.mitetia.sdk.cxMeasure.tracker.services.InviteSamplingChecker;
import com.mitetia.sdk.cxMeasure.tracker.url.SurveyUrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tracker's place in the app: it holds the configuration and the persisted state (JSON in the
 * app's private preferences), drives the InviteTracker, follows the activities (the first one
 * started is an app launch, the last one stopped an exit) and passes invite events to observers.
 * It is also the SDK's tracking provider, so events carry its respondent and session ids.
 */
public class TrackingContext implements StatePersister, InviteEventListener, TrackingContextServiceProvider {

    /**
     * What the app was doing when the network went away.
     */
    public enum TrackingAction {
        SENDING_DETAILS
    }

    /**
     * Renaming the file or the key loses the state already stored on devices. prepare then starts
     * from an empty state.
     */
    private static final String PREFERENCES = "FORESEE_TRACKER";
    private static final String STATE_KEY = "state";

    /**
     * Null until prepare runs, so Instance() returns null before that.
     */
    private static TrackingContext instance;

    private Application application;
    private IConfiguration configuration;
    private SharedPreferences preferences;
    private PersistedState state;
    private StringsProvider strings;
    /**
     * Null until start builds it. Most public methods below use it without a check.
     */
    InviteTracker tracker;
    private Activity currentActivity;
    /**
     * A set, so an activity counted on start and again on resume is held only once.
     */
    private final Set<Activity> startedActivities = new HashSet<Activity>();
    /**
     * Copy-on-write, so an observer may add or remove observers while an event is passed around.
     * The loop walks a snapshot.
     */
    private final List<TriggerEventObserver> observers = new CopyOnWriteArrayList<TriggerEventObserver>();

    /**
     * Launch and exit reach the tracker on the SDK's sequential thread, after the configuration
     * that is still loading.
     */
    private final InternalLifecycleObserverSync lifecycleObserver = new InternalLifecycleObserverSync() {
        @Override
        public void activityStarted(Activity activity) {
            // Observers and currentActivity are updated before a launch is queued.
            onActivityStarted(activity);
            // Checked before the add: only the first activity while none is counted queues a
            // launch.
            boolean first = startedActivities.isEmpty();
            startedActivities.add(activity);
            if (first) {
                // applicationLaunched runs later on that thread and checks isTracking only then,
                // so a tracker made by start and update in between still gets the launch.
                SequentialExecution.getGlobalSequentialExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        applicationLaunched();
                    }
                });
            }
        }

        @Override
        public void activityStopped(Activity activity) {
            // A late stop of an older activity must not clear a newer current activity.
            if (currentActivity == activity) {
                currentActivity = null;
            }
            for (TriggerEventObserver observer : observers) {
                observer.onActivityStopped(activity);
            }
            // An activity started before the SDK is counted once it resumes; the stop of one never
            // counted still ends the app when no other is counted.
            startedActivities.remove(activity);
            // Every stop that leaves the set empty queues an exit, so a stop right after a start
            // queues launch then exit.
            if (startedActivities.isEmpty()) {
                SequentialExecution.getGlobalSequentialExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        applicationExited();
                    }
                });
            }
        }

        @Override
        public void activityResumed(Activity activity) {
            // Counting on resume queues no launch; only activityStarted does.
            startedActivities.add(activity);
            onActivityResumed(activity);
        }

        @Override
        public void activityPaused(Activity activity) {
            onActivityPaused(activity);
        }

        @Override
        public void activitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void activityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void activityDestroyed(Activity activity) {
        }
    };

    TrackingContext() {
    }

    public static TrackingContext Instance() {
        return instance;
    }

    /**
     * Makes the context for the app under the placeholder configuration, with the state persisted
     * earlier, and installs it as the SDK's tracking provider. A context prepared before is
     * replaced.
     *
     * @return true once prepared
     */
    public static boolean prepare(Application application, IConfiguration configuration) {
        // The replaced context stops counting activities. The new one starts with an empty set and
        // no tracker, so start must run again.
        if (instance != null) {
            ForeSeeLifecycleCallbacks.unregisterActivityLifecycleCallbacks(instance.lifecycleObserver);
        }
        TrackingContext context = new TrackingContext();
        context.application = application;
        context.configuration = configuration;
        context.preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // getString gives null when nothing is stored. Any null result falls back to an empty
        // state.
        context.state = StateSerializer.parseState(context.preferences.getString(STATE_KEY, null));
        if (context.state == null) {
            context.state = new PersistedState();
        }
        context.strings = new StringsProvider(application);
        ForeSeeLifecycleCallbacks.registerActivityLifecycleCallbacks(context.lifecycleObserver);
        CoreServiceProviderCollection.getInstance().setTrackingContextProvider(context);
        instance = context;
        // Always true.
        return true;
    }

    /**
     * Builds the tracker on the persisted state; later calls do nothing. Its sampler and the
     * state's measures come with the first configuration given to update.
     */
    public static void start(Application application) {
        TrackingContext context = instance;
        // The null tracker is the guard, so a second start keeps the first tracker and its
        // presenter.
        if (context.tracker == null) {
            context.tracker = new InviteTracker(context.state, context.configuration, context, null, context.strings);
            context.tracker.setEventListener(context);
            context.tracker.setLocalNotifier(new LocalNotifier(application));
            context.tracker.setPresenter(new SurveyInvitePresenter(application));
        }
    }

    /**
     * Hands a new configuration (and a sampler for its client id) to the tracker. The first one
     * restores the persisted state, whose measures are looked up in it.
     */
    public void update(Application application, IConfiguration configuration) {
        // Set first: getURLEncodedCID reads the client id from this field. start must have run,
        // since tracker is used unchecked.
        this.configuration = configuration;
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        tracker.updateConfiguration(new InviteSamplingChecker(getURLEncodedCID(), getSurveyUrlBase(), connectivityManager), configuration);
        // Only the first update restores the state. It follows updateConfiguration so the state's
        // measures are looked up in the new configuration.
        if (tracker.state == null) {
            tracker.setPersistedState(state);
        }
    }

    /**
     * False before start and before the first update, so a launch or exit then is dropped.
     */
    private boolean isTracking() {
        return tracker != null && tracker.state != null;
    }

    public com.mitetia.sdk.common.configuration.Configuration getConfiguration() {
        // Null when the configuration is any other IConfiguration implementation.
        return configuration instanceof com.mitetia.sdk.common.configuration.Configuration ?
                (com.mitetia.sdk.common.configuration.Configuration) configuration : null;
    }

    @Override
    public IConfiguration getCurrentConfiguration() {
        return configuration;
    }

    public PersistedState getState() {
        return state;
    }

    public Context getContext() {
        return application;
    }

    /**
     * The activity started or resumed last, until it stops.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Every Java platform supports UTF-8, so the null return is not reached in practice.
     */
    public String getURLEncodedCID() {
        try {
            return URLEncoder.encode(getCurrentConfiguration().getClientId(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public String getSurveyUrlBase() {
        return new SurveyUrlBuilder().getBaseUrl();
    }

    public StringsProvider getStringsProvider() {
        return strings;
    }

    /**
     * Nothing to set up: Logging reads the SDK's debug switch itself.
     */
    public void initLogging(Application application) {
    }

    /**
     * From here on the calls go straight to the tracker and need start to have run.
     */
    public void setInviteListener(BaseInviteListener listener) {
        tracker.setInviteListener(listener);
    }

    public void setRespondentId(String respondentId) {
        tracker.setRespondentId(respondentId);
    }

    public void setDeclineDate(Date date) {
        tracker.setDeclineDate(date);
    }

    public void acceptInvitation() {
        tracker.acceptInvitation();
    }

    public void declineInvitation() {
        tracker.onInvitationDeclined();
    }

    /**
     * The app's own invite was accepted: a contact invite sends the contact details set with
     * setContactDetails, any other goes on as an accepted invitation.
     */
    public void customInviteAccepted() {
        // Decided by the type of the listener given to setInviteListener, not by the
        // configuration.
        if (tracker.getInviteListener() instanceof CustomContactInviteListener) {
            EventLogger.logEvent(new Event(Event.EventType.CustomInviteAcceptedWithContact));
            tracker.submitContactDetails();
        } else {
            EventLogger.logEvent(new Event(Event.EventType.CustomInviteAccepted));
            tracker.acceptInvitation();
        }
    }

    public void completeSurvey() {
        tracker.completeSurvey();
    }

    public void abortSurvey() {
        tracker.abortSurvey();
    }

    public void acceptedLocalNotification() {
        tracker.onLocalNotificationAccepted();
    }

    public void triggerInvitation(String surveyId) {
        EventLogger.logEvent(new Event(Event.EventType.ForceShowInvite, surveyId));
        tracker.triggerInvite(surveyId);
    }

    public void triggerSurvey(String surveyId) {
        EventLogger.logEvent(new Event(Event.EventType.ForceShowSurvey, surveyId));
        tracker.triggerSurvey(surveyId);
    }

    public void incrementPageViews() {
        tracker.incrementPageViews();
    }

    public void incrementSignificantEventsCountWithKey(String key) {
        tracker.incrementSignificantEvent(key);
    }

    public void checkState() {
        tracker.checkState();
    }

    public void resetAll() {
        tracker.resetTracking();
    }

    /**
     * The network went away while doing the given action: the invite in progress is dropped and
     * tracking starts again.
     */
    public void onNetworkDisconnected(Activity currentActivity, TrackingAction action) {
        Logging.log(Logging.LogLevel.WARN, LogTags.TRIGGER_CODE, "Network lost while " + action);
        tracker.onNetworkError();
    }

    public void applicationLaunched() {
        if (isTracking()) {
            tracker.onAppLaunched();
        }
    }

    public void applicationExited() {
        if (isTracking()) {
            tracker.onAppExit();
        }
    }

    /**
     * Also the last started or resumed activity becomes current here, which getCurrentActivity
     * returns.
     */
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        for (TriggerEventObserver observer : observers) {
            observer.onActivityStarted(activity);
        }
    }

    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        for (TriggerEventObserver observer : observers) {
            observer.onActivityResumed(activity);
        }
    }

    public void onActivityPaused(Activity activity) {
        for (TriggerEventObserver observer : observers) {
            observer.onActivityPaused(activity);
        }
    }

    public void addObserver(TriggerEventObserver observer) {
        observers.add(observer);
    }

    public boolean removeObserver(TriggerEventObserver observer) {
        return observers.remove(observer);
    }

    @Override
    public void persistState(PersistedState state) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // A read right after sees the new value.
        preferences.edit().putString(STATE_KEY, StateSerializer.serializeState(state)).apply();
    }

    // InviteEventListener: the tracker's invite events, passed to the observers by survey id.

    private static String sid(MeasureConfigurationInternal config) {
        // A null configuration passes a null sid to the observers.
        return config == null ? null : config.getURLEncodedSID();
    }

    @Override
    public void onSamplingCheckCompleted(MeasureConfigurationInternal config, boolean shouldInvite) {
        // A negative sampling result logs nothing.
        if (shouldInvite) {
            EventLogger.logEvent(new Event(Event.EventType.UserInSamplingPool, sid(config)));
        }
    }

    @Override
    public void onInvitePresented(MeasureConfigurationInternal config) {
        for (TriggerEventObserver observer : observers) {
            observer.onInvitePresented(sid(config));
        }
    }

    @Override
    public void onInviteAccepted(MeasureConfigurationInternal config) {
        for (TriggerEventObserver observer : observers) {
            observer.onInviteAccepted(sid(config));
        }
    }

    @Override
    public void onInviteDeclined(MeasureConfigurationInternal config) {
        for (TriggerEventObserver observer : observers) {
            observer.onInviteDeclined(sid(config));
        }
    }

    @Override
    public void onSurveyCompleted(MeasureConfigurationInternal config) {
        for (TriggerEventObserver observer : observers) {
            observer.onSurveyCompleted(sid(config));
        }
    }

    @Override
    public void onSurveyAborted(MeasureConfigurationInternal config) {
        for (TriggerEventObserver observer : observers) {
            observer.onSurveyAborted(sid(config));
        }
    }

    @Override
    public void onReactivated() {
        for (TriggerEventObserver observer : observers) {
            observer.onReactivated();
        }
    }

    // TrackingContextServiceProvider

    @Override
    public boolean getIsEnabled() {
        // True once start has built the tracker, even before the first update has given it a
        // state.
        return tracker != null;
    }

    @Override
    public String getCurrentStateRespondentId() {
        // Reads the state loaded in prepare, so it works before start.
        return state.getRespondentId();
    }

    /**
     * The tracker's id of this launch.
     */
    @Override
    public String getEventIngestionSessionId() {
        // Null before start.
        return tracker == null ? null : tracker.getTransactionId();
    }

    @Override
    public HashMap<String, String> getPersistedCPPs() {
        return state.getCpps();
    }

    @Override
    public boolean getIsTablet() {
        // Large (3) or xlarge (4) screens count as tablets; small and normal do not.
        return (application.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public boolean getIsDebugLogEnabled() {
        // A null setting counts as disabled.
        return Boolean.TRUE.equals(configuration.isDebugLoggingEnabled());
    }

    /**
     * Nothing to pass on: Logging reads the SDK's debug switch itself.
     */
    @Override
    public void setDebugLogEnabled(Application application) {
    }

    @Override
    public void persistCurrentState() {
        // Writes the state object loaded in prepare.
        persistState(state);
    }
}
