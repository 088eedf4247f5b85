package com.mitetia.sdk.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper with the few table operations the SDK's stores need.
 */
public abstract class SimplifiedSQLHelper extends SQLiteOpenHelper {

    public SimplifiedSQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /** Inserts a row; returns its row id, or -1 when the insert fails. */
    protected long addItem(String tableName, ContentValues values) {
        // Asks for the writable database on each call. SQLiteOpenHelper keeps it open after the
        // first call.
        return getWritableDatabase().insert(tableName, null, values);
    }

    /** Deletes every row; false when that fails. */
    protected boolean clearTable(SQLiteDatabase db, String tableName) {
        try {
            // A null where clause deletes every row. The table itself is kept.
            db.delete(tableName, null, null);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The column's values of the rows that match the selection (all rows when it is null). */
    protected ArrayList<String> getArray(SQLiteDatabase db, String tableName, String selection,
            String[] selectionArgs, String column) {
        ArrayList<String> values = new ArrayList<>();
        // Only the one column is fetched, so it is at index 0 below.
        Cursor cursor = db.query(tableName, new String[] { column }, selection, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            // Closed even when reading a row throws.
            cursor.close();
        }
        return values;
    }

    protected String getTableCreationSQL(String tableName, String description) {
        // The name and description are put into the SQL text, not bound as arguments. IF NOT
        // EXISTS makes a repeat call harmless.
        return String.format("CREATE TABLE IF NOT EXISTS %s (%s)", tableName, description);
    }
}
