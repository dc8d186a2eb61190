/*
 * Shows the device's contacts in a list, each row binding a display name and an ID from a contacts
 * content query into two text views. On creation it runs a blocking query in the way the platform
 * level allows, wraps the cursor in a SimpleCursorAdapter and attaches it to the list. The cursor
 * from the loader path is kept in a field so onDestroy can close it.
 */
package com.welvolin.directdrive.activity;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.persistence.Datastore;
import com.fenneria.android.sdk.ServiceBus;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public class ContactsActivity extends RoboSherlockActivity {
	@Inject private Datastore mDatastore;
	@Inject private ServiceBus mBus;
	
	@InjectView(R.id.contactsName) private TextView contactsName;
	@InjectView(R.id.contactsID) private TextView contactsId;
	@InjectView(R.id.listContacts) private ListView mListContacts;
	private Cursor mContactsCursor;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_list);

	    Uri allContacts = Uri.parse("content://contacts/people");
	    Cursor c;
	    // Below API 11 managedQuery ties the cursor to the activity lifecycle, so that cursor is
	    // not stored for closing here.
	    if (Build.VERSION.SDK_INT < 11) {
	    	c = managedQuery(allContacts, null, null, null, null);
	    } else {
	    	CursorLoader cursorLoader = new CursorLoader(this, allContacts, null, null, null, null);        
            // Calling loadInBackground directly runs the query on the calling thread, because the
            // loader is never started through a LoaderManager.
            c = cursorLoader.loadInBackground();
            // Stored only on this path, because this cursor is not managed by the activity and
            // must be closed in onDestroy.
            mContactsCursor = c;
	    }
	    
	    String[] columns = new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID };
		int[] views = new int[] {R.id.contactsName, R.id.contactsID };
		
		SimpleCursorAdapter adapter;
		if (Build.VERSION.SDK_INT < 11) {
			adapter = new SimpleCursorAdapter(this, R.layout.contacts_list_item, c, columns, views);
		} else {
			// The flag makes the adapter register a content observer on the cursor, so the list
			// can refresh when the contact data changes.
			adapter = new SimpleCursorAdapter(this, R.layout.contacts_list_item, c, columns, views, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	    }
		mListContacts.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		// Null on the pre-11 path, where the activity manages its own cursor. It is cleared after
		// closing, so a second call does nothing.
		if (mContactsCursor != null) {
			mContactsCursor.close();
			mContactsCursor = null;
		}
		super.onDestroy();
	}
}
