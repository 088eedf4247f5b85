package com.mitetia.sdk.cxMeasure.tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryBuilder {

    /**
     * Adds "cpp[key]=encodedValue"; null or empty values add nothing, so no dangling '&'. Example:
     * key "a", value "x y" gives "cpp[a]=x+y".
     */
    public static void appendCppParam(StringBuilder existingQuery, String key, String value) throws UnsupportedEncodingException {
        if (value != null && !value.equals("")) {
            // Append an ampersand if the string isn't empty
            if (existingQuery.length() > 0) {
                existingQuery.append("&");
            }

            // Make keys for CPP parameters.
            key = String.format("cpp[%s]", key);

            // Append the new key and encoded value
            existingQuery.append(String.format("%s=%s", key, URLEncoder.encode(value, "utf-8")));
        }
    }

    /**
     * The format must hold a single %s for the encoded value; the caller decides via isFirstPair
     * whether '&' goes first.
     */
    public static void appendFormattedParam(StringBuilder existingQuery, String format, String value, boolean isFirstPair) throws UnsupportedEncodingException {
        if (value != null && !value.equals("")) {
            // Append an ampersand if the pair being appended is not the first
            if (!isFirstPair) {
                existingQuery.append("&");
            }

            value = URLEncoder.encode(value, "utf-8");

            // Append the new key and encoded value
            existingQuery.append(String.format(format, value));
        }
    }

    public static void appendEncodedParam(StringBuilder existingQuery, String format, String value) throws UnsupportedEncodingException {
        appendFormattedParam(existingQuery, format, value, false);
    }

    /**
     * Value is inserted unencoded and always prefixed with '&', so it needs prior encoding and
     * cannot start a query.
     */
    public static void appendRawParam(StringBuilder existingQuery, String key, String value) {
        existingQuery.append(String.format("&%s=%s", key, value));
    }
}
