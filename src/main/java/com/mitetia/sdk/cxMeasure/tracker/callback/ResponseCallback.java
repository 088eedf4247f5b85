package com.mitetia.sdk.cxMeasure.tracker.callback;

/**
 * Receives the answer of a request to the survey servers, or the failure that stopped it.
 */
public interface ResponseCallback<T> {
    /**
     * ContactDetailsService calls exactly one of these for each submission.
     */
    void onResponse(T result);

    void onError(Throwable e);
}
