/*
 * Builds two lazily created, shared Gson instances for event logging. Both format dates as UTC
 * timestamps and route values declared as BaseEvent through a custom adapter. The persistence
 * instance tags each such event with its concrete class name under typeKey, so the event can later
 * be read back as the right subclass. The transmission instance omits that tag and turns off HTML
 * escaping. Reading an event looks up the tag, loads that class by name and lets Gson fill in its
 * fields.
 */
package com.mitetia.sdk.common.eventLogging.serialization;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.eventLogging.model.BaseEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EventLoggerSerializer {

    /**
     * JSON property that carries the concrete event class name; only the persistence serializer
     * writes it, and it is required when reading events back.
     */
    public static final String typeKey = "internalType";
    /**
     * The quoted T and Z are literal characters; because the formatter's zone is set to UTC, the
     * trailing Z is accurate. Example: the epoch instant 0 formats as 1970-01-01T00:00:00.000Z.
     */
    static final String dateFormatString = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static Gson persistenceSerializerInstance;
    private static Gson transmissionSerializerInstance;

    /**
     * Creates the instance on the first call and returns the same one afterwards. Use this for
     * anything that will be read back, since only this instance writes the type tag.
     */
    public static Gson persistenceSerializer() {
        if (persistenceSerializerInstance == null) {
            persistenceSerializerInstance = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new UTCDateAdapter())
                    .registerTypeAdapter(BaseEvent.class, new BaseEventAdapter(true))
                    .create();
        }

        return persistenceSerializerInstance;
    }

    /**
     * Dates are handled as in the persistence serializer, but events carry no type tag, so
     * BaseEventAdapter cannot turn this output back into events. Characters such as < and & are
     * written as-is rather than as unicode escapes.
     */
    public static Gson transmissionSerializer() {

        if (transmissionSerializerInstance == null) {
            transmissionSerializerInstance = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new UTCDateAdapter())
                    .registerTypeAdapter(BaseEvent.class, new BaseEventAdapter(false))
                    .disableHtmlEscaping()
                    .create();
        }

        return transmissionSerializerInstance;
    }

    /**
     * SimpleDateFormat keeps mutable state while parsing and formatting, so both methods are
     * synchronized to let one adapter serve several threads.
     */
    private static class UTCDateAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
        private final DateFormat dateFormat;

        public UTCDateAdapter() {
            dateFormat = new SimpleDateFormat(dateFormatString, Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public synchronized Date deserialize(final JsonElement json, final Type type, final JsonDeserializationContext jsonDeserializationContext) {
            try {
                return dateFormat.parse(json.getAsString());
            } catch (ParseException e) {
                // Wrapping keeps parse failures inside Gson's exception type, so callers of
                // fromJson see a JsonParseException rather than a checked exception.
                throw new JsonParseException(e);
            }
        }

        @Override
        public synchronized JsonElement serialize(final Date date, final Type type, final JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(dateFormat.format(date));
        }
    }

    /**
     * Registered with registerTypeAdapter, so Gson applies it only where the declared type is
     * exactly BaseEvent, such as a BaseEvent field or a collection of BaseEvent.
     */
    private static class BaseEventAdapter implements JsonDeserializer<BaseEvent>, JsonSerializer<BaseEvent> {

        boolean isInternal = true;

        public BaseEventAdapter(boolean isInternal) {
            this.isInternal = isInternal;
        }

        @Override
        public BaseEvent deserialize(final JsonElement json, final Type type, final JsonDeserializationContext jsonDeserializationContext) {
            final JsonObject jsonObject = json.getAsJsonObject();
            BaseEvent event;

            // lookup the type
            final JsonElement jsonElement = jsonObject.get(EventLoggerSerializer.typeKey);
            // Untagged input, such as output from the transmission serializer, yields null with a
            // warning instead of an exception.
            if (jsonElement == null) {

                Logging.log(Logging.LogLevel.WARN, LogTags.EVENTS, "Error de-serializing event object:" + jsonObject.toString());
                event = null;

            } else {

                // de-serialize as the subclass
                final String typeName = jsonElement.getAsString();
                try {
                    // The tag must be a name that Class.forName can resolve; an unknown name
                    // becomes a JsonParseException.
                    Class<?> typeClass = Class.forName(typeName);
                    // Delegating with the concrete class makes Gson fill in that subclass by
                    // reflection rather than calling this adapter again.
                    event = jsonDeserializationContext.deserialize(json, typeClass);
                } catch (ClassNotFoundException e) {
                    throw new JsonParseException("Unknown element type: " + typeName, e);
                }
            }

            return event;
        }

        /**
         * Serializing with src.getClass() instead of BaseEvent keeps Gson from re-entering this
         * adapter and captures the subclass's own fields.
         */
        @Override
        public JsonElement serialize(BaseEvent src, Type typeOfSrc, JsonSerializationContext context) {
            // by default this will convert us to JSON
            final JsonObject object = context.serialize(src, src.getClass()).getAsJsonObject();

            // append the class type
            if (isInternal) {
                // deserialize later passes this canonical class name to Class.forName.
                object.add(EventLoggerSerializer.typeKey, new JsonPrimitive(src.getClass().getCanonicalName()));
            }

            return object;
        }
    }

}
