/*
 * Stores each logged event as a row in one SQLite table, keyed by a unique event id and holding
 * the event's serialized JSON. Events come in through persistEvent or persistPayload. They go out
 * through retrievePayload, which builds an IngestionPayload from every row that still parses. They
 * are removed by clearEvents for a sent payload, or by clear for a full wipe. Insert, delete,
 * query and table-creation helpers come from the SimplifiedSQLHelper base, and schema creation and
 * upgrade happen in the open-helper callbacks.
 */
package com.mitetia.sdk.common.eventLogging.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mitetia.sdk.common.Logging;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.eventLogging.EventLogger;
import com.mitetia.sdk.common.eventLogging.model.BaseEvent;
import com.mitetia.sdk.common.eventLogging.model.Event;
import com.mitetia.sdk.common.eventLogging.model.ExceptionEvent;
import com.mitetia.sdk.common.eventLogging.model.IngestionPayload;
import com.mitetia.sdk.common.eventLogging.serialization.EventLoggerSerializer;
import com.mitetia.sdk.common.utils.SimplifiedSQLHelper;

import java.util.ArrayList;

public class SQLPersister extends SimplifiedSQLHelper implements EventRepository {

	private static final String DATABASE_NAME = "ForeSee-EventLogging";
	/**
	 * Raising this makes the open helper call onUpgrade, which handles only the step from 1 to 2
	 * and throws for any other pair.
	 */
	private static final int    DATABASE_VERSION = 2;

	private static final String TABLE_NAME_EVENTS = "Events";

	private static final String COLUMN_EVENT_ID = "EventId";
	private static final String COLUMN_EVENT_JSON = "EventJson";

	private static final String COLUMN_EVENT_JSON_TYPE = "TEXT";
	/**
	 * The unique constraint rejects a second row with an id that is already stored, so the same
	 * event cannot be stored twice.
	 */
	private static final String COLUMN_EVENT_ID_TYPE = "TEXT not null unique";

	public SQLPersister(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		return;
	}

	/******************************************************************************
	 * Private Methods
	 ******************************************************************************/

	private String getTableDescription(String tableName) {

		// Builds the column list for the create statement, such as "EventId TEXT not null unique,
		// EventJson TEXT"; any other table name yields an empty string.
		String description = "";

		if (tableName.equals(TABLE_NAME_EVENTS)) {
			description += String.format("%s %s", COLUMN_EVENT_ID, COLUMN_EVENT_ID_TYPE) + ", ";
			description += String.format("%s %s", COLUMN_EVENT_JSON, COLUMN_EVENT_JSON_TYPE);
		}

		return description;
	}

	/******************************************************************************
	 * Event methods
	 ******************************************************************************/

	public boolean addEvent(BaseEvent event) {

		String jsonEvent = EventLoggerSerializer.persistenceSerializer().toJson(event, BaseEvent.class);

		Logging.foreSeeLog(Logging.LogLevel.DEBUG, LogTags.PERSISTENCE, "Adding event for " + event.id + ":");

		Logging.log(Logging.LogLevel.DEBUG, LogTags.PERSISTENCE, jsonEvent);

		ContentValues values = new ContentValues();
		values.put(COLUMN_EVENT_ID, event.id);
		values.put(COLUMN_EVENT_JSON, jsonEvent);

		// The return value is treated as a row id, with a negative value counting as failure.
		long rowId = addItem(TABLE_NAME_EVENTS, values);
		
		// something is wrong if this much data is being persisted
		// just delete the repository
		if (rowId >= 200000) {
			// The overflow event is recorded only if the wipe succeeds, and it carries the row id
			// that was reached, for example 200000.0, as its quantity.
			if (clear()) {
				BaseEvent e = new Event(Event.EventType.DatabaseOverflow).addMetric(Event.keyQuantity, (double) rowId);
				addEvent(e);
			}
		}

		// The result reflects only the original insert, not the overflow handling above.
		return rowId >= 0 ? true : false;
	}

	/**
	 * Inserts every event through one writable handle. A failed insert makes the result false but
	 * the loop goes on. An exception stops the remaining inserts, is itself logged as an event,
	 * and makes the result false.
	 */
	public boolean addEvents(ArrayList<BaseEvent> events) {
		boolean result = true;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			for (BaseEvent event : events) {
				String jsonEvent = EventLoggerSerializer.persistenceSerializer().toJson(event, BaseEvent.class);

				Logging.foreSeeLog(Logging.LogLevel.DEBUG, LogTags.PERSISTENCE, "Adding event for " + event.id  + ":");

				Logging.log(Logging.LogLevel.DEBUG, LogTags.PERSISTENCE, jsonEvent);

				ContentValues values = new ContentValues();
				values.put(COLUMN_EVENT_ID, event.id);
				values.put(COLUMN_EVENT_JSON, jsonEvent);

				long rowId = db.insert(TABLE_NAME_EVENTS, "EventId=?", values);
				// insert returns -1 on failure
				if(rowId < 0) result = false;
			}
		} catch (Exception e) {
			EventLogger.logEvent(new ExceptionEvent(e, true));
			result = false;
		}
		return result;
	}

	@Override
	public boolean clear() {
		// The helper's boolean is returned unchanged.
		SQLiteDatabase db = this.getWritableDatabase();
		return clearTable(db, TABLE_NAME_EVENTS);
	}

	@Override
	public boolean clearEvents(IngestionPayload payload) {
		// Deletes by the ids of the payload's own events, so rows persisted after the payload was
		// built stay in the table.
		return removeEvents(payload.getEvents());
	}

	/**
	 * entries that cannot be parsed are removed from the database
	 * @return ArrayList<BaseEvent>
	 */

	public ArrayList<BaseEvent> getAllEvents() {
		ArrayList<BaseEvent> events = new ArrayList<>();
		Logging.log(Logging.LogLevel.DEBUG, LogTags.PERSISTENCE, "Retrieving all events from database");

		SQLiteDatabase db = this.getReadableDatabase();

		// Reads only the JSON column of every row, with no selection or arguments.
		ArrayList<String> entries = getArray(db, TABLE_NAME_EVENTS, null, null, COLUMN_EVENT_JSON);

		ArrayList<String> unparsedJson = new ArrayList<>();

		for (String json : entries) {
			BaseEvent event = null;
			try {
				// A parse exception is swallowed and handled like a null result, so a corrupt row
				// is set aside for deletion instead of stopping the whole read.
				event = EventLoggerSerializer.persistenceSerializer().fromJson(json, BaseEvent.class);
			} catch (Exception e) {}
			if (event != null) {
				events.add(event);
			} else {
				unparsedJson.add(json);
			}
		}
		
		// Corrupt rows are deleted by matching their exact JSON text, since their ids were never
		// recovered.
		removeEventStrings(unparsedJson);

		return events;
	}

	/******************************************************************************
	 * SQLiteOpenHelper overrides
	 ******************************************************************************/

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// A failure is reported as an exception event instead of being thrown.
			db.execSQL(getTableCreationSQL(TABLE_NAME_EVENTS, getTableDescription(TABLE_NAME_EVENTS)));
		} catch (Exception e) {
			EventLogger.logEvent(new ExceptionEvent(e, true));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logging.log(Logging.LogLevel.DEBUG, LogTags.PERSISTENCE, String.format("Upgrading %s from v%d to v%d", db.toString(), oldVersion, newVersion));

		// Going from version 1 to 2 empties the table instead of migrating its rows.
		if ((oldVersion == 1) && (newVersion == 2)) {
			clearTable(db, TABLE_NAME_EVENTS);
		} else {
			String message = "You've added a new version of the database in SQLPersister.java and must implement onUpgrade";
			throw new IllegalArgumentException(message);
		}
	}

	/******************************************************************************
	 * Store/Retrieve methods
	 ******************************************************************************/

	@Override
	public boolean persistEvent(BaseEvent event){
		return addEvent(event);
	}

	@Override
	public boolean persistPayload(IngestionPayload payload){
		return addEvents(payload.getEvents());
	}
	
	public boolean removeEventStrings(ArrayList<String> events) {
		boolean result = true;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			for (String str : events) {
					// Removes every row whose JSON text equals the string exactly.
					long res = db.delete(TABLE_NAME_EVENTS, "EventJson=?", new String[] { "" + str });

					// A delete that matches no row makes the whole call return false. The log
					// lines that follow report this combined flag, not each row's own count.
					if (res == 0)
						result = false;

					if (result)
						Logging.foreSeeLog(Logging.LogLevel.DEBUG, LogTags.PERSISTENCE, "Removed event for " + str);
					else
						Logging.foreSeeLog(Logging.LogLevel.DEBUG, LogTags.PERSISTENCE, "Failed removing event for " + str);
			}
		} catch (Exception e) {
			EventLogger.logEvent(new ExceptionEvent(e, true));
			result = false;
		}
		return result;
	}

	public boolean removeEvents(ArrayList<BaseEvent> events) {
		boolean result = true;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Deletes one event at a time by id. A missing row makes the result false but does not
			// stop the loop.
			Logging.foreSeeLog(Logging.LogLevel.DEBUG, LogTags.PERSISTENCE, String.format("Removing %d events", events.size()));
			for (BaseEvent event : events) {
				long res = db.delete(TABLE_NAME_EVENTS, "EventId=?", new String[] { "" + event.id });

				if (res == 0)
					result = false;

				if (result)
					Logging.foreSeeLog(Logging.LogLevel.DEBUG, LogTags.PERSISTENCE, String.format("Removed event for %s", event.id));
				else
					Logging.foreSeeLog(Logging.LogLevel.DEBUG, LogTags.PERSISTENCE, String.format("Failed removing event for  %s", event.id));
			}
		} catch (Exception e) {
			EventLogger.logEvent(new ExceptionEvent(e, true));
			result = false;
		}
		return result;
	}

	@Override
	public IngestionPayload retrievePayload(Context context){
		// Every stored event that parses goes into a new payload built for the given context. The
		// rows stay in the table until clearEvents removes them.
		ArrayList<BaseEvent> events = getAllEvents();

		IngestionPayload payload = new IngestionPayload(context);

		for (BaseEvent event : events) {
			payload.addEvent(event);
		}

		return payload;
	}

}
