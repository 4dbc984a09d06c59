/*
 * Backs both content URIs with one SQLite database, alarm.db, opened lazily through
 * DatabaseHelper. Every operation first turns the URI into a match code, and the code's remainder
 * by ROW_MATCH picks the table in TABLES. For a row URI, query, delete and update add an _id
 * condition from the last path segment to the caller's selection. Insert only takes a table URI
 * and answers with the new row's URI.
 */
package com.jalneria.monier.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.jalneria.monier.data.AlarmData.AlarmDataTable;

/**
 * Stores alarms under content://com.jalneria.monier.provider/alarms and get-up records under
 * .../getup, each table as a whole or one row by its id.
 */
public class AlarmProvider extends ContentProvider {

    private static final String AUTHORITY = "com.jalneria.monier.provider";
    private static final String DATABASE_NAME = "alarm.db";
    private static final int DATABASE_VERSION = 1;
    private static final String GETUP_TABLE_NAME = "getup_record";

    private static final String[] TABLES = {AlarmDataTable.ALARM_TABLE_NAME, GETUP_TABLE_NAME};
    // A match code is the table's index in TABLES, plus ROW_MATCH for one row.
    private static final int ROW_MATCH = 10;
    /**
     * Unmatched URIs give NO_MATCH, which match turns into an exception.
     */
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The codes are alarms 0, alarms/5 10, getup 1 and getup/3 11; # matches only a number.
        sMatcher.addURI(AUTHORITY, "alarms", 0);
        sMatcher.addURI(AUTHORITY, "alarms/#", ROW_MATCH);
        sMatcher.addURI(AUTHORITY, "getup", 1);
        sMatcher.addURI(AUTHORITY, "getup/#", 1 + ROW_MATCH);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column names come from AlarmDataTable; enable flags are stored as INTEGER, the time,
            // tone and weather as TEXT, and the limits as REAL.
            db.execSQL("CREATE TABLE " + AlarmDataTable.ALARM_TABLE_NAME + " ("
                    + AlarmDataTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + AlarmDataTable.ALARM_ENABLED + " INTEGER, "
                    + AlarmDataTable.REPEAT_ENABLED + " INTEGER, "
                    + AlarmDataTable.ALARM_TIME + " TEXT, "
                    + AlarmDataTable.REPEAT_FLAG + " INTEGER, "
                    + AlarmDataTable.ALARM_RING_TONE + " TEXT, "
                    + AlarmDataTable.AIR_POLLUTION_ENABLED + " INTEGER, "
                    + AlarmDataTable.AIR_POLLUTION_MAX + " INTEGER, "
                    + AlarmDataTable.WEATHER_ENABLED + " INTEGER, "
                    + AlarmDataTable.WEATHER + " TEXT, "
                    + AlarmDataTable.TEMPERATURE_ENABLED + " INTEGER, "
                    + AlarmDataTable.TEMPERATURE_MIN + " REAL, "
                    + AlarmDataTable.TEMPERATURE_MAX + " REAL, "
                    + AlarmDataTable.WIND_ENABLED + " INTEGER, "
                    + AlarmDataTable.WIND_MIN + " REAL, "
                    + AlarmDataTable.WIND_MAX + " REAL, "
                    + AlarmDataTable.WET_ENABLED + " INTEGER, "
                    + AlarmDataTable.WET_MIN + " REAL, "
                    + AlarmDataTable.WET_MAX + " REAL)");
            // Every weather column defaults to -1, so a record inserted without weather reads back
            // -1 there, as the test's get-up record with no city weather shows.
            db.execSQL("CREATE TABLE " + GETUP_TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "alarm_time TEXT, "
                    + "getup_time TEXT, "
                    + "time_millis INTEGER, "
                    + "weather INTEGER DEFAULT -1, "
                    + "temperature REAL DEFAULT -1, "
                    + "wind REAL DEFAULT -1, "
                    + "wet REAL DEFAULT -1, "
                    + "air_pollution REAL DEFAULT -1)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        // Creating the helper does not open the file; the first getReadableDatabase or
        // getWritableDatabase call does, and runs onCreate on a fresh install.
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static int match(Uri uri) {
        int code = sMatcher.match(uri);
        // Throwing here keeps every code that reaches TABLES one of the four registered ones.
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    private static String whereOfRow(int code, String selection) {
        // For a row code, DatabaseUtils joins the clauses with AND, so "alarm_enabled = 1" becomes
        // "(alarm_enabled = 1) AND (_id = ?)"; a null selection gives just "_id = ?".
        return code >= ROW_MATCH ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] argsOfRow(int code, Uri uri, String[] selectionArgs) {
        // The id placeholder comes last, so its argument is appended after the caller's; for
        // alarms/5 with no args the result is {"5"}.
        return code >= ROW_MATCH
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()})
                : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        // For alarms/5 the code is 10, and 10 % 10 = 0 picks the alarm table.
        return mHelper.getReadableDatabase().query(TABLES[code % ROW_MATCH], projection,
                whereOfRow(code, selection), argsOfRow(code, uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        // getup/3 gives vnd.android.cursor.item/com.jalneria.monier.provider.getup_record; getup
        // gives the dir form.
        return (code >= ROW_MATCH ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + AUTHORITY + "." + TABLES[code % ROW_MATCH];
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        // A row URI already names an id, so inserting through it is refused; past this check the
        // code is below ROW_MATCH and indexes TABLES directly.
        if (code >= ROW_MATCH) {
            throw new IllegalArgumentException("Insert into a row: " + uri);
        }
        long id = mHelper.getWritableDatabase().insert(TABLES[code], null, values);
        // SQLiteDatabase.insert returns -1 on failure, which is reported here as a null URI;
        // success gives a URI such as alarms/7.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        // Returns the number of rows deleted; a table URI with no selection deletes the whole
        // table.
        return mHelper.getWritableDatabase().delete(TABLES[code % ROW_MATCH],
                whereOfRow(code, selection), argsOfRow(code, uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        // Returns the number of rows changed.
        return mHelper.getWritableDatabase().update(TABLES[code % ROW_MATCH], values,
                whereOfRow(code, selection), argsOfRow(code, uri, selectionArgs));
    }
}
