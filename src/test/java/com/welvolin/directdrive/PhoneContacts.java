/*
 * Serves contacts and their phone and e-mail rows from an in-memory SQLite database, for queries
 * by content URI. onCreate makes the two tables, so tests fill the provider with add only after it
 * is created. query then routes the URI path either to the contacts table or to a joined view of
 * one kind of data row. Lookup paths become a match on a normalized value, and writes through the
 * provider are refused.
 */
package com.welvolin.directdrive;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The phone's contacts provider (ContactsContract), which a device has and Robolectric has not:
 * contacts with their phone numbers and e-mail addresses, and the views and lookups the app reads.
 * Register it with Robolectric.setupContentProvider under ContactsContract.AUTHORITY.
 */
public class PhoneContacts extends ContentProvider {

    /**
     * A null path gives an in-memory database, so each provider starts empty and keeps nothing
     * after it is gone.
     */
    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    @Override
    public boolean onCreate() {
        // in_visible_group defaults to 1, so every contact that add creates counts as visible.
        db.execSQL("create table contacts (_id integer primary key, display_name text, photo_thumb_uri text,"
                + " has_phone_number integer, in_visible_group integer default 1)");
        // There is one row per phone number or address: kind tells which, data1 holds the value,
        // data2 its type, and normalized the form that lookups match on.
        db.execSQL("create table data (contact_id integer, kind text, data1 text, data2 integer, data4 text, normalized text)");
        return true;
    }

    /** Adds a contact with a mobile number and a home e-mail address (either may be null). */
    public void add(String name, String phone, String email) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("has_phone_number", phone == null ? 0 : 1);
        // The new row ID becomes the contact_id of this contact's data rows.
        long id = db.insert("contacts", null, contact);
        String[][] data = {{"phone", phone, "" + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE},
                {"email", email, "" + ContactsContract.CommonDataKinds.Email.TYPE_HOME}};
        for (String[] row : data) {
            // A null phone or e-mail adds no data row, so that contact is absent from that kind's
            // queries and lookups.
            if (row[1] != null) {
                db.execSQL("insert into data (contact_id, kind, data1, data2, normalized) values (?, ?, ?, ?, ?)", new Object[] {id, row[0], row[1], row[2], normalized(row[1])});
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getPath();
        if (path.equals("/contacts")) {
            return db.query("contacts", projection, selection, args, null, null, sort);
        }
        // Phone paths select phone rows. Every other path, including any unknown one, falls back
        // to e-mail rows.
        String kind = path.startsWith("/data/phones") || path.startsWith("/phone_lookup/") ? "phone" : "email";
        // The join adds display_name, so callers can project the contact's name alongside data1
        // and data2. kind is always one of the two fixed words above.
        String view = "(select data.*, display_name from data join contacts on contact_id = contacts._id where kind = '" + kind + "')";
        // Lookups ignore the caller's selection and match the last path segment after normalizing
        // it. For example, /phone_lookup/(407) 555-0142 matches a number stored as +1 407 555
        // 0142.
        if (path.startsWith("/phone_lookup/") || path.startsWith("/data/emails/lookup/")) {
            selection = "normalized = ?";
            args = new String[] {normalized(uri.getLastPathSegment())};
        }
        return db.query(view, projection, selection, args, null, null, sort);
    }

    /** A number's last ten digits; an address in lower case. */
    private static String normalized(String value) {
        String digits = value.replaceAll("\\D", "");
        // For +1 407-555-0142 the digits are 14075550142 and the last ten, 4075550142, are
        // returned. A value containing @ skips this and is only lower-cased.
        return value.contains("@") ? value.toLowerCase() : digits.substring(Math.max(0, digits.length() - 10));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only: any insert, delete or update from the app throws and fails
        // the test.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
