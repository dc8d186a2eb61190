package com.welvolin.directdrive.tripservice.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.welvolin.directdrive.tripservice.util.Log;

/**
 * Responsible for creating and upgrading the ZGPSPoint table and building the
 * values to be stored in it.
 */
public class ZGPSPoint
{
    /**
     *{@value} 
     */
    public static final String TABLE_ZGPSPOINT  = "ZGPSPOINT";
    /**
     *{@value} 
     */
    public static final String COLUMN_Z_PK      = "Z_PK";
    /**
     *{@value} 
     */
    public static final String COLUMN_ZDEVICEID = "ZDEVICEID";
    /**
     *{@value} 
     */
    public static final String COLUMN_ZLATITUDE = "ZLATITUDE";
    /**
     *{@value} 
     */
    public static final String COLUMN_ZLONGITUDE= "ZLONGITUDE";
    /**
     *{@value} 
     */
    public static final String COLUMN_ZTIMESTAMP= "Z_ZTIMESTAMP";
    /**
     *{@value} 
     */
    public static final String COLUMN_ZBEARING  = "ZBEARING";
    /**
     *{@value} 
     */
    public static final String COLUMN_ZSPEED    = "ZSPEED";
    /**
     *{@value} 
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_ZGPSPOINT + "(" + COLUMN_Z_PK
                                                        + " integer primary key autoincrement, "
                                                        + COLUMN_ZDEVICEID + " text, " + COLUMN_ZLATITUDE
                                                        + " real," + COLUMN_ZLONGITUDE + " real,"
                                                        + COLUMN_ZTIMESTAMP + " text," + COLUMN_ZSPEED
                                                        + " real," + COLUMN_ZBEARING + " real);";

    /**
     * Creates the table within the database when the application is launched
     * 
     * @param database
     */
    public static void onCreate(final SQLiteDatabase database)
    {
        // The statement has no "if not exists", so calling it when ZGPSPOINT exists throws.
        // onUpgrade drops the table first.
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Upgrades the table within the database
     * 
     * @param database
     * @param oldVersion
     * @param newVersion
     */
    public static void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion)
    {
        // The warning is logged before the drop, so the loss of stored points is visible even if
        // recreating fails.
        Log.w(ZGPSPoint.class.getSimpleName(), "Upgrading database from version " + oldVersion + " to "
                                               + newVersion + ", which will destroy all old data");
        // All stored GPS points are discarded. "IF EXISTS" prevents an error when the table is
        // absent.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_ZGPSPOINT);
        // The table is rebuilt empty with the current column set.
        onCreate(database);
    }

    /**
     * Returns the content values for inserting or updating a row.
     * 
     * @param ZDEVICEID_VALUE
     * @param ZLATITUDE_VALUE
     * @param ZLONGITUDE_VALUE
     * @param ZTIMESTAMP_VALUE
     * @param ZSPEED_VALUE
     * @param ZBEARING_VALUE
     * @return
     */
    public static ContentValues createContentValues(final String ZDEVICEID_VALUE, final float ZLATITUDE_VALUE,
                                                    final float ZLONGITUDE_VALUE, final String ZTIMESTAMP_VALUE, final float ZSPEED_VALUE,
                                                    final float ZBEARING_VALUE)
    {
        ContentValues values;
        values = new ContentValues();
        values.put(COLUMN_ZDEVICEID, ZDEVICEID_VALUE);
        // Latitude and longitude arrive as float, which keeps about 7 significant digits. In a
        // value such as 51.123456 the last digit may not survive, even though the column stores a
        // double.
        values.put(COLUMN_ZLATITUDE, ZLATITUDE_VALUE);
        values.put(COLUMN_ZLONGITUDE, ZLONGITUDE_VALUE);
        // The timestamp column is named "Z_ZTIMESTAMP", not "ZTIMESTAMP". Queries and updates must
        // use the constant, not a typed name.
        values.put(COLUMN_ZTIMESTAMP, ZTIMESTAMP_VALUE);
        // Speed and bearing go into real columns. Their put order has no effect, since
        // ContentValues is keyed by column name.
        values.put(COLUMN_ZSPEED, ZSPEED_VALUE);
        values.put(COLUMN_ZBEARING, ZBEARING_VALUE);
        return values;
    }

    /**
     * Returns the columns used as the projection in a query.
     * 
     * @return
     */
    public static String[] getAllColumnsProjection()
    {
        // The projection omits Z_PK and puts speed before timestamp. Index 3 is ZSPEED, 4 is
        // Z_ZTIMESTAMP and 5 is ZBEARING.
        String[] allColumns = {COLUMN_ZDEVICEID, COLUMN_ZLATITUDE, COLUMN_ZLONGITUDE,COLUMN_ZSPEED,COLUMN_ZTIMESTAMP,COLUMN_ZBEARING };
        return allColumns;
    }

}
