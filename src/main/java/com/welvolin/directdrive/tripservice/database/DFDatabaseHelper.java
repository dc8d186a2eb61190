/*
 * Opens the directdrive.db SQLite file, creates every table on first use and handles schema
 * version changes. SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the file.
 * It calls onCreate for a new file and onUpgrade when the stored version is lower. Each table
 * class supplies its own CREATE and drop-and-recreate statements.
 */
package com.welvolin.directdrive.tripservice.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DFDatabaseHelper extends SQLiteOpenHelper {


    /**
     * Raising this number makes the next open of an existing database run onUpgrade.
     */
    private static final int DATABASE_VERSION = 67 ;
    private static final String DATABASE_NAME = "directdrive.db";

    public DFDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the file is first created. A table left out of this list would not exist on
     * new installs.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.d("db", "msg");
        ZEvent.onCreate(sqLiteDatabase);
        ZGPSPoint.onCreate(sqLiteDatabase);
        ZTripDetails.onCreate(sqLiteDatabase);
        ZTripHistory.onCreate(sqLiteDatabase);
        DGFriend.onCreate(sqLiteDatabase);
        DGFriendAPICallLogs.onCreate(sqLiteDatabase);
        DFLeaderboardType.onCreate(sqLiteDatabase);
        DFLeaderboard.onCreate(sqLiteDatabase);
        DFLeaderboardUser.onCreate(sqLiteDatabase);
        IdCardPolicyDetails.onCreate(sqLiteDatabase);
        IdCardVehicleDetails.onCreate(sqLiteDatabase);
        IdCardInsuredAddress.onCreate(sqLiteDatabase);
        IdCardDriver.onCreate(sqLiteDatabase);
    }

    /**
     * Drops and recreates only the four IdCard tables, losing their rows. The trip, friend and
     * leaderboard tables keep their schema and data across versions.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d("DFDatabaseHelper", "On Upgrade");
        if (newVersion > oldVersion) {
            IdCardPolicyDetails.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
            IdCardVehicleDetails.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
            IdCardInsuredAddress.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
            IdCardDriver.onUpgrade(sqLiteDatabase, oldVersion, newVersion);

        }
    }

    /**
     * Gives other code the schema version without opening the database.
     */
    public static int dbVersion(){
        return DATABASE_VERSION;
    }
}
