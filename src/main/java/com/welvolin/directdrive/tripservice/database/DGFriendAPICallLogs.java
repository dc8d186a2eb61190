/*
 * Holds the schema and row helpers for DGFriendAPICallLogs, a table that pairs a request URL with
 * a text timestamp. DFDatabaseHelper.onCreate creates the table on a fresh database. The content
 * provider serves it under a path equal to TABLE_DGFriendAPICallLogs.
 */
package com.welvolin.directdrive.tripservice.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DGFriendAPICallLogs {

    //DGFriendAPICallLogs Table - Columns
    public static final String COLUMN_ID = "_id";
    /**
     * Inserts and queries should name this column through the constant, which holds the stored
     * column name exactly.
     */
    public static final String COLUMN_REQUEST_URL = "reqestURL";
    /**
     * Stored as text, so ORDER BY on it compares strings; timestamps sort in time order only if
     * written in one fixed-width format.
     */
    public static final String COLUMN_REQUEST_TIMESTAMP = "lastSuccessfulRequestTS";

    //Table Name
    public static final String TABLE_DGFriendAPICallLogs = "DGFriendAPICallLogs";

    //Database create statement
    private static final String DATABASE_CREATE = "create table " + TABLE_DGFriendAPICallLogs + "( " + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_REQUEST_URL + " text, " + COLUMN_REQUEST_TIMESTAMP
            + " text" + ");";

    /**
     * Throws if the table already exists, because the statement has no IF NOT EXISTS.
     */
    public static void onCreate(SQLiteDatabase database)
    {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops the log table with all its rows, then recreates it empty.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(DGFriend.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_DGFriendAPICallLogs);
        onCreate(database);
    }

    /**
     * No column is unique, so inserting these values adds a new row even when the URL is already
     * logged; keeping one row per URL needs an update instead.
     */
    public static ContentValues createContentValues(String requestURL, String requestTimeStamp){

        ContentValues values = new ContentValues();
        values.put(COLUMN_REQUEST_URL, requestURL);
        values.put(COLUMN_REQUEST_TIMESTAMP, requestTimeStamp);

        return values;
    }

    /**
     * Omits _id; index 0 is the URL and index 1 the timestamp.
     */
    public static String[] getAllColumnsProjection(){
        return new String[] { COLUMN_REQUEST_URL, COLUMN_REQUEST_TIMESTAMP };
    }
}
