/*
 * Gives simple in-process implementations of the interfaces the messaging classes take: a fixed
 * config, storage whose analytic items live in a map, an alarm scheduler that only records, a
 * region, a notification message and an HTTP client. MemoryItems answers each query by filtering
 * its items on the ready flag, the analytic type and the object ids, and Storage hands it out
 * together with the context's "messaging" preferences. Alarms keeps the registered listener so a
 * test can fire alarms itself. UrlConnectionClient moves each request's path and query onto a base
 * URL and reports to the listener with a null response when an IOException occurs.
 */
package com.salesforce.marketingcloud.example;

import android.content.Context;
import android.content.SharedPreferences;

import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.alarms.AlarmScheduler;
import com.salesforce.marketingcloud.alarms.AlarmType;
import com.salesforce.marketingcloud.analytics.AnalyticItem;
import com.salesforce.marketingcloud.c.HttpClient;
import com.salesforce.marketingcloud.c.RequestFactory;
import com.salesforce.marketingcloud.c.RestResponse;
import com.salesforce.marketingcloud.messages.Region;
import com.salesforce.marketingcloud.notifications.NotificationMessage;
import com.salesforce.marketingcloud.storage.AnalyticItemStorage;
import com.salesforce.marketingcloud.storage.Crypto;
import com.salesforce.marketingcloud.storage.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Plain implementations of what a caller hands in to the messaging classes.
 */
public final class Collaborators {

  private Collaborators() {
  }

  public static final class Config implements MarketingCloudConfig {
    private final String applicationId;
    private final String accessToken;
    private final boolean cloudPagesEnabled;

    public Config(String applicationId, String accessToken, boolean cloudPagesEnabled) {
      this.applicationId = applicationId;
      this.accessToken = accessToken;
      this.cloudPagesEnabled = cloudPagesEnabled;
    }

    @Override public String applicationId() { return applicationId; }

    @Override public String accessToken() { return accessToken; }

    @Override public boolean cloudPagesEnabled() { return cloudPagesEnabled; }
  }

  /** Preferences from the context, analytic items in memory, no encryption. */
  public static final class Storage implements Response {
    public final MemoryItems items = new MemoryItems();
    private final SharedPreferences preferences;
    /**
     * This anonymous Crypto has no overrides, so every member keeps its inherited behaviour.
     */
    private final Crypto crypto = new Crypto() { };

    public Storage(Context context) {
      // Every Storage on the same context reads and writes the same "messaging" preferences, so
      // saved values outlive the Storage object.
      preferences = context.getSharedPreferences("messaging", Context.MODE_PRIVATE);
    }

    @Override public SharedPreferences getPreferences() { return preferences; }

    @Override public AnalyticItemStorage getAnalyticItemStorage() { return items; }

    @Override public Crypto getCrypto() { return crypto; }
  }

  /** Analytic items in memory. Open items: time in app (type 4) and time in region (11, 13). */
  public static final class MemoryItems implements AnalyticItemStorage {
    /**
     * Items are keyed by id, and add and update both put, so an item with a known id replaces the
     * old one in its first position; two items sharing an id cannot both be kept.
     */
    private final Map<Integer, AnalyticItem> items = new LinkedHashMap<>();

    /**
     * A new list is built on each call, so changing it leaves the map alone, though the items
     * themselves are shared.
     */
    public List<AnalyticItem> all() { return new ArrayList<>(items.values()); }

    @Override public void add(AnalyticItem item, Crypto crypto) { items.put(item.getId(), item); }

    @Override public void update(AnalyticItem item, Crypto crypto) { items.put(item.getId(), item); }

    @Override public void delete(int id) { items.remove(id); }

    @Override public List<AnalyticItem> getReadyToSendItems() {
      return select(AnalyticItem::isReadyToSend);
    }

    /**
     * Only open items of type 4 are checked, so an open type-11 item with a matching product type
     * still gives false.
     */
    @Override public boolean hasOpenItems(int productType) {
      return getOpenTimeInAppItems().stream().anyMatch(i -> i.getProductType() == productType);
    }

    @Override public List<AnalyticItem> getOpenTimeInAppItems() {
      return select(i -> !i.isReadyToSend() && i.getAnalyticType() == 4);
    }

    @Override public List<AnalyticItem> getOpenRegionItems(Region region, Crypto crypto) {
      // An item matches when its object ids contain the region id; crypto is ignored here and in
      // the other queries.
      return select(i -> openRegion(i) && i.getObjectIds().contains(region.id()));
    }

    @Override public List<AnalyticItem> getAllOpenRegionItems(Crypto crypto) {
      return select(MemoryItems::openRegion);
    }

    private static boolean openRegion(AnalyticItem item) {
      return !item.isReadyToSend() && (item.getAnalyticType() == 11 || item.getAnalyticType() == 13);
    }

    private List<AnalyticItem> select(Predicate<AnalyticItem> test) {
      return items.values().stream().filter(test).collect(Collectors.toList());
    }
  }

  /** Keeps the listener and notes each call ("schedule ET_ANALYTICS"); the caller fires alarms. */
  public static final class Alarms implements AlarmScheduler {
    public final List<String> calls = new ArrayList<>();
    public Listener listener;

    /**
     * The type is ignored, and a later call replaces the listener, so only one listener is kept.
     */
    @Override public void setAlarmListener(Listener listener, AlarmType.Type type) {
      this.listener = listener;
    }

    /**
     * Only the first element of the array is noted.
     */
    @Override public void startAlarms(AlarmType.Type[] types) { calls.add("start " + types[0]); }

    @Override public void scheduleAlarm(AlarmType.Type type) { calls.add("schedule " + type); }

    @Override public void resetAlarm(AlarmType.Type type) { calls.add("reset " + type); }

    @Override public void cancelAlarm(AlarmType.Type type) { calls.add("cancel " + type); }
  }

  public static final class Place implements Region {
    private final String id;
    private final int type;

    public Place(String id, int type) {
      this.id = id;
      this.type = type;
    }

    @Override public String id() { return id; }

    @Override public int regionType() { return type; }
  }

  public static final class Note implements NotificationMessage {
    private final String id;
    private final String regionId;

    public Note(String id, String regionId) {
      this.id = id;
      this.regionId = regionId;
    }

    @Override public String id() { return id; }

    @Override public String regionId() { return regionId; }
  }

  /**
   * Sends each request with HttpURLConnection to the server at baseUrl, keeping the request's path
   * and query. HttpURLConnection knows no PATCH: it goes as POST with X-HTTP-Method-Override.
   */
  public static final class UrlConnectionClient implements HttpClient {
    private final String baseUrl;

    public UrlConnectionClient(String baseUrl) {
      this.baseUrl = baseUrl;
    }

    @Override public void execute(RequestFactory request, RequestListener listener) {
      RestResponse response = null;
      try {
        URL url = new URL(baseUrl + new URL(request.url()).getFile());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        boolean patch = "PATCH".equals(request.method());
        // HttpURLConnection rejects PATCH in setRequestMethod with a ProtocolException, hence POST
        // plus the override header.
        connection.setRequestMethod(patch ? "POST" : request.method());
        if (patch) {
          connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
        }
        connection.setRequestProperty("Content-Type", request.contentType());
        // Request headers are applied after Content-Type, so a Content-Type among them replaces
        // the one set above.
        request.headers().forEach(connection::setRequestProperty);
        if (request.body() != null) {
          // setDoOutput must come before getOutputStream; without a body, no output stream is
          // opened.
          connection.setDoOutput(true);
          try (OutputStream out = connection.getOutputStream()) {
            out.write(request.body().getBytes(StandardCharsets.UTF_8));
          }
        }
        int code = connection.getResponseCode();
        // For codes of 400 and up, getInputStream throws, so the error stream is read instead; it
        // may be null, which leaves the body null.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        String body = in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        response = new RestResponse(code, connection.getResponseMessage(), body,
            connection.getHeaderFields());
        connection.disconnect();
      } catch (IOException e) {
        // No response: the request reports -1.
      }
      // This is reached both after a response and after an IOException, so the listener hears once
      // per request either way.
      listener.onResponse(response);
    }
  }
}
