package com.mitetia.sdk.cxMeasure.tracker.callback.result;

/**
 * Outcome of submitting the user's contact details.
 */
public enum ContactSubmitResult {
    /**
     * VALID means a 2xx answer; REQUIRED_FIELD and INVALID_FORMAT are decided before anything is
     * sent.
     */
    VALID,
    INVALID_FORMAT,
    REQUIRED_FIELD,
    SERVER_ERROR
}
