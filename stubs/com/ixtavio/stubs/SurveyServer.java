/*
 * Stand-in for the survey servers the SDK talks to (which can't be had here), on 127.0.0.1 and a
 * free port, with the JDK's HTTP server:
 *   GET  invite?cid=&sid=  the sampling check: "1" (in the pool) or "0", drawn against the
 *                          sampling rate the server was started with for that survey id; an
 *                          unknown survey id is a 404.
 *   POST contact           the contact details (form: contact, rid, cid, sid): checked (all
 *                          present, the contact an email or a phone number), recorded, 200; else 400.
 *   GET  survey?...        the survey page, which echoes its query.
 *   POST ingest/events     the SDK's event upload (JSON: an "events" array): one line
 *                          "ingest <count> events: <name>, ..." is printed on standard output,
 *                          200; anything else is a 400.
 */
package com.ixtavio.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SurveyServer {
    private final Map<String, Double> samplingRates;
    private final Random random = new Random();
    private final List<Map<String, String>> contactPosts = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** @param samplingRates the share of sampling checks answered "1", per survey id (0 to 1) */
    public SurveyServer(Map<String, Double> samplingRates) {
        this.samplingRates = samplingRates;
    }

    /** Starts the server; returns its base URL, ending with '/'. */
    public String start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/invite", exchange -> {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            Double rate = samplingRates.get(query.get("sid"));
            if (query.get("cid") == null || rate == null) {
                answer(exchange, 404, "unknown survey");
            } else {
                answer(exchange, 200, random.nextDouble() < rate ? "1" : "0");
            }
        });
        server.createContext("/contact", exchange -> {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String contact = form.getOrDefault("contact", "");
            boolean valid = "POST".equals(exchange.getRequestMethod()) && form.get("rid") != null && form.get("cid") != null
                    && form.get("sid") != null && (contact.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || contact.matches("\\+?[0-9 ().-]{7,}"));
            if (valid) {
                contactPosts.add(form);
            }
            answer(exchange, valid ? 200 : 400, valid ? "recorded" : "invalid contact details");
        });
        server.createContext("/survey", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            answer(exchange, 200, "<html><body><h1>Survey</h1><p>" + query.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>");
        });
        server.createContext("/ingest/events", exchange -> {
            List<String> names = new ArrayList<>();
            boolean valid = "POST".equals(exchange.getRequestMethod());
            try {
                for (JsonElement event : JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("events")) {
                    names.add(event.getAsJsonObject().get("name").getAsString());
                }
            } catch (RuntimeException e) {
                valid = false;
            }
            if (valid) {
                System.out.println("ingest " + names.size() + " events: " + String.join(", ", names));
            }
            answer(exchange, valid ? 200 : 400, valid ? "ingested" : "invalid payload");
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The contact details received so far, one form (name to decoded value) per post. */
    public List<Map<String, String>> getContactPosts() {
        return contactPosts;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
