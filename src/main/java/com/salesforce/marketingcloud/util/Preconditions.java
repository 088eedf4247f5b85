package com.salesforce.marketingcloud.util;

import android.text.TextUtils;

import java.util.Collection;

/**
 * Argument checks that throw with the caller's message and return the checked value.
 */
public final class Preconditions {

  private Preconditions() {
  }

  /**
   * Throws NullPointerException, unlike the emptiness checks, which throw
   * IllegalArgumentException. Returning the reference lets a caller check and assign in one
   * expression.
   */
  public static <T> T checkNotNull(T reference, String message) {
    if (reference == null) {
      throw new NullPointerException(message);
    }
    return reference;
  }

  /** Throws IllegalArgumentException for a null or empty string. */
  public static String checkNotEmpty(String value, String message) {
    if (TextUtils.isEmpty(value)) {
      throw new IllegalArgumentException(message);
    }
    return value;
  }

  /** Throws IllegalArgumentException for a null or empty collection. */
  public static <T extends Collection<?>> T checkNotEmpty(T collection, String message) {
    if (collection == null || collection.isEmpty()) {
      throw new IllegalArgumentException(message);
    }
    return collection;
  }

  /**
   * The same rule as checkNotEmpty: a null or empty collection throws IllegalArgumentException.
   */
  public static <T extends Collection<?>> T checkHasElements(T collection, String message) {
    return checkNotEmpty(collection, message);
  }
}
