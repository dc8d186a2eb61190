/*
 * Holds the column names, schema and row helpers for the DFLeaderboardType table, plus integer
 * codes for three leaderboard kinds. DFDatabaseHelper.onCreate runs onCreate here on a fresh
 * database. The content provider serves the table under a path equal to TABLE_DFLEADERBOARDTYPE.
 */
package com.welvolin.directdrive.tripservice.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DFLeaderboardType {

    //DFLeaderboardType Table - Columns
    public static final String COLUMN_ID = "_id";
    /**
     * maxInstances and maxUsers are plain integers; the schema sets no limit or default for them.
     */
    public static final String COLUMN_MAX_INSTANCES = "maxInstances";
    public static final String COLUMN_MAX_USERS = "maxUsers";
    public static final String COLUMN_NAME = "name";
    /**
     * Free text; the table places no constraint on which algorithm names are stored.
     */
    public static final String COLUMN_RANKING_ALGORITHM = "rankingAlgorithm";
    /**
     * Separate from the autoincrement _id, so this type id is supplied by the caller rather than
     * assigned by SQLite.
     */
    public static final String COLUMN_LEADERBOARD_TYPEID = "leaderboardTypeId";

    //Table Name
    public static final String TABLE_DFLEADERBOARDTYPE = "DFLeaderboardType";

    //LeaderBoard Type Name
    public static final Integer LB_TYPE_FRIENDS = 0;
    /**
     * The codes are 0, 1 and 2, held as boxed Integer objects. Compare them by value with equals
     * or after unboxing, because == on two Integer objects compares references.
     */
    public static final Integer LB_TYPE_FAV = 1;
    public static final Integer LB_TYPE_HEADTOHEAD = 2;

    //DFLeaderboard Type Database create statement
    private static final String DATABASE_CREATE = "create table " + TABLE_DFLEADERBOARDTYPE + "( " + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_MAX_INSTANCES + " integer, " + COLUMN_MAX_USERS
            + " integer, " + COLUMN_NAME + " text, " + COLUMN_RANKING_ALGORITHM + " text, "
            + COLUMN_LEADERBOARD_TYPEID + " integer" + ");";

    /**
     * Throws if the table already exists, because the CREATE statement has no IF NOT EXISTS.
     */
    public static void onCreate(SQLiteDatabase database)
    {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops the table with all its rows and recreates it empty; the version numbers only appear in
     * the log message.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(DFLeaderboardType.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_DFLEADERBOARDTYPE);
        onCreate(database);
    }

    /**
     * The parameters follow the CREATE column order after _id; _id is left for SQLite to assign.
     */
    public static ContentValues createContentValues(int maxInstances, int maxUsers, String name, String rankingAlgo, int leaderboardTypeId){

        ContentValues values = new ContentValues();
        values.put(COLUMN_MAX_INSTANCES, maxInstances);
        values.put(COLUMN_MAX_USERS, maxUsers);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_RANKING_ALGORITHM, rankingAlgo);
        values.put(COLUMN_LEADERBOARD_TYPEID, leaderboardTypeId);

        return values;
    }

    /**
     * Leaves out _id, so these columns alone cannot identify a row for a later update or delete.
     */
    public static String[] getAllColumnsProjection(){
        return new String[] { COLUMN_MAX_INSTANCES, COLUMN_MAX_USERS, COLUMN_NAME, COLUMN_RANKING_ALGORITHM, COLUMN_NAME, COLUMN_LEADERBOARD_TYPEID };
    }
}
