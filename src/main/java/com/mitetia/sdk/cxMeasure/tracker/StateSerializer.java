/*
 * Converts PersistedState to and from JSON through one shared Gson instance. Dates are written as
 * an object whose "date" field holds epoch milliseconds, and they are read back from the same
 * form. TrackingStates values are read by constant name and fall back to TRACKING. parseState
 * turns malformed JSON into a fresh PersistedState. serializeState writes through the same gson
 * field, so both directions use the same adapters.
 */
package com.mitetia.sdk.cxMeasure.tracker;

import com.mitetia.sdk.cxMeasure.tracker.state.TrackingStates;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.Date;

public class StateSerializer {

    /**
     * The serializer and deserializer for Date are registered as separate adapters. For example, a
     * Date of 1500000000000 ms is written as {"date":1500000000000} and read back from that
     * object; an object without "date" cannot be read.
     */
    public static Gson gson = new GsonBuilder()
    .registerTypeAdapter(
            Date.class,
            new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    JsonObject jsonObject = json.getAsJsonObject();
                    long milliseconds = jsonObject.get("date").getAsLong();
                    return new Date(milliseconds);
                }
            })
    .registerTypeAdapter(
            Date.class,
            new JsonSerializer<Date>() {
                @Override
                public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("date", src.getTime());
                    return jsonObject;
                }
            })
    .registerTypeAdapter(
            TrackingStates.class,
            new JsonDeserializer<TrackingStates>() {
                @Override
                public TrackingStates deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    // A JSON null, or a string the enum lacks such as "UNKNOWN" (which makes
                    // valueOf throw), both give TRACKING, so an unrecognised saved state still
                    // loads.
                    if (json.isJsonNull()) {
                        return TrackingStates.TRACKING;
                    }
                    else {
                        try {
                            return TrackingStates.valueOf(json.getAsString());
                        }
                        catch (IllegalArgumentException e) {
                            return TrackingStates.TRACKING;
                        }
                    }
                }
            })
    .create();

    public static PersistedState parseState(String serializedData) {
        try {
            // Only JsonSyntaxException is caught and replaced by a fresh PersistedState. Gson
            // returns null for a null or empty string, so callers can still receive null.
            return gson.fromJson(serializedData, PersistedState.class);
        }
        catch (JsonSyntaxException e) {
            return new PersistedState();
        }
    }

    public static String serializeState(PersistedState state) {
        new GsonBuilder().registerTypeAdapter(
                Date.class,
                new JsonSerializer<Date>() {
                    @Override
                    public JsonElement serialize(Date src, Type srcType, JsonSerializationContext context) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("date", src.getTime());
                        return jsonObject;
                    }
                });
        return gson.toJson(state);
    }
}
