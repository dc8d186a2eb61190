/*
 * Holds the column names, schema and row helpers for the DGFriend table. Its rows hold a contact's
 * account and invitation ids, name and contact fields, a type code, status text, and sync and
 * hidden flags. DFDatabaseHelper.onCreate runs onCreate here on a fresh database. The content
 * provider exposes the table under a path equal to TABLE_DGFRIEND. createContentValues and
 * getAllColumnsProjection list the columns in the same order, so argument positions line up with
 * cursor indexes.
 */
package com.welvolin.directdrive.tripservice.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DGFriend {

    //Friend Table - Columns
    public static final String COLUMN_ID = "_id";
    /**
     * Both flag columns are declared boolean, so true and false are stored as 1 and 0.
     */
    public static final String COLUMN_SYNC_COMPLETE = "issynccomplete";
    public static final String COLUMN_HIDDEN = "isHidden";
    public static final String COLUMN_ACCOUNTID = "accountId";
    public static final String COLUMN_INVITATION_ID = "invitationId";
    public static final String COLUMN_INVITATION_HASH = "invitationHash";
    /**
     * An integer column; CONTACT_TYPE_FB (1) and CONTACT_TYPE_LOCAL (2) below are the codes
     * defined for it.
     */
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_PHONENO = "phoneNo";
    public static final String COLUMN_FBID = "fbId";
    public static final String COLUMN_FBUSERNAME = "fbUserName";
    public static final String COLUMN_PICURL = "picURL";
    /**
     * Free text; no status values are defined in this class.
     */
    public static final String COLUMN_STATUS = "status";

    //Table Name
    public static final String TABLE_DGFRIEND = "DGFriend";

    //Database create statement
    private static final String DATABASE_CREATE = "create table " + TABLE_DGFRIEND + "( " + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_ACCOUNTID + " integer, " + COLUMN_INVITATION_ID
            + " text, " + COLUMN_INVITATION_HASH + " text, " + COLUMN_TYPE + " integer, "
            + COLUMN_NAME + " text, " + COLUMN_EMAIL + " text, " + COLUMN_PHONENO + " text, " + COLUMN_FBID + " text, "
            + COLUMN_FBUSERNAME + " text, " + COLUMN_PICURL + " text, " + COLUMN_STATUS + " text, "
            + COLUMN_SYNC_COMPLETE + " boolean, " + COLUMN_HIDDEN + " boolean" + ");";

    //Contact Type
    public static final Integer CONTACT_TYPE_FB = 1;
    /**
     * Boxed Integer constants; compare them by value with equals or after unboxing, not with ==.
     */
    public static final Integer CONTACT_TYPE_LOCAL = 2;

    /**
     * Throws if DGFriend already exists, because the statement has no IF NOT EXISTS.
     */
    public static void onCreate(SQLiteDatabase database)
    {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops the table with every friend row and recreates it empty.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(DGFriend.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_DGFRIEND);
        onCreate(database);
    }

    /**
     * The arguments map in order onto the columns after _id, and _id is left to SQLite. A null
     * String argument is stored as SQL NULL.
     */
    public static ContentValues createContentValues(int accountId, int invitationId, String invitationHash, int type, String name, String email, String phoneNo, String fbId, String fbUserName, String picURL, String status, boolean issynccomplete, boolean hidden){

        ContentValues values = new ContentValues();
        values.put(COLUMN_ACCOUNTID, accountId);
        // The int goes into a text column, so SQLite stores it as text: 42 is kept as '42' and
        // reads back through getString.
        values.put(COLUMN_INVITATION_ID, invitationId);
        values.put(COLUMN_INVITATION_HASH, invitationHash);
        values.put(COLUMN_TYPE, type);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_EMAIL, email);
        values.put(COLUMN_PHONENO, phoneNo);
        values.put(COLUMN_FBID, fbId);
        values.put(COLUMN_FBUSERNAME, fbUserName);
        values.put(COLUMN_PICURL, picURL);
        values.put(COLUMN_STATUS, status);
        values.put(COLUMN_SYNC_COMPLETE, issynccomplete);
        values.put(COLUMN_HIDDEN, hidden);

        return values;
    }

    /**
     * Index i of a cursor from this projection matches parameter i of createContentValues: index 0
     * is accountId and index 12 is isHidden.
     */
    public static String[] getAllColumnsProjection(){
        return new String[] { COLUMN_ACCOUNTID, COLUMN_INVITATION_ID, COLUMN_INVITATION_HASH, COLUMN_TYPE,
                COLUMN_NAME, COLUMN_EMAIL, COLUMN_PHONENO, COLUMN_FBID, COLUMN_FBUSERNAME, COLUMN_PICURL, COLUMN_STATUS, COLUMN_SYNC_COMPLETE, COLUMN_HIDDEN };
    }
}
