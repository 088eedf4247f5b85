package com.salesforce.marketingcloud.b;

/**
 * Whether an async method succeeded, as handed to {@link ResultListener#onResult}.
 */
public enum CallbackResult {
  SUCCESS,
  FAILURE
}
