/*
 * Fetches one or more URLs in order on an AsyncTask background thread and joins the bodies of 200
 * responses into one string. It then reports through a RequestCallback on the main thread.
 * doInBackground sets statusCode, and onPostExecute reads it to choose onSuccess or onFailure. A
 * non-200 status or any exception stops the loop early.
 */
package com.mitetia.sdk.common.network;

import android.os.AsyncTask;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncHttpRequest extends AsyncTask<String, Void, String> {
    private int statusCode = 0;
    private RequestCallback callback;

    public AsyncHttpRequest(RequestCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        // Names the thread after the last 30 characters of the first URL; a 50-character URL gives
        // characters 20 to 49. At least one URL must be passed, since params[0] is read.
        Thread.currentThread().setName(this.getClass().getSimpleName() + ":" + params[0].substring(Math.max(0, params[0].length() - 30), params[0].length()));

        BufferedReader reader = null;
        HttpURLConnection urlConnection = null;
        String html = "";

        for (String urlPage : params) {
            try {
                URL url = new URL(urlPage);
                urlConnection = (HttpURLConnection) url.openConnection();
                statusCode = urlConnection.getResponseCode();

                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    reader = new BufferedReader(new InputStreamReader(in));
                    String current;

                    while ((current = reader.readLine()) != null) {
                        // readLine drops line breaks, and the bodies of later URLs are appended to
                        // those of earlier ones.
                        html += current;
                    }
                } else {
                    // statusCode keeps the failing code, so onPostExecute passes it, for example
                    // 404, to onFailure.
                    html = null;
                    break;
                }

            } catch (Exception e) {
                Logging.log(Logging.LogLevel.ERROR, LogTags.CAPTURE, e.getMessage(), e);

                // Any exception ends all fetching, and statusCode is reset to 0, so onPostExecute
                // reports a failure.
                statusCode = 0;
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

                Util.closeResource(reader);
            }

        }

        return html;
    }

    @Override
    protected void onPostExecute(String response) {
        // statusCode belongs to the last URL fetched, so 200 here means every fetch returned 200.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            this.callback.onSuccess(response);
        } else {
            this.callback.onFailure(statusCode);
        }
    }
}
