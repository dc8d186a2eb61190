package com.welvolin.directdrive.tripservice.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.welvolin.directdrive.tripservice.util.Log;

/**
 * Responsible for creating and upgrading the trip details table and building
 * the values to be stored in it
 * 
 */
public class ZTripDetails
{
    /**
     * {@value}
     */
    public static final String TABLE_ZTRIPDETAILS     = "ZTRIPDETAILS";
    /**
     * {@value}
     */
    public static final String COLUMN_ZTRIPID         = "ZTRIPID";
    /**
     * {@value}
     */
    public static final String COLUMN_ZSPEED          = "ZSPEED";
    /**
     * {@value}
     */
    public static final String COLUMN_ZSTARTTIME      = "ZSTARTTIME";
    /**
     * {@value}
     */
    public static final String COLUMN_ZENDTIME        = "ZENDTIME";
    /**
     * {@value}
     */
    public static final String COLUMN_ZDISTANCE       = "ZDISTANCE";
    /**
     * {@value}
     */
    public static final String COLUMN_ZSCORE          = "ZSCORE";
    /**
     * {@value}
     */
    public static final String COLUMN_ZHARDBRAKE      = "ZHARDBRAKE";
    /**
     * {@value}
     */
    public static final String COLUMN_ZTURNS          = "ZTURNS";
    /**
     * {@value}
     */
    public static final String COLUMN_ZIMPACTHOURS    = "ZIMPACTHOURS";

    /**
     * {@value}
     */
    private static final String DATABASE_CREATE       = "create table "
                                                              + TABLE_ZTRIPDETAILS
                                                              + "("
                                                              + COLUMN_ZTRIPID
                                                              + " integer primary key,"
                                                              + COLUMN_ZSTARTTIME
                                                              + " integer,"
                                                              + COLUMN_ZENDTIME
                                                              + " integer,"
                                                              + COLUMN_ZDISTANCE
                                                              + " real,"
                                                              + COLUMN_ZSPEED
                                                              + " real,"
                                                              + COLUMN_ZSCORE
                                                              + " real,"
                                                              + COLUMN_ZHARDBRAKE
                                                              + " real,"
                                                              + COLUMN_ZTURNS
                                                              + " real,"
                                                              + COLUMN_ZIMPACTHOURS
                                                              + " real);";

    /**
     * This will be called when a new database is created in the application,
     * the database table is created
     * 
     * @param database
     */
    public static void onCreate(final SQLiteDatabase database)
    {
        // ZTRIPID is "integer primary key" without autoincrement, so it is the rowid and the
        // caller must supply it. Inserting an id that already exists breaks the primary key
        // constraint. There is no "if not exists", so this throws if the table is present.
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
        // The warning is logged before the drop, so the loss of trip details is recorded even if
        // the rebuild fails.
        Log.w(ZTripDetails.class.getName(),
              "Upgrading database from version " + oldVersion + " to "
                      + newVersion + ", which will destroy all old data");
        // Every stored trip detail is discarded. "IF EXISTS" keeps this from failing when the
        // table was never created.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_ZTRIPDETAILS);
        // The table is recreated with no rows, and trip ids are again free for use.
        onCreate(database);
    }

    /**
     * Creates the content values which are passed into an insert or update
     * statement for inserting into database
     * 
     * @param ZTRIPID_VALUE
     * @param ZSTARTTIME_VALUE
     * @param ZENDTIME_VALUE
     * @param ZDISTANCE_VALUE
     * @param ZSPEED_VALUE
     * @param ZSCORE_VALUE
     * @param ZHARDBRAKE_VALUE
     * @param ZTURNS_VALUE
     * @param ZIMPACTHOURS_VALUE
     * @return contentValues
     */
    public static ContentValues createContentValues(final int ZTRIPID_VALUE,
                                                    final long ZSTARTTIME_VALUE,
                                                    final long ZENDTIME_VALUE,
                                                    final float ZDISTANCE_VALUE,
                                                    final float ZSPEED_VALUE,
                                                    final float ZSCORE_VALUE,
                                                    final float ZHARDBRAKE_VALUE,
                                                    final float ZTURNS_VALUE,
                                                    final float ZIMPACTHOURS_VALUE)
    {
        ContentValues values;
        values = new ContentValues();
        // The trip id is the primary key. A row built from these values and inserted a second time
        // with the same id is rejected, not duplicated. To change an existing trip, use an update
        // keyed on this id.
        values.put(COLUMN_ZTRIPID, ZTRIPID_VALUE);
        // Start and end times are longs bound into integer columns, so they are stored and read
        // back exactly.
        values.put(COLUMN_ZSTARTTIME, ZSTARTTIME_VALUE);
        values.put(COLUMN_ZENDTIME, ZENDTIME_VALUE);
        // The float metrics are widened to double in real columns. A float keeps about 7
        // significant digits, so stored values carry no more precision than that.
        values.put(COLUMN_ZDISTANCE, ZDISTANCE_VALUE);
        values.put(COLUMN_ZSPEED, ZSPEED_VALUE);
        values.put(COLUMN_ZSCORE, ZSCORE_VALUE);
        values.put(COLUMN_ZHARDBRAKE, ZHARDBRAKE_VALUE);
        values.put(COLUMN_ZTURNS, ZTURNS_VALUE);
        values.put(COLUMN_ZIMPACTHOURS, ZIMPACTHOURS_VALUE);
        return values;
    }

    /**
     * Contains the columns within the projection when doing a query
     * 
     * @return
     */
    public static String[] getAllColumnsProjection()
    {
        // The projection matches the create order. Index 0 is the trip id, 1 and 2 are the start
        // and end times, and 8 is ZIMPACTHOURS.
        String[] allColumns = {COLUMN_ZTRIPID, COLUMN_ZSTARTTIME,
                COLUMN_ZENDTIME, COLUMN_ZDISTANCE, COLUMN_ZSPEED,
                COLUMN_ZSCORE, COLUMN_ZHARDBRAKE, COLUMN_ZTURNS,
                COLUMN_ZIMPACTHOURS };
        return allColumns;
    }

}
