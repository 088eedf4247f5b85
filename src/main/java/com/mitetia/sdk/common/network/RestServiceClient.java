/*
 * Contract for POST-style clients: execute serialises an object, executeJson sends ready JSON, and
 * outcomes go to a Callback.
 */
package com.mitetia.sdk.common.network;

public interface RestServiceClient {

    void execute(String path, Object body, Callback callback, HeaderSet headers);

    void executeJson(String path, String body, Callback callback, HeaderSet headers);

}
