/*
 * Holds the column names, schema and row helpers for the DFLeaderboardUser table, where each row
 * holds one account's rank and score on one leaderboard. DFDatabaseHelper.onCreate runs onCreate
 * here on a fresh database. The content provider exposes the table under a path equal to
 * TABLE_DFLeaderboardUser.
 */
package com.welvolin.directdrive.tripservice.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DFLeaderboardUser {

    //DFLeaderboardUser Table - Columns
    public static final String COLUMN_ID = "_id";
    /**
     * accountId and leaderboardId are plain integers with no foreign keys or unique constraint, so
     * nothing stops two rows for the same account on one leaderboard.
     */
    public static final String COLUMN_ACCOUNT_ID = "accountId";
    public static final String COLUMN_LEADERBOARD_ID = "leaderboardId";
    /**
     * rank is stored as given; nothing in this class derives it from score.
     */
    public static final String COLUMN_RANK = "rank";
    /**
     * Declared float, so SQLite stores the value as an 8-byte REAL; the Java float widens to
     * double without loss.
     */
    public static final String COLUMN_SCORE = "score";
    public static final String COLUMN_USER_TYPE = "userType";

    //Table Name
    public static final String TABLE_DFLeaderboardUser = "DFLeaderboardUser";

    //Database create statement
    private static final String DATABASE_CREATE = "create table " + TABLE_DFLeaderboardUser + "( " + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_ACCOUNT_ID + " integer, " + COLUMN_LEADERBOARD_ID
            + " integer, " + COLUMN_RANK + " integer, " + COLUMN_SCORE + " float, "
            + COLUMN_USER_TYPE + " integer" + ");";

    /**
     * Throws if the table already exists, because the statement has no IF NOT EXISTS.
     */
    public static void onCreate(SQLiteDatabase database)
    {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops the table with all its rows, then recreates it empty.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(DFLeaderboardUser.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_DFLeaderboardUser);
        onCreate(database);
    }

    /**
     * _id is not put, so SQLite assigns it on insert; every other column receives the argument of
     * the same name.
     */
    public static ContentValues createContentValues(int accountId, int leaderboardId, int rank, float score,  int userType){

        ContentValues values = new ContentValues();
        values.put(COLUMN_ACCOUNT_ID, accountId);
        values.put(COLUMN_LEADERBOARD_ID, leaderboardId);
        values.put(COLUMN_RANK, rank);
        values.put(COLUMN_SCORE, score);
        values.put(COLUMN_USER_TYPE, userType);

        return values;
    }

    /**
     * Follows the parameter order of createContentValues: index 0 is accountId and index 3 is
     * score. _id is omitted.
     */
    public static String[] getAllColumnsProjection(){
        return new String[] { COLUMN_ACCOUNT_ID, COLUMN_LEADERBOARD_ID, COLUMN_RANK, COLUMN_SCORE, COLUMN_USER_TYPE };
    }
}
