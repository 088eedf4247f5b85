package com.mitetia.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.configuration.Configuration;
import com.mitetia.sdk.common.configuration.ConfigurationLoader;
import com.mitetia.sdk.common.configuration.ConfigurationStub;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.constants.Values;
import com.mitetia.sdk.common.eventLogging.EventLogger;
import com.mitetia.sdk.common.eventLogging.model.Event;
import com.mitetia.sdk.common.exception.ForeSeeUncaughtExceptionHandler;
import com.mitetia.sdk.common.product.ForeSeeProduct;
import com.mitetia.sdk.common.threading.SequentialExecution;
import com.mitetia.sdk.cxMeasure.tracker.TrackingContext;
import com.mitetia.sdk.cxMeasure.tracker.listeners.BaseInviteListener;
import com.mitetia.sdk.internal.ForeSeeFacade;
import com.mitetia.sdk.internal.ForeSeeFacadeStub;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Locale;

/**
 *         Purpose: ForeSee is used to encapsulate products. All standard config functions are
 *         here along with utility functions and methods to start the library.
 */
public class ForeSee extends ForeSeeBase {

    protected static ForeSeeFacade instance = null;

    private static boolean skipPoolingCheckFlag = false;
    private static boolean debugLogEnabledFlag = false;

    private static ForeSeeSDKConfigurationListener configurationLoaderListener = null;

    private static void showLifecycleWarning() {
        Logging.alwaysLog(Logging.LogLevel.WARN, LogTags.SDK_LIB,
                "Lifecycle hooks are no longer required. Please remove all references to activityStarted, activityResumed and activityPaused");
    }

    /**
     * No longer needed; only logs a warning that lifecycle hooks are not required.
     * 
     * @param activity
     */
    public static void activityStarted(Activity activity) {
        showLifecycleWarning();
    }

    /**
     * No longer needed; only logs a warning that lifecycle hooks are not required.
     * 
     * @param activity
     */
    public static void activityResumed(Activity activity) {
        showLifecycleWarning();
    }

    /**
     * No longer needed; only logs a warning that lifecycle hooks are not required.
     * 
     * @param activity
     */
    public static void activityPaused(Activity activity) {
        showLifecycleWarning();
    }

    /**
     * Adds a single value to the list of CPP custom variables reported on each exit survey.
     * 
     * @param key
     *            Name of the CPP variable to report
     * @param value
     *            Single value to report with the CPP custom variable name
     */
    public static void addCPPValue(String key, String value) {
        ForeSeeCxMeasure.addCPPValue(key, value);
    }

    public static void appendCPPValue(String key, String value) {
        ForeSeeCxMeasure.appendCPPValue(key, value);
    }

    /**
     * Checks if we are eligible to show a survey.
     */
    public static void checkIfEligibleForSurvey() {
        ForeSeeCxMeasure.checkIfEligibleForSurvey();
    }

    static void completeInitialization(final Application application, final Configuration config) {
        // Runs on the global sequential executor thread, so this renames that worker thread rather
        // than the caller's thread.
        Thread.currentThread().setName("ForeSee sequential tasks");
        // Must run before the isForeSeeStarted checks below, because isForeSeeStarted only returns
        // true once config has been replaced by a real Configuration; a null config leaves the
        // stub in place, so those checks fail.
        updateConfig(application, config);
        Logging.alwaysLog(Logging.LogLevel.INFO, LogTags.SDK_COMMON,
                String.format(Locale.CANADA, "Loaded configuration and state for ForeSee SDK v%s", instance.getVersion()));

        if (configurationLoaderListener != null) {
            // The listener is always called on the main thread, even though initialization
            // finishes on the background executor.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This check runs later, when the posted runnable executes on the main thread,
                    // not at the time of posting, so it sees whatever state exists then.
                    if (isForeSeeStarted()) {
                        configurationLoaderListener.onSDKReady();
                    } else {
                        configurationLoaderListener.onFailedInitializingSDK();
                    }
                }
            });
        }

        // Queued runnables are submitted only after a successful start; otherwise they are
        // dropped, so calls made before a failed start never run.
        if (isForeSeeStarted()) {
            // Set our uncaught exception handler for reporting all unhandled
            // exceptions.
            Thread.setDefaultUncaughtExceptionHandler(ForeSeeUncaughtExceptionHandler.getInstance());
            submitUnsubmittedRunnableQueue();
        } else {
            clearUnsubmittedRunnableQueue();
        }
    }

    /**
     * Let the SDK know that the custom invite was accepted.
     */
    public static void customInviteAccepted() {
        ForeSeeCxMeasure.customInviteAccepted();
    }

    /**
     * Let the SDK know that the custom invite was declined.
     */
    public static void customInviteDeclined() {
        ForeSeeCxMeasure.customInviteDeclined();
    }

    /**
     * Removes the CPP value for the given key, if it exists.
     * 
     * @param key
     *            Value of variable which you want to remove
     */
    public static void removeCPPValue(String key) {
        ForeSeeCxMeasure.removeCPPValue(key);
    }

    /**
     * Does nothing.
     */
    public static void registerFragmentView(View rootView) {
        return;
    }

    /**
     * Resets the state of all products, if the SDK has been started.
     */
    public static void resetState() {
        if (isForeSeeStarted()) {
            EventLogger.logEvent(new Event(Event.EventType.TrackerReset));
            // Every entry in productList is cast to ForeSeeBase; a product class that is not a
            // ForeSeeBase subclass would throw a ClassCastException here.
            for (ForeSeeProduct product : productList) {
                ((ForeSeeBase) product).resetProductState();
            }
        }
    }

    /**
     * Allow an array to be passed as the value for a CPP variable.
     * 
     * @param key
     *            Name of custom variable to report
     * @param valueToSet
     *            Array of strings to report to DXI
     */
    public static void setCPPValueFromArray(String key, String[] valueToSet) {
        ForeSeeCxMeasure.setCPPValueFromArray(key, valueToSet);
    }

    public static void setContactDetails(String email) {
        ForeSeeCxMeasure.setContactDetails(email);
    }

    /**
     * Allow forcing of the skipping of the pooling check. Note: Forcing the skipping of the
     * pooling check is intended for testing and demonstration purposes and is not recommended for
     * general or production use.
     * 
     * @param doSkip
     *            Boolean. True to skip sampling.
     */
    public static void setSkipPoolingCheck(boolean doSkip) {
        // Only enabling the skip is logged as an event; disabling it is silent.
        if (doSkip) {
            EventLogger.logEvent(new Event(Event.EventType.SkipPoolingCheck));
        }
        // The flag is kept in a static field so that a later prepare can copy it into the fresh
        // stub configuration; config is updated too when it already exists.
        skipPoolingCheckFlag = doSkip;
        if (config != null) {
            config.setSkipPooling(skipPoolingCheckFlag);
        }
    }

    /**
     * Enables detailed log output to help debug the SDK.
     * 
     * @param enable
     *            Boolean. True to enable debug logging.
     */
    public static void setDebugLogEnabled(boolean enable) {
        // Stored statically for the same reason as the skip-pooling flag, then pushed to config
        // and the facade if they already exist.
        debugLogEnabledFlag = enable;
        if (config != null) {
            config.setDebugLoggingEnabled(debugLogEnabledFlag);
        }
        if (instance != null) {
            instance.setDebugLogEnabled(debugLogEnabledFlag);
        }
    }

    /**
     * Returns the status of the debug log
     * 
     * @return True if the debug log is enabled
     */
    public static boolean isDebugLogEnabled() {
        return debugLogEnabledFlag;
    }

    public static void setInviteListener(BaseInviteListener listener) {
        ForeSeeCxMeasure.setInviteListener(listener);
    }

    /**
     * Presents the invite for the given survey sid to the user.
     * 
     * @param sid
     *            The SID of the survey to present to the user.
     */
    public static void showInviteForSurveyID(String sid) {
        ForeSeeCxMeasure.showInviteForSurveyID(sid);
    }

    /**
     * Presents the given survey sid to the user.
     * 
     * @param sid
     *            The SID of the survey to present to the user.
     */
    public static void showSurveyForSurveyID(String sid) {
        ForeSeeCxMeasure.showSurveyForSurveyID(sid);
    }

    /**
     * This should be called to increment the page count
     */
    public static void incrementPageViews() {
        ForeSeeCxMeasure.incrementPageViews();
    }

    /**
     * This should be called to increment the significant event count for a named event
     * 
     * @param key
     */
    public static void incrementSignificantEventCountWithKey(String key) {
        ForeSeeCxMeasure.incrementSignificantEventCountWithKey(key);
    }

    /**
     * Interface used so that a listener can call back when the ForeSee configuration loads.
     */
    public interface ForeSeeSDKConfigurationListener {
        public void onSDKReady();
        public void onFailedInitializingSDK();
    }


    /**
     * Initializes (as necessary) products included in the SDK
     * 
     * @param application
     *        The application instance
     * @return True if the products were prepared on this call (API level supported)
     */
    protected static boolean prepare(Application application) {
        boolean productsPrepared = false;
        // Each start call replaces config with a new stub, even on repeated starts, so
        // updateConfig later treats the incoming configuration as the first one and copies the
        // flags from this stub.
        config = new ConfigurationStub();
        config.setSkipPooling(skipPoolingCheckFlag);
        config.setDebugLoggingEnabled(debugLogEnabledFlag);
        // Perf logging must be non-null before updateConfig copies it, so null is replaced with
        // false.
        if (config.isPerfLoggingEnabled() == null) {
            config.setPerfLoggingEnabled(false);
        }
        // The null check comes after the stub is installed, so a null application still leaves
        // config replaced with a fresh stub.
        if (null == application) {
            throw new IllegalArgumentException();
        }
        // The facade is created only once per process; repeated starts skip product preparation,
        // so productsPrepared stays false and prepare returns false.
        if (null == instance) {
            // initialize ForeSee SDK ONLY if API level is supported
            if (Build.VERSION.SDK_INT >= Values.MINIMUM_SUPPORTED_ANDROID_VERSION && Build.VERSION.SDK_INT <= Values.MAXIMUM_SUPPORTED_ANDROID_VERSION) {
                // The result is true only if every product prepared successfully; with an empty
                // productList it stays true.
                productsPrepared = true;
                for (ForeSeeProduct product : productList) {
                    // Uses &=, not &&, so prepareProduct runs for every product even after an
                    // earlier one fails.
                    productsPrepared &= ((ForeSeeBase) product).prepareProduct(application, config);
                }
                EventLogger.initialize(application);
                instance = new ForeSeeFacade(application);
                application.registerActivityLifecycleCallbacks(new ForeSeeLifecycleCallbacks());
            } else {
                Logging.alwaysLog(Logging.LogLevel.ERROR, LogTags.SDK_LIB, "Not initializing ForeSee SDK; Android API level " + Build.VERSION.SDK_INT + " is not supported");
                // On an unsupported API level, stubs are installed and prepare returns false, so
                // no configuration is ever loaded.
                instance = new ForeSeeFacadeStub();
                for (ForeSeeProduct product : productList) {
                    ((ForeSeeBase) product).initStubInstance();
                }
            }
        }
        // Recorded on every call, including repeated ones.
        ForeSeeFacade.prevLocale = application.getResources().getConfiguration().locale;
        if (productsPrepared) {
            Logging.alwaysLog(Logging.LogLevel.INFO, LogTags.SDK_COMMON, "Initialized ForeSee SDK");
        } else {
            Logging.foreSeeLog(Logging.LogLevel.DEBUG, com.mitetia.sdk.cxMeasure.tracker.logging.LogTags.TRIGGER_CODE, "Couldn't start using default configuration");
        }
        return productsPrepared;
    }

    /**
     * Starts the SDK with the default configuration location.
     * 
     * @param application
     *        The application context.
     */
    public static void start(final Application application) {
        start(application, null);
    }

    /**
     * Starts the SDK with the default configuration location and registers a listener so that it
     * can be called when the configuration has loaded
     * 
     * @param application
     *        The application context.
     * @param listener
     *        Instance of the class that implements "ForeSeeSDKConfigurationListener"
     */
    public static void start(final Application application, ForeSeeSDKConfigurationListener listener) {
        Logging.foreSeeLog(Logging.LogLevel.DEBUG, com.mitetia.sdk.cxMeasure.tracker.logging.LogTags.TRIGGER_CODE, "Starting SDK...");
        addProducts();
        if (prepare(application)) {
            // The listener is only stored when prepare succeeds; otherwise it is never called.
            configurationLoaderListener = listener;
            // Loading happens off the calling thread on the shared sequential executor, so the
            // runnables queued in submitUnsubmittedRunnableQueue are ordered after it.
            SequentialExecution.getGlobalSequentialExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    Configuration config = ConfigurationLoader.getInstance().loadFromConfigFile(application);
                    completeInitialization(application, config);
                    // Unlike the file and JSON paths, a null configuration here is not passed
                    // through validateConfiguration, so there is no fallback to a configuration
                    // without measures.
                    if (config == null) {
                        EventLogger.logEvent(new Event(Event.EventType.SDKNotStarted).addProperty("fs_reason", "Invalid configuration"));
                    } else {
                        EventLogger.logEvent(new Event(Event.EventType.SDKStarted).addProperty("fs_configurationMethod", "Default"));
                    }
                }
            });
        }
    }

    /**
     * Starts the SDK with a configuration file from path.
     * 
     * @param application
     *        The application context.
     * @param filename
     *        The path and filename of the configuration file.
     */
    public static void startWithConfiguration(final Application application, final String filename) {
        startWithConfiguration(application, filename, null);
    }

    /**
     * Starts the SDK with a custom config file and registers a listener so that it can be called
     * when the config file has loaded
     * 
     * @param application
     *        The application context.
     * @param filename
     *        The path and filename of the configuration file.
     * @param listener
     *        Instance of the class that implements "ForeSeeSDKConfigurationListener"
     */
    public static void startWithConfiguration(final Application application, final String filename, ForeSeeSDKConfigurationListener listener) {
        addProducts();
        if (prepare(application)) {
            configurationLoaderListener = listener;
            SequentialExecution.getGlobalSequentialExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    Configuration config = null;
                    try {
                        config = ConfigurationLoader.getInstance().loadFromConfigFile(application, filename);
                    } catch (IOException e) {
                        // A missing file leaves config null; validateConfiguration below then
                        // falls back to the configuration without measures, not to the local file.
                        Logging.alwaysLog(Logging.LogLevel.ERROR, LogTags.CONFIG, "Configuration file " + filename + " not found");
                    } catch (JsonSyntaxException e) {
                        // Malformed JSON first falls back to the default local file, which is
                        // itself validated.
                        config = fallBackToLocalConfig(application, "Malformed JSON supplied");
                    }
                    config = validateConfiguration(config);
                    completeInitialization(application, config);
                    if (config == null) {
                        EventLogger.logEvent(new Event(Event.EventType.SDKNotStarted).addProperty("fs_reason", "Invalid configuration"));
                    } else {
                        EventLogger.logEvent(new Event(Event.EventType.SDKStarted).addProperty("fs_configurationMethod", "File"));
                    }
                }
            });
        }
    }

   private static Configuration fallBackToLocalConfig(Application application, String errorMsg) {
        Logging.alwaysLog(Logging.LogLevel.ERROR, LogTags.SDK_LIB, errorMsg + "; Attempting to fall back to local configuration file.");
        return validateConfiguration(ConfigurationLoader.getInstance().loadFromConfigFile(application));
    }

    /**
     * Starts the SDK with a JSON configuration file
     * 
     * @param application
     *        The application context.
     * @param json
     *        The configuration file used to initialize the SDK as a JSON formatted String.
     */
    public static void startWithConfigurationJSON(final Application application, final String json) {
        startWithConfigurationJSON(application, json, null);
    }

    /**
     * Starts the SDK with a JSON configuration file and a callback listener
     * 
     * @param application
     *        The application context.
     * @param json
     *        The configuration file used to initialize the SDK as a JSON formatted String.
     * @param listener
     *        Instance of the class that implements "ForeSeeSDKConfigurationListener"
     */
    public static void startWithConfigurationJSON(final Application application, final String json, ForeSeeSDKConfigurationListener listener) {
        addProducts();
        if (prepare(application)) {
            configurationLoaderListener = listener;
            SequentialExecution.getGlobalSequentialExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    Configuration config = null;
                    try {
                        // Any exception, not just JSON syntax errors, triggers the local-file
                        // fallback; the result is already validated there, so there is no second
                        // validateConfiguration call.
                        config = ConfigurationLoader.getInstance().loadFromJSON(json);
                    } catch (Exception e) {
                        config = fallBackToLocalConfig(application, "Malformed JSON supplied");
                    }
                    completeInitialization(application, config);
                    if (config == null) {
                        EventLogger.logEvent(new Event(Event.EventType.SDKNotStarted).addProperty("fs_reason", "Invalid configuration"));
                    } else {
                        EventLogger.logEvent(new Event(Event.EventType.SDKStarted).addProperty("fs_configurationMethod", "JSON"));
                    }
                }
            });
        }
    }

    /**
     * A null config changes nothing and returns the current configuration, which may be null while
     * the stub is still installed.
     */
    private static Configuration updateConfig(Application application, Configuration config) {
        if (config != null) {
            Logging.foreSeeLog(Logging.LogLevel.DEBUG, LogTags.CONFIG, "New configuration valid");
            // The first real configuration inherits all three flags from the stub, overriding its
            // own values, and starts tracking; later updates only fill in flags that the new
            // configuration leaves null.
            if (ForeSee.config instanceof ConfigurationStub) {
                // config set before SDK started
                config.setSkipPooling(ForeSee.config.shouldSkipPoolingCheck());
                config.setDebugLoggingEnabled(ForeSee.config.isDebugLoggingEnabled());
                config.setPerfLoggingEnabled(ForeSee.config.isPerfLoggingEnabled());
                TrackingContext.start(application);
            } else {
                if (ForeSee.config.shouldSkipPoolingCheck() != null && config.shouldSkipPoolingCheck() == null) {
                    config.setSkipPooling(ForeSee.config.shouldSkipPoolingCheck());
                }
                if (ForeSee.config.isDebugLoggingEnabled() != null && config.isDebugLoggingEnabled() == null) {
                    config.setDebugLoggingEnabled(ForeSee.config.isDebugLoggingEnabled());
                }
                if (ForeSee.config.isPerfLoggingEnabled() != null && config.isPerfLoggingEnabled() == null) {
                    config.setPerfLoggingEnabled(ForeSee.config.isPerfLoggingEnabled());
                }
            }
            // Products receive both the old and new configuration so they can compare them; config
            // is already switched before they are called.
            IConfiguration oldConfig = ForeSee.config;
            ForeSee.config = config;
            for (ForeSeeProduct product : productList) {
                ((ForeSeeBase) product).completeProductInitialization(application, oldConfig, config);
            }
        }
        return getSDKConfiguration();
    }

    /**
     * Allows runtime configuration updates of the SDK. Note that this method should be used only
     * after the sdk has been initialized once (e.g. from onCreate or later).
     * 
     * @param application
     *        The application context.
     * @param json
     *        The configuration file used to initialize the SDK as a JSON formatted String.
     * @return The Configuration that has been set.
     */
    public static Configuration updateConfig(final Application application, final String json) {
        // Returns null before the SDK has started, so this call cannot be used as an alternative
        // way to start it.
        if (!isForeSeeStarted()) {
            return null;
        }

        Configuration config;
        try {
            config = ConfigurationLoader.getInstance().loadFromJSON(json);
            // If loadFromJSON returns null, updateConfig leaves the current configuration in place
            // and returns it.
            return updateConfig(application, config);
        } catch (JsonSyntaxException e) {
            Logging.alwaysLog(Logging.LogLevel.ERROR, LogTags.CONFIG, "Malformed JSON supplied. Reverting to previous configuration.");
            return getSDKConfiguration();
        }
    }

    /**
     * Allows runtime configuration updates of the SDK from a local file. Note that this method
     * should be used only after the SDK has been initialized once (e.g. from onCreate or later).
     * 
     * @param application
     *        The application context.
     * @return The Configuration that has been set.
     */
    public static Configuration useLocalConfig(final Application application) {
        if (!isForeSeeStarted()) {
            return null;
        }

        Configuration config = ConfigurationLoader.getInstance().loadFromConfigFile(application);
        if (config == null) {
            Logging.alwaysLog(Logging.LogLevel.ERROR, LogTags.CONFIG, "Unable to load local configuration file. Reverting" + " to previous configuration.");
            return getSDKConfiguration();
        } else {
            return updateConfig(application, config);
        }

    }


    private static Configuration validateConfiguration(Configuration config) {
        if (config == null) {
            Logging.alwaysLog(Logging.LogLevel.ERROR, LogTags.CONFIG, "Unable to load local configuration file. Starting SDK with no measures.");
            try {
                // A JSON syntax error here leaves config null, which makes isForeSeeStarted false
                // and clears the pending runnables.
                config = ConfigurationLoader.getInstance().loadWithoutMeasures();
            } catch (JsonSyntaxException e) {
                Logging.alwaysLog(Logging.LogLevel.ERROR, LogTags.CONFIG, "Unable to load configuration file with no measures.");
            }
        }
        return config;
    }

    /**
     * This is an empty method. We shouldn't be here.
     */
    @Override
    protected boolean prepareProduct(Application application, IConfiguration config) {
        Logging.alwaysLog(Logging.LogLevel.INFO, LogTags.SDK_COMMON, "ForeSee.prepareProduct - empty method. We shouldn't be here.");
        return false;
    }

    /**
     * This is an empty method. We shouldn't be here.
     */
    @Override
    protected void completeProductInitialization(Application application, IConfiguration oldConfiguration, IConfiguration newConfiguration) {
        Logging.alwaysLog(Logging.LogLevel.INFO, LogTags.SDK_COMMON, "ForeSee.completeProductInitialization - empty method. We shouldn't be here.");
    }

    /**
     * Instance method that reads the static flag, so every instance reports the same value.
     */
    public boolean shouldSkipPoolingCheck() {
        return skipPoolingCheckFlag;
    }

    @Override
    protected void resetProductState() {
        Logging.alwaysLog(Logging.LogLevel.INFO, LogTags.SDK_COMMON, "ForeSee.resetProductState - empty method. We shouldn't be here.");
        
    }

    @Override
    protected void initStubInstance() {
        Logging.alwaysLog(Logging.LogLevel.INFO, LogTags.SDK_COMMON, "ForeSee.initStubInstance - empty method. We shouldn't be here.");
        
    }

    /**
     * Hard-coded; this is also what the startup log prints through the facade.
     */
    public static String getVersion() {
        return "5.0.0";
    }

    public static String getContactDetails() {
        return ForeSeeCxMeasure.getContactDetails();
    }
}
