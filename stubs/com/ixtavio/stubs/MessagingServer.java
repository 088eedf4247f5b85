/*
 * Stand-in for the messaging servers (analytics, PI batch collection, CloudPage messages), which
 * cannot be had here. An HTTP server on 127.0.0.1 at a free port that stores the posted analytic
 * events, answers a PI batch with the user id from its payload (or a new one) and that user's
 * session id, serves the CloudPage messages it holds and records the status each update sets.
 * PATCH may come as POST with X-HTTP-Method-Override, as HttpURLConnection cannot send it.
 */
package com.ixtavio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessagingServer implements AutoCloseable {

  private final HttpServer server;
  private final List<JSONObject> analytics = new ArrayList<>();
  private final List<JSONObject> piEvents = new ArrayList<>();
  private final Map<String, String> sessions = new ConcurrentHashMap<>();
  private final List<JSONObject> messages = new ArrayList<>();
  private final Map<String, String> statuses = new ConcurrentHashMap<>();

  public MessagingServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public synchronized void holdMessage(JSONObject message) {
    messages.add(message);
  }

  public synchronized List<JSONObject> analytics() {
    return new ArrayList<>(analytics);
  }

  public synchronized List<JSONObject> piEvents() {
    return new ArrayList<>(piEvents);
  }

  /** Message id to the last action ("Viewed", "Deleted", "Unread") an update set. */
  public Map<String, String> statuses() {
    return statuses;
  }

  @Override public void close() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
    String method = override != null ? override : exchange.getRequestMethod();
    String path = exchange.getRequestURI().getPath();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    int code = 200;
    String reply = "";
    try {
      synchronized (this) {
        if (method.equals("POST") && path.equals("/device/v1/event/analytic")) {
          addAll(analytics, new JSONArray(body));
        } else if (method.equals("POST") && path.matches("/api/v1/collect/(qa/\\w+/)?process_batch")) {
          JSONObject payload = new JSONObject(body).getJSONObject("payload");
          addAll(piEvents, payload.optJSONArray("events"));
          String user = payload.optString("user_id", UUID.randomUUID().toString());
          String session = sessions.computeIfAbsent(user, u -> UUID.randomUUID().toString());
          reply = new JSONObject().put("user_id", user).put("session_id", session).toString();
        } else if (method.equals("GET") && path.matches("/device/v1/[^/]+/message/")) {
          reply = new JSONObject().put("messages", new JSONArray(messages)).toString();
        } else if (method.equals("PATCH") && path.matches("/device/v1/[^/]+/message/")) {
          JSONArray updates = new JSONArray(body);
          for (int i = 0; i < updates.length(); i++) {
            JSONObject update = updates.getJSONObject(i);
            statuses.put(update.getString("messageId"), update.getString("action"));
          }
        } else {
          code = 404;
        }
      }
    } catch (JSONException e) {
      code = 400;
      reply = e.getMessage();
    }
    byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static void addAll(List<JSONObject> into, JSONArray array) throws JSONException {
    for (int i = 0; array != null && i < array.length(); i++) {
      into.add(array.getJSONObject(i));
    }
  }
}
