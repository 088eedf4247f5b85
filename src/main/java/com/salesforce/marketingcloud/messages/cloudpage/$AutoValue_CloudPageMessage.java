/*
 * Stores each of the fifteen CloudPageMessage values in a final field and answers each abstract
 * accessor with it. Being abstract, this class is created only through a subclass. Equality and
 * hashing use the same fifteen values in the same order, so equal messages hash alike. The list,
 * media and dates are kept as the references passed in, so changes made to those objects show
 * through the accessors.
 */
package com.salesforce.marketingcloud.messages.cloudpage;

import android.support.annotation.Nullable;

import com.salesforce.marketingcloud.registration.Attribute;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Holds the values of a {@link CloudPageMessage}; two messages are equal when every accessor
 * answers alike, whatever their concrete class.
 */
abstract class $AutoValue_CloudPageMessage extends CloudPageMessage {

  private final String requestId;
  private final String hash;
  private final String subject;
  private final List<Attribute> keys;
  private final String custom;
  private final String title;
  private final String alert;
  private final String sound;
  private final CloudPageMessage.Media media;
  private final String id;
  private final Date startDateUtc;
  private final Date endDateUtc;
  private final int messageType;
  private final int contentType;
  private final String url;

  /**
   * Keeps each argument as given, with no null checks. Every reference value, id included, may be
   * null. Only the two int fields always hold a value.
   */
  $AutoValue_CloudPageMessage(
      @Nullable String requestId,
      @Nullable String hash,
      @Nullable String subject,
      @Nullable List<Attribute> keys,
      @Nullable String custom,
      @Nullable String title,
      @Nullable String alert,
      @Nullable String sound,
      @Nullable CloudPageMessage.Media media,
      @Nullable String id,
      @Nullable Date startDateUtc,
      @Nullable Date endDateUtc,
      int messageType,
      int contentType,
      @Nullable String url) {
    this.requestId = requestId;
    this.hash = hash;
    this.subject = subject;
    this.keys = keys;
    this.custom = custom;
    this.title = title;
    this.alert = alert;
    this.sound = sound;
    this.media = media;
    this.id = id;
    this.startDateUtc = startDateUtc;
    this.endDateUtc = endDateUtc;
    this.messageType = messageType;
    this.contentType = contentType;
    this.url = url;
  }

  @Nullable
  @Override public String requestId() {
    return requestId;
  }

  @Nullable
  @Override public String hash() {
    return hash;
  }

  @Nullable
  @Override public String subject() {
    return subject;
  }

  @Nullable
  @Override public List<Attribute> keys() {
    return keys;
  }

  @Nullable
  @Override public String custom() {
    return custom;
  }

  @Nullable
  @Override public String title() {
    return title;
  }

  @Nullable
  @Override public String alert() {
    return alert;
  }

  @Nullable
  @Override public String sound() {
    return sound;
  }

  @Nullable
  @Override public CloudPageMessage.Media media() {
    return media;
  }

  @Nullable
  @Override public String id() {
    return id;
  }

  @Nullable
  @Override public Date startDateUtc() {
    return startDateUtc;
  }

  @Nullable
  @Override public Date endDateUtc() {
    return endDateUtc;
  }

  @Override public int messageType() {
    return messageType;
  }

  @Override public int contentType() {
    return contentType;
  }

  @Nullable
  @Override public String url() {
    return url;
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any CloudPageMessage can match, not only this class, as long as each of its accessors
    // returns equal values. Null, or any other type, falls through to false.
    if (o instanceof CloudPageMessage) {
      // Dates match when they hold the same millisecond. The keys lists match when they hold equal
      // attributes in the same order, using Attribute.equals.
      CloudPageMessage that = (CloudPageMessage) o;
      // Compares through the other object's accessors, as CloudPageMediaValue does.
      return Objects.equals(this.requestId, that.requestId())
          && Objects.equals(this.hash, that.hash())
          && Objects.equals(this.subject, that.subject())
          && Objects.equals(this.keys, that.keys())
          && Objects.equals(this.custom, that.custom())
          && Objects.equals(this.title, that.title())
          && Objects.equals(this.alert, that.alert())
          && Objects.equals(this.sound, that.sound())
          && Objects.equals(this.media, that.media())
          && Objects.equals(this.id, that.id())
          && Objects.equals(this.startDateUtc, that.startDateUtc())
          && Objects.equals(this.endDateUtc, that.endDateUtc())
          && this.messageType == that.messageType()
          && this.contentType == that.contentType()
          && Objects.equals(this.url, that.url());
    }
    return false;
  }

  /**
   * Starting from 1, each step multiplies by 1000003 and then XORs in one field's hash, where a
   * null field gives 0. Int overflow wraps. For a message with every field null or zero, h becomes
   * 1000003 after the first step and is only multiplied after that.
   */
  @Override public int hashCode() {
    // Mixes the values in accessor order with the 1000003 multiplier, as equals compares them.
    int h = 1;
    h *= 1000003;
    h ^= Objects.hashCode(requestId);
    h *= 1000003;
    h ^= Objects.hashCode(hash);
    h *= 1000003;
    h ^= Objects.hashCode(subject);
    h *= 1000003;
    h ^= Objects.hashCode(keys);
    h *= 1000003;
    h ^= Objects.hashCode(custom);
    h *= 1000003;
    h ^= Objects.hashCode(title);
    h *= 1000003;
    h ^= Objects.hashCode(alert);
    h *= 1000003;
    h ^= Objects.hashCode(sound);
    h *= 1000003;
    h ^= Objects.hashCode(media);
    h *= 1000003;
    h ^= Objects.hashCode(id);
    h *= 1000003;
    h ^= Objects.hashCode(startDateUtc);
    h *= 1000003;
    h ^= Objects.hashCode(endDateUtc);
    h *= 1000003;
    // The int fields enter as their own value. For example, a messageType of 2 flips bit 1 of h.
    h ^= messageType;
    h *= 1000003;
    h ^= contentType;
    h *= 1000003;
    h ^= Objects.hashCode(url);
    return h;
  }
}
