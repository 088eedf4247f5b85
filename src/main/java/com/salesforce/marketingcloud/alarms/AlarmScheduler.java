package com.salesforce.marketingcloud.alarms;

import android.support.annotation.NonNull;

/**
 * Schedules the library's alarms and calls the listener registered for a type when it fires.
 */
public interface AlarmScheduler {

  void setAlarmListener(@NonNull Listener listener, @NonNull AlarmType.Type type);

  void startAlarms(@NonNull AlarmType.Type[] types);

  void scheduleAlarm(@NonNull AlarmType.Type type);

  void resetAlarm(@NonNull AlarmType.Type type);

  void cancelAlarm(@NonNull AlarmType.Type type);

  interface Listener {
    /**
     * Called with the type that fired, so one listener can be set for several types.
     */
    void onAlarm(@NonNull AlarmType.Type type);
  }
}
