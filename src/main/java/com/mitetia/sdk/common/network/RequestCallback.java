/*
 * Receives AsyncHttpRequest results: the body on success, or the status code, which is 0 after an
 * exception.
 */
package com.mitetia.sdk.common.network;

public interface RequestCallback {
    void onSuccess(String response);
    void onFailure(int errorCode);
}
