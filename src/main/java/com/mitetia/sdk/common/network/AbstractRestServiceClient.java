/*
 * Writes a JSON string as the body of an outgoing HttpURLConnection request, for REST clients such
 * as HttpPostClient. Those clients call prepareBody after setting the request method and before
 * reading the response code.
 */
package com.mitetia.sdk.common.network;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.constants.LogTags;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public abstract class AbstractRestServiceClient implements RestServiceClient {

    protected void prepareBody(HttpURLConnection conn, String jsonString, HeaderSet headers) {
        try {
            byte[] data = jsonString.getBytes();
            conn.setDoOutput(true);
            // Zero asks HttpURLConnection for its default chunk size. Output must be enabled
            // before this, or getOutputStream throws.
            conn.setChunkedStreamingMode(0);

            for (String key : headers.keySet()) {
                String value = headers.get(key);
                conn.setRequestProperty(key, value);
            }

            // Set after the caller's headers, so it replaces any value stored under this exact
            // key. For example, {"a":1} is 7 bytes and gives "7".
            conn.setRequestProperty("content-length", "" + data.length);

            // Closed even when the write fails.
            try (OutputStream out = new BufferedOutputStream(conn.getOutputStream())) {
                out.write(data);
            }
        } catch (IOException e) {
            // Write failures are only logged, so the caller still goes on to read the response
            // code.
            Logging.log(Logging.LogLevel.ERROR, LogTags.NETWORK, e.toString(), e);
        }
    }
}
