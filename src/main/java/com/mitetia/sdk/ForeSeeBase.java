package com.mitetia.sdk;

import android.app.Application;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.configuration.Configuration;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.product.ForeSeeProduct;
import com.mitetia.sdk.common.threading.SequentialExecution;
import com.mitetia.sdk.common.utils.Util;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Purpose: Basic class reference for ForeSee product base template.
 */
abstract class ForeSeeBase {

    /** The configuration */
    protected static IConfiguration config = null;
    /**
     * Rebuilt by addProducts on every start call; a copy-on-write list, so the lifecycle loops on
     * other threads iterate a snapshot, and isForeSeeStarted shares addProducts' lock so it never
     * sees the list half rebuilt.
     */
    protected static List<ForeSeeProduct> productList = new CopyOnWriteArrayList<ForeSeeProduct>();
    /**
     * A concurrent queue, because callers on any thread add to it and the executor thread drains or
     * clears it.
     */
    private static ConcurrentLinkedQueue<Runnable> unsubmittedRunnableQueue =
            new ConcurrentLinkedQueue<Runnable>();

    /** Class names of the products that are loaded if present */
    private static final String PRODUCT_CLASS_CXMEASURE = "com.mitetia.sdk.ForeSeeCxMeasure";
    /**
     * Products are found by reflection, so either product may be missing from the build without
     * breaking compilation.
     */
    private static final String PRODUCT_CLASS_REPLAY = "com.mitetia.sdk.ForeSeeReplay";

    /** Clears the unsubmitted runnable queue */
    static void clearUnsubmittedRunnableQueue() {
        unsubmittedRunnableQueue.clear();
    }

    /**
     * Completes initialization of any product specific variables.
     * 
     * @param oldConfig
     *        The old configuration.
     * @param newConfig
     *        The new configuration.
     */
    protected abstract void completeProductInitialization(final Application application,
            final IConfiguration oldConfig, final IConfiguration newConfig);

    /**
     * Returns the current SDK configuration.
     * 
     * @return Returns the current SDK configuration if it is a Configuration; Null if not.
     */
    protected static Configuration getSDKConfiguration() {
        Configuration configuration = null;
        try {
            // Class.cast returns null for null and throws only for a non-Configuration, such as
            // the ConfigurationStub, so this returns null until a real configuration is installed.
            configuration = Configuration.class.cast(config);
        } catch (ClassCastException e) { // nulls etc will still be null
        }
        return configuration;
    }

    /**
     * Initializes stub instance of any product specific variables.
     */
    protected abstract void initStubInstance();

    /**
     * Checks to see if the SDK has started and that it most likely has a working configuration.
     * 
     * @return True if ForeSee has been started and a configuration exists.
     */
    public static synchronized boolean isForeSeeStarted() {
        // With an empty productList this loop passes, and the result depends only on whether a
        // real Configuration is installed.
        for (ForeSeeProduct product : productList) {
            if (!product.getIsStarted()) {
                Logging.alwaysLog(Logging.LogLevel.WARN, LogTags.SDK_LIB,
                        "The ForeSee SDK has not been started. Please check the documentation for "
                                + "the correct way to initialize the SDK.");
                return false;
            }
        }
        return getSDKConfiguration() != null;
    }

    /**
     * Prepares any product specific variables.
     * 
     * @param configuration
     *        The configuration that already has "skipPooling" and "debug" flags set.
     * @return Returns true if the product initialized successfully
     */
    protected abstract boolean prepareProduct(Application application, IConfiguration configuration);

    /**
     * Resets all data for the product.
     */
    protected abstract void resetProductState();

    /**
     * Submit the runnable only if ForeSee has been started and configured.
     */
    static synchronized void submitRunnableOrAddToQueueIfSdkNotStarted(Runnable runnable) {
        // The check and the add share the drain's lock, so startup can't drain the queue between
        // them and leave this runnable behind.
        if (!isForeSeeStarted()) {
            unsubmittedRunnableQueue.add(runnable);
        } else {
            SequentialExecution.getGlobalSequentialExecutor().submit(runnable);
        }
    }

    /** Submit the runnable queue when ForeSee has been started and configured */
    static synchronized void submitUnsubmittedRunnableQueue() {
        // Uses poll in a loop, so each runnable leaves the queue as it is submitted, in FIFO
        // order; callers that add wait for this method's lock.
        while (!unsubmittedRunnableQueue.isEmpty()) {
            SequentialExecution.getGlobalSequentialExecutor().submit(unsubmittedRunnableQueue.poll());
        }
    }

    /**
     * Loads product classes and adds them to productList
     */
    static synchronized void addProducts() {
        // Clearing first keeps repeated start calls from adding duplicate products.
        productList.clear();
        if (Util.checkClassExistence(PRODUCT_CLASS_CXMEASURE)) {
            productList.add((ForeSeeProduct) Util.createInstanceByClassName(PRODUCT_CLASS_CXMEASURE));
        }
        if (Util.checkClassExistence(PRODUCT_CLASS_REPLAY)) {
            productList.add((ForeSeeProduct) Util.createInstanceByClassName(PRODUCT_CLASS_REPLAY));
        }
    }
}
