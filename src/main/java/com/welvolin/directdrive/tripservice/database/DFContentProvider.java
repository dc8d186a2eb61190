/*
 * Lets callers read and write the app's SQLite tables by content URI instead of holding a database
 * handle. Each table path is registered with a UriMatcher in the static block. Every CRUD method
 * first passes its URI through getTableName, which turns the matched code back into a table name.
 * The helper is built in onCreate, which the framework runs before any query, insert, update or
 * delete. For URIs that match no table, delete and update return zero and insert and query return
 * null, without touching a table.
 */
package com.welvolin.directdrive.tripservice.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DFContentProvider extends ContentProvider {

    /**
     * Assigned in onCreate; every other method dereferences it, so none of them can run before the
     * provider has been created.
     */
    private DFDatabaseHelper dfDatabaseHelper;
    /**
     * Authority part of every URI this provider builds in getUri and insert and matches in
     * getTableName.
     */
    private static final String AUTHORITY = "com.welvolin.directdrive.tripservice.database.contentprovider";
    /**
     * Match codes returned by uriMatcher. Each path needs its own code because getTableName
     * switches on it. Adding a table takes a code here, an addURI line below and a case in
     * getTableName.
     */
    private static final int ZEVENT_CODE = 1;
    private static final int ZGPSPOINT_CODE = 2;
    private static final int ZTRIPDETAILS_CODE = 5;
    private static final int ZTRIPHISTORY_CODE = 6;
    private static final int DGFRIEND_CODE = 7;
    private static final int DGFRIEND_APICALL_LOGS_CODE = 8;
    private static final int DFLeaderboardType_CODE = 9;
    private static final int DFLeaderboard_CODE = 10;
    private static final int DFLeaderboardUser_CODE = 11;
    private static final int IDCARDPOLICYDETAILS_CODE = 12;
    private static final int IDCARDVEHICLEDETAILS_CODE = 13;
    private static final int IDCARDINSUREDADDRESS_CODE = 14;
    private static final int IDCARDDRIVER_CODE = 15;

    /**
     * With NO_MATCH as the root code, match returns -1 for any unregistered URI. That value hits
     * no case in getTableName, so the table name stays null.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each path is one exact segment with no wildcard, so a URI with a row id appended does
        // not match.
        uriMatcher.addURI(AUTHORITY, "ZEVENT", ZEVENT_CODE);
        uriMatcher.addURI(AUTHORITY, "ZGPSPOINT", ZGPSPOINT_CODE);
        uriMatcher.addURI(AUTHORITY, "ZTRIPDETAILS", ZTRIPDETAILS_CODE);
        uriMatcher.addURI(AUTHORITY, "ZTRIPHISTORY", ZTRIPHISTORY_CODE);
        uriMatcher.addURI(AUTHORITY, DGFriend.TABLE_DGFRIEND, DGFRIEND_CODE);
        uriMatcher.addURI(AUTHORITY, DGFriendAPICallLogs.TABLE_DGFriendAPICallLogs, DGFRIEND_APICALL_LOGS_CODE);
        uriMatcher.addURI(AUTHORITY, DFLeaderboardType.TABLE_DFLEADERBOARDTYPE , DFLeaderboardType_CODE);
        uriMatcher.addURI(AUTHORITY, DFLeaderboard.TABLE_DFLeaderboard, DFLeaderboard_CODE);
        uriMatcher.addURI(AUTHORITY, DFLeaderboardUser.TABLE_DFLeaderboardUser, DFLeaderboardUser_CODE);
        uriMatcher.addURI(AUTHORITY, "IdCardPolicyDetails", IDCARDPOLICYDETAILS_CODE);
        uriMatcher.addURI(AUTHORITY, "IdCardVehicleDetails", IDCARDVEHICLEDETAILS_CODE);
        uriMatcher.addURI(AUTHORITY, IdCardInsuredAddress.TABLE_IdCardInsuredAddress, IDCARDINSUREDADDRESS_CODE);
        uriMatcher.addURI(AUTHORITY, IdCardDriver.TABLE_IdCardDriver, IDCARDDRIVER_CODE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The database is opened before the URI is checked, so even an unknown URI can cause the
        // file to be created or upgraded.
        SQLiteDatabase sqLiteDatabase = dfDatabaseHelper.getWritableDatabase();
        String tableName = getTableName(uri);
        int count = 0;
        if(tableName == null)
        {
            return count;
        }
        // With a null selection, SQLite deletes every row in the table; the return value is the
        // number of rows removed.
        count = sqLiteDatabase.delete(tableName, selection, selectionArgs);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    public static Uri getUri(String table)
    {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri returnUri = null;

        SQLiteDatabase sqLiteDatabase;
        sqLiteDatabase = dfDatabaseHelper.getWritableDatabase();
        long id;
        String tableName = getTableName(uri);

        if(tableName != null)
        {
            // SQLite returns the new row id, or -1 when the row is rejected.
            id = sqLiteDatabase.insert(tableName, null, values);
            returnUri = Uri.parse("content://"+AUTHORITY+"/"+tableName+"/"+ id);
        }

        return returnUri;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; SQLiteOpenHelper creates or opens the file lazily, on the
        // first get…Database call.
        dfDatabaseHelper = new DFDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        SQLiteDatabase sqLiteDatabase;
        // Read access is enough for a SELECT; group-by and having are passed as null below, so
        // rows come back ungrouped in orderBy order.
        sqLiteDatabase = dfDatabaseHelper.getReadableDatabase();
        String tableName = getTableName(uri);

        if(tableName !=null)
        {
            Cursor queryCursor = sqLiteDatabase.query(tableName, projection, selection, selectionArgs, null,
                    null, orderBy);
            // The caller owns this cursor and has to close it.
            return queryCursor;
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase sqLiteDatabase = dfDatabaseHelper.getWritableDatabase();

        String tableName = getTableName(uri);
        int count = 0;

        if(tableName != null)
        {
            // Rows matching the selection receive the given values, and every row receives them
            // when the selection is null. The count is the number of rows changed.
            count = sqLiteDatabase.update(tableName, values, selection, selectionArgs);
        }

        return count;
    }

    // Maps a content URI to its table name, or null if the URI is unknown
    private String getTableName(Uri uri)
    {
        // Stays null for unmatched URIs; each CRUD method checks for null and skips the database
        // call.
        String tableName = null;
        int uriType = uriMatcher.match(uri);
        // The names here must equal both the paths registered above and the tables that
        // DFDatabaseHelper creates.
        switch (uriType)
        {
            case ZEVENT_CODE:
                tableName = "ZEVENT";
                break;
            case ZGPSPOINT_CODE:
                tableName = "ZGPSPOINT";
                break;
            case ZTRIPDETAILS_CODE:
                tableName = "ZTRIPDETAILS";
                break;
            case ZTRIPHISTORY_CODE:
                tableName = "ZTRIPHISTORY";
                break;
            case DGFRIEND_CODE:
                tableName = DGFriend.TABLE_DGFRIEND;
                break;
            case DGFRIEND_APICALL_LOGS_CODE:
                tableName = DGFriendAPICallLogs.TABLE_DGFriendAPICallLogs;
                break;
            case DFLeaderboardType_CODE:
                tableName = DFLeaderboardType.TABLE_DFLEADERBOARDTYPE;
                break;
            case DFLeaderboard_CODE:
                tableName = DFLeaderboard.TABLE_DFLeaderboard;
                break;
            case DFLeaderboardUser_CODE:
                tableName = DFLeaderboardUser.TABLE_DFLeaderboardUser;
                break;
            case IDCARDPOLICYDETAILS_CODE:
                tableName = "IdCardPolicyDetails";
                break;
            case IDCARDVEHICLEDETAILS_CODE:
                tableName = "IdCardVehicleDetails";
                break;
            case IDCARDINSUREDADDRESS_CODE:
                tableName = IdCardInsuredAddress.TABLE_IdCardInsuredAddress;
                break;
            case IDCARDDRIVER_CODE:
                tableName = IdCardDriver.TABLE_IdCardDriver;
                break;
        }
        return tableName;
    }
}
