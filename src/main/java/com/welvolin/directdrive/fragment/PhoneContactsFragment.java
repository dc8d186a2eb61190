/*
 * Lists the device's address-book contacts in an expandable list and lets the user mark them for a
 * friend invitation by text message, email or both, one at a time or through the Select All
 * controls. fetchPhoneContacts reads the contacts provider into DFFriend objects, saveToDb merges
 * each with its stored DGFriend row, and ContactsAdapter renders the result. Marked contacts
 * collect in shared lists that the Done button turns into an SMS send, an ApiService invite
 * request, or both. The SMS_SENT receiver starts the invite after a successful send, and bus
 * handlers write server answers back to the local table.
 */
package com.welvolin.directdrive.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.DFFriend;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.tripservice.database.DFContentProvider;
import com.welvolin.directdrive.tripservice.database.DGFriend;
import com.welvolin.directdrive.tripservice.util.BackupUtil;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.FriendshipHelper;
import com.welvolin.directdrive.util.Log;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.domain.FriendshipInviteResponseData;
import com.fenneria.android.sdk.domain.InviteFriendRequest;
import com.fenneria.android.sdk.response.AcceptInviteResponse;
import com.fenneria.android.sdk.response.BlockUnBlockResponse;
import com.fenneria.android.sdk.response.InviteFriendResponse;
import com.fenneria.android.sdk.response.RemoveFriendResponse;
import com.fenneria.android.sdk.response.RemoveLeaderboardResponse;
import com.fenneria.android.sdk.response.SetFriendshipActivationResponse;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Fragment behind the contacts screen; its host must be MainActivity, since several methods cast
 * getActivity() to it.
 */
@SuppressLint({
	"ResourceAsColor"})
	public class PhoneContactsFragment extends RoboSherlockFragment {
	public static final String TAG = PhoneContactsFragment.class.getSimpleName();

	// Static, so the value is shared by every instance; onViewCreated resets it to false, the
	// Text/Email-all buttons and Select All set it, and tapping a group's add button clears it.
	// The Done button and onInviteFriendRequest choose their path by it.
	public static boolean mIsSelectAllUsed; // used to switch between select all and mutiple view.
	@InjectView(R.id.fb_list_friends)
	private ExpandableListView mContactsListView;
	@InjectView(R.id.fb_next)
	private Button mButtonDone;
	@InjectView(R.id.loading_overlay)
	private View mLoadingOverlay;
	@InjectView(R.id.ll_select_all)
	private LinearLayout mLinearLayoutSelectAll;
	@InjectView(R.id.btnSelectAll)
	private Button mButtonSelectAll;
	@InjectView(R.id.btnTextSelectAll)
	private Button mButtonTextAll;
	@InjectView(R.id.btnEmailSelectAll)
	private Button mButtonEmailAll;
	@InjectView(R.id.footer)
	private LinearLayout mLinearLayoutFooter;


	@InjectView(R.id.searchbox)
	private EditText searchbox;
	// Lookup types put on each InviteFriendRequest.Invitees and compared against
	// invitee.inviteeLookupType in onInviteFriendRequest to pick the matching local row.
	private static final String LOOKUP_TYPE_PHONE_NUMBER = "PHONE_NUMBER";
	private static final String LOOKUP_TYPE_EMAIL = "EMAIL";
	private static final String LOOKUP_TYPE_FACEBOOK_ID = "FACEBOOK_ID";

	@Inject
	private ServiceBus mBus;

	@Inject
	private Datastore mDatastore;
	private int mLbId;

	// Phone invitees sent by inviteFriend together with emailIdsToInvite; created in
	// onViewCreated, so it is null before the view exists.
	private List<InviteFriendRequest.Invitees> phoneNosToInvite = null;
	// Raw numbers that receive the SMS, one per contact: the contact's first phone number, which
	// fetchPhoneContacts puts first when it is a mobile number.
	private List<String> phoneNosToSendSMS = null;
	// Email invitees; an entry's send-email flag is on only for the first address of a contact
	// whose email channel was chosen (see getInviteeList).
	private List<InviteFriendRequest.Invitees> emailIdsToInvite = null;
	// Every contact read from the address book with at least one phone or email; kept across view
	// re-creation, which is why onViewCreated only fetches when it is empty.
	private List<DFFriend> mPhoneContactsList = new ArrayList<DFFriend>();
	// The contacts actually shown: fetchPhoneContacts fills it without "blocker" entries and
	// refreshListView replaces it with a copy of the full list. Select-all helpers, the expand
	// listener and most bus handlers index into it by group position.
	List<DFFriend> mPhoneContactsListFiltered; //in case of search.


	private ContactsAdapter mPhoneContactsAdapter;
	private String mUserNameValue = "";
	private String mUserStatusValue = "";
	private String mUserProfilePicURL = "";
	// Shared Universal Image Loader singleton; the rounded, cached display options are built in
	// onViewCreated.
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mImageLoaderImageOptions;

	//SMS implementation for sending SMS to multiple nos.
	private final String SMS_SENT = "SMS_SENT";
	// Created anew in each onResume and unregistered in onPause, so SMS results are only handled
	// while the fragment is resumed.
	BroadcastReceiver smsSentReceiver;

	// Holds "Block", "Unblock" or "UnFriend" from the last child-row action;
	// onBlockUnBlockFriendResult reads it to choose the status it writes.
	private String mLastUserAction = "";
	// Position of the contact last acted on in a child row; the accept, block/unblock and remove
	// handlers use it to find the row to update.
	private int mLastSelectedGroupPosition = -1;
	// Last group the expand listener left open, so that expanding another group collapses it; -1
	// means none yet.
	private int lastExpandedPosition = -1;
	private Drawable mCancelIcon = null;
	// Counts filled by the Select All button and used to word the follow-up dialogs in
	// onInviteFriendRequest.
	public int mCountSelectAllContactsRequested = 0, mCountTextAll =0,
			mCountEmailAll = 0, mCurrnttGroupPosClicked;

	// Holdovers for select-all mode: invitees of contacts that can only be reached through the
	// channel not chosen, offered in a follow-up dialog after the first batch goes out.
	List<InviteFriendRequest.Invitees> contactsWithEmail = new ArrayList<InviteFriendRequest.Invitees>();
	List<InviteFriendRequest.Invitees> contactsWithPhone = new ArrayList<InviteFriendRequest.Invitees>();
	// First numbers of phone-only contacts collected in Email-all mode, moved into
	// phoneNosToSendSMS if the user agrees to text them.
	List<String> contactsWithPhoneToSendSMS = new ArrayList<String>();


	// Public no-argument constructor, as the fragment manager requires for re-creating fragments.
	public PhoneContactsFragment(){
		//only for creating an instance
		mCurrnttGroupPosClicked = -1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Enables onCreateOptionsMenu, which adds the search item.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.contacts));
		// The layout supplies the list, footer, select-all buttons and search box that RoboGuice
		// injects into the @InjectView fields before onViewCreated runs.
		View view = inflater.inflate(R.layout.fb_friends_list, container, false);
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Deletes stored rows still marked as plain "Add Friend" before the load, so saveToDb
		// reinserts those contacts fresh; rows with any other status survive and their status is
		// copied back onto the matching contacts.
		clearDataBase();
		mIsSelectAllUsed = false;
		phoneNosToInvite = new ArrayList<InviteFriendRequest.Invitees>();
		phoneNosToSendSMS = new ArrayList<String>();
		emailIdsToInvite = new ArrayList<InviteFriendRequest.Invitees>();
		mPhoneContactsListFiltered = new ArrayList<DFFriend>();

		mImageLoaderImageOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.user_pic_default)
		.showImageForEmptyUri(R.drawable.user_pic_default).cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(getResources().getInteger(R.integer.list_item_profile_pic_round_bitmap_size)))
		.build();

		// The overlay is faded in, the fetch runs on this thread, and the overlay is faded out
		// again right after.
		AnimationHelper.fadeIn(mLoadingOverlay, getActivity());

		// Contacts are read only once per fragment instance; returning from the back stack reuses
		// the list already in memory.
		if(mPhoneContactsList!=null && mPhoneContactsList.size()<=0)
			fetchPhoneContacts();
		else
			Log.w(TAG,"contactsList > 0 ...so not fetchPhoneContacts()...");
		AnimationHelper.fadeOut(mLoadingOverlay, getActivity());

		// Returning false leaves the normal expand/collapse handling to the list view.
		mContactsListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				Log.d(TAG, "inside On Group Click :Group pos:"+groupPosition+" id:"+id+"view id:"+v.getId());
				return false;
			}
		});

		mContactsListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {

				String currentStatus = mPhoneContactsListFiltered.get(groupPosition).getInvitationStatus();
				if(!currentStatus.equalsIgnoreCase(getResources().getString(R.string.requesting))){
					if(currentStatus.equalsIgnoreCase(getResources().getString(R.string.add_friend))){
					}
				}
			}
		});

		// For contacts not yet invited, a group stays expanded only when the contact has both
		// phone numbers and emails, because only then does the child row offer a choice of
		// channel; single-channel contacts are collapsed at once and return before
		// lastExpandedPosition changes. Example: a phone-only contact at position 3 is collapsed
		// and lastExpandedPosition keeps its old value.
		mContactsListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				String currentStatus = mPhoneContactsListFiltered.get(groupPosition).getInvitationStatus();
				if(currentStatus.equalsIgnoreCase(getResources().getString(R.string.requesting)) ||
						currentStatus.equalsIgnoreCase(getResources().getString(R.string.add_friend))	){
					if((mPhoneContactsListFiltered.get(groupPosition).getPhoneNos()!= null) && (mPhoneContactsListFiltered.get(groupPosition).getPhoneNos().size() > 0) &&
							(mPhoneContactsListFiltered.get(groupPosition).getEmails()!= null) && (mPhoneContactsListFiltered.get(groupPosition).getEmails().size() > 0)){
						Log.d(TAG, "No collapsing ....");
					}
					else
					{
						Log.d(TAG, "collapsing ....");
						mContactsListView.collapseGroup(groupPosition);
						return;
					}
				}

				// Keeps one group open at a time: opening position 5 while 2 is open collapses 2.
				if((lastExpandedPosition != -1) && (groupPosition != lastExpandedPosition))
				{
					mContactsListView.collapseGroup(lastExpandedPosition);
				}
				lastExpandedPosition = groupPosition;
			}
		});


		//select all Text and Email and Select all button, all
		mButtonTextAll.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Turning Text-all on while Email-all is on builds both channels with
				// addPhoneNosEmailAll and clears the select-all flag, so Done takes the individual
				// path (SMS first, then invite). With Email-all off, only the text lists are built
				// and the select-all path is used.
				if(!mButtonTextAll.isSelected()){
					mButtonTextAll.setSelected(true);
					mButtonTextAll.setTextColor(getResources().getColor(
							android.R.color.black));
					if(mButtonEmailAll.isSelected())
					{
						mIsSelectAllUsed = false;
						addPhoneNosEmailAll();
					}
					else{
						mIsSelectAllUsed = true;
						addPhoneNosTextAll();
					}
				}
				else{
					mButtonTextAll.setSelected(false);
					mButtonTextAll.setTextColor(getResources().getColor(
							R.color.email_notselcted));
					phoneNosToInvite.clear();
					// With both channels now off, every list is emptied, "requesting" contacts go
					// back to "Add Friend" and the single Select All button returns; otherwise the
					// email-only lists are rebuilt.
					if(!mButtonEmailAll.isSelected())
					{
						clearEmailTextAll();
						mLinearLayoutSelectAll.setVisibility(View.GONE);
						mButtonSelectAll.setVisibility(View.VISIBLE);
						mIsSelectAllUsed = false;
						reloadListSelectAllDeslect();
					}
					else{
						//email is still selected.now load only email.
						mIsSelectAllUsed = true;
						addEmailIdEmailAll();
					}
				}
			}
		});

		// Mirror of the Text-all handler: both on builds both channels in individual mode, email
		// alone uses addEmailIdEmailAll, and turning it off either resets everything or rebuilds
		// the text-only lists.
		mButtonEmailAll.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if(!mButtonEmailAll.isSelected()){
					mButtonEmailAll.setSelected(true);
					mIsSelectAllUsed = true;
					if(mButtonTextAll.isSelected())
					{
						mIsSelectAllUsed = false;
						addPhoneNosEmailAll();
					}
					else{
						mIsSelectAllUsed = true;
						addEmailIdEmailAll();
					}
					mButtonEmailAll.setTextColor(getResources().getColor(
							android.R.color.black));
				}
				else{
					mButtonEmailAll.setSelected(false);
					mButtonEmailAll.setTextColor(getResources().getColor(
							R.color.email_notselcted));
					emailIdsToInvite.clear();
					if(!mButtonTextAll.isSelected())
					{
						clearEmailTextAll();
						mLinearLayoutSelectAll.setVisibility(View.GONE);
						mButtonSelectAll.setVisibility(View.VISIBLE);
						mIsSelectAllUsed = false;
						reloadListSelectAllDeslect();
					}
					else{
						//text is still selected.now load only Text.
						mIsSelectAllUsed = true;
						addPhoneNosTextAll();
					}
				}
			}
		});

		// Every group is collapsed before sending so no open child row is left showing the old
		// selection.
		mButtonDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "Sending Invitations [text:"+phoneNosToInvite.size()+"], [email:"+emailIdsToInvite.size()+"] to Friend(s)");

				int count = mContactsListView.getExpandableListAdapter().getGroupCount();
				Log.d(TAG,"Cuurent aDapter count"+ count);
				for( int i =0 ; i<count ; i++)
					mContactsListView.collapseGroup(i);

				// Individual mode: with SMS numbers, the SMS dialog opens and the SMS_SENT
				// receiver later sends the phone and email invitees together; with only emails,
				// the invite goes out directly; with nothing marked, the friends screen loads.
				if(!mIsSelectAllUsed){
					if(phoneNosToSendSMS.size() == 0 && emailIdsToInvite.size() > 0)
						inviteFriend();
					else if(phoneNosToSendSMS.size() > 0 )
						sendSmsAll(phoneNosToSendSMS,getActivity());
					else				
						loadFriendsScreen();
				}
				else{
					// Text-all is checked first; when both channels are on this branch is never
					// reached, because those handlers cleared mIsSelectAllUsed.
					if(mButtonTextAll.isSelected()){
						// No marked contact has a phone number, so the user is asked before
						// inviteFriend sends whatever the lists hold.
						if(phoneNosToInvite.size() == 0){
							new AlertDialog.Builder(
									new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
									.setTitle(getResources().getString(R.string.app_name))
									.setMessage(getResources().getString(R.string.dialog_no_phonecontacts))
									.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											inviteFriend();
										}
									})
									.setNegativeButton(getResources().getString(R.string.no), null)
									.show();			
						}
						else{
							sendSmsSelectAll(phoneNosToSendSMS,getActivity());
						}
					}
					else if(mButtonEmailAll.isSelected()){
						// With no email invitees, Yes moves the phone-only holdovers into the send
						// lists and opens the SMS dialog.
						if(emailIdsToInvite.size() == 0){
							new AlertDialog.Builder(
									new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
									.setTitle(getResources().getString(R.string.app_name))
									.setMessage(getResources().getString(R.string.dialog_no_emailids))
									.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											phoneNosToInvite.addAll(contactsWithPhone);
											phoneNosToSendSMS.addAll(contactsWithPhoneToSendSMS);
											sendSmsAll(phoneNosToSendSMS,getActivity());
										}
									})
									.setNegativeButton(getResources().getString(R.string.no), null)
									.show();			
						}
						else{
							inviteFriend();
						}
					}
				}
			}
		});

		// Switches to select-all mode and marks every "Add Friend" or "requesting" contact as
		// "requesting". Example: 5 such contacts, 3 with an email and 4 with a phone, give count
		// 5, mCountEmailAll 3 and mCountTextAll 4.
		mButtonSelectAll.setOnClickListener(new OnClickListener() {
			public void onClick(View btnView) {
				mCountTextAll = mCountEmailAll = 0;
				mIsSelectAllUsed = true;
				mLinearLayoutSelectAll.setVisibility(View.VISIBLE);
				mButtonSelectAll.setVisibility(View.GONE);

				//iterate through mPhoneContactsListFiltered change status.
				int count = 0; //contains total friends requested.
				for(DFFriend aContact : mPhoneContactsListFiltered)
				{
					if( (aContact.getInvitationStatus().equals(getResources().getString(R.string.add_friend))) || 
							(aContact.getInvitationStatus().equals(getResources().getString(R.string.requesting))))
					{
						if(aContact.getEmails() != null && aContact.getEmails().size()>0 )
							mCountEmailAll++;
						if(aContact.getPhoneNos() != null && aContact.getPhoneNos().size()>0 )
							mCountTextAll++;
						aContact.setInvitationStatus(getResources().getString(R.string.requesting));
						count++;	
					}
				}
				// The request count is stored before the text lists are built, for use in later
				// dialog messages.
				mCountSelectAllContactsRequested = count;
				Log.d(TAG,"Total contacts requested: "+mCountSelectAllContactsRequested+"Contacts having email "+mCountEmailAll+"\n Contacts having Phone "+mCountTextAll);

				//adding text messages by default, so that it get highlighted by default.
				mButtonTextAll.setSelected(true);
				mButtonTextAll.setTextColor(getResources().getColor(android.R.color.black));  

				//select text all and deselect email all to reflect the state change order.
				mButtonEmailAll.setSelected(false);
				mButtonEmailAll.setTextColor(getResources().getColor(R.color.email_notselcted));

				//add phoneno to destiny 
				addPhoneNosTextAll();

				mContactsListView.getEmptyView();
				// A new adapter makes every group view re-read the changed statuses.
				mPhoneContactsAdapter = new ContactsAdapter(getActivity(), mPhoneContactsListFiltered);
				mContactsListView.setAdapter(mPhoneContactsAdapter);
				mPhoneContactsAdapter.notifyDataSetChanged(); 
			}
		});


		////////////////////////////////////
		//setting up search box
		final EditText searchEditText = searchbox;
		// Places the cancel icon at the right end of the search box; setBounds is needed because
		// setCompoundDrawables uses the drawable's bounds as given.
		mCancelIcon = getResources().getDrawable(R.drawable.cancel_gray);
		mCancelIcon.setBounds(0, 0, mCancelIcon.getIntrinsicWidth(),
				mCancelIcon.getIntrinsicHeight());
		searchEditText.setCompoundDrawables(null, null, mCancelIcon, null);

		searchEditText.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				EditText searchEditText = (EditText) v;
				if (v.getId() == R.id.searchbox) {
					// A touch counts as hitting the icon when its x lies within the icon's width
					// left of the right padding. Example: width 400, right padding 10, icon 40
					// clears the text for x above 350.
					if (event.getX() > v.getWidth() - v.getPaddingRight()
							- mCancelIcon.getIntrinsicWidth()) {
						searchEditText.setText("");
						searchEditText.requestFocus();
					}
				}
				// Returning false lets the EditText still handle the touch itself, for focus and
				// cursor placement.
				return false;
			}
		});

		// Search keeps the full list in place and shows matches through a separate adapter built
		// over a new list, so group positions in that adapter are positions among the matches.
		searchEditText.addTextChangedListener(new TextWatcher() {
			private List<DFFriend> filteredFriendList = null;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {


			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Matching is a case-insensitive substring test on the name. Example: "an" matches
				// "Diana" and "Andrew" but not "Bob".
				String searchText = searchEditText.getText().toString().toLowerCase();
				int searchLength = searchText.length();
				filteredFriendList = new ArrayList<DFFriend>();
				Log.d(TAG, "on text changed searchEditText");
				for(int i =0;i<mPhoneContactsListFiltered.size(); i++)
				{
					DFFriend aFriend =  mPhoneContactsListFiltered.get(i);
					String aFriendName = aFriend.getName().toLowerCase();
					if (aFriendName != null && (searchLength <= aFriendName.length() && (aFriendName.contains(searchText))))
					{
						filteredFriendList.add(aFriend);
					}
				}
				Log.d(TAG, "filtered FriendList size is " + filteredFriendList.size());
				// When nothing matches, the adapter is left as it was, so the previous result
				// stays on screen.
				if(filteredFriendList != null && filteredFriendList.size() > 0 )
				{
					Log.d(TAG, " inside searchadding filteredFriendList... "   +filteredFriendList.size());
					ContactsAdapter adapter = new ContactsAdapter(getActivity(), filteredFriendList);
					mContactsListView.getEmptyView();
					mContactsListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();       
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		////////////////////////////////////////////////////////////////////
		//setting up search box ENDS
		////////////////////////////////////////////////////////////////////

	}

	// Replaces the fragment container with the combined friends screen and tells MainActivity
	// which fragment is current; navigateeToCombinedFriends does the same.
	public void loadFriendsScreen() {
		Fragment connectContacts = new CombinedFriendsContactsFragment();
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		((MainActivity) getActivity()).setLastLoadedFragment(CombinedFriendsContactsFragment.class.getName());
		ft.replace(R.id.fragment_container, connectContacts);
		ft.commit();
	}

	// Removes one contact's phone invitees, first SMS number and flagged email invitees from the
	// send lists; removeAll matches entries through Invitees.equals.
	public void removePhoneEmailOnGroupCollapse(int pos){
		Log.d(TAG, "inside removePhoneEmailOnGroupCollapse");

		DFFriend friend = mPhoneContactsListFiltered.get(pos);
		List<InviteFriendRequest.Invitees> aList = getInviteeList(LOOKUP_TYPE_PHONE_NUMBER,friend,false);
		if(aList != null && aList.size() > 0){
			phoneNosToInvite.removeAll(aList);
			phoneNosToSendSMS.remove(friend.getPhoneNos().get(0));
		}

		aList = getInviteeList(LOOKUP_TYPE_EMAIL,friend,true);
		if(aList != null && aList.size() > 0){
			emailIdsToInvite.removeAll(aList);
		}
	}

	// Empties the three send lists but leaves the contactsWith* holdovers untouched.
	public void clearEmailTextAll(){
		phoneNosToInvite.clear();
		phoneNosToSendSMS.clear();
		emailIdsToInvite.clear();
	}

	// Rebuilds the send lists from scratch for both channels: every "requesting" contact adds its
	// phone invitees and first number, and its emails with the send-email flag off.
	public void addPhoneNosEmailAll() {
		phoneNosToInvite.clear();
		phoneNosToSendSMS.clear();
		emailIdsToInvite.clear();
		contactsWithEmail.clear();
		contactsWithPhone.clear();
		Log.d(TAG, "addPhoneNosEmailAll called");
		for(DFFriend friend : mPhoneContactsListFiltered)
		{
			if( (friend.getInvitationStatus().equals(getResources().getString(R.string.requesting)))==true) 
			{
				List<InviteFriendRequest.Invitees> aList = getInviteeList(LOOKUP_TYPE_PHONE_NUMBER,friend,false);
				if(aList != null && aList.size() > 0){
					phoneNosToInvite.addAll(aList);
					phoneNosToSendSMS.add(friend.getPhoneNos().get(0));
				}
				aList = getInviteeList(LOOKUP_TYPE_EMAIL,friend,false);
				if(aList != null && aList.size() > 0){
					emailIdsToInvite.addAll(aList);
				}
			}
		}
	}

	//collect phone numbers of requested contacts; email-only contacts go to contactsWithEmail.
	public void addPhoneNosTextAll() {
		phoneNosToInvite.clear();
		phoneNosToSendSMS.clear();
		emailIdsToInvite.clear();
		contactsWithEmail.clear();
		contactsWithPhone.clear();
		Log.d(TAG, "addPhoneNoTextAll called");
		// Emails of contacts that also have a phone go out with the send-email flag off;
		// email-only contacts are held in contactsWithEmail for the follow-up dialog in
		// onInviteFriendRequest.
		for(DFFriend friend : mPhoneContactsListFiltered)
		{
			if( (friend.getInvitationStatus().equals(getResources().getString(R.string.requesting)))==true) 
			{
				List<InviteFriendRequest.Invitees> aPhoneList = getInviteeList(LOOKUP_TYPE_PHONE_NUMBER,friend,false);
				List<InviteFriendRequest.Invitees> aEmailList = getInviteeList(LOOKUP_TYPE_EMAIL,friend,false);
				if(aPhoneList != null && aPhoneList.size() > 0){
					phoneNosToInvite.addAll(aPhoneList);
					phoneNosToSendSMS.add(friend.getPhoneNos().get(0));
					if(aEmailList != null && aEmailList.size() > 0)
						emailIdsToInvite.addAll(aEmailList);	
				}
				else{
					if(aEmailList != null && aEmailList.size() > 0){
						contactsWithEmail.addAll(aEmailList);
					}
				}

				Log.d(TAG, "addPhoneNoTextAll called contactsWithEmail size is" +
						contactsWithEmail.size()+"\n phoneNosToInvite.size "+phoneNosToInvite.size()+"\n phoneNosToSendSMS.size()" +phoneNosToSendSMS.size() );
			}
		}
	}

	// Email-all build: each "requesting" contact with an email adds its emails, the first one
	// flagged to send, plus its phone invitees but no SMS number.
	public void addEmailIdEmailAll() {
		phoneNosToInvite.clear();
		phoneNosToSendSMS.clear();
		emailIdsToInvite.clear();
		phoneNosToInvite.clear();
		phoneNosToSendSMS.clear();
		emailIdsToInvite.clear();
		contactsWithPhoneToSendSMS.clear();
		Log.d(TAG, "addPhoneNoTextAll called");
		for(DFFriend friend : mPhoneContactsListFiltered)
		{
			if( (friend.getInvitationStatus().equals(getResources().getString(R.string.requesting)))==true) 
			{
				List<InviteFriendRequest.Invitees> aPhoneList = getInviteeList(LOOKUP_TYPE_PHONE_NUMBER,friend,false);
				List<InviteFriendRequest.Invitees> aEmailList = getInviteeList(LOOKUP_TYPE_EMAIL,friend,true);
				if(aEmailList != null && aEmailList.size() > 0){
					emailIdsToInvite.addAll(aEmailList);
					if(aPhoneList != null && aPhoneList.size() > 0)
					{
						phoneNosToInvite.addAll(aPhoneList);
					}
				}
				else{
					// Phone-only contacts are kept aside in contactsWithPhone and
					// contactsWithPhoneToSendSMS, to be texted only if the user agrees after the
					// email invite.
					contactsWithPhone.addAll(aPhoneList);
					contactsWithPhoneToSendSMS.add(friend.getPhoneNos().get(0));
				}
			}
		}
	}

	// Reverts every "requesting" contact to "Add Friend" and rebuilds the adapter so the rows show
	// it.
	public void reloadListSelectAllDeslect(){
		//iterate through mPhoneContactsListFiltered change status.
		for(DFFriend friend : mPhoneContactsListFiltered)
		{
			if( (friend.getInvitationStatus().equals(getResources().getString(R.string.requesting)))==true) 
				friend.setInvitationStatus(getResources().getString(R.string.add_friend));
		}
		mContactsListView.getEmptyView();
		mPhoneContactsAdapter = new ContactsAdapter(getActivity(), mPhoneContactsListFiltered);
		mContactsListView.setAdapter(mPhoneContactsAdapter);
		mPhoneContactsAdapter.notifyDataSetChanged(); 
	}


	// Reads visible contacts sorted by display name, then phones and emails per contact, into
	// DFFriend objects with status "Add Friend"; contacts with neither are dropped. The result is
	// sorted, merged with the database, filtered and shown, and the datastore records that
	// contacts have been loaded.
	private void fetchPhoneContacts() {
		Uri allContacts = ContactsContract.Contacts.CONTENT_URI;
		String where = ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1";
		String[] params = null;
		String sort = ContactsContract.Contacts.DISPLAY_NAME;
		Cursor contactsCursor = null;

		// Below API 11 the activity-managed query is used; otherwise CursorLoader.loadInBackground
		// runs synchronously here on the calling thread.
		if (Build.VERSION.SDK_INT < 11) {
			Log.d(TAG, "sdk.VERSION -> " + String.valueOf(Build.VERSION.SDK_INT));
			contactsCursor = getActivity().managedQuery(allContacts, null, where, params, sort);
		}else {
			Log.d(TAG, "else sdk.VERSION -> " + String.valueOf(Build.VERSION.SDK_INT));
			CursorLoader cursorLoader = new CursorLoader(getActivity(),allContacts, null, where, params, sort);
			contactsCursor = cursorLoader.loadInBackground();    	
		}

		Log.d(TAG, "****** contactsCursor...... " + contactsCursor.getCount());
		if (contactsCursor.moveToFirst()) {
			do {

				String contactID = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
				String contactsDisplayName = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String contactImageURI = null;
				// The condition reduces to SDK_INT above 11; otherwise the picture URL stays null
				// and the image loader shows the default picture.
				if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT > 11) {
					contactImageURI = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
				}
				int hasPhone = contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));            
				List<String> phoneNumbers = new ArrayList<String>();
				List<String> emailAddresses = new ArrayList<String>();

				// Phone rows are only queried when the contact reports having a number.
				if (hasPhone == 1) {
					Cursor phoneCursor = getActivity()
							.getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
									+ contactID, null, null);
					if (phoneCursor.getCount() > 0) {

						if (phoneCursor.moveToFirst()) {

							do {

								String phoneNo = phoneCursor.getString(phoneCursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

								int aPhoneType = phoneCursor.getInt(phoneCursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

								// Numbers are stored without whitespace so they match the stored,
								// whitespace-free values in getAvailableContact. Example order for
								// rows home "555 1", mobile "555 2", work "555 3": the list
								// becomes "5552", "5551", "5553", because each mobile number is
								// inserted at the front.
								phoneNo = phoneNo.replaceAll("\\s+", "");
								// mobile numbers go first
								if (ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE == aPhoneType)
									phoneNumbers.add(0, phoneNo);

								else
									phoneNumbers.add(phoneNo);

							} while (phoneCursor.moveToNext());

						}

					}

					phoneCursor.close();
				}

				// Emails are read for every contact; home addresses are inserted at the front the
				// same way mobile numbers are.
				Cursor emailCursor = getActivity().getContentResolver().query(android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,	android.provider.ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactID},	null);
				if(emailCursor.getCount() > 0 && emailCursor.moveToFirst()) {
					do {
						String emailId = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

						int emailType = emailCursor.getInt(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

						// home addresses go first
						if (ContactsContract.CommonDataKinds.Email.TYPE_HOME == emailType)
							emailAddresses.add(0, emailId);
						else
							emailAddresses.add(emailId);                          

					} while (emailCursor.moveToNext());
				}
				emailCursor.close();

				//Populating DFFriends object

				DFFriend contactFriend = new DFFriend();
				// Every contact starts as "Add Friend"; saveToDb replaces this with the stored
				// status when a matching row exists.
				contactFriend.setType(String.valueOf(DGFriend.CONTACT_TYPE_LOCAL));
				contactFriend.setName(contactsDisplayName);
				if(phoneNumbers != null && phoneNumbers.size()>0)
					contactFriend.setPhoneNos(phoneNumbers);
				if(emailAddresses != null && emailAddresses.size()>0)
					contactFriend.setEmails(emailAddresses);
				if(contactImageURI != null)
					contactFriend.setProfilePicURL(contactImageURI);
				contactFriend.setInvitationStatus(getResources().getString(R.string.add_friend));
				// Contacts with no phone and no email are not added, so later code can expect at
				// least one channel.
				if((phoneNumbers != null && !phoneNumbers.isEmpty()) || (emailAddresses != null && !emailAddresses.isEmpty()))
					mPhoneContactsList.add(contactFriend);
			} while (contactsCursor.moveToNext());
		}
		contactsCursor.close();
		if(mPhoneContactsList != null && !mPhoneContactsList.isEmpty()) {
			// Sorted in DFFriend's natural order; the footer and Done button are shown only when
			// there is at least one contact.
			Collections.sort(mPhoneContactsList);
			mLinearLayoutFooter.setVisibility(View.VISIBLE);
			mButtonSelectAll.setVisibility(View.VISIBLE);
			mLinearLayoutSelectAll.setVisibility(View.GONE);
			mButtonDone.setVisibility(View.VISIBLE);
		}

		// saveToDb runs before filtering because it copies stored statuses onto the contacts, and
		// the filter below acts on those statuses.
		saveToDb(mPhoneContactsList);

		// Contacts whose status is the "blocker" string are kept out of the shown list.
		mPhoneContactsListFiltered = new ArrayList<DFFriend>();

		//Remove list of Blockers from phone contact list.
		for(DFFriend aFriend : mPhoneContactsList )
		{
			if(!(aFriend.getInvitationStatus().equalsIgnoreCase(getResources().getString(R.string.blocker) )) )
				mPhoneContactsListFiltered.add(aFriend);
		}

		mPhoneContactsAdapter = new ContactsAdapter(getActivity(), mPhoneContactsListFiltered);
		mContactsListView.getEmptyView();
		mContactsListView.setAdapter(mPhoneContactsAdapter);
		mPhoneContactsAdapter.notifyDataSetChanged();

		// Requested only while the stored flag is false; onFriendshipActivationResult sets the
		// flag once a SUCCESS response arrives on the bus.
		if(!mDatastore.getFriendshipActivationStatus()) {
			FriendshipHelper.setFriendshipActivationStatus(true, getActivity(),
					mDatastore.getDeviceID());
		}
		//remember that the phone contacts have been loaded
		mDatastore.setIsPhoneContactsLoaded(true);
	}       

	// Re-runs saveToDb so the in-memory contacts pick up statuses the bus handlers just wrote,
	// then shows every contact; unlike fetchPhoneContacts no status is filtered out. The
	// select-all controls return to their initial state.
	public void refreshListView()
	{
		Log.d(TAG, "inside refresh view");
		saveToDb(mPhoneContactsList);
		mPhoneContactsListFiltered = new ArrayList<DFFriend>(mPhoneContactsList);
		mPhoneContactsAdapter = new ContactsAdapter(getActivity(), mPhoneContactsListFiltered);
		mContactsListView.getEmptyView();
		mContactsListView.setAdapter(mPhoneContactsAdapter);
		mPhoneContactsAdapter.notifyDataSetChanged();

		//revert to displayState.
		mLinearLayoutSelectAll.setVisibility(View.GONE);
		mButtonSelectAll.setVisibility(View.VISIBLE);
	}    

	// Builds and registers the SMS result receiver and resets the footer buttons each time the
	// fragment resumes.
	@SuppressLint("ResourceAsColor")
	@Override
	public void onResume()
	{
		super.onResume();
		smsSentReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				boolean isError = false;
				switch (getResultCode())
				{
				case Activity.RESULT_OK:
					Log.d(TAG,  "smsSentReceiver: RESULT_OK - SMS has been sent");
					// inviteFriend empties phoneNosToInvite, so only the first successful SMS_SENT
					// broadcast starts an invite; later broadcasts from other recipients find the
					// list empty. The phone holdovers are cleared too so a later invite response
					// does not offer texting again.
					if(phoneNosToInvite.size() > 0) {
						inviteFriend();

						phoneNosToInvite.clear();
						phoneNosToSendSMS.clear();
						contactsWithPhone.clear();
						contactsWithPhoneToSendSMS.clear();
					}
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Log.d(TAG,  "smsSentReceiver: GENERIC_FAILURE");
					isError = true;
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Log.d(TAG,  "smsSentReceiver: RADIO_OFF");
					isError = true;
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Log.d(TAG,  "smsSentReceiver: NULL_PDU");
					isError = true;
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Log.d(TAG,  "smsSentReceiver: NO_SERVICE");
					isError = true;
					break;
				}

				// Any listed failure hides the overlay and shows an error whose OK button leaves
				// for the friends screen; other result codes are ignored.
				if(isError) {
					AnimationHelper.fadeOut(mLoadingOverlay, getActivity());

					new AlertDialog.Builder(
							new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
							.setTitle(getResources().getString(R.string.dialog_error_title))
							.setMessage(getResources().getString(R.string.dialog_sms_error_message))
							.setPositiveButton(getResources().getString(R.string.dialog_btn_ok),
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									loadFriendsScreen();
								}
							})
							.show();
				}
			}
		};
		// Matches the PendingIntent action built in sendSmsAll and sendSmsSelectAll.
		getActivity().registerReceiver(smsSentReceiver, new IntentFilter(SMS_SENT));

		mButtonSelectAll.setVisibility(View.VISIBLE);
		mLinearLayoutSelectAll.setVisibility(View.GONE);
		mButtonDone.setVisibility(View.VISIBLE);
		// The @Subscribe methods receive their response events through this bus once registered;
		// unregistering happens in onDestroy.
		mBus.register(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pairs with the registration in onResume.
		getActivity().unregisterReceiver(smsSentReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy() called... ");
		//Remove Listener from the event queue.
		mBus.unregister(this);
	}

	// For each contact, looks up a stored row by any of its phones or emails. New contacts are
	// inserted with apostrophes stripped from the name and phones and emails joined by commas,
	// e.g. phones "5552","5551" become "5552,5551". Existing contacts take their hidden flag,
	// status, invitation data, account id and row id from the stored row. The database export runs
	// once per contact inside the loop.
	private void saveToDb(List<DFFriend> contactBookFriends) {
		Log.d(TAG, "inside save2DB");

		for(DFFriend myFriend : contactBookFriends) {
			List<String> aFriendPhoneNos = myFriend.getPhoneNos();
			List<String> aFriendEmails = myFriend.getEmails();
			DFFriend dbFriend = getAvailableContact(aFriendPhoneNos, aFriendEmails);
			if(dbFriend == null) {
				String aFriendName = myFriend.getName().replaceAll("[']","");
				String aFriendEmailsStr = "";
				if(aFriendEmails != null && aFriendEmails.size() > 0) {
					for(String aEmail : aFriendEmails )
					{
						if(aFriendEmailsStr.length()>0)
							aFriendEmailsStr += ",";
						aFriendEmailsStr += aEmail;
					}
				}
				String aFriendPhoneNosStr = "";
				if(aFriendPhoneNos != null && aFriendPhoneNos.size() > 0) {
					for(String aPhone : aFriendPhoneNos )
					{
						if(aFriendPhoneNosStr.length()>0)
							aFriendPhoneNosStr += ",";
						aFriendPhoneNosStr += aPhone.replaceAll("\\s+","");
					}
				}
				getActivity().getContentResolver().insert(
						DFContentProvider.getUri("DGFriend"),
						DGFriend.createContentValues(-1, -1,"hash",DGFriend.CONTACT_TYPE_LOCAL, aFriendName,
								aFriendEmailsStr,
								aFriendPhoneNosStr, null, null,myFriend.getProfilePicURL(),myFriend.getInvitationStatus(),false,false));
			}else{
				myFriend.setHidden(dbFriend.isHidden());
				myFriend.setInvitationStatus(dbFriend.getInvitationStatus());
				myFriend.setInvitationId(dbFriend.getInvitationId());
				myFriend.setInvitationHash(dbFriend.getInvitationHash());
				myFriend.setAccountId(dbFriend.getAccountId());
				myFriend.setDatabaseId(dbFriend.getDatabaseId());
			}
			BackupUtil.exportDB("6-contactsSaved2Db.db");
		}
	}

	// Finds the first stored row that holds any given phone or email exactly, or returns null. SQL
	// LIKE with "%value%" narrows the rows by substring and the Java check then splits the
	// comma-joined columns for an exact match. Example: a row "5552,5551" matches a search for
	// "5551", while a search for "555" passes LIKE but fails the exact check. With neither list
	// given, no row can pass and null is returned.
	private DFFriend getAvailableContact(List<String> aFriendPhoneNos,List<String> aFriendEmails) {

		DFFriend aDFFriendObj = null;
		boolean isAlreadyInDB = false;

		StringBuilder columnSelection = new StringBuilder();
		List<String> likeArgs = new ArrayList<String>();

		if (aFriendPhoneNos != null && aFriendPhoneNos.size() > 0)
		{
			for (String aPhone : aFriendPhoneNos)
			{
				if (columnSelection.length() > 0)
					columnSelection.append(" OR ");
				columnSelection.append("phoneNo").append(" like ?");
				likeArgs.add("%" + aPhone + "%");
			}
		}

		if (aFriendEmails != null && aFriendEmails.size() > 0)
		{
			for (String aEmail : aFriendEmails)
			{
				if (columnSelection.length() > 0)
					columnSelection.append(" OR ");
				columnSelection.append("email").append(" like ?");
				likeArgs.add("%" + aEmail + "%");
			}
		}

		Cursor nameCursor =
				getActivity().getContentResolver().query(
						DFContentProvider.getUri("DGFriend"), new String[] { "_id", "isHidden",
								"status", "email", "phoneNo", "invitationId",
								"invitationHash", "accountId" },
						columnSelection.toString(), likeArgs.toArray(new String[0]), null);

		if (nameCursor != null)
		{
			if (nameCursor.moveToFirst())
			{
				do
				{
					// Rows are checked until one matches; the cursor stays on that row for the
					// read-out below.
					if (aFriendEmails != null && aFriendEmails.size() > 0)
					{
						String allEmailsInDB = nameCursor.getString(nameCursor.getColumnIndex("email"));
						String[] emailsInDBArray = null;
						if (allEmailsInDB != null)
						{
							if (allEmailsInDB.contains(","))
								emailsInDBArray = allEmailsInDB.split(",");
							else
							{
								emailsInDBArray = new String[1];
								emailsInDBArray[0] = allEmailsInDB;
							}
						}

						for (String aContactEmail : aFriendEmails)
						{
							if (Arrays.asList(emailsInDBArray).contains(aContactEmail))
							{
								isAlreadyInDB = true;
								break;
							}
						}
					}

					if (aFriendPhoneNos != null && aFriendPhoneNos.size() > 0)
					{
						String allPhonesInDB = nameCursor.getString(nameCursor.getColumnIndex("phoneNo"));
						if (allPhonesInDB != null)
						{
							String[] phonesInDBArray;
							if (allPhonesInDB.contains(","))
								phonesInDBArray = allPhonesInDB.split(",");
							else
							{
								phonesInDBArray = new String[1];
								phonesInDBArray[0] = allPhonesInDB;
							}
							for (String aContactPhone : aFriendPhoneNos)
							{
								if (Arrays.asList(phonesInDBArray).contains(aContactPhone))
								{
									isAlreadyInDB = true;
									break;
								}
							}
						}
					}
				} while (!isAlreadyInDB && nameCursor.moveToNext());

			}

			// Invitation id defaults to 0 when blank and the hash to null when empty, while the
			// account id column is always parsed as an integer.
			if (isAlreadyInDB)
			{
				aDFFriendObj = new DFFriend();
				aDFFriendObj.setInvitationStatus(nameCursor.getString(nameCursor.getColumnIndex("status")));
				int isHidden = nameCursor.getInt(nameCursor.getColumnIndex("isHidden"));
				aDFFriendObj.setHidden(isHidden == 1);
				String[] emails = null;
				if (nameCursor.getString(nameCursor.getColumnIndex("email")) != null)
					emails = nameCursor.getString(nameCursor.getColumnIndex("email")).split(",");
				aDFFriendObj.setEmails(emails != null ? Arrays.asList(emails) : null);
				String[] phoneNos = null;
				if (nameCursor.getString(nameCursor.getColumnIndex("phoneNo")) != null)
					phoneNos = nameCursor.getString(nameCursor.getColumnIndex("phoneNo")).split(",");
				aDFFriendObj.setPhoneNos(phoneNos != null ? Arrays.asList(phoneNos) : null);
				aDFFriendObj.setDatabaseId(nameCursor.getInt(nameCursor.getColumnIndex("_id")));
				String inviationId = nameCursor.getString(nameCursor.getColumnIndex("invitationId"));
				String inviationHash = nameCursor.getString(nameCursor.getColumnIndex("invitationHash"));
				aDFFriendObj.setInvitationId((inviationId != null && !inviationId.isEmpty()) ? Integer.parseInt(inviationId) : 0);
				aDFFriendObj.setInvitationHash((inviationHash == null || inviationHash.isEmpty()) ? null : inviationHash);
				aDFFriendObj.setAccountId(Integer.parseInt(nameCursor.getString(nameCursor.getColumnIndex("accountId"))));
			}
			nameCursor.close();
		}
		return aDFFriendObj;
	}


	// Same navigation as loadFriendsScreen, used by the dialog and cancel buttons.
	public void navigateeToCombinedFriends(){
		Fragment connectContacts = new CombinedFriendsContactsFragment();
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		((MainActivity) getActivity()).setLastLoadedFragment(CombinedFriendsContactsFragment.class.getName());
		ft.replace(R.id.fragment_container, connectContacts);
		ft.commit();
	}

	// Otto Bus Event
	@Subscribe
	public void onInviteFriendRequest(InviteFriendResponse response) {
		// Maps each successful invitee back to its local row by lookup type and value, writes the
		// new status, invitation id, hash and account id, refreshes the list, reports failed
		// invites, and then decides the next step. WAITING_INVITED and WAITING_REQUESTED become
		// "requested", CONFIRMED becomes "friend", and any other status writes an empty string.
		if (response.data != null)
		{
			Log.d(TAG, "onInviteFriendResponse...");
			AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
			List<FriendshipInviteResponseData.Invitees> invitees = response.data.invitees;

			DialogInterface.OnClickListener navigateToCombinedFriends = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					navigateeToCombinedFriends();
				}
			};

			//for slect all case
			int mCountSelectAllContactsRequested = PhoneContactsFragment.this.mCountSelectAllContactsRequested;

			// The local copy of the requested count shadows the field so the dialog text below
			// reads it directly.
			if (invitees != null && invitees.size() > 0)
			{
				int failedInvites = 0;
				for (FriendshipInviteResponseData.Invitees invitee : invitees)
				{
					if (invitee.errorMessage != null)
					{
						Log.d(TAG, "Error in invitation: " + invitee.errorMessage);
						failedInvites++;
						continue;
					}
					// Whitespace is stripped so the value matches the whitespace-free stored
					// numbers.
					String inviteeLookupValue = invitee.inviteeLookupValue.replaceAll("\\s+", "");
					DFFriend dfFriendInDatabase = null;
					if (LOOKUP_TYPE_PHONE_NUMBER.equals(invitee.inviteeLookupType))
						dfFriendInDatabase = getAvailableContact(Arrays.asList(inviteeLookupValue), null);
					else if (LOOKUP_TYPE_EMAIL.equals(invitee.inviteeLookupType))
						dfFriendInDatabase = getAvailableContact(null, Arrays.asList(inviteeLookupValue));
					if (dfFriendInDatabase != null)
					{
						ContentValues updateValues = new ContentValues();

						String updatedStatus = "";
						if ((invitee.inviteeStatus.equalsIgnoreCase("WAITING_INVITED") || invitee.inviteeStatus
								.equalsIgnoreCase("WAITING_REQUESTED")))
							updatedStatus = getActivity().getResources().getString(R.string.requested);
						else if (invitee.inviteeStatus.equalsIgnoreCase("CONFIRMED"))
							updatedStatus = getActivity().getResources().getString(R.string.friend);

						String invitationID = "" + invitee.invitationId;
						String invitationHash = invitee.invitationHash;
						String selectionClause = "_id = " + dfFriendInDatabase.getDatabaseId();
						updateValues.put("status", updatedStatus);
						updateValues.put("invitationId", invitationID);
						updateValues.put("invitationHash", invitationHash);
						// The account id is only written when the server returns a positive one,
						// leaving the stored value otherwise.
						if (invitee.inviteeAccountId > 0)
							updateValues.put("accountId", invitee.inviteeAccountId);

						getActivity().getContentResolver().update(DFContentProvider.getUri("DGFriend"), updateValues,
								selectionClause, null);
					}
				}
				BackupUtil.exportDB("Friend_InviteResponse.db");
				// The list is refreshed before any dialog so it already shows the new statuses.
				refreshListView();
				if (failedInvites > 0)
				{
					String failedInvitesText = getResources().getString(R.string.dialog_failed_invites_message);
					String fullFailedInvitesText = String.format(failedInvitesText, failedInvites);

					new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
					.setTitle(R.string.app_name).setMessage(fullFailedInvitesText)
					.setPositiveButton(R.string.dialog_btn_ok, null).show();
				}

				// In individual mode, remaining SMS numbers with no emails open the SMS dialog;
				// otherwise the friends screen loads. After an SMS-then-invite round the receiver
				// has cleared the numbers, so this lands in the else branch.
				if (!mIsSelectAllUsed)
				{
					Log.d(TAG, "Multiple invite case");
					if( phoneNosToSendSMS.size()>0  && emailIdsToInvite.size() == 0){
						Log.d(TAG, "Multiple invite case if");
						sendSmsSelectAll(phoneNosToSendSMS,getActivity());
					}else{
						Log.d(TAG, "Multiple invite case else");
						AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
						Fragment connectContacts = new CombinedFriendsContactsFragment();
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						((MainActivity) getActivity()).setLastLoadedFragment(CombinedFriendsContactsFragment.class.getName());
						ft.replace(R.id.fragment_container, connectContacts);
						ft.commit();
					}
				}

				else{ //case of mIsSelectAllUsed

					Log.d(TAG, "Select all case ");
					// After an Email-all invite, phone-only holdovers trigger an offer to text
					// them. Example: 5 requested and 3 with email gives "remaining 2"; Yes queues
					// the holdovers and opens the SMS dialog, whose success starts another invite.
					if( (contactsWithPhone.size()  > 0  && contactsWithEmail.size() ==0)) {
						Log.d(TAG, "CASE1 contactsWithPhone.size() > 0  && contactsWithEmail.size() ==0");
						String message = "Email Addresses are available for " + mCountEmailAll + " records only." +
								" Do you want to invite the remaining "+(mCountSelectAllContactsRequested - mCountEmailAll)+" records through text messages?";
						new AlertDialog.Builder(
								new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
								.setTitle(getResources().getString(R.string.app_name))
								.setMessage(message)
								.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										phoneNosToInvite.addAll(contactsWithPhone);
										phoneNosToSendSMS.addAll(contactsWithPhoneToSendSMS);
										sendSmsSelectAll(phoneNosToSendSMS,getActivity());

									}
								})
								.setNegativeButton(getResources().getString(R.string.no), navigateToCombinedFriends)
								.show();			
					}else if (contactsWithEmail.size() > 0 && contactsWithPhone.size() == 0) {
						// After a Text-all round, email-only holdovers trigger an offer to email
						// them. Example: 5 requested and 4 with a phone gives "remaining 1".
						Log.d(TAG, "case2 contactsWithEmail.size() > 0  && contactsWithPhone.size() ==0");
						String message = "Phone Numbers are available for " + mCountTextAll + " records only." +
								" Do you want to invite the remaining "+(mCountSelectAllContactsRequested - mCountTextAll)+" records through Emails?";
						new AlertDialog.Builder(
								new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
								.setTitle(getResources().getString(R.string.app_name))
								.setMessage(message)
								.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										emailIdsToInvite.addAll(contactsWithEmail);
										inviteFriend();
										// Clearing the holdovers keeps the next invite response
										// from offering the same dialog again, so it reaches the
										// final branch and loads the friends screen.
										contactsWithEmail.clear();
									}
								})
								.setNegativeButton(getResources().getString(R.string.no), navigateToCombinedFriends)
								.show();
					}else{
						Log.d(TAG, "onInvite case 3 contactsWithEmail.size()   && contactsWithPhone.size()  "+contactsWithEmail.size()+"  "+contactsWithPhone.size());
						AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
						loadFriendsScreen();
					}
				}  //end of mIsSelectAllUsed
			}
		}
		else if(response.exception != null)
			AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
	}

	// Deletes stored rows whose status equals the literal text in the clause; it returns the
	// number of rows removed.
	private void clearDataBase(){
		Log.d(TAG, "Clear database called");
		// The status is matched as fixed text, not the R.string.add_friend resource used
		// elsewhere.
		String selectionClause = "status =\"Add Friend\"";
		int deleteVal = getActivity().getContentResolver().delete(DFContentProvider.getUri("DGFriend"), selectionClause, null);
		Log.d(TAG, "Deleted Rows having 'Add Friend': "+deleteVal);
	}


	// Each ApiService request helper shows the overlay and starts the service with a request code
	// and extras; the matching @Subscribe handler hides the overlay when the response arrives.
	private void acceptInvitation(int invitationId, String invitationHash)
	{
		AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
		Intent intent = new Intent(getActivity(), ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_ACCEPT_INVITE);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.INVITE_ID", invitationId);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.INVITE_HASH", invitationHash);
		getActivity().startService(intent);
	}

	private void blockFriend(int accountID)
	{
		AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
		Intent intent = new Intent(getActivity(), ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_BLOCK_FRIEND);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.ACCOUNT_ID", accountID);
		getActivity().startService(intent);
	}

	private void unBlockFriend(int accountID)
	{
		AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
		Intent intent = new Intent(getActivity(), ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_UNBLOCK_FRIEND);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.ACCOUNT_ID", accountID);
		getActivity().startService(intent);
	}

	private void removeFriend(int accountID)
	{
		AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
		Intent intent = new Intent(getActivity(), ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_REMOVE_FRIEND);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.ACCOUNT_ID", accountID);
		getActivity().startService(intent);
	}

	// The accept button stored the contact's index in mPhoneContactsListFiltered, which is used
	// here to find its row id before marking it "friend".
	@Subscribe
	public void onAcceptInviteResult(AcceptInviteResponse response) {
		AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
		if (response.data != null)
		{
			ContentValues updateValues = new ContentValues();
			updateValues.put("status", getActivity().getResources().getString(R.string.friend));
			int databaseId = mPhoneContactsListFiltered.get(mLastSelectedGroupPosition).getDatabaseId();
			String selectionClause = "_id = " + databaseId;
			getActivity().getContentResolver().update(DFContentProvider.getUri("DGFriend"), updateValues, selectionClause, null);
			refreshListView();
		}
		else if(response.exception != null)
			Log.d(TAG, "exception in Accept invite request");
	}

	// "Unblock" restores "Add Friend" and "Block" sets "blocked"; the status is written to the row
	// found through mLastSelectedGroupPosition and the list is refreshed.
	@Subscribe
	public void onBlockUnBlockFriendResult(BlockUnBlockResponse response) {
		AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
		if (response.data != null)
		{
			String updateStatus = "";
			if ("Unblock".equals(mLastUserAction))
			{
				mPhoneContactsList.get(mLastSelectedGroupPosition).setInvitationStatus(
						getResources().getString(R.string.add_friend));
				updateStatus = getActivity().getResources().getString(R.string.add_friend);
			}
			else if ("Block".equals(mLastUserAction))
			{
				mPhoneContactsList.get(mLastSelectedGroupPosition).setInvitationStatus(
						getResources().getString(R.string.blocked));
				updateStatus = getActivity().getResources().getString(R.string.blocked);
			}
			ContentValues updateValues = new ContentValues();
			updateValues.put("status", updateStatus);
			int databaseId = mPhoneContactsListFiltered.get(mLastSelectedGroupPosition).getDatabaseId();
			String selectionClause = "_id = " + databaseId;
			getActivity().getContentResolver().update(DFContentProvider.getUri("DGFriend"), updateValues, selectionClause, null);
			refreshListView();
		}
		else if(response.exception != null) {
			Log.d(TAG, "exception in Block/Unblock friend request");
		}
	}

	// Puts the contact back to "Add Friend" and asks FriendshipHelper to remove the leaderboard
	// tied to the contact's account id.
	@Subscribe
	public void onRemoveFriendResult(RemoveFriendResponse response) {
		AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
		if (response.data != null)
		{
			Log.d(TAG, "OnRemoveFriendResult changed");
			ContentValues updateValues = new ContentValues();
			updateValues.put("status", getActivity().getResources().getString(R.string.add_friend));
			int databaseId = mPhoneContactsListFiltered.get(mLastSelectedGroupPosition).getDatabaseId();
			String selectionClause = "_id = " + databaseId;
			getActivity().getContentResolver().update(DFContentProvider.getUri("DGFriend"), updateValues, selectionClause, null);
			// The returned id is kept in mLbId for onFetchDeleteResponse, which needs it when the
			// removal result arrives.
			mLbId = FriendshipHelper.removeLbHeadOwnedUnfriend(mPhoneContactsListFiltered.get(mLastSelectedGroupPosition).getAccountId(), getActivity());
			refreshListView();
		}
		else if(response.exception != null)
			Log.d(TAG, "exception in Remove friend request");
	}

	@Subscribe
	public void onFetchDeleteResponse(RemoveLeaderboardResponse result) {
		if(result.data != null && result.data.equalsIgnoreCase("SUCCESS")) {
			// Only after a SUCCESS result are the local leaderboard user rows and the leaderboard
			// row for mLbId deleted.
			String whereDeleteUser = "leaderboardId = " + mLbId + " AND userType =  21";
			getActivity().getContentResolver().delete(DFContentProvider.getUri("DFLeaderboardUser"), whereDeleteUser, null);

			String whereDeleteLb = "leaderboardId = " + mLbId;
			getActivity().getContentResolver().delete(DFContentProvider.getUri("DFLeaderboard"), whereDeleteLb, null);
		}
	}

	// Adds a search action that shows or hides the search box; the item is built in code rather
	// than from a menu resource.
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		final MenuItem search = menu.add("Search");
		search.setIcon(R.drawable.btn_search);
		//Search
		search.setShowAsAction(1);

		search.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				// The box is emptied first, so its text watcher runs before the visibility
				// changes.
				searchbox.setText("");
				//handling search button   
				search.setIcon((searchbox.isShown()) ? R.drawable.btn_search : R.drawable.btn_search_pressed);
				searchbox.setVisibility((searchbox.isShown()) ? View.GONE : View.VISIBLE);
				toggleTheKeyboard(getActivity(), searchbox);
				// These two lines read isShown after the toggle above: with search open the Done
				// button and footer are hidden, and closing search brings them back.
				mButtonDone.setVisibility((searchbox.isShown()) ? View.GONE : View.VISIBLE);
				mLinearLayoutFooter.setVisibility((searchbox.isShown() == false) ? View.VISIBLE : View.GONE);
				// Opening search restores the full-list adapter, undoing any earlier filtered
				// adapter.
				if (searchbox.isShown() == true) {
					mContactsListView.setAdapter(mPhoneContactsAdapter);
					mPhoneContactsAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});
	}

	// Decides by the field's current visibility, so it must be called after the visibility change
	// it reacts to.
	public void toggleTheKeyboard(Context context, EditText edittext) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(edittext.isShown()){
			edittext.requestFocus();
			imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
		}
		else{
			edittext.clearFocus();
			imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		}
	}
	// Each number is sent its own copy of the message, e.g. ["5551","5552"] gives one send to
	// "5551" and one to "5552". Only one sent-PendingIntent is supplied, and it fires the SMS_SENT broadcast
	// handled by the receiver from onResume. The overlay shown after sending stays up until that
	// receiver or the invite response hides it. Cancel keeps the user on this screen.
	private void sendSmsAll(List<String> phoneList,Context mContext) {

		// Snapshot taken when the dialog opens, so later changes to phoneNosToSendSMS do not
		// change who receives the message.
		final List<String> smsNumbers = new ArrayList<String>(phoneList);
		final String fullSMSText = getFullSMSText();
		new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
				.setTitle(mContext.getResources().getString(R.string.sms_invite_dialog_title))
				.setMessage(mContext.getResources().getString(R.string.sms_invite_dialog_text))
				.setPositiveButton(mContext.getResources().getString(R.string.dialog_btn_send_now),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SmsManager smsManager = SmsManager.getDefault();
						ArrayList<String> smsParts = smsManager.divideMessage(fullSMSText);

						// Request code 0 and flags 0 make every send share one broadcast intent
						// with the SMS_SENT action.
						PendingIntent piSent = PendingIntent.getBroadcast(getActivity(), 0,new Intent(SMS_SENT), 0);
						ArrayList<PendingIntent> pendingIntents = new ArrayList<PendingIntent>();
						pendingIntents.add(piSent);

						for (String phone : smsNumbers) {
							smsManager.sendMultipartTextMessage(phone, null,
									smsParts, pendingIntents, null);
						}
						// Overlay shown after all sends are handed to SmsManager.
						AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
					}
				})
				.setNegativeButton(mContext.getResources().getString(R.string.dialog_btn_cancel), null)
				.show();
	}

	// Builds the invite text from the stored template by replacing FriendshipHelper's placeholder
	// markers with the user's full name, email address and the two app-store links from the
	// datastore.
	private String getFullSMSText() {
		String fullSMSText = mDatastore.getFriendshipInviteMessageBody();
		fullSMSText = fullSMSText.replace(FriendshipHelper.inviterName, mDatastore
				.getFirstName() + " " + mDatastore.getLastName());
		fullSMSText = fullSMSText.replace(FriendshipHelper.inviterEmail, mDatastore
				.getEmailAddress());
		fullSMSText = fullSMSText.replace(FriendshipHelper.inviteMsgAndroidURL,
				mDatastore.getFriendshipInviteMessageAndroidUrl());
		fullSMSText = fullSMSText.replace(FriendshipHelper.inviterMsgIosURL, mDatastore
				.getFriendshipInviteMessageIosUrl());
		Log.d(TAG, "fullSMSText: " + fullSMSText);
		return fullSMSText;
	}

	// Same send flow as sendSmsAll, except that Cancel leaves for the combined friends screen
	// instead of staying here.
	private void sendSmsSelectAll(List<String> phoneList,Context mContext) {
		final List<String> smsNumbers = new ArrayList<String>(phoneList);
		final String fullSMSText = getFullSMSText();
		new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
		.setTitle(mContext.getResources().getString(R.string.sms_invite_dialog_title))
		.setMessage(mContext.getResources().getString(R.string.sms_invite_dialog_text))
				.setPositiveButton(mContext.getResources().getString(R.string.dialog_btn_send_now),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						SmsManager smsManager = SmsManager.getDefault();
						ArrayList<String> smsParts = smsManager.divideMessage(fullSMSText);

						PendingIntent piSent = PendingIntent.getBroadcast(getActivity(), 0,new Intent(SMS_SENT), 0);
						ArrayList<PendingIntent> pendingIntents = new ArrayList<PendingIntent>();
						pendingIntents.add(piSent);
						for (String phone : smsNumbers) {
							smsManager.sendMultipartTextMessage(phone,
									null, smsParts, pendingIntents, null);
						}
						AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
					}
				})
				.setNegativeButton(mContext.getResources().getString(R.string.dialog_btn_cancel),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						navigateeToCombinedFriends();
					}
				}).show();
	}

	// Packs phone invitees followed by email invitees into one parcelable list, starts ApiService
	// with the send-invite request, and then empties both source lists; phoneNosToSendSMS is left
	// as it is. The response arrives as InviteFriendResponse in onInviteFriendRequest.
	private void inviteFriend() {
		ArrayList<InviteFriendRequest.Invitees> invitees = new ArrayList<InviteFriendRequest.Invitees>();
		invitees.addAll(phoneNosToInvite);
		invitees.addAll(emailIdsToInvite);

		AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
		Log.d(TAG, "inviteFriend() call to backend");
		Intent intent = new Intent(getActivity(), ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_SEND_INVITE);

		Bundle bundle = new Bundle();
		intent.putParcelableArrayListExtra("com.fenneria.android.sdk.ApiService.EXTRA.INVITES", invitees);

		// Each invitee is logged with its type, value and send-email flag.
		for (InviteFriendRequest.Invitees invitee : invitees)
			Log.d("fenneRia", "invitee : " + invitee.getInviteeLookupType() + " "
					+ invitee.getInviteeLookupValue() + " " + invitee.isSendEmail());

		//invitees.clear on sending invitations
		emailIdsToInvite.clear();
		// Cleared after the list is copied, so the intent still carries every invitee.
		phoneNosToInvite.clear();
		getActivity().startService(intent);
	}

	// Adapter with one group per contact and exactly one child row whose layout depends on the
	// contact's status. Views are inflated fresh on every call, and positions index contactsList,
	// which is either mPhoneContactsListFiltered itself or a search result list.
	class ContactsAdapter extends BaseExpandableListAdapter{

		private final List<DFFriend> contactsList;
		public Activity mActivity;
		public LayoutInflater inflater;
		public ContactsAdapter(Activity context,List<DFFriend> list) {
			contactsList = list;
			mActivity = context;
			inflater = context.getLayoutInflater();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Always one child, the action row for the contact.
			return 1;
		}

		@Override
		public Object getGroup(int grouPosition) {
			return contactsList.get(grouPosition);
		}

		@Override
		public int getGroupCount() {
			return contactsList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}



		@Override
		public boolean areAllItemsEnabled()
		{
			return true;
		}


		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}

		/**
		 * For "Add Friend" and "requesting" contacts the child row picks the channel. Simply
		 * rendering it queues the contact's phone invitees, and the flags choose which buttons
		 * start selected, with text as the default. Emails go out with the send flag on only when
		 * the email button is selected. Other statuses get rows to dismiss, accept, block, unblock
		 * or unfriend.
		 */
		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final DFFriend aContact = contactsList.get(groupPosition);
			final List<InviteFriendRequest.Invitees> aListPhone = getInviteeList(LOOKUP_TYPE_PHONE_NUMBER, aContact, false);
			Log.d(TAG, "invittation status in child is" + aContact.getInvitationStatus());

			// Example: text selected only queues the phones, the first number for SMS, and the
			// emails with the send flag off.
			if(aContact.getInvitationStatus().equals(getResources().getString(R.string.add_friend)) || 
					aContact.getInvitationStatus().equals(getResources().getString(R.string.requesting)))
			{
				convertView = inflater.inflate(R.layout.friendlist_addfriend, null);
				final Button btntext =  (Button) convertView.findViewById(R.id.btnText);
				final Button btnEmail =  (Button) convertView.findViewById(R.id.btnEmail);
				List<InviteFriendRequest.Invitees> aListEmail  = null;

				//first time , then by default adding all the items to destiny list.
				if(aListPhone != null && aListPhone.size() > 0 && !phoneNosToInvite.containsAll(aListPhone))
					phoneNosToInvite.addAll(aListPhone);

				// The SMS list is checked against the first invitee's value before adding, so
				// redrawing the row does not queue the number twice.
				if(aContact.getTextSelected() && !aContact.getEmailSelected()){
					Log.d(TAG, "CASE 1 aContact.getTextSelected() && !aContact.getEmailSelected()");
					btntext.setSelected(true);
					btnEmail.setSelected(false);
					if(aListPhone != null && aListPhone.size() > 0 && !phoneNosToSendSMS.contains(aListPhone.get(0).getInviteeLookupValue())){
						Log.d(TAG, "CASE 1 aContact.getTextSelected() && !aContact.getEmailSelected() inside if");
						phoneNosToSendSMS.add(aContact.getPhoneNos().get(0));
					}
					aListEmail  = getInviteeList(LOOKUP_TYPE_EMAIL, aContact, false);
				}
				else if(!aContact.getTextSelected() && aContact.getEmailSelected()){
					Log.d(TAG, "CASE 2 !aContact.getTextSelected() && aContact.getEmailSelected()");
					btnEmail.setSelected(true);
					btntext.setSelected(false);
					aListEmail  = getInviteeList(LOOKUP_TYPE_EMAIL, aContact, true);
				}
				else if(aContact.getTextSelected() && aContact.getEmailSelected()){
					Log.d(TAG, "CASE 3 aContact.getTextSelected() && aContact.getEmailSelected()");
					btntext.setSelected(true);
					btnEmail.setSelected(true);
					if(aListPhone != null && aListPhone.size() > 0 && !phoneNosToSendSMS.contains(aListPhone.get(0).getInviteeLookupValue())){
						phoneNosToSendSMS.add(aContact.getPhoneNos().get(0));
					}
					aListEmail  = getInviteeList(LOOKUP_TYPE_EMAIL,aContact,true);
				}
				else{//neither selected: text by default
					// Neither flag set means the row is drawn for the first time; it behaves as
					// text-selected without storing the flag.
					Log.d(TAG, "CASE 4 !aContact.getTextSelected() && !aContact.getEmailSelected()");
					btntext.setSelected(true);
					btnEmail.setSelected(false);
					if(aListPhone != null && aListPhone.size() > 0 && !phoneNosToSendSMS.contains(aListPhone.get(0).getInviteeLookupValue()))
						phoneNosToSendSMS.add(aContact.getPhoneNos().get(0));
					aListEmail  = getInviteeList(LOOKUP_TYPE_EMAIL, aContact, false);
				}

				// Emails are added only when not all are already queued, again guarding against
				// repeated rendering.
				if(aListEmail != null && aListEmail.size() > 0 && !emailIdsToInvite.containsAll(aListEmail))
					emailIdsToInvite.addAll(aListEmail);

				Log.d(TAG, "phoneNosToInvite list size is: "+phoneNosToInvite.size());
				Log.d(TAG, "phoneNosToInvite.containsAll(aList): "+phoneNosToInvite.containsAll(aListPhone));
				// The email list chosen at render time is captured for the click handlers, which
				// remove exactly these entries.
				final List<InviteFriendRequest.Invitees> aListEmailFinal = aListEmail;
				btntext.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						
						Log.d(TAG, "onClick Name: " + aContact.getName() + " Phone No: ");
						// Selecting text queues the first number for SMS; deselecting removes it.
						if (!btntext.isSelected()) {
							aContact.setIsTextSelected(true);
							btntext.setSelected(true);
							btntext.setTextColor(getResources().getColor(android.R.color.black));

							if (aListPhone != null && aListPhone.size() > 0) {
								phoneNosToSendSMS.add(aContact.getPhoneNos().get(0));
							}
						} else {
							aContact.setIsTextSelected(false);
							btntext.setSelected(false);
							btntext.setTextColor(getResources().getColor(R.color.email_notselcted)); 

							if(aListPhone != null && aListPhone.size() > 0 ){
								phoneNosToSendSMS.remove(aContact.getPhoneNos().get(0)); 
							}

							//if both are deselected, then job is done.
							if(btnEmail.isSelected()==false){
								// With both buttons off, the contact goes back to "Add Friend",
								// the group collapses and its invitees leave the send lists.
								contactsList.get(groupPosition).setInvitationStatus(getActivity().getResources().getString(R.string.add_friend));
								mContactsListView.collapseGroup(groupPosition);
								mContactsListView.invalidate();	
								
								//NOw clear records from lists.            

								phoneNosToInvite.removeAll(aListPhone);
								if(aListEmailFinal != null && aListEmailFinal.size()> 0 )
									emailIdsToInvite.removeAll(aListEmailFinal);
							}

						}
						mLastSelectedGroupPosition = groupPosition;
					}
				});

				btnEmail.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {

						// The email button does nothing for a contact without an email address.
						String emailId = getDataOfContact(contactsList, groupPosition, 1);
						if (emailId != null)
						{

							Log.d(TAG, "Clicked EmailBtn -> emailId: " + emailId);
							mLastSelectedGroupPosition = groupPosition;
							// Selecting email swaps the render-time email entries for a list whose
							// first address is flagged to send.
							if(!btnEmail.isSelected()){
								List<InviteFriendRequest.Invitees> aList = getInviteeList(LOOKUP_TYPE_EMAIL,aContact,true);
								if(aListEmailFinal != null && aListEmailFinal.size()>0 ) 
									emailIdsToInvite.removeAll(aListEmailFinal);
								emailIdsToInvite.addAll(aList);

								aContact.setIsEmailSelected(true);
								btnEmail.setSelected(true);
								btnEmail.setTextColor(getResources().getColor(android.R.color.black));
							} else {

								aContact.setIsEmailSelected(false);
								btnEmail.setSelected(false);
								btnEmail.setTextColor(getResources().getColor(R.color.email_notselcted));
								// Deselecting removes the flagged entries, and if text is still
								// on, puts the emails back unflagged.
								emailIdsToInvite.removeAll(getInviteeList(LOOKUP_TYPE_EMAIL,aContact,true));
								if(btntext.isSelected())
									emailIdsToInvite.addAll(getInviteeList(LOOKUP_TYPE_EMAIL,aContact,false));
								//if both are deselected, then job is done.
								if(btntext.isSelected()==false){

									contactsList.get(groupPosition).setInvitationStatus(getActivity().getResources().getString(R.string.add_friend));

									mContactsListView.collapseGroup(groupPosition);
									mContactsListView.invalidate();	

									phoneNosToInvite.removeAll(aListPhone);
									if(aListEmailFinal != null && aListEmailFinal.size() > 0)
										emailIdsToInvite.removeAll(aListEmailFinal); 
								}

							}

						}
					}
				});
			}
			else if (aContact.getInvitationStatus().equals(getResources().getString(R.string.requested)))
			{
				// Dismissing a "requested" contact hides it permanently through the isHidden
				// column of its row id, removes it from both lists and rebuilds the adapter over
				// the current list.
				Log.d(TAG, "inside View.requested:"+aContact.getInvitationStatus()+", isHidden: "+aContact.isHidden());
				convertView = inflater.inflate(R.layout.friendlist_requested, null);
				Button btnDismiss =  (Button) convertView.findViewById(R.id.btnDismissReq);

				btnDismiss.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Log.d(TAG, "inside dismiss click: "+groupPosition);
						Log.d(TAG, "inside dismiss click size of list is "+contactsList.size());
						mLastSelectedGroupPosition = groupPosition;
						contactsList.get(groupPosition).setHidden(true);

						// update db record so it stays persistent.
						ContentValues updateValues = new ContentValues();
						updateValues.put("isHidden", 1);
						int databaseId = contactsList.get(groupPosition).getDatabaseId();
						String selectionClause = "_id = " + databaseId;
						int rowsUpdatedCount = getActivity().getContentResolver().update(DFContentProvider.getUri("DGFriend"), updateValues, selectionClause, null);
						Log.d(TAG, "rowsUpdatedCount for dismissFlag: " + rowsUpdatedCount);

						mContactsListView.collapseGroup(groupPosition);
						contactsList.remove(groupPosition);
						mPhoneContactsListFiltered.remove(aContact);
						ContactsAdapter dismissContactsAdapter = new ContactsAdapter(getActivity(), contactsList);
						mContactsListView.setAdapter(dismissContactsAdapter);
						dismissContactsAdapter.notifyDataSetChanged();
					}
				});
			}
			else if (aContact.getInvitationStatus().equals(getResources().getString(R.string.invitation)))
			{
				// Incoming invitation row: accept, dismiss or block.
				Log.d(TAG, "inside View.invitation:"+aContact.getInvitationStatus());
				convertView = inflater.inflate(R.layout.friendlist_invited, null);
				Button btnAccept =  (Button) convertView.findViewById(R.id.btnAccept);
				btnAccept.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						// The index is looked up in mPhoneContactsListFiltered, because that is
						// the list onAcceptInviteResult reads.
						mLastSelectedGroupPosition = mPhoneContactsListFiltered.indexOf(aContact);
						int inviteID = aContact.getInvitationId();
						String invitationHash = aContact.getInvitationHash();

						Log.d(TAG, "inside Accept click changed Invitation id"+inviteID+"Invitation hash "+invitationHash );
						acceptInvitation(inviteID,invitationHash);
						mContactsListView.collapseGroup(groupPosition);
						mContactsListView.invalidate();
					}
				});

				Button btnDismiss =  (Button) convertView.findViewById(R.id.btnDismiss);
				btnDismiss.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Log.d(TAG, "inside Dismiss click");
						mLastSelectedGroupPosition = groupPosition;

						aContact.setHidden(true);

						// update db record so it stays persistent.
						ContentValues updateValues = new ContentValues();
						updateValues.put("isHidden", 1);
						// Dismissing hides every stored row with this account id rather than a
						// single row id.
						String selectionClause =  "accountId = "+aContact.getAccountId();
						getActivity().getContentResolver().update(DFContentProvider.getUri("DGFriend"), updateValues, selectionClause, null);

						mContactsListView.collapseGroup(groupPosition);
						mPhoneContactsListFiltered.remove(aContact);
						mPhoneContactsAdapter.notifyDataSetChanged();
						mContactsListView.invalidate();
					}
				});

				Button btnBlock =  (Button) convertView.findViewById(R.id.btnBlock);
				btnBlock.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Log.d(TAG, "inside block click");
						// The action and index are stored before the request so
						// onBlockUnBlockFriendResult knows what to write and where.
						mLastSelectedGroupPosition = mPhoneContactsListFiltered.indexOf(aContact);
						mLastUserAction = "Block";

						int accountID = aContact.getAccountId();
						blockFriend(accountID);
						mContactsListView.collapseGroup(groupPosition);
						mContactsListView.invalidate();
					}
				});

			}
			else if (contactsList.get(groupPosition).getInvitationStatus().equals(getResources().getString(R.string.friend)))
			{
				// Friend row: unfriend through removeFriend, or block.
				Log.d(TAG, "inside getchild View.friend:"+aContact.getInvitationStatus());
				convertView = inflater.inflate(R.layout.friendlist_friends, null);
				Button btnUnfriend =  (Button) convertView.findViewById(R.id.btnUnfriend);
				btnUnfriend.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Log.d(TAG, "inside Unfriend click");
						mLastUserAction = "UnFriend";
						mLastSelectedGroupPosition = mPhoneContactsListFiltered.indexOf(aContact);
						int accountID = aContact.getAccountId();
						removeFriend(accountID);
						mContactsListView.collapseGroup(groupPosition);
						mPhoneContactsAdapter.notifyDataSetChanged();
						mContactsListView.invalidate();
					}
				});

				Button btnBlock =  (Button) convertView.findViewById(R.id.btnBlock);
				btnBlock.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Log.d(TAG, "inside Unfriend click");
						mLastUserAction = "Block";
						mLastSelectedGroupPosition = mPhoneContactsListFiltered.indexOf(aContact);
						mPhoneContactsAdapter.notifyDataSetChanged();
						int accountID = aContact.getAccountId();
						blockFriend(accountID);
						mContactsListView.collapseGroup(groupPosition);
						mContactsListView.invalidate();
					}
				});

			}
			else if (contactsList.get(groupPosition).getInvitationStatus().equals(getResources().getString(R.string.blocked)))
			{
				// Blocked row: unblock, answered in onBlockUnBlockFriendResult.
				Log.d(TAG, "inside getchild View.blocked:"+aContact.getInvitationStatus());
				convertView = inflater.inflate(R.layout.friendlist_blocked, null);
				Button btnUnblock =  (Button) convertView.findViewById(R.id.btnUnblock);
				btnUnblock.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Log.d(TAG, "inside Unfriend click");
						mLastUserAction = "Unblock";
						mLastSelectedGroupPosition = mPhoneContactsListFiltered.indexOf(aContact);
						mPhoneContactsAdapter.notifyDataSetChanged();

						int accountID = aContact.getAccountId();
						unBlockFriend(accountID);

						mContactsListView.collapseGroup(groupPosition);
						mContactsListView.invalidate();

					}
				});

			}
			else
				Log.d(TAG, "Unexpected Status returned.");


			// For statuses with no matching branch the recycled view comes back unchanged.
			return convertView;
		}

		/**
		 * True only when the contact has at least one phone and at least one email, the case in
		 * which the child row offers a channel choice.
		 */
		public boolean checkTextEmailAvaialabilty(int pos){
			DFFriend aContact = contactsList.get(pos);
			List<String> aListPhone = aContact.getPhoneNos();
			List<String> aListEmail = aContact.getEmails();

			if( (aListPhone != null ) && (aListPhone.size() > 0))
				if( (aListEmail != null ) && (aListEmail.size() > 0))
					return true;

			return false;

		}

		/**
		 * Shows the email and SMS icons according to the contact's available channels, but only
		 * for "Add Friend" and "requesting" contacts; other statuses keep the layout's default
		 * icons.
		 */
		public void showEmailTextIcons(ViewHolder holder , int pos){
			DFFriend aContact = contactsList.get(pos);
			boolean hasEmail = false, hasPhone = false;
			if( (aContact.getEmails() != null) && (aContact.getEmails().size() > 0))
				hasEmail = true; 
			if( (aContact.getPhoneNos() != null) && (aContact.getPhoneNos().size() > 0))
				hasPhone = true;

			if(aContact.getInvitationStatus().equals(getResources().getString(R.string.add_friend)) ||
					aContact.getInvitationStatus().equals(getResources().getString(R.string.requesting)))
			{
				int emailVisibility = (hasEmail) ? View.VISIBLE : View.GONE;
				int smsVisibility = (hasPhone) ? View.VISIBLE : View.GONE;
				holder.emailIcon.setVisibility(emailVisibility);
				holder.smsIcon.setVisibility(smsVisibility);
			}
		}

		/**
		 * Builds a fresh group row with name, status text and picture, then styles the status
		 * button; mUserNameValue, mUserStatusValue and mUserProfilePicURL serve only as scratch
		 * values for this call.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			final DFFriend aContact = contactsList.get(groupPosition);
			View view = inflater.inflate(R.layout.friendlist_item,null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mText = (TextView) view.findViewById(R.id.fbname);
			viewHolder.mButton = (Button) view.findViewById(R.id.fbaddfriend);
			viewHolder.profilePic = (ImageView) view.findViewById(R.id.profileImage);
			viewHolder.emailIcon =  (ImageView) view.findViewById(R.id.email_icon_frnd);
			viewHolder.smsIcon =  (ImageView) view.findViewById(R.id.sms_icon_frnd);

			view.setTag(viewHolder);

			final ViewHolder holder = (ViewHolder) view.getTag();

			mUserNameValue = contactsList.get(groupPosition).getName();
			mUserStatusValue = contactsList.get(groupPosition).getInvitationStatus();
			mUserProfilePicURL = contactsList.get(groupPosition).getProfilePicURL();

			List<String> aListPhone =  contactsList.get(groupPosition).getPhoneNos();
			List<String> aListEmail = contactsList.get(groupPosition).getEmails();

			//populate email and text visibility icons here.
			showEmailTextIcons(viewHolder,groupPosition);

			// Toggles a contact between "Add Friend" and the local "requesting" state, shown to
			// the user with the "requested" text, and leaves select-all mode.
			OnClickListener addFriend = new OnClickListener() {
			public void onClick(View v)
			{
				mLinearLayoutSelectAll.setVisibility(View.GONE);
				mButtonSelectAll.setVisibility(View.VISIBLE);
				mIsSelectAllUsed = false;

				String clickedButtonText = holder.mButton.getText().toString();
				String addFriend =  getActivity().getResources().getString(R.string.add_friend);
				String requested =  getActivity().getResources().getString(R.string.requested);
				String requesting =  getActivity().getResources().getString(R.string.requesting);

				// Toggles between "Add Friend" and the local "requesting" state (shown as "Requested").
				List<InviteFriendRequest.Invitees> aContactPhonesList = new ArrayList<InviteFriendRequest.Invitees>(); 
				// Builds this contact's invitee lists locally; only the first email is flagged to
				// send.
				if(aContact.getPhoneNos()!= null) {
					for(int i = 0; i < aContact.getPhoneNos().size(); i++){
						InviteFriendRequest.Invitees invitees = new InviteFriendRequest.Invitees();
						invitees.setInviteeLookupType("PHONE_NUMBER");
						invitees.setInviteeLookupValue(aContact.getPhoneNos().get(i));
						aContactPhonesList.add(invitees);
					}
				}

				List<InviteFriendRequest.Invitees> aContactEmailsList = new ArrayList<InviteFriendRequest.Invitees>(); 
				if(aContact.getEmails()!= null) {
					for(int j = 0; j < aContact.getEmails().size(); j++){
						InviteFriendRequest.Invitees invitees = new InviteFriendRequest.Invitees();
						invitees.setInviteeLookupType("EMAIL");
						invitees.setInviteeLookupValue(aContact.getEmails().get(j));

						//send email flag set to true only for the first email.
						if(j==0)
							invitees.setSendEmail(true);
						aContactEmailsList.add(invitees);
					}
				}
				Log.d(TAG, "inside OnClickListener addFriend aContactEmailsList"+aContactEmailsList.size());
				Log.d(TAG, "inside OnClickListener addFriend aContactPhonesList"+aContactPhonesList.size());

				// Single-channel contacts are queued here at once, e.g. a phone-only contact adds
				// its phones and first number. Contacts with both channels are not queued here;
				// the group is expanded below and the child row does the queuing.
				if(contactsList.get(groupPosition).getInvitationStatus().equalsIgnoreCase(addFriend))
				{
					Log.d(TAG, "inside on button click  addFriend 1");
					holder.mButton.setText(requested);
					holder.mButton.setBackgroundResource(R.drawable.btn_requestings);
					holder.mButton.setTextColor(Color.GRAY);
					contactsList.get(groupPosition).setInvitationStatus(requesting);

					Log.d(TAG, "inside on button click  addFriend 1 "+ checkTextEmailAvaialabilty(groupPosition));
					if(checkTextEmailAvaialabilty(groupPosition) == false)//sigleavenue

					{
						if(aContact.getPhoneNos() != null && (aContact.getPhoneNos().size()>0) ){
							Log.d(TAG, "inside on button click  addFriend 1 if");
							phoneNosToInvite.addAll(aContactPhonesList);
							phoneNosToSendSMS.add(aContact.getPhoneNos().get(0));
						}
						else if (aContact.getEmails()!= null){						
							Log.d(TAG, "inside on button click  addFriend 1 else");
							emailIdsToInvite.addAll(aContactEmailsList);
						}
					}
				}
				else
				{
					// Going back removes the contact's number, phone invitees and emails from the
					// send lists.
					Log.d(TAG, "inside on button click  addFriend 2");
					holder.mButton.setBackgroundResource(R.drawable.btn_addfriend);
					holder.mButton.setTextColor(Color.WHITE);
					holder.mButton.setText(addFriend);

					contactsList.get(groupPosition).setInvitationStatus(addFriend);

					if(aContact.getPhoneNos()!= null && (aContact.getPhoneNos().size()>0) ){
						Log.d(TAG, "inside on button click  addFriend 2 if");
						phoneNosToSendSMS.remove(aContact.getPhoneNos().get(0));
						phoneNosToInvite.removeAll(aContactPhonesList);
					}
					if(aContactEmailsList!= null){	
						Log.d(TAG, "inside on button click  addFriend 2 else");
						emailIdsToInvite.removeAll(aContactEmailsList);
					}
				}


				// Two-channel contacts expand while requesting and collapse otherwise; the expand
				// listener keeps them open because they have both channels.
				if(checkTextEmailAvaialabilty(groupPosition) == false){ //sigleavenue
					Log.d(TAG, "inside single avenue");
					holder.mButton.setClickable(true);
				}
				else{
					Log.d(TAG, "inside mutiple avenue");    				
					//augment expand collapse here.
					if(contactsList.get(groupPosition).getInvitationStatus().equalsIgnoreCase(requesting))
						mContactsListView.expandGroup(groupPosition);
					else
						mContactsListView.collapseGroup(groupPosition);
				}


			}
			};

			holder.mText.setText(mUserNameValue);
			holder.mButton.setText(mUserStatusValue);
			mImageLoader.displayImage(mUserProfilePicURL, holder.profilePic,
					mImageLoaderImageOptions);

			// Made unclickable by default; setOnClickListener makes the view clickable again, so
			// "requesting" and "Add Friend" rows end up clickable.
			holder.mButton.setClickable(false);

			// A "requesting" contact shows the "requested" text so the local state looks like a
			// sent request to the user.
			if (mUserStatusValue.equals(getResources().getString(R.string.requesting))) {
				holder.mButton.setBackgroundResource(R.drawable.btn_requestings);
				holder.mButton.setTextColor(Color.GRAY);
				holder.mButton.setText(getActivity().getResources().getString(R.string.requested));
				//register a button which set requesting on requested.
				holder.mButton.setOnClickListener(addFriend);
			} else if (mUserStatusValue.equals(getResources().getString(R.string.requested))) {
				holder.mButton.setBackgroundResource(R.drawable.btn_request);
				holder.mButton.setTextColor(Color.WHITE);
			} else if (mUserStatusValue.equals(getResources().getString(R.string.add_friend))) {
				holder.mButton.setBackgroundResource(R.drawable.btn_addfriend);
				holder.mButton.setTextColor(Color.WHITE);
				holder.mButton.setClickable(true);
				holder.mButton.setOnClickListener(addFriend);
			} else if (mUserStatusValue.equals(getResources().getString(R.string.friend))) {
				holder.mButton.setBackgroundResource(R.drawable.btn_frnd);
				holder.mButton.setTextColor(Color.GRAY);
			}else if (mUserStatusValue.equals(getResources().getString(R.string.invitation))) {
				// Invitation rows use a separate layout and holder, replacing the view built
				// above.
				view = inflater.inflate(R.layout.friendlist_item_invite, null);
				ViewHolder viewHolder_invite = new ViewHolder();
				viewHolder_invite.mText = (TextView) view.findViewById(R.id.fbname_invite);
				viewHolder_invite.mButton = (Button) view.findViewById(R.id.fbaddfriend_invite);
				viewHolder_invite.profilePic = (ImageView) view.findViewById(R.id.profileImage_invite);
				view.setTag(viewHolder_invite);
				final ViewHolder holder_invite = (ViewHolder) view.getTag();
				mUserNameValue = contactsList.get(groupPosition).getName();
				mUserStatusValue = contactsList.get(groupPosition).getInvitationStatus();
				holder_invite.mText.setText(contactsList.get(groupPosition).getName());
				holder_invite.mButton.setText(contactsList.get(groupPosition).getInvitationStatus());
				mImageLoader.displayImage(mUserProfilePicURL, holder_invite.profilePic, mImageLoaderImageOptions);
			} 
			else if (mUserStatusValue.equals(getResources().getString(R.string.blocked))) {	
				holder.mButton.setBackgroundResource(R.drawable.btn_requested);
			}
			return view;
		}

		/**
		 * Holds the views of one group row; the invitation layout fills only name, button and
		 * picture.
		 */
		class ViewHolder {
			protected TextView mText;
			protected Button mButton;
			protected ImageView emailIcon;
			protected ImageView smsIcon;
			protected ImageView profilePic;
		}
	}


	// DATA_TYPE: 0 = first phone number, 1 = first email
	private String getDataOfContact(List<DFFriend> list,int position,int DATA_TYPE){
		// Returns null for unknown types and for contacts with no entry of the asked kind.
		String result = null;
		switch (DATA_TYPE) {
		case 0:
			if(list.get(position).getPhoneNos() != null && list.get(position).getPhoneNos().size()>0)
				result = list.get(position).getPhoneNos().get(0);
			break;

		case 1:
			if(list.get(position).getEmails() != null && list.get(position).getEmails().size()>0)
				result = list.get(position).getEmails().get(0);
			break;

		default:
			result = null;
			break;
		}
		return result;
	}

	// Builds one invitee per address in the contact's stored order. For email, only the first
	// entry gets the send flag, and only when ifSendEmail is true; example: two emails with true
	// give the first flagged and the second not. Any other type returns an empty list.
	public List<InviteFriendRequest.Invitees> getInviteeList(String lookUpType, DFFriend aContact,boolean ifSendEmail) {
		List<InviteFriendRequest.Invitees> list = new ArrayList<InviteFriendRequest.Invitees>();

		if (lookUpType.equalsIgnoreCase(LOOKUP_TYPE_EMAIL)) {
			for(int i = 0; i < aContact.getEmails().size(); i++){
				InviteFriendRequest.Invitees invitees = new InviteFriendRequest.Invitees();
				invitees.setInviteeLookupType(LOOKUP_TYPE_EMAIL);
				invitees.setInviteeLookupValue(aContact.getEmails().get(i));
				//send email flag set to true only for the first email when requested.
				if(i==0 && ifSendEmail == true)
					invitees.setSendEmail(true);
				list.add(invitees);
			}
		}
		else if (lookUpType.equalsIgnoreCase(LOOKUP_TYPE_PHONE_NUMBER)) {
			for(int i = 0; i < aContact.getPhoneNos().size(); i++){
				InviteFriendRequest.Invitees invitees = new InviteFriendRequest.Invitees();
				invitees.setInviteeLookupType(LOOKUP_TYPE_PHONE_NUMBER);
				invitees.setInviteeLookupValue(aContact.getPhoneNos().get(i));
				list.add(invitees);
			}
		}
		return list;
	}

	@Subscribe
	public void onFriendshipActivationResult(SetFriendshipActivationResponse response)
	{
		Log.d(TAG, "onFriendshipActivationResult(): " + response.data);
		// Only a SUCCESS answer stores the activation flag and refreshes the navigation menu.
		if (response.data != null && "SUCCESS".equals(response.data)) {
			mDatastore.setFriendshipActivationStatus(true);
			((MainActivity) getActivity()).updateNavMenu();
		}
	}

	// Always true; the result does not depend on any state of this screen.
	public static boolean allowBackPressedToHome() {
		return true;
	}
}
