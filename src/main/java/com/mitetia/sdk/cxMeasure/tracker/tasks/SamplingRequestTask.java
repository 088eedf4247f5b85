/*
 * Fetches each given URL with a GET on a new background thread, then hands the results to the
 * registered callback on the main looper. The requests run one after another in argument order.
 * Each successful body is stored under its URL. The first failure discards the earlier results and
 * ends the run. The callback field is read only when the posted runnable runs, so a callback set
 * after execute but before delivery still gets the result.
 */
package com.mitetia.sdk.cxMeasure.tracker.tasks;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the sampling answers off the main thread and reports them on the main thread: one map
 * of URL to trimmed body, or a map holding only "ERROR" when any request failed.
 */
public class SamplingRequestTask {

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    private ResultCallback<Map<String, String>> callback;

    public void setCallback(ResultCallback<Map<String, String>> callback) {
        this.callback = callback;
    }

    public void execute(final String... urls) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new HashMap<String, String>();
                for (String url : urls) {
                    try {
                        // A repeated URL overwrites its earlier entry, so the map can hold fewer
                        // entries than arguments. With no URLs the map stays empty and is still
                        // delivered.
                        result.put(url, get(url));
                    } catch (IOException e) {
                        // Clearing first means an error result holds exactly one entry: key
                        // "ERROR", whose value is the URL, ": " and the message, such as "HTTP
                        // 404" from get.
                        result.clear();
                        result.put("ERROR", url + ": " + e.getMessage());
                        break;
                    }
                }
                // Posting through a Handler on the main looper moves delivery to the main thread.
                // With no callback set, the result is dropped.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }, "ForeSee sampling").start();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            // Integer division keeps only the status class, so 200 to 299 pass, while 404 gives 4
            // and throws "HTTP 404".
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                // The whole body is decoded as UTF-8 and trimmed, so a body of "1\n" becomes "1".
                return body.toString("UTF-8").trim();
            }
        } finally {
            // Runs on success and when either the status check or the read throws.
            connection.disconnect();
        }
    }
}
