/*
 * Defines the ZEVENT table and holds static helpers for it: one to create it, one to rebuild it on
 * a version change, one to turn a timestamp and nine readings into insert values, and one to list
 * the columns for queries. Each row holds a timestamp and the x, y and z values of the accel, gyro
 * and mag groups, with Z_PK as its key. The class keeps no state of its own; callers pass in the
 * open SQLiteDatabase. The create statement and the projection use the same column constants, so
 * renaming a constant changes both.
 */
package com.welvolin.directdrive.tripservice.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.welvolin.directdrive.tripservice.util.Log;

/**
 * Responsible for creating and upgrading the ZEvent table and building the
 * values to be stored in it.
 */
public class ZEvent
{
    /**
     * {@value}
     */
    public static final String TABLE_ZEVENT                = "ZEVENT";
    /**
     * {@value}
     */
    public static final String COLUMN_Z_PK                 = "Z_PK";
    /**
     * {@value}
     */
    public static final String COLUMN_ZDEVICETIMESTAMP     = "ZDEVICETIMESTAMP";
    /**
     * {@value}
     */
    public static final String COLUMN_ZACCELX              = "ZACCELX";
    /**
     * {@value}
     */
    public static final String COLUMN_ZACCELY              = "ZACCELY";
    /**
     * {@value}
     */
    public static final String COLUMN_ZACCELZ              = "ZACCELZ";
    /**
     * {@value}
     */
    public static final String COLUMN_ZGYROX               = "ZGYROX";
    /**
     * {@value}
     */
    public static final String COLUMN_ZGYROY               = "ZGYROY";
    /**
     * {@value}
     */
    public static final String COLUMN_ZGYROZ               = "ZGYROZ";
    /**
     * {@value}
     */
    public static final String COLUMN_ZMAGX                = "ZMAGX";
    /**
     * {@value}
     */
    public static final String COLUMN_ZMAGY                = "ZMAGY";
    /**
     * {@value}
     */
    public static final String COLUMN_ZMAGZ                = "ZMAGZ";

    /**
     * {@value}
     */
    private static final String DATABASE_CREATE            = "create table "
                                                                   + TABLE_ZEVENT
                                                                   + "("
                                                                   + COLUMN_Z_PK
                                                                   + " integer primary key autoincrement, "
                                                                   + COLUMN_ZDEVICETIMESTAMP
                                                                   + " text, "
                                                                   + COLUMN_ZACCELX
                                                                   + " real,"
                                                                   + COLUMN_ZACCELY
                                                                   + " real,"
                                                                   + COLUMN_ZACCELZ
                                                                   + " real,"
                                                                   + COLUMN_ZGYROX
                                                                   + " real,"
                                                                   + COLUMN_ZGYROY
                                                                   + " real,"
                                                                   + COLUMN_ZGYROZ
                                                                   + " real,"
                                                                   + COLUMN_ZMAGX
                                                                   + " real,"
                                                                   + COLUMN_ZMAGY
                                                                   + " real,"
                                                                   + COLUMN_ZMAGZ
                                                                   + " real);";

    /**
     * When the application is first launched the table is created if it is not
     * already created
     *
     * @param database
     */
    public static void onCreate(final SQLiteDatabase database)
    {
        // The statement has no IF NOT EXISTS clause, so execSQL throws an SQLException if ZEVENT
        // already exists. It must only run on a new database or after the table has been dropped,
        // as onUpgrade does.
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
        // The warning is written on every upgrade, whatever the two version numbers are, because
        // the table below is always rebuilt.
        Log.w(ZEvent.class.getName(),
              "Upgrading database from version " + oldVersion + " to "
                      + newVersion + ", which will destroy all old data");
        // Every stored row is lost here, whatever oldVersion and newVersion are. IF EXISTS keeps
        // the drop from failing when the table was never created.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_ZEVENT);
        // This must come after the drop, because onCreate's plain create statement would fail on a
        // table that still exists.
        onCreate(database);
    }

    /**
     * Creates content values string to be inserted; only the first set of
     * sensor values is stored
     *
     * @param ZDEVICETIMESTAMP_VALUE
     * @param ZACCELX_VALUE
     * @param ZACCELY_VALUE
     * @param ZACCELZ_VALUE
     * @param ZGYROX_VALUE
     * @param ZGYROY_VALUE
     * @param ZGYROZ_VALUE
     * @param ZMAGX_VALUE
     * @param ZMAGY_VALUE
     * @param ZMAGZ_VALUE
     * @return contentvalues
     */
    public static ContentValues createContentValues(final long ZDEVICETIMESTAMP_VALUE,
                                                    final int ZACCELX_VALUE,
                                                    final int ZACCELY_VALUE,
                                                    final int ZACCELZ_VALUE,
                                                    final int ZGYROX_VALUE,
                                                    final int ZGYROY_VALUE,
                                                    final int ZGYROZ_VALUE,
                                                    final int ZMAGX_VALUE,
                                                    final int ZMAGY_VALUE,
                                                    final int ZMAGZ_VALUE, final int ZACCELX_VALUE1, int ZACCELY_VALUE1, int ZACCELZ_VALUE1, int ZGYROX_VALUE1, int ZGYROY_VALUE1, int ZGYROZ_VALUE1, int ZMAGX_VALUE1, int ZMAGY_VALUE1, int ZMAGZ_VALUE1, int ZACCELX_VALUE2, int ZACCELY_VALUE2, int ZACCELZ_VALUE2, int ZGYROX_VALUE2, int ZGYROY_VALUE2, int ZGYROZ_VALUE2, int ZMAGX_VALUE2, int ZMAGY_VALUE2, int ZMAGZ_VALUE2, int ZACCELX_VALUE3, int ZACCELY_VALUE3, int ZACCELZ_VALUE3, int ZGYROX_VALUE3, int ZGYROY_VALUE3, int ZGYROZ_VALUE3, int ZMAGX_VALUE3, int ZMAGY_VALUE3, int ZMAGZ_VALUE3)
    {
        ContentValues values;
        values = new ContentValues();
        // The long timestamp goes into a column declared text, so SQLite's TEXT affinity stores it
        // as a digit string. For example, 12345 is stored as '12345', and ORDER BY on this column
        // compares text, so '9' sorts after '12345'.
        values.put(COLUMN_ZDEVICETIMESTAMP, ZDEVICETIMESTAMP_VALUE);
        values.put(COLUMN_ZACCELZ, ZACCELZ_VALUE);
        // The int readings go into columns declared real, so REAL affinity stores them as floating
        // point. A reading of 3 reads back as 3.0, and getInt still returns 3.
        values.put(COLUMN_ZACCELX, ZACCELX_VALUE);
        values.put(COLUMN_ZACCELY, ZACCELY_VALUE);
        values.put(COLUMN_ZACCELZ, ZACCELZ_VALUE);
        values.put(COLUMN_ZGYROX, ZGYROX_VALUE);
        values.put(COLUMN_ZGYROY, ZGYROY_VALUE);
        values.put(COLUMN_ZGYROZ, ZGYROZ_VALUE);
        values.put(COLUMN_ZMAGX, ZMAGX_VALUE);
        values.put(COLUMN_ZMAGY, ZMAGY_VALUE);
        values.put(COLUMN_ZMAGZ, ZMAGZ_VALUE);
        // The map holds ten distinct keys: the timestamp and nine readings. Z_PK is never set, so
        // SQLite assigns it on insert, and AUTOINCREMENT keeps it from reusing keys of deleted
        // rows.
        return values;
    }

    /**
     * Returns the columns used as the query projection
     * 
     * @return
     */
    public static String[] getAllColumnsProjection()
    {
        // This order differs from the table's, because the mag columns come before the gyro
        // columns. With Z_PK at index 0, a cursor built from this projection has ZMAGX at 5 and
        // ZGYROX at 8, so code that reads columns by index must follow this order.
        String[] allColumns = {COLUMN_Z_PK, COLUMN_ZDEVICETIMESTAMP, COLUMN_ZACCELX,
                COLUMN_ZACCELY, COLUMN_ZACCELZ, COLUMN_ZMAGX, COLUMN_ZMAGY,
                COLUMN_ZMAGZ, COLUMN_ZGYROX, COLUMN_ZGYROY, COLUMN_ZGYROZ };
        // A new array is built on each call, so a caller may change the returned array without
        // affecting later calls.
        return allColumns;
    }

}
