package com.salesforce.marketingcloud.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One analytic event waiting in storage: an open item (not ready to send) is closed by setting its
 * value and marking it ready.
 */
public final class AnalyticItem {

  /**
   * Atomic so items made on different threads never share an id; counting restarts at 1 in each
   * process.
   */
  private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

  /**
   * Fixed at construction; after 2^31 - 1 items the counter wraps to negative ids.
   */
  private final int id = NEXT_ID.getAndIncrement();
  private final Date eventDate;
  private final int productType;
  private final int analyticType;
  /**
   * Kept as handed in, with no copy; the three-argument create passes an immutable empty list.
   */
  private final List<String> objectIds;
  private final String requestId;
  /**
   * Mutable, unlike the fields above, so an open item can be closed in place.
   */
  private boolean readyToSend;
  /**
   * 0 until setValue is called.
   */
  private int value;
  private String json;

  private AnalyticItem(Date eventDate, int productType, int analyticType, List<String> objectIds,
      String requestId, boolean readyToSend) {
    this.eventDate = eventDate;
    this.productType = productType;
    this.analyticType = analyticType;
    this.objectIds = objectIds;
    this.requestId = requestId;
    this.readyToSend = readyToSend;
  }

  /** An open item with no object ids, closed later with its value. */
  @NonNull public static AnalyticItem create(@NonNull Date eventDate, int productType,
      int analyticType) {
    // Open means readyToSend is false; there is no request id either.
    return create(eventDate, productType, analyticType, Collections.<String>emptyList(), false);
  }

  @NonNull public static AnalyticItem create(@NonNull Date eventDate, int productType,
      int analyticType, @NonNull List<String> objectIds, boolean readyToSend) {
    // No request id.
    return create(eventDate, productType, analyticType, objectIds, null, readyToSend);
  }

  @NonNull public static AnalyticItem create(@NonNull Date eventDate, int productType,
      int analyticType, @NonNull List<String> objectIds, @Nullable String requestId,
      boolean readyToSend) {
    return new AnalyticItem(eventDate, productType, analyticType, objectIds, requestId,
        readyToSend);
  }

  /** Unique in this process, so storage can find the item again to update or delete it. */
  public int getId() {
    return id;
  }

  @NonNull public Date getEventDate() {
    return eventDate;
  }

  public int getProductType() {
    return productType;
  }

  public int getAnalyticType() {
    return analyticType;
  }

  @NonNull public List<String> getObjectIds() {
    return objectIds;
  }

  @Nullable public String getRequestId() {
    return requestId;
  }

  public boolean isReadyToSend() {
    return readyToSend;
  }

  public void setReadyToSend(boolean readyToSend) {
    this.readyToSend = readyToSend;
  }

  public int getValue() {
    return value;
  }

  public void setValue(int value) {
    this.value = value;
  }

  /** The event as JSON text, for items sent to the PI batch endpoint. */
  @Nullable public String getJson() {
    return json;
  }

  public void setJson(@Nullable String json) {
    this.json = json;
  }
}
