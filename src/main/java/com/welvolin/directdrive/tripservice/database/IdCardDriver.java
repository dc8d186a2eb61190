/*
 * Holds the column names, schema and row helpers for the IdCardDriver table, one row per driver
 * with name, number, type, birth date and relation fields. DFDatabaseHelper creates the table on a
 * fresh database and drops and recreates it on every version upgrade, so its rows do not survive a
 * schema bump. The content provider serves it under a path equal to TABLE_IdCardDriver.
 */
package com.welvolin.directdrive.tripservice.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class IdCardDriver {

    //Driver Table - Columns
    public static final String COLUMN_ID = "_id";
    /**
     * Every driver column, birthDate included, is text: dates keep whatever format the caller
     * writes and compare as strings.
     */
    public static final String COLUMN_FIRST_NAME = "firstName";
    public static final String COLUMN_LAST_NAME = "lastName";
    public static final String COLUMN_DRIVER_NUMBER = "driverNumber";
    public static final String COLUMN_DRIVER_TYPE = "driverType";
    public static final String COLUMN_BIRTHDATE = "birthDate";
    /**
     * The trailing space in the CREATE string after this column is harmless to SQLite.
     */
    public static final String COLUMN_RELATION_TO_POLICY_HOLDER = "relationToPolicyHolder" ;


    //Table Name
    public static final String TABLE_IdCardDriver = "IdCardDriver";

    //Database create statement
    private static final String DATABASE_CREATE = "create table " + TABLE_IdCardDriver + "( " + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_FIRST_NAME + " text, "
            + COLUMN_LAST_NAME + " text, "
            + COLUMN_DRIVER_NUMBER + " text, "
            + COLUMN_DRIVER_TYPE + " text, "
            + COLUMN_BIRTHDATE + " text, "
            + COLUMN_RELATION_TO_POLICY_HOLDER + " text "
            + ");";

    /**
     * Throws if IdCardDriver already exists, because the statement has no IF NOT EXISTS.
     */
    public static void onCreate(SQLiteDatabase database)
    {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Called by DFDatabaseHelper.onUpgrade whenever the version rises. It drops the table with all
     * driver rows and recreates it empty, whatever the old and new versions are.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(IdCardDriver.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_IdCardDriver);
        onCreate(database);
    }

    /**
     * driverNo fills driverNumber, and birthdate fills birthDate; each other parameter fills the
     * column of the same name. Null arguments are stored as SQL NULL, and _id is left for SQLite.
     */
    public static ContentValues createContentValues(String firstName,
                                                    String lastName,
                                                    String driverNo,
                                                    String driverType,
                                                    String birthdate,
                                                    String relationToPolicyHolder){

        ContentValues values = new ContentValues();
        values.put(COLUMN_FIRST_NAME, firstName);
        values.put(COLUMN_LAST_NAME, lastName);
        values.put(COLUMN_DRIVER_NUMBER, driverNo);
        values.put(COLUMN_DRIVER_TYPE, driverType);
        values.put(COLUMN_BIRTHDATE, birthdate);
        values.put(COLUMN_RELATION_TO_POLICY_HOLDER, relationToPolicyHolder);

        return values;
    }

    /**
     * Follows the parameter order of createContentValues: index 2 is driverNumber and index 4 is
     * birthDate. _id is omitted.
     */
    public static String[] getAllColumnsProjection(){
        return new String[] { COLUMN_FIRST_NAME, COLUMN_LAST_NAME, COLUMN_DRIVER_NUMBER, COLUMN_DRIVER_TYPE,
                COLUMN_BIRTHDATE, COLUMN_RELATION_TO_POLICY_HOLDER};
    }
}
