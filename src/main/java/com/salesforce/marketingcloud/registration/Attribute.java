/*
 * Holds one key with an optional value, compared by both. It also parses lists of them from a JSON
 * array of objects, each with a "key" and a "value" member.
 */
package com.salesforce.marketingcloud.registration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A key and its value.
 */
public final class Attribute {

  private final String key;
  private final String value;

  Attribute(@NonNull String key, @Nullable String value) {
    this.key = key;
    this.value = value;
  }

  @NonNull public String key() {
    return key;
  }

  @Nullable public String value() {
    return value;
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Attribute) {
      Attribute that = (Attribute) o;
      // The key is compared directly, which relies on it being non-null as the constructor
      // requires. Two null values match.
      return key.equals(that.key) && Objects.equals(value, that.value);
    }
    return false;
  }

  @Override public int hashCode() {
    // For key "k" with a null value: 107 * 1000003 = 107000321, and XOR 0 leaves 107000321.
    return (key.hashCode() * 1000003) ^ Objects.hashCode(value);
  }

  /**
   * Reads the array under a key, e.g. [{"key":"k","value":"v"}], as a list of attributes.
   */
  public static final class ListParser {

    public List<Attribute> parse(@NonNull JSONObject json, @NonNull String key) throws JSONException {
      // Throws JSONException when the key is missing or is not an array, and likewise for an
      // element that is not an object or has no "key". In those cases no partial list is returned.
      JSONArray array = json.getJSONArray(key);
      List<Attribute> attributes = new ArrayList<>(array.length());
      for (int i = 0; i < array.length(); i++) {
        JSONObject attribute = array.getJSONObject(i);
        // A missing or JSON-null "value" becomes null, not the text "null".
        attributes.add(new Attribute(attribute.getString("key"),
            attribute.isNull("value") ? null : attribute.getString("value")));
      }
      return attributes;
    }
  }
}
