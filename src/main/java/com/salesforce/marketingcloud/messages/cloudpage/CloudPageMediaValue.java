/*
 * Immutable value for a CloudPage media item: a URL and alt text, either of which may be null.
 * equals compares through the CloudPageMessage.Media accessors, so it matches any Media
 * implementation holding the same two values, and hashCode mixes both fields so equal objects hash
 * alike.
 */
package com.salesforce.marketingcloud.messages.cloudpage;

import android.support.annotation.Nullable;

final class CloudPageMediaValue extends CloudPageMessage.Media {

    private final String altText;
    private final String url;

    CloudPageMediaValue(@Nullable String url, @Nullable String altText) {
        this.url = url;
        this.altText = altText;
    }


    @Nullable
    @Override public String altText() {
        return altText;
    }

    @Nullable
    @Override public String url() {
        return url;
    }

    @Override public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof CloudPageMessage.Media) {
            CloudPageMessage.Media that = (CloudPageMessage.Media) o;
            // Null-safe comparison: two null urls count as equal, while a null url never equals a
            // non-null one; altText follows the same rule.
            return ((this.url == null) ? (that.url() == null) : this.url.equals(that.url()))
                    && ((this.altText == null) ? (that.altText() == null) : this.altText.equals(that.altText()));
        }
        return false;
    }

    @Override public int hashCode() {
        // Starts from 1 and multiplies by 1000003 before folding in each field, so swapping url
        // and altText gives a different hash; int overflow simply wraps.
        int h = 1;
        h *= 1000003;
        h ^= (url == null) ? 0 : this.url.hashCode();
        h *= 1000003;
        h ^= (altText == null) ? 0 : this.altText.hashCode();
        return h;
    }

    @Override public String toString() {
        return "Media{"
                + "url=" + url + ", "
                + "altText=" + altText
                + "}";
    }
}
