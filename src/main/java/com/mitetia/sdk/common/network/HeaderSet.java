/*
 * Header map with chainable adders. Each put replaces an earlier value under the same key, and
 * prepareBody copies all entries onto the connection.
 */
package com.mitetia.sdk.common.network;

import java.util.HashMap;

public class HeaderSet extends HashMap<String, String> {
    public HeaderSet addContentType(String value) {
        this.put("Content-Type", value);
        return this;
    }

    public HeaderSet addHeader(String key, String value) {
        this.put(key, value);
        return this;
    }
}
