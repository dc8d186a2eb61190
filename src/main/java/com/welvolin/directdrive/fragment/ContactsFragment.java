/*
 * Lists the device's contacts in a ListView, binding each contact's display name and _ID into a
 * contacts_list_item row. Below API 11 it reads every contact through the activity's managedQuery.
 * From API 11 on it reads only contacts that have a phone number, using a CursorLoader, and keeps
 * that cursor so onDestroyView can close it. Tapping a row reads the ID back from the row's
 * contactsID view, queries that contact's phone rows and shows a toast for each number. After
 * binding, printContacts walks the whole cursor and logs each contact together with its numbers.
 */
package com.welvolin.directdrive.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvolin.directdrive.R;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

import roboguice.inject.InjectView;

public class ContactsFragment extends RoboSherlockFragment {

	@InjectView(R.id.listContacts)private ListView mListContacts;
	@InjectView(R.id.contactsName)private TextView contactsName;
	@InjectView(R.id.contactsID)private TextView contactsId;
	/**
	 * Set only on the API 11+ path; the managedQuery cursor is left to the activity, which manages
	 * it.
	 */
	private Cursor mContactsCursor;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("friend", "inside onCreateView");
		View rootView = inflater.inflate(R.layout.contacts_list, container,
				false);
	
		return rootView;

	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d("friend", "inside onView created");
		super.onViewCreated(view, savedInstanceState);
		
		
		
		Uri allContacts = ContactsContract.Contacts.CONTENT_URI;
		Uri uri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
		Cursor c;
		
		//needs to check if the device version is above 3.0
		if(Build.VERSION.SDK_INT<11){
			Log.d("friend", "inside onView created 1");
			c =  getActivity().managedQuery(allContacts, null, null, null, null);
		}
		else{
			Log.d("friend", "inside onView created 2");
			// The selection keeps only contacts whose has_phone_number column is 1.
			CursorLoader cursorLoader = new CursorLoader(getActivity(),allContacts, null, "has_phone_number=1", null, null);
			// Calling loadInBackground directly returns the cursor immediately instead of through
			// loader callbacks.
			c = cursorLoader.loadInBackground();
			mContactsCursor = c;
		}
		
		// Paired by index with toView: DISPLAY_NAME goes to contactsName and _ID goes to
		// contactsID in each row.
		String[] groupFrom = new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID  };
		String[] fromColumn = { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER };
		String[] Columns = {ContactsContract.Contacts.DISPLAY_NAME, Phone.NUMBER };
		int[] toView = { R.id.contactsName, R.id.contactsID };

		// Adapter Intialization.
		SimpleCursorAdapter adapter;
		// The old path passes 0 (no flags); the newer path passes FLAG_REGISTER_CONTENT_OBSERVER
		// so the adapter watches the cursor for content changes.
		if(Build.VERSION.SDK_INT<11){
			Log.d("friend", "inside onView created 3");
			  adapter = new SimpleCursorAdapter(getActivity(), R.layout.contacts_list_item, c, groupFrom, toView, 0);}
		
		else{
			Log.d("friend", "inside onView created 4");
			adapter = new SimpleCursorAdapter(getActivity(), R.layout.contacts_list_item, c, groupFrom, toView, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);}
				
		// Assigning adapter to the ListView.
		mListContacts.setAdapter(adapter);
		
		
		mListContacts.setOnItemClickListener( new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> arg0, View arg1,
		        int arg2, long arg3){
		       
		     
		       
		         // The ID comes from the text the adapter bound from _ID; parseInt throws
		         // NumberFormatException if that text is not an integer.
		         TextView v = (TextView) arg1.findViewById(R.id.contactsID);
		         int contactID = Integer.parseInt(v.getText().toString());
		         
		         
		         Log.d("friend", "contact id is" + contactID);
		         
		         // The selection is built as "contact_id=<id>"; because the ID went through
		         // parseInt it contains only an optional sign and digits.
		         Cursor phoneCursore = getActivity().getContentResolver()
        													.query(Phone.CONTENT_URI,null,
        															Phone.CONTACT_ID+"=" + contactID,
        															null, 
        															null);
		         
		         // Shows one toast per phone row, so a contact with two numbers shows two toasts
		         // in turn and one with none shows nothing.
		         while (phoneCursore.moveToNext()) {
	                 Log.d("friend","value of phone:"+phoneCursore.getString(phoneCursore.getColumnIndex(Phone.NUMBER)));
	                 
	                 Toast.makeText(getActivity(), "Your phone no is :" + phoneCursore.getString(phoneCursore.getColumnIndex(Phone.NUMBER)), Toast.LENGTH_LONG).show();
	           
	                 }
	         
		         phoneCursore.close();
		    
		    };
		});
		
		// printContacts moves the same cursor the adapter uses; CursorAdapter moves to each row's
		// position itself when it builds a view.
		printContacts(c);
		
	}

	private void printContacts(Cursor c)
	{
		// An empty cursor fails moveToFirst and nothing is logged; otherwise the do-while covers
		// the first row and then every later row.
		if(c.moveToFirst()){
		do{
                {
                	String contactID = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                    String contactsDisplayName =c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                
                    Log.d("friend", contactID + " ," + contactsDisplayName);
                
                    int hasphone = c.getInt((c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                    Log.d("friend","checking has phone "+hasphone);
                
                    // Phone rows are queried only for contacts whose HAS_PHONE_NUMBER is 1, which
                    // skips one query per contact without numbers.
                    if (hasphone==1){
                    	Log.d("friend", "inside if");
                    	Cursor phoneCursore = getActivity().getContentResolver()
                    													.query(Phone.CONTENT_URI,null,
                    															Phone.CONTACT_ID+"=" + contactID,
                    															null, 
                    															null);
                    
                    	while (phoneCursore.moveToNext()) {
                        	Log.d("friend","value of phone:"+phoneCursore.getString(phoneCursore.getColumnIndex(Phone.NUMBER)));
                    	}
                		phoneCursore.close();
                    }
                }
            }while(c.moveToNext());
		}
	}
	
	@Override
	public void onDestroyView() {
		// Only the loader cursor is closed here; setting it to null stops a second close if the
		// view is destroyed again.
		if (mContactsCursor != null) {
			mContactsCursor.close();
			mContactsCursor = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * Static and always true; callers check it on the class itself.
	 */
	public static boolean allowBackPressedToHome() {
		return true;
	}
}
