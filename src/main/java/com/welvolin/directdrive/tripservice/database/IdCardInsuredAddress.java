/*
 * Holds the column names, schema and row helpers for the IdCardInsuredAddress table, which stores
 * postal address lines, region, country, an active flag and a phone number. DFDatabaseHelper
 * creates the table on a fresh database and drops and recreates it on every version upgrade, so
 * stored addresses are lost when the schema version rises. The content provider serves it under a
 * path equal to TABLE_IdCardInsuredAddress. The parameter order of createContentValues, the CREATE
 * order and the projection order do not all agree, so match values by column name, not position.
 */
package com.welvolin.directdrive.tripservice.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class IdCardInsuredAddress {

        //Insured Address Table - Columns
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_ADDRESS_1 = "address1";
        public static final String COLUMN_ADDRESS_2 = "address2";
        public static final String COLUMN_CITY = "city";
        public static final String COLUMN_REGION = "region";
        public static final String COLUMN_COUNTRY = "country";
        public static final String COLUMN_POSTAL_CODE = "postalCode";
        /**
         * Declared boolean, so SQLite stores true and false as 1 and 0.
         */
        public static final String COLUMN_ACTIVE = "active";
        /**
         * The column in the database is named phone.
         */
        public static final String COLUMN_PHONE_NO = "phone" ;

        //Table Name
        public static final String TABLE_IdCardInsuredAddress = "IdCardInsuredAddress";

        //Database create statement
        private static final String DATABASE_CREATE = "create table " + TABLE_IdCardInsuredAddress + "( " + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_ADDRESS_1 + " text, "
                + COLUMN_ADDRESS_2 + " text, "
                + COLUMN_POSTAL_CODE + " text, "
                + COLUMN_COUNTRY + " text, "
                + COLUMN_CITY + " text, "
                + COLUMN_REGION + " text, "
                + COLUMN_ACTIVE + " boolean, "
                + COLUMN_PHONE_NO + " text "
                + ");";


        /**
         * Throws if the table already exists, because the statement has no IF NOT EXISTS.
         */
        public static void onCreate(SQLiteDatabase database)
        {
            database.execSQL(DATABASE_CREATE);
        }

        /**
         * Called by DFDatabaseHelper.onUpgrade on every version increase. It drops the table with
         * all address rows and recreates it empty.
         */
        public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            Log.w(IdCardInsuredAddress.class.getName(), "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_IdCardInsuredAddress);
            onCreate(database);
        }

        /**
         * Callers must pass region before city, unlike the CREATE order, where city comes before
         * region. Each value is keyed by its column, so it still lands in the right column.
         */
        public static ContentValues createContentValues(String address1,
                                                        String address2,
                                                        String postalcode,
                                                        String country,
                                                        String region,
                                                        String city,
                                                        boolean active,
                                                        String phone){

            ContentValues values = new ContentValues();
            values.put(COLUMN_ADDRESS_1, address1);
            values.put(COLUMN_ADDRESS_2, address2);
            values.put(COLUMN_POSTAL_CODE, postalcode);
            values.put(COLUMN_COUNTRY, country);
            values.put(COLUMN_REGION, region);
            values.put(COLUMN_ACTIVE, active);
            values.put(COLUMN_PHONE_NO, phone);
            // city is put last, but ContentValues is keyed by column name, so the order of the
            // puts has no effect on the stored row.
            values.put(COLUMN_CITY, city);

            return values;
        }

        /**
         * Follows the CREATE order, not the parameter order: index 4 is city and index 5 is
         * region, the reverse of their positions in createContentValues. _id is omitted.
         */
        public static String[] getAllColumnsProjection(){
            return new String[] { COLUMN_ADDRESS_1, COLUMN_ADDRESS_2, COLUMN_POSTAL_CODE, COLUMN_COUNTRY,
                    COLUMN_CITY, COLUMN_REGION,  COLUMN_ACTIVE, COLUMN_PHONE_NO};
        }
}
