/*
 * Holds the column names and schema of the DFLeaderboard table, with helpers that build rows and
 * projections for it. DFDatabaseHelper.onCreate runs onCreate here on a fresh database. The
 * content provider exposes the table under a path equal to TABLE_DFLeaderboard. Callers put the
 * ContentValues from createContentValues into inserts and updates.
 */
package com.welvolin.directdrive.tripservice.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DFLeaderboard {

    //Leaderboard Table- Columns
    public static final String COLUMN_ID = "_id";
    /**
     * SQLite has no boolean type: a column declared boolean gets numeric affinity, and Java true
     * and false are stored as 1 and 0.
     */
    public static final String COLUMN_IS_OWNED = "isOwned";
    public static final String COLUMN_NAME = "name";
    /**
     * Holds a leaderboard type id. No foreign key is declared, so SQLite does not check the value
     * against DFLeaderboardType.
     */
    public static final String COLUMN_LEADERBOARD_TYPEID = "leaderboardTypeId";
    public static final String COLUMN_LEADERBOARD_ID = "leaderboardId";

    //Table Name
    public static final String TABLE_DFLeaderboard = "DFLeaderboard";

    //Database create statement
    private static final String DATABASE_CREATE = "create table " + TABLE_DFLeaderboard + "( " + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_IS_OWNED + " boolean, " + COLUMN_NAME + " text, "
            + COLUMN_LEADERBOARD_TYPEID + " integer, "
            + COLUMN_LEADERBOARD_ID + " integer" + ");";

    /**
     * The statement has no IF NOT EXISTS, so running it while the table exists throws an SQLite
     * exception.
     */
    public static void onCreate(SQLiteDatabase database)
    {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops the table with all its rows and then recreates it empty; the version numbers only feed
     * the log message.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(DFLeaderboard.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_DFLeaderboard);
        onCreate(database);
    }

    /**
     * _id is not put, so SQLite assigns the next autoincrement id on insert.
     */
    public static ContentValues createContentValues(boolean isOwned, String name, int leaderboardTypeId, int leaderboardId){

        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_OWNED, isOwned);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_LEADERBOARD_TYPEID, leaderboardTypeId);
        values.put(COLUMN_LEADERBOARD_ID, leaderboardId);

        return values;
    }

    /**
     * Leaves out _id, so a cursor built from this projection has no row id; column index 0 is
     * isOwned.
     */
    public static String[] getAllColumnsProjection()
    {
        return new String[] { COLUMN_IS_OWNED, COLUMN_NAME, COLUMN_LEADERBOARD_TYPEID, COLUMN_LEADERBOARD_ID };
    }
}
