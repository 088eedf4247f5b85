package com.salesforce.marketingcloud.alarms;

/**
 * The kinds of alarm the scheduler runs.
 */
public final class AlarmType {

  private AlarmType() {
  }

  public enum Type {
    /**
     * The only kind, so every alarm here is of this type.
     */
    ET_ANALYTICS
  }
}
