/*
 * Abstract receiver for the outcome of a RestServiceClient send. Success carries no data; failure
 * carries a TransmitError category, optional reason text and a retry hint.
 */
package com.mitetia.sdk.common.network;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public abstract class Callback {

    public abstract void onSuccess();

    public abstract void onFailure(TransmitError transmitError, @Nullable String customReason, boolean isRetryable);

    /**
     * Shortcut for callers with no reason text; it passes null as customReason.
     */
    public void onFailure(TransmitError transmitError, boolean isRetryable) {
        onFailure(transmitError, null, isRetryable);
    }

    public enum TransmitError {
        @SerializedName("Client error")
        ClientError,
        @SerializedName("Server error")
        ServerError,
        @SerializedName("Connection Refused")
        ConnectionRefused,
        @SerializedName("Network Restricted")
        NetworkRestricted,
        @SerializedName("Bad Response")
        BadResponse,
        @SerializedName("Unknown error")
        UnknownError
    }
}
