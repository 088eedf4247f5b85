/*
 * Checks a contact string locally and, when it looks like an email address or a phone number,
 * posts it as a URL-encoded form to the survey server's contact endpoint. submitContactDetails
 * answers validation failures at once on the caller's thread. Otherwise it starts a worker thread
 * that calls post and then hands the outcome to the callback on the main looper. Each call makes
 * its own thread and connection, and no state is shared between calls.
 */
package com.mitetia.sdk.cxMeasure.tracker.services;

import android.os.Handler;
import android.os.Looper;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.cxMeasure.tracker.callback.ResponseCallback;
import com.mitetia.sdk.cxMeasure.tracker.callback.result.ContactSubmitResult;
import com.mitetia.sdk.cxMeasure.tracker.logging.LogTags;
import com.mitetia.sdk.cxMeasure.tracker.url.SurveyUrlBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Sends the contact details (email or phone number) the survey is to be delivered to.
 */
public class ContactDetailsService {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    /**
     * Matches an optional +, a digit, at least five digits, spaces, parentheses, dots or hyphens,
     * and a final digit, so at least seven characters: "1234567" matches, "123456" does not.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9][0-9 ().-]{5,}[0-9]$");

    /**
     * Checks the details here (empty: REQUIRED_FIELD, neither email nor phone: INVALID_FORMAT),
     * otherwise posts them to "contact" off the main thread and answers on the main thread: 2xx
     * VALID, any other status SERVER_ERROR, an I/O failure onError. The sid and cid come encoded.
     */
    public void submitContactDetails(String contactDetails, String respondentId, String encodedCid, String encodedSid, String userAgent,
                                     final ResponseCallback<ContactSubmitResult> callback) {
        // Null is treated as blank input, and surrounding spaces are dropped before the input is
        // checked and sent.
        final String details = contactDetails == null ? "" : contactDetails.trim();
        if (details.isEmpty()) {
            // Validation results reach the callback synchronously on the calling thread, not
            // through the main looper.
            callback.onResponse(ContactSubmitResult.REQUIRED_FIELD);
            return;
        }
        if (!EMAIL.matcher(details).matches() && !PHONE.matcher(details).matches()) {
            callback.onResponse(ContactSubmitResult.INVALID_FORMAT);
            return;
        }
        final String url = new SurveyUrlBuilder().getBaseUrl() + "contact";
        final String form;
        try {
            // Only the details and the respondent id are encoded here; cid and sid are inserted as
            // given.
            form = "contact=" + URLEncoder.encode(details, "utf-8") + "&rid=" + URLEncoder.encode(respondentId, "utf-8")
                    + "&cid=" + encodedCid + "&sid=" + encodedSid;
        } catch (IOException e) {
            callback.onError(e);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable answer;
                try {
                    final int status = post(url, form, userAgent);
                    Logging.log(Logging.LogLevel.INFO, LogTags.TRIGGER_CODE, "Contact details sent, status " + status);
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            // Integer division groups the status codes: 204 gives 2 and VALID,
                            // while 302 gives 3 and SERVER_ERROR.
                            callback.onResponse(status / 100 == 2 ? ContactSubmitResult.VALID : ContactSubmitResult.SERVER_ERROR);
                        }
                    };
                } catch (final IOException e) {
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    };
                }
                // Both outcomes are posted, so on this path the callback runs on the main thread.
                new Handler(Looper.getMainLooper()).post(answer);
            }
        }, "ForeSee contact details").start();
    }

    private static int post(String url, String form, String userAgent) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            // The stream is closed before getResponseCode, so the whole form is written first.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            return connection.getResponseCode();
        } finally {
            // Runs whether the write or the read throws.
            connection.disconnect();
        }
    }
}
