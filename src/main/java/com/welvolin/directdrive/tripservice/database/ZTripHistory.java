/*
 * Defines the ZTRIPHISTORY table, where each row records one trip: its id, score, start and end
 * times, three yes/no flags and a gzip path. Static helpers create the table, drop and recreate it
 * on a version change, build insert values from the trip fields, and list the columns for queries.
 * The class holds no state, and every method works on the database or values the caller passes in.
 * Insert values and the projection share the same column constants, but they cover different sets
 * of columns.
 */
package com.welvolin.directdrive.tripservice.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.welvolin.directdrive.tripservice.util.Log;

/**
 * Responsible for creating and upgrading the trip history table and building
 * the values to be stored in it
 */
public class ZTripHistory
{
    /**
     * {@value}
     */
    public static final String TABLE_ZTRIPHISTORY             = "ZTRIPHISTORY";
    /**
     * {@value}
     */
    public static final String COLUMN_ID                      = "_id";
    /**
     * {@value}
     */
    public static final String COLUMN_ZTRIPID                 = "ZTRIPID";
    /**
     * {@value}
     */
    public static final String COLUMN_ZTRIPSCORE              = "ZTRIPSCORE";
    /**
     * {@value}
     */
    public static final String COLUMN_ZTRIPSTARTTIME          = "ZTRIPSTARTTIME";
    /**
     * {@value}
     */
    public static final String COLUMN_ZTRIPENDTIME            = "ZTRIPENDTIME";
    /**
     * {@value}
     */
    public static final String COLUMN_ZIFGOTTRIPDETAILS       = "ZIFGOTTRIPDETAILS";
    /**
     * {@value}
     */
    public static final String COLUMN_ZISTRIPUPLOADED         = "ZISTRIPUPLOADED";
    /**
     * {@value}
     */
    public static final String COLUMN_ZISTRIPGZIPSUCCESSFUL   = "ZISTRIPGZIPSUCCESSFUL";
    /**
     * {@value}
     */
    public static final String COLUMN_ZGZIPPATH               = "ZGZIPPATH";

    /**
     * {@value}
     */
    private static final String DATABASE_CREATE               = "create table "
                                                                      + TABLE_ZTRIPHISTORY
                                                                      + "("
                                                                      + COLUMN_ID
                                                                      + " integer primary key autoincrement, "
                                                                      + COLUMN_ZTRIPID
                                                                      + " integer,"
                                                                      + COLUMN_ZTRIPSCORE
                                                                      + " real,"
                                                                      + COLUMN_ZTRIPSTARTTIME
                                                                      + " text,"
                                                                      + COLUMN_ZTRIPENDTIME
                                                                      + " text,"
                                                                      + COLUMN_ZIFGOTTRIPDETAILS
                                                                      + " integer,"
                                                                      + COLUMN_ZISTRIPUPLOADED
                                                                      + " integer,"
                                                                      + COLUMN_ZISTRIPGZIPSUCCESSFUL
                                                                      + " integer,"
                                                                      + COLUMN_ZGZIPPATH
                                                                      + " text);";

    /**
     * When the application is first launched the table is created if it is not
     * already created
     * 
     * @param database
     */
    public static void onCreate(final SQLiteDatabase database)
    {
        // There is no IF NOT EXISTS clause, so a second call on the same database throws. It is
        // only safe on a new database or right after the drop in onUpgrade.
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * When the version of the database is upgraded then this method is called
     * 
     * @param database
     * @param oldVersion
     * @param newVersion
     */
    public static void onUpgrade(final SQLiteDatabase database,
                                 final int oldVersion,
                                 final int newVersion)
    {
        Log.w(ZTripHistory.class.getName(),
              "Upgrading database from version " + oldVersion + " to "
                      + newVersion + ", which will destroy all old data");
        // All trip history rows are lost here, including their upload and gzip flags, whatever the
        // two versions are. IF EXISTS avoids an error when the table is absent.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_ZTRIPHISTORY);
        // Dropping an AUTOINCREMENT table also deletes its sqlite_sequence entry, so after
        // recreation new _id values start again at 1.
        onCreate(database);
    }

    /**
     * Creates content values string to be inserted
     * 
     * @param ZTRIPID_VALUE
     * @param ZTRIPSTARTTIME_VALUE
     * @param ZTRIPENDTIME_VALUE
     * @param ZIFGOTTRIPDETAILS_VALUE
     * @param ZISTRIPUPLOADED_VALUE
     * @param ZISTRIPGZIPSUCCESSFUL_VALUE
     * @return contentValues
     */
    public static ContentValues createContentValues(final int ZTRIPID_VALUE,
                                                    final float ZTRIPSCORE_VALUE,
                                                    final long ZTRIPSTARTTIME_VALUE,
                                                    final long ZTRIPENDTIME_VALUE,
                                                    final boolean ZIFGOTTRIPDETAILS_VALUE,
                                                    final boolean ZISTRIPUPLOADED_VALUE,
                                                    final boolean ZISTRIPGZIPSUCCESSFUL_VALUE)
    {
        // No _id is put, so SQLite assigns the next AUTOINCREMENT key. ZTRIPID has no unique
        // constraint, so inserting the same trip id twice creates two rows.
        ContentValues values;
        values = new ContentValues();
        values.put(COLUMN_ZTRIPID, ZTRIPID_VALUE);
        values.put(COLUMN_ZTRIPSCORE, ZTRIPSCORE_VALUE);
        // The start and end times are longs, but their columns are declared text, so TEXT affinity
        // stores them as digit strings. Sorting by these columns is then textual: for example,
        // '900' sorts after '1000'.
        values.put(COLUMN_ZTRIPSTARTTIME, ZTRIPSTARTTIME_VALUE);
        values.put(COLUMN_ZTRIPENDTIME, ZTRIPENDTIME_VALUE);
        // Android binds a Boolean as 1 for true and 0 for false, so the integer flag columns hold
        // 1 or 0, and queries should compare against those values.
        values.put(COLUMN_ZIFGOTTRIPDETAILS, ZIFGOTTRIPDETAILS_VALUE);
        values.put(COLUMN_ZISTRIPGZIPSUCCESSFUL, ZISTRIPGZIPSUCCESSFUL_VALUE);
        values.put(COLUMN_ZISTRIPUPLOADED, ZISTRIPUPLOADED_VALUE);
        // ZGZIPPATH is not among the seven keys, so a row inserted from these values holds NULL
        // there, because the column declares no default.
        return values;
    }

    /**
     * Returns the columns used as the query projection
     * 
     * @return
     */
    public static String[] getAllColumnsProjection()
    {
        // Unlike in the table, ZGZIPPATH sits at index 6 here, ahead of the uploaded flag at 7 and
        // the gzip flag at 8, so index-based cursor reads must use this order. _id at index 0
        // supplies the column named _id that Android's CursorAdapter requires.
        String[] allColumns = {COLUMN_ID, COLUMN_ZTRIPID, COLUMN_ZTRIPSCORE,
                COLUMN_ZTRIPSTARTTIME, COLUMN_ZTRIPENDTIME,
                COLUMN_ZIFGOTTRIPDETAILS, COLUMN_ZGZIPPATH,
                COLUMN_ZISTRIPUPLOADED, COLUMN_ZISTRIPGZIPSUCCESSFUL };
        // A fresh array is returned on each call, so changes a caller makes to it do not carry
        // over to later calls.
        return allColumns;
    }

}
