package com.welvolin.directdrive.tripservice.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Responsible for creating Vehicle details table within the database along with
 * the relevant details.
 */
public class IdCardVehicleDetails
{
    // Database table
    /**
     * {@value}
     */
    public static final String TABLE_IdCardVehicleDetails = "IdCardVehicleDetails";
    /**
     * {@value}
     */
    public static final String COLUMN_ID                  = "_id";
    /**
     * {@value}
     */
    public static final String COLUMN_MAKE                = "make";
    /**
     * {@value}
     */
    public static final String COLUMN_MODEL               = "model";
    /**
     * {@value}
     */
    public static final String COLUMN_YEAR                = "year";
    /**
     * {@value}
     */
    public static final String COLUMN_VIN                 = "vin";
    /**
     * {@value}
     */
    public static final String COLUMN_ACTIVE              = "active";

    /**
     * {@value}
     */
    private static final String DATABASE_CREATE           = "create table "
                                                                  + TABLE_IdCardVehicleDetails
                                                                  + "("
                                                                  + COLUMN_ID
                                                                  + " integer primary key autoincrement, "
                                                                  + COLUMN_MAKE
                                                                  + " text, "
                                                                  + COLUMN_MODEL
                                                                  + " text , "
                                                                  + COLUMN_YEAR
                                                                  + " integer, "
                                                                  + COLUMN_VIN
                                                                  + " text, "
                                                                  + COLUMN_ACTIVE
                                                                  + " bool );";

    /**
     * When the application is first launched the table is created if it is not
     * already created
     *
     * @param database
     */
    public static void onCreate(final SQLiteDatabase database)
    {
        // The statement has no "if not exists", so it throws if the table is already there.
        // onUpgrade drops the table first.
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
        // The warning is written before the drop, so the data loss shows in the log even if
        // recreating the table fails.
        Log.w(IdCardVehicleDetails.class.getName(),
              "Upgrading database from version " + oldVersion + " to "
                      + newVersion + ", which will destroy all old data");
        // All stored vehicles are lost. "IF EXISTS" lets this run on a database where the table
        // was never created.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_IdCardVehicleDetails);
        // The table is rebuilt with the current columns and no rows.
        onCreate(database);
    }

    /**
     * Creates content values string to be inserted
     *
     * @param COLUMN_MAKE_VALUE
     * @param COLUMN_MODEL_VALUE
     * @param COLUMN_YEAR_VALUE
     * @return
     */
    public static ContentValues createContentValues(final String COLUMN_MAKE_VALUE,
                                                    final String COLUMN_MODEL_VALUE,
                                                    final int COLUMN_YEAR_VALUE,
                                                    final boolean COLUMN_ACTIVE_VALUE,
                                                    final String COLUMN_VIN_VALUE)
    {
        ContentValues values;
        values = new ContentValues();
        // Parameters must be passed in the order make, model, year, active, VIN. That order
        // differs from the column order in the create statement.
        values.put(COLUMN_MAKE, COLUMN_MAKE_VALUE);
        values.put(COLUMN_MODEL, COLUMN_MODEL_VALUE);
        // Year is bound as an integer into an integer column, so it reads back unchanged. For
        // example, 2015 stays 2015.
        values.put(COLUMN_YEAR, COLUMN_YEAR_VALUE);
        // Android binds a Boolean as 1 or 0, and the "bool" column has numeric affinity. Readers
        // get true as 1 and false as 0, not a string.
        values.put(COLUMN_ACTIVE, COLUMN_ACTIVE_VALUE);
        values.put(COLUMN_VIN, COLUMN_VIN_VALUE);
        return values;
    }

    /**
     * Returns the columns used as the query projection
     *
     * @return
     */
    public static String[] getAllColumnsProjection()
    {
        // Cursor indexes follow this array, not the create order. Index 3 is active and index 4 is
        // VIN, and _id is not included.
        String[] allColumns = {COLUMN_MAKE, COLUMN_MODEL, COLUMN_YEAR, COLUMN_ACTIVE, COLUMN_VIN };
        return allColumns;
    }
}
