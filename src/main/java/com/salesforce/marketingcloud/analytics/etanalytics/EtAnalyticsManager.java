/*
 * Records analytic events as items in local storage and sends the ready ones to the server in
 * batches. Region and message events are stored ready to send. Time-in-app and time-in-region
 * items start open, with no value, and are closed later by computing elapsed seconds and marking
 * them ready. Sending is driven by the ET_ANALYTICS alarm. onAlarm sends with this manager as
 * listener, so a success deletes the sent items and resets the alarm, and a failure schedules it
 * again. When nothing is ready, the alarm is cancelled.
 */
package com.salesforce.marketingcloud.analytics.etanalytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.Size;
import android.text.TextUtils;

import com.salesforce.marketingcloud.Logger;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.alarms.AlarmScheduler;
import com.salesforce.marketingcloud.alarms.AlarmType;
import com.salesforce.marketingcloud.analytics.AnalyticItem;
import com.salesforce.marketingcloud.analytics.AnalyticsManager;
import com.salesforce.marketingcloud.analytics.LifecycleAnalytics;
import com.salesforce.marketingcloud.analytics.MessageAnalytics;
import com.salesforce.marketingcloud.analytics.PiCart;
import com.salesforce.marketingcloud.analytics.PiOrder;
import com.salesforce.marketingcloud.analytics.RegionAnalytics;
import com.salesforce.marketingcloud.analytics.SyncAnalytics;
import com.salesforce.marketingcloud.c.HttpClient;
import com.salesforce.marketingcloud.storage.AnalyticItemStorage;
import com.salesforce.marketingcloud.storage.Response;
import com.salesforce.marketingcloud.util.Preconditions;
import com.salesforce.marketingcloud.messages.Region;
import com.salesforce.marketingcloud.messages.cloudpage.CloudPageMessage;
import com.salesforce.marketingcloud.notifications.NotificationMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class EtAnalyticsManager
    implements AlarmScheduler.Listener, AnalyticsManager, EtAnalyticsRequest.Listener,
    LifecycleAnalytics, RegionAnalytics, MessageAnalytics, SyncAnalytics {

  /**
   * Product code stamped on every item this manager creates; it is also the product checked for
   * open time-in-app items.
   */
  private static final int ANALYTIC_PRODUCT = 0;
  private static final String TAG = Logger.createTag(EtAnalyticsManager.class);

  private final Context context;
  private final MarketingCloudConfig config;
  private final String deviceId;
  private final Response storage;
  private final AlarmScheduler alarmScheduler;
  private final HttpClient httpClient;
  private final AnalyticItemStorage analyticItemStorage;

  public EtAnalyticsManager(@NonNull Context context, @NonNull MarketingCloudConfig config,
      @NonNull String deviceId, @NonNull Response storage,
      @NonNull AlarmScheduler alarmScheduler, @NonNull HttpClient httpClient) {
    this.context = Preconditions.checkNotNull(context, "Context may not be null.");
    this.config = Preconditions.checkNotNull(config, "MarketingCloudConfig may not be null.");
    this.deviceId =
        Preconditions.checkNotEmpty(
            Preconditions.checkNotNull(deviceId, "Device ID may not be null."),
            "Device ID may not be empty.");
    this.storage = Preconditions.checkNotNull(storage, "MCStorage may not be null.");
    this.alarmScheduler =
        Preconditions.checkNotNull(alarmScheduler, "AlarmScheduler may not be null.");
    this.httpClient =
        Preconditions.checkNotNull(httpClient, "RequestManager may not be null.");
    analyticItemStorage = this.storage.getAnalyticItemStorage();
    // Registers this manager so that ET_ANALYTICS alarms reach onAlarm.
    alarmScheduler.setAlarmListener(this, AlarmType.Type.ET_ANALYTICS);
  }

  /**
   * Passes this manager as the request listener, so onSuccess and onFailure below decide whether
   * items are deleted and how the alarm is adjusted.
   */
  @Override public void onAlarm(@NonNull AlarmType.Type type) {
    switch (type) {
      case ET_ANALYTICS:
        sendEtAnalytics(this);
        break;
    }
  }

  /**
   * With sendNow, ready items go out at once with no listener, so this send neither deletes items
   * nor adjusts the alarm. The alarm is started either way.
   */
  @Override public void scheduleSync(boolean sendNow) {
    if (sendNow) {
      sendEtAnalytics(null);
    }
    if (alarmScheduler != null) {
      alarmScheduler.startAlarms(new AlarmType.Type[] {AlarmType.Type.ET_ANALYTICS});
    }
  }

  /**
   * Cancelling on an empty batch stops the alarm from firing while there is nothing to send; a
   * later updateTimeInApp or onFailure schedules it again.
   */
  private void sendEtAnalytics(EtAnalyticsRequest.Listener listener) {
    List<AnalyticItem> items = analyticItemStorage.getReadyToSendItems();

    if (!items.isEmpty()) {
      new EtAnalyticsRequest(storage, config.applicationId(), deviceId, items, listener)
          .execute(context, httpClient, config);
    } else {
      alarmScheduler.cancelAlarm(AlarmType.Type.ET_ANALYTICS);
    }
  }

  /**
   * Opens a time-in-region item that is not ready to send and has no value: type 11 when
   * regionType is 1, otherwise 13. It stays unsent until recordStopTimeInRegion or
   * updateTimeInAllRegions closes it. Failures are logged and swallowed.
   */
  private void recordStartTimeInRegion(@NonNull Region region, Date date) {
    int analyticType =
        region.regionType() == 1 ? 11 : 13;

    try {
      analyticItemStorage.add(AnalyticItem.create(date, ANALYTIC_PRODUCT, analyticType,
          Collections.singletonList(region.id()), false), storage.getCrypto());
    } catch (Exception ex) {
      Logger.error(TAG, ex,
          "Failed to record EtAnalyticItem for startTimeInRegion");
    }
  }

  /**
   * Closes this region's open items at date. For example, an entry at 10:00:00.000 and an exit at
   * 10:02:30.500 give 150500 ms, which toSeconds truncates to 150 s.
   */
  private void recordStopTimeInRegion(@NonNull Region region, @NonNull Date date) {

    try {
      List<AnalyticItem> items =
          analyticItemStorage.getOpenRegionItems(region, storage.getCrypto());
      if (!items.isEmpty()) {
        for (AnalyticItem item : items) {
          int seconds =
              (int) TimeUnit.MILLISECONDS.toSeconds(
                  date.getTime() - item.getEventDate().getTime());
          // An item less than a second old gives 0 and stays open and unsent, as does any item
          // whose event date is after date.
          if (seconds > 0) {
            item.setValue(seconds);
            item.setReadyToSend(true);
            analyticItemStorage.update(item, storage.getCrypto());
          }
        }
      }
    } catch (Exception ex) {
      Logger.error(TAG, ex,
          "Failed to record EtAnalyticItem for stopTimeInRegion.");
    }
  }

  @Override public void recordRegionMessageDisplayed(@NonNull NotificationMessage message) {
    try {
      // The event is recorded only when both ids are non-empty; otherwise the call does nothing.
      // The object ids are ordered as message id, then region id.
      if (!TextUtils.isEmpty(message.id()) && !TextUtils.isEmpty(message.regionId())) {
        AnalyticItem item = AnalyticItem.create(new Date(), ANALYTIC_PRODUCT, 3,
            Arrays.asList(message.id(), message.regionId()), true);
        analyticItemStorage.add(item, storage.getCrypto());
      }
    } catch (Exception ex) {
      Logger.error(TAG, ex,
          "Failed to record EtAnalyticItem for region message displayed.");
    }
  }

  /**
   * The request id stored on the item is sent as requestId when the body is built, if it is
   * non-empty.
   */
  @Override public void recordMessageDownloaded(@NonNull CloudPageMessage message) {
    try {
      analyticItemStorage.add(AnalyticItem.create(new Date(), ANALYTIC_PRODUCT, 14,
          Collections.singletonList(message.id()), message.requestId(), true),
          storage.getCrypto());
    } catch (Exception ex) {
      Logger.error(TAG, "Failed to record message downloaded analytic for message: %s",
          message.id());
    }
  }

  @Override public void recordMessageOpened(@NonNull NotificationMessage message) {
    try {
      // Any open time-in-app item is closed at the current moment before the open is recorded.
      if (storage.getAnalyticItemStorage().hasOpenItems(ANALYTIC_PRODUCT)) {
        updateTimeInApp(System.currentTimeMillis());
      }
      // Stored ready to send. The object ids are the message id followed by its region id, which
      // may be empty.
      analyticItemStorage.add(AnalyticItem.create(new Date(), ANALYTIC_PRODUCT, 5, Arrays
              .asList(TextUtils.isEmpty(message.regionId()) ? message.id() : message.id(),
                  message.regionId()), true),
          storage.getCrypto());
    } catch (Exception ex) {
      Logger.error(TAG, ex, "Failed to store EtAnalyticItem for message opened.");
    }
  }

  /**
   * Opens a time-in-app item starting at timeInApp, but only if none is already open, so repeated
   * calls never stack duplicates. The item has no object ids and stays unsent until
   * updateTimeInApp closes it.
   */
  @Override public void recordTimeInApp(long timeInApp) {
    if (!storage.getAnalyticItemStorage().hasOpenItems(ANALYTIC_PRODUCT)) {
      try {
        analyticItemStorage.add(
            AnalyticItem.create(new Date(timeInApp), ANALYTIC_PRODUCT, 4), storage.getCrypto());
      } catch (Exception ex) {
        Logger.error(TAG, ex,
            "Failed to create our EtAnalyticItem for TimeInApp.");
      }
    }
  }

  @Override public void recordMessageReceived(@NonNull String id) {
    try {
      // A received message is stored ready to send, with its id as the only object id.
      analyticItemStorage.add(AnalyticItem.create(new Date(), ANALYTIC_PRODUCT, 10,
          Collections.singletonList(id), true), storage.getCrypto());
    } catch (Exception ex) {
      Logger.error(TAG, ex,
          "Failed to store our EtAnalyticItem for message received in local storage.");
    }
  }

  @Override public void recordRegionEntry(@NonNull Region region) {
    // The same Date is used for the time-in-region item and the entry event, so both carry an
    // identical timestamp.
    Date time = new Date();
    recordStartTimeInRegion(region, time);

    // Entry event type is 6 for regionType 1 and 12 otherwise; the time-in-region item uses its
    // own type mapping.
    int analyticType =
        1 == region.regionType() ? 6 : 12;

    try {
      analyticItemStorage.add(AnalyticItem.create(time, ANALYTIC_PRODUCT, analyticType,
          Collections.singletonList(region.id()), true), storage.getCrypto());
    } catch (Exception ex) {
      Logger.error(TAG, ex,
          "Failed to record EtAnalyticItem for Geofence region entry.");
    }
  }

  @Override public void updateTimeInApp(long current) {
    // Scheduled before any item is closed, so a send follows even if no item changes.
    alarmScheduler.scheduleAlarm(AlarmType.Type.ET_ANALYTICS);
    try {
      for (AnalyticItem item : analyticItemStorage.getOpenTimeInAppItems()) {
        // For example, an item opened at 1,000,000 ms and closed at current 1,045,999 gives 45 s.
        // A value of 0 or less leaves the item open.
        int secondsInApp =
            (int) TimeUnit.MILLISECONDS.toSeconds(current - item.getEventDate().getTime());
        if (secondsInApp > 0) {
          item.setValue(secondsInApp);
          item.setReadyToSend(true);
          analyticItemStorage.update(item, storage.getCrypto());
        }
      }
    } catch (Exception ex) {
      Logger.error(TAG, ex,
          "Failed to update our EtAnalytic TimeInApp.");
    }
  }

  @Override public void recordRegionExit(@NonNull Region region) {
    Date date = new Date();
    // The stop time and the exit event share one timestamp.
    recordStopTimeInRegion(region, date);

    // Region type 3 only records its time in region, no exit event.
    if (region.regionType() != 3) {
      try {
        analyticItemStorage.add(AnalyticItem.create(date, ANALYTIC_PRODUCT, 7,
            Collections.singletonList(region.id()), true), storage.getCrypto());
      } catch (Exception ex) {
        Logger.error(TAG, ex,
            "Failed to record EtAnalyticItem for Geofence region exit.");
      }
    }
  }

  /**
   * Closes open items for every region at currentTime, using the same whole-seconds rule as
   * recordStopTimeInRegion.
   */
  @Override public void updateTimeInAllRegions(long currentTime) {
    try {

      List<AnalyticItem> items = analyticItemStorage.getAllOpenRegionItems(storage.getCrypto());
      if (!items.isEmpty()) {
        for (AnalyticItem item : items) {
          int seconds =
              (int) TimeUnit.MILLISECONDS.toSeconds(currentTime - item.getEventDate().getTime());
          if (seconds > 0) {
            item.setValue(seconds);
            item.setReadyToSend(true);

            analyticItemStorage.update(item, storage.getCrypto());
          }
        }
      }
    } catch (Exception ex) {
      Logger.error(TAG, ex,
          "Failed to update local storage for stopTimeInAllRegions.");
    }
  }

  //region EtAnalyticsRequest callbacks

  @Override public void onFailure() {
    // Failed items remain in storage and stay ready, so the next alarm sends them again.
    alarmScheduler.scheduleAlarm(AlarmType.Type.ET_ANALYTICS);
  }

  /**
   * Deletes every item the request was built with, whether or not getBody could put it in the
   * JSON. A failed delete is logged and does not stop the remaining deletes.
   */
  @Override public void onSuccess(@NonNull @Size(min = 1) List<AnalyticItem> items) {
    alarmScheduler.resetAlarm(AlarmType.Type.ET_ANALYTICS);

    for (AnalyticItem item : items) {
      try {
        analyticItemStorage.delete(item.getId());
      } catch (Exception ex) {
        Logger.error(TAG, ex,
            "Failed to delete transmitted EtAnalyticItem from local storage.");
      }
    }
  }

  //endregion

  @Override public void trackCartConversion(@NonNull PiOrder order) {
    // No op
  }

  /**
   * Cart and page-view tracking are accepted here but record nothing.
   */
  @Override public void trackCartContents(@NonNull PiCart cart) {
    // No op
  }

  @Override public void trackInboxOpenEvent(@NonNull CloudPageMessage message) {
    // A null message is logged at debug level and ignored.
    if (message == null) {
      Logger.debug(TAG,
          "CloudPageMessage was null. Call to trackInboxOpenEvent() ignored.");
      return;
    }

    try {
      // Inbox opens are stored ready to send as type 15, with the message id and its request id.
      analyticItemStorage.add(AnalyticItem.create(new Date(), ANALYTIC_PRODUCT, 15,
          Collections.singletonList(message.id()),
          message.requestId(),
          true), storage.getCrypto());
    } catch (Exception ex) {
      Logger.debug(TAG, ex, "Failed to record analytic event for Inbox Message Opened.");
    }
  }

  @Override public void trackPageView(@NonNull @Size(min = 1) String url) {
    // No op
  }

  @Override
  public void trackPageView(@NonNull @Size(min = 1) String url, @Nullable String title) {
    // No op
  }

  @Override public void trackPageView(@NonNull @Size(min = 1) String url, @Nullable String title,
      @Nullable String product) {
    // No op
  }

  @Override public void trackPageView(@NonNull @Size(min = 1) String url, @Nullable String title,
      @Nullable String product, @Nullable String orderNumber) {
    // No op
  }
}
