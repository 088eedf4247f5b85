package com.salesforce.marketingcloud.messages.cloudpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.salesforce.marketingcloud.registration.Attribute;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A CloudPage message as the server sends it.
 */
public abstract class CloudPageMessage {

  /**
   * Reads one message of the server's "messages" array; anything but a JSON object throws.
   */
  @NonNull static CloudPageMessage create(@Nullable JSONObject json) throws JSONException {
    // Null is turned into a JSONException so callers handle one failure type for a bad entry.
    if (json == null) {
      throw new JSONException("A message must be a JSON object.");
    }
    return CloudPageMessageValue.fromJson(json);
  }

  @Nullable public abstract String requestId();

  @Nullable public abstract String hash();

  @Nullable public abstract String subject();

  @Nullable public abstract List<Attribute> keys();

  @Nullable public abstract String custom();

  @Nullable public abstract String title();

  @Nullable public abstract String alert();

  @Nullable public abstract String sound();

  @Nullable public abstract Media media();

  @Nullable public abstract String id();

  @Nullable public abstract Date startDateUtc();

  @Nullable public abstract Date endDateUtc();

  public abstract int messageType();

  public abstract int contentType();

  @Nullable public abstract String url();

  /** The message's image or other media. */
  public abstract static class Media {

    @Nullable public abstract String url();

    @Nullable public abstract String altText();
  }

  /** Reads the media object under a key: {"url": ..., "altText": ...}. */
  static final class MediaParser {

    Media parse(@NonNull JSONObject json, @NonNull String key) throws JSONException {
      // Throws JSONException when the key is absent or holds no object.
      JSONObject media = json.getJSONObject(key);
      // isNull is true both for an absent key and for JSON null, so either gives a null field.
      return new CloudPageMediaValue(media.isNull("url") ? null : media.getString("url"),
          media.isNull("altText") ? null : media.getString("altText"));
    }
  }
}
