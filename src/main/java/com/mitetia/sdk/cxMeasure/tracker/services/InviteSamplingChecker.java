/*
 * Decides which measures are in the sampling pool. It builds one invite URL per measure from the
 * base URL, the client id and the URL-encoded SID, sends every URL through a SamplingRequestTask,
 * and maps each response body back to its measure by URL. A body that parses to a nonzero integer
 * puts the measure in the pool, and the sampled list goes to callback.onResponse. An "ERROR" key
 * in the result, a body that is not an integer, or no active connection goes to callback.onError
 * instead. Connectivity is checked before each request to decide whether to send it at all.
 */
package com.mitetia.sdk.cxMeasure.tracker.services;

import android.accounts.NetworkErrorException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.configuration.MeasureConfigurationInternal;
import com.mitetia.sdk.common.eventLogging.EventLogger;
import com.mitetia.sdk.common.eventLogging.model.Event;
import com.mitetia.sdk.cxMeasure.tracker.sampling.MeasureSampler;
import com.mitetia.sdk.cxMeasure.tracker.callback.ResponseCallback;
import com.mitetia.sdk.cxMeasure.tracker.metrics.InviteMetrics;
import com.mitetia.sdk.cxMeasure.tracker.logging.LogTags;
import com.mitetia.sdk.cxMeasure.tracker.tasks.SamplingRequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides sampling checks for invite measures. Sampling determines whether or not an invite is triggered.
 */
public class InviteSamplingChecker implements MeasureSampler {
    /**
     * Queried by isNetworkAvailable before every sampling request.
     */
    private ConnectivityManager connectivityManager;
    private String clientId;
    /**
     * The path is appended with no separator, so a base ending in a slash gives
     * ".../invite?cid=...&sid=...".
     */
    private String baseUrl;

    public InviteSamplingChecker(String clientId, String baseUrl, ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
        this.clientId = clientId;
        this.baseUrl = baseUrl;
    }

    /**
     * Requests sampling data for each measure over the network and reports the measures that are in the pool.
     * @param callback receives the sampled measures or the error
     * @param measuresList measures to check
     */
    @Override
    public Void checkSampling(final ResponseCallback<List<MeasureConfigurationInternal>> callback, List<MeasureConfigurationInternal>measuresList) {
        // The placeholders take clientId and then the URL-encoded SID; the client id is inserted
        // as is. For client id c1 and SID s1 the key becomes baseUrl + "invite?cid=c1&sid=s1".
        String template = this.baseUrl + "invite?cid=%s&sid=%s";

        // Keyed by full URL because the callback treats each result key as one of these URLs and
        // looks its measure up here. Two measures with the same encoded SID give the same URL, so
        // the later one replaces the earlier and only one request is made for them.
        final Map<String, MeasureConfigurationInternal> measuresByUrl = new HashMap<String, MeasureConfigurationInternal>();

        for (MeasureConfigurationInternal measure: measuresList) {
            measuresByUrl.put(String.format(template, clientId, measure.getURLEncodedSID()), measure);
        }

        // Created fresh on each call and filled inside the callback, so the results of separate
        // calls never mix.
        final List<MeasureConfigurationInternal> sampled = new ArrayList<MeasureConfigurationInternal>();

        if (isNetworkAvailable()) {
            SamplingRequestTask task = new SamplingRequestTask();
            task.setCallback(new SamplingRequestTask.ResultCallback<Map<String, String>>() {
                @Override
                public void onResult(Map<String, String> result) {
                    // An "ERROR" key fails the whole request: no measure is sampled, and the
                    // failure is also counted in invite metrics.
                    if (!result.containsKey("ERROR")) {
                        for (String url : result.keySet()) {
                            String data = result.get(url);
                            MeasureConfigurationInternal measure = measuresByUrl.get(url);
                            // An entry with a null body is skipped: its measure counts as not
                            // sampled, and no error is raised.
                            if (data != null) {
                                int sample;
                                try {
                                    // Any non-integer body aborts the whole batch through onError,
                                    // even if other measures already parsed. In that case
                                    // onResponse is never called.
                                    sample = Integer.parseInt(data);
                                } catch (NumberFormatException e) {
                                    Logging.alwaysLog(Logging.LogLevel.ERROR, LogTags.TRIGGER_CODE, "Sampling check failed: response is invalid.");
                                    callback.onError(e);
                                    return;
                                }
                                Logging.log(Logging.LogLevel.INFO, LogTags.TRIGGER_CODE, String.format("Sampling check for %s returned. In pool? %b (response: %s )", measure.getURLEncodedSID(), sample != 0, data));
                                // Any nonzero value means in the pool, negatives included: "1" and
                                // "-3" add the measure, "0" does not.
                                if (sample != 0) {
                                    sampled.add(measure);
                                }
                            }
                        }

                        // Called once after all entries. The list is empty when no measure
                        // returned a nonzero value.
                        callback.onResponse(sampled);
                    } else {
                        callback.onError(new Throwable("Error loading URL: " + result.get("ERROR")));
                        InviteMetrics.record(InviteMetrics.InviteMetric.ON_INVITE_NOT_SHOWN_WITH_SAMPLING_FAILED);
                    }
                }
            });

            Set<String> urls = measuresByUrl.keySet();
            // The URLs are passed in HashMap iteration order, not in measuresList order.
            task.execute(urls.toArray(new String[urls.size()]));
        } else {
            EventLogger.logEvent(new Event(Event.EventType.EligibilityFailedWithNetworkError));
            Logging.alwaysLog(Logging.LogLevel.WARN, LogTags.TRIGGER_CODE, "Network connection not available; cannot perform eligibility check");
            // With no connection, the callback gets a NetworkErrorException at once on the calling
            // thread, and no request is made.
            callback.onError(new NetworkErrorException("Network connection not available; cannot perform eligibility check"));
        }
        // Always returns null; results arrive only through the callback.
        return null;
    }

    @Override
    public boolean isNetworkAvailable() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network. Otherwise the network must also be
        // connected, not merely connecting.
        return networkInfo != null && networkInfo.isConnected();
    }
}
