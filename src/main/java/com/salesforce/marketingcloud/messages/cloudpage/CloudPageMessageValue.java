/*
 * Builds an immutable CloudPage message from one server JSON object by walking its keys and
 * passing the collected values to the superclass constructor. Nested values such as keys, media
 * and dates go to shared parser instances, while plain fields are read directly. Missing keys and
 * JSON nulls leave a field at its default, and a value that cannot be read as the expected type
 * makes fromJson throw JSONException to its caller.
 */
package com.salesforce.marketingcloud.messages.cloudpage;

import com.salesforce.marketingcloud.util.DateUtils;
import com.salesforce.marketingcloud.registration.Attribute;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable CloudPage message built from a server JSON object; all field storage and value
 * semantics come from the superclass $AutoValue_CloudPageMessage.
 */
final class CloudPageMessageValue extends $AutoValue_CloudPageMessage {

  /**
   * Created once and reused by every fromJson call rather than being built per message.
   */
  private static final Attribute.ListParser attributeParser = new Attribute.ListParser();
  private static final CloudPageMessage.MediaParser mediaParser = new CloudPageMessage.MediaParser();
  private static final DateUtils.DateParser dateParser = new DateUtils.DateParser();

  CloudPageMessageValue(String requestId,
      String hash,
      String subject,
      List<Attribute> keys,
      String custom,
      String title,
      String alert,
      String sound,
      CloudPageMessage.Media media,
      String id,
      Date startDateUtc,
      Date endDateUtc,
      int messageType,
      int contentType, String url) {

    super(requestId, hash, subject, keys, custom, title, alert, sound, media, id, startDateUtc,
       endDateUtc, messageType, contentType, url);
  }

  /**
   * Returns a message even for an empty object; in that case every reference field is null and
   * both type codes are 0.
   */
  static CloudPageMessageValue fromJson(JSONObject json) throws JSONException {
    String requestId = null;
    String hash = null;
    String subject = null;
    List<Attribute> keys = null;
    String custom = null;
    String title = null;
    String alert = null;
    String sound = null;
    CloudPageMessage.Media media = null;
    String id = null;
    Date startDateUtc = null;
    Date endDateUtc = null;
    int messageType = 0;
    int contentType = 0;
    String url = null;


    // Looping over the keys that are present means their order in the JSON does not matter, and
    // the switch has no default, so unknown keys are ignored.
    Iterator<String> keysIterator = json.keys();
    while (keysIterator.hasNext()) {
      String key = keysIterator.next();
      // A JSON null is skipped, which leaves the field at its default; for example "title": null
      // gives a null title, and "messageType": null leaves 0.
      if (json.isNull(key)) continue;

      switch (key) {
        case "requestId":
          requestId = json.getString(key);
          break;
        case "hash":
          hash = json.getString(key);
          break;
        case "subject":
          subject = json.getString(key);
          break;
        case "keys":
          keys = attributeParser.parse(json, key);
          break;
        case "custom":
          custom = json.getString(key);
          break;
        case "title":
          title = json.getString(key);
          break;
        case "alert":
          alert = json.getString(key);
          break;
        case "sound":
          sound = json.getString(key);
          break;
        case "media":
          media = mediaParser.parse(json, key);
          break;
        case "id":
          id = json.getString(key);
          break;
        case "startDateUtc":
          startDateUtc = dateParser.parse(json, key);
          break;
        case "endDateUtc":
          endDateUtc = dateParser.parse(json, key);
          break;
        case "messageType":
          // getInt also accepts a numeric string, so "messageType": "8" yields 8, but a
          // non-numeric value throws and aborts the whole message.
          messageType = json.getInt(key);
          break;
        case "contentType":
          contentType = json.getInt(key);
          break;
        case "url":
          url = json.getString(key);
          break;
      }
 }

    // Arguments must stay in the superclass parameter order; most are Strings, so swapping two of
    // them would still compile but store values in the wrong fields.
    return new CloudPageMessageValue(requestId,
        hash,
        subject,
        keys,
        custom,
        title,
        alert,
        sound,
        media,
        id,
        startDateUtc,
        endDateUtc,
        messageType,
        contentType, url);
}
}
