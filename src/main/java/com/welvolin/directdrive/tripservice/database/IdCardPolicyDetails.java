package com.welvolin.directdrive.tripservice.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Responsible for creating and upgrading the policy details table and building
 * the policy values to be stored in it
 */
public class IdCardPolicyDetails
{
    // Database table
    /**
     * {@value}
     */
    public static final String TABLE_IdCardPolicyDetails = "IdCardPolicyDetails";
    /**
     * {@value}
     */
    public static final String COLUMN_ID                 = "_id";
    /**
     * {@value}
     */
    public static final String COLUMN_POLICY_KEY         = "policyKey";
    /**
     * {@value}
     */
    public static final String COLUMN_POLICY_VALUE       = "policyValue";

    /**
     * {@value}
     */
    private static final String DATABASE_CREATE          = "create table "
                                                                 + TABLE_IdCardPolicyDetails
                                                                 + "(" + COLUMN_ID
                                                                 + " integer primary key autoincrement, "
                                                                 + COLUMN_POLICY_KEY
                                                                 + " text, "
                                                                 + COLUMN_POLICY_VALUE
                                                                 + " text );";

    /**
     * When the application is first launched the table is created if it is not
     * already created
     *
     * @param database
     */
    public static void onCreate(final SQLiteDatabase database)
    {
        // The statement has no "if not exists", so running it while the table already exists
        // throws an SQLException. onUpgrade drops the table before calling this for that reason.
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * When the version of the database is upgraded then this method is called
     *
     * @param database
     * @param oldVersion
     * @param newVersion
     */
    public static void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion)
    {
        // The warning is logged before the drop, so the version change is recorded even if the
        // rebuild then fails.
        Log.w(IdCardPolicyDetails.class.getName(), "Upgrading database from version " + oldVersion + " to "
                                                   + newVersion + ", which will destroy all old data");
        // Every stored policy key and value is discarded here. "IF EXISTS" keeps the drop from
        // failing when the table was never created.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_IdCardPolicyDetails);
        // The table is recreated empty with the current schema, so later reads find no rows rather
        // than a missing table.
        onCreate(database);
    }

    /**
     * Creates content values string to be inserted
     *
     * @param policyKey
     * @param policyValue
     * @return
     */
    public static ContentValues createContentValues(final String policyKey, final String policyValue)
    {
        ContentValues values;
        values = new ContentValues();
        // The schema has no unique or not-null constraint on the key. Inserting the same key twice
        // gives two rows, and a null key or value is stored as SQL NULL.
        values.put(COLUMN_POLICY_KEY, policyKey);
        values.put(COLUMN_POLICY_VALUE, policyValue);
        return values;
    }

    public static ContentValues createContentValuesLong(final String policyKey, final long policyValue)
    {
        ContentValues values;
        values = new ContentValues();
        values.put(COLUMN_POLICY_KEY, policyKey);
        // The long goes into a text column, and SQLite text affinity stores it as text. For
        // example, 42 is read back as "42".
        values.put(COLUMN_POLICY_VALUE, policyValue);
        return values;
    }

    /**
     * Returns the columns used as the query projection
     *
     * @return
     */
    public static String[] getAllColumnsProjection()
    {
        // The projection leaves out _id. Cursors built from it hold only the key at index 0 and
        // the value at index 1.
        String[] allColumns = {COLUMN_POLICY_KEY, COLUMN_POLICY_VALUE };
        return allColumns;
    }
}
