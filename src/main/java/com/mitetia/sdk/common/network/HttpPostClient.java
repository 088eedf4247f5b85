/*
 * Sends JSON POST requests over HttpURLConnection and maps the outcome onto a Callback. execute
 * turns any object into JSON with a shared Gson and hands it to executeJson. executeJson opens the
 * connection, sets POST and passes the headers and body to prepareBody. It then sorts the response
 * code into onSuccess or a TransmitError. The whole request runs on the calling thread.
 */
package com.mitetia.sdk.common.network;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.constants.LogTags;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostClient extends AbstractRestServiceClient {
    /**
     * One static Gson is shared by every instance; Gson instances are thread-safe.
     */
    private static Gson gson = new Gson();

    public void execute(String urlString, Object body, Callback callback, HeaderSet headers) {
        String jsonString = gson.toJson(body);

        if (jsonString == null) {
            String errorMessage = String.format("HTTPPostClient: Error serialising object: %s", body.toString());
            Logging.log(Logging.LogLevel.ERROR, LogTags.NETWORK, errorMessage);
            callback.onFailure(Callback.TransmitError.ClientError, null, false);
        }

        executeJson(urlString, jsonString, callback, headers);
    }

    /**
     * Posts jsonString synchronously, so it blocks the calling thread. Response codes 200 to 299
     * lead to onSuccess, 400 to 499 to ClientError, 500 to 599 to ServerError, and any other code to
     * BadResponse. All of these are marked not retryable; only a refused connection is.
     */
    public void executeJson(String urlString, String jsonString, Callback callback, HeaderSet headers) {
        HttpURLConnection urlConnection = null;

        try {
            Logging.log(Logging.LogLevel.INFO, LogTags.NETWORK, String.format("Http request to %s", urlString));

            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // The method must be set before prepareBody, because opening the output stream
            // connects the request and the method can no longer be changed after that.
            urlConnection.setRequestMethod("POST");
            prepareBody(urlConnection, jsonString, headers);

            // getResponseCode completes the request and blocks until the status line arrives.
            int responseCode = urlConnection.getResponseCode();

            if (responseCode >= 200 && responseCode <= 299) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder responseStringBuilder = new StringBuilder();
                String currentRead = "";

                while((currentRead = reader.readLine()) != null) {
                    responseStringBuilder.append(currentRead);
                }

                callback.onSuccess();
            } else if (responseCode >= 400 && responseCode <= 499) {
                callback.onFailure(Callback.TransmitError.ClientError, null, false);
            } else if (responseCode >= 500 && responseCode <= 599) {
                callback.onFailure(Callback.TransmitError.ServerError, null, false);
            } else {
                // Codes outside the three ranges land here. For example, 302 gives BadResponse and
                // is then logged at INFO because it is below 400, while 600 is logged as WARN.
                callback.onFailure(Callback.TransmitError.BadResponse, null, false);
            }

            if (responseCode >= 400) {
                Logging.log(Logging.LogLevel.WARN, LogTags.NETWORK, String.format("Request to %s failed with code: %d", urlString, responseCode));
            } else {
                Logging.log(Logging.LogLevel.INFO, LogTags.NETWORK, String.format("Http response: %d", responseCode));
            }
        } catch (Exception e) {
            if (e instanceof ConnectException) {
                // Only a refused connection is marked retryable, and it is not logged.
                callback.onFailure(Callback.TransmitError.ConnectionRefused, null, true);
            } else {
                // Logged under the CAPTURE tag, unlike the NETWORK tag used elsewhere in this
                // method.
                Logging.log(Logging.LogLevel.ERROR, LogTags.CAPTURE, e.getMessage(), e);
                callback.onFailure(Callback.TransmitError.UnknownError, null, false);
            }
        } finally {
            if (urlConnection != null) {
                try {
                    // For error codes, getInputStream itself throws an IOException, which the
                    // empty catch absorbs before disconnecting.
                    urlConnection.getInputStream().close();
                } catch (IOException e) { }

                urlConnection.disconnect();
            }
        }
    }
}
