/*
 * Shows the user's sent requests, received invitations, friends and blocked users from the local
 * DGFriend table as one expandable list, where each row expands into a single child row of action
 * buttons. Each click either writes to the content provider directly (dismiss) or starts an
 * ApiService request (accept, block, unblock, unfriend). The results come back as Otto bus events
 * to the @Subscribe handlers, which are registered only between onResume and onPause; those
 * handlers write the new status to the table and reload the list. The row acted on travels from
 * the click to its handler in the shared fields mLastSelectedFriend and mLastUserAction, so each
 * response is read against the most recent click. A search box filters the loaded list by name,
 * and tapping a name or picture requests statistics and opens them in a popup.
 */
package com.welvolin.directdrive.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.DFFriend;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.activity.PopupFriendDetailsActivity;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.tripservice.database.DFContentProvider;
import com.welvolin.directdrive.tripservice.database.DGFriend;
import com.welvolin.directdrive.tripservice.util.BackupUtil;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.FriendshipHelper;
import com.welvolin.directdrive.util.Log;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.response.AcceptInviteResponse;
import com.fenneria.android.sdk.response.BlockUnBlockResponse;
import com.fenneria.android.sdk.response.FriendshipStatisticsResponse;
import com.fenneria.android.sdk.response.FriendshipStatusUpdatesResponse;
import com.fenneria.android.sdk.response.RemoveFriendResponse;
import com.fenneria.android.sdk.response.RemoveLeaderboardResponse;
import com.fenneria.android.sdk.response.SetFriendshipActivationResponse;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * <P>Friend/Contacts Screen fragment</p>
 */
public class CombinedFriendsContactsFragment extends RoboSherlockFragment {
    /**
     * Injected by RoboGuice after the view exists; each group is one friend, and each group has
     * exactly one child (see getChildrenCount), which holds that friend's action buttons.
     */
    @InjectView(R.id.friends_list)
    private ExpandableListView mListCombinedContacts;
    /**
     * FRIENDS/CONTACTS TAG
     */
    public static final String TAG = CombinedFriendsContactsFragment.class.getSimpleName();

    /**
     * Shown and hidden by tapping mSearchIcon; its right-hand compound drawable works as a clear
     * button through the touch listener set in onViewCreated.
     */
    @InjectView(R.id.searchbox)
    private EditText mSearchBox;

    @InjectView(R.id.searchicon)
    private ImageView mSearchIcon;

    @InjectView(R.id.find_contacts)
    private Button btnFindContacts;
    @InjectView(R.id.find_facebook)
    private Button btnFindFB;
    private Gson mGson;
    //Widget to denote the on going request to the Backend
    @InjectView(R.id.loading_overlay)
    private View mLoadingOverlay;
    /**
     * Persisted flags read here: whether the friendship sync finished (gates group expansion),
     * whether friendship is activated, and whether phone contacts were loaded.
     */
    @Inject
    private Datastore mDatastore;
    @Inject
    private ServiceBus mBus;
    /**
     * The full, unfiltered list loaded from the database; it is final, so reloads clear and refill
     * the same instance. Search filters from it, and each adapter takes its own copy of it.
     */
    private final List<DFFriend> mCombinedFriendList = new ArrayList<DFFriend>();
    private DisplayImageOptions mImageLoaderImageOptions;
    /**
     * mUserNameValue is set by showStatisticsDetails and read later by LaunchPopupActivity once
     * the statistics response arrives; getGroupView also overwrites both fields while rendering
     * rows.
     */
    private String mUserNameValue = "", mUserStatusValue = "";
    private String mUpdateColumn, mUpdateVal, mUserProfilePicURL = "";
    private String mSelectionClause, mLookupField, mLookupValue;
    private String[] mSelectionValue;
    /**
     * Adapter over the full list; it is replaced with a new instance on every reload rather than
     * updated in place.
     */
    private FriendsAdapter mFriendsAdapter;
    /**
     * mLastSelectedFriend is set by the action button clicks to the friend acted on, which the
     * bus response handlers read. mLbId is set in onRemoveFriendResult and read in
     * onFetchDeleteResponse.
     */
    private int mLbId;
    private DFFriend mLastSelectedFriend;
    /**
     * One of "Dismiss", "Accept", "Block", "UnFriend" or "Unblock"; onBlockUnBlockFriendResult
     * reads it to tell a block result from an unblock result, because both arrive as the same
     * response type.
     */
    private String mLastUserAction = "";
    /**
     * Flipped by each tap on the search icon; true while the search box is visible.
     */
    private boolean mIsSearchBoxVisible = false;
    /**
     * Kept so the touch listener can measure the clear icon's width when deciding whether a tap
     * landed on it.
     */
    private Drawable mCancelIcon = null;

    /**
     * Position of the group that is currently open, or -1 before any group has been expanded; used
     * to keep only one group open at a time.
     */
    private int mLastExpandedPosition = -1;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    private static final String
            REMOVED_FRIENDS = "REMOVED_FRIENDS",
            RECEIVED_INVITES = "RECEIVED_INVITES",
            BLOCKED_USERS = "BLOCKED_USERS",
            NEW_FRIENDS = "NEW_FRIENDS",
            CONFIRMED_INVITES = "CONFIRMED_INVITES",
            BLOCKERS = "BLOCKERS",
            DECLINED_INVITES = "DECLINED_INVITES",
            BLOCKERS_WHO_UNBLOCKED = "BLOCKERS_WHO_UNBLOCKED";

    /**
     * Placeholder shown in the details popup for any statistic that is missing, or for every
     * statistic when the friend has no account.
     */
    private static final String HYPHEN = "-";

    private final long mMillisInFiveDays = 1000 * 60 * 60 * 24 * 5;
    private static final String LOOKUP_TYPE_EMAIL = "EMAIL", LOOKUP_TYPE_PHONE_NUMBER = "PHONE_NUMBER", LOOKUP_TYPE_FACEBOOK_ID = "FACEBOOK_ID",
            STATUS_CONFIRMED = "CONFIRMED", STATUS_INVITED = "WAITING_INVITED", STATUS_REQUESTED = "WAITING_REQUESTED", STATUS_DECLINED = "DECLINED";

    /**
     * Status handed to the popup as EXTRA_USER_STATUS: the row's own status for registered
     * friends, or the unregistered string otherwise.
     */
    private String mCurrentStatsStatus = "";
    private long mUpdateRequestTime = 0;

    /**
     * This method is called to create the FenneRia FriendList Page.
     * @param inflater
     * @param container
     * @param savedInstanceState
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast assumes the host activity is MainActivity; any other host would throw
        // ClassCastException here.
        Log.d(TAG, "on CreateView");
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.title_friends));
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.friends_list, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Profile pictures show the default picture while loading and when the URL is empty, are
        // cached in memory and on disk, and are drawn with rounded corners whose size comes from
        // an integer resource.
        mImageLoaderImageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_pic_default)
                .showImageForEmptyUri(R.drawable.user_pic_default)
                .
                        cacheInMemory(true)
                .
                        cacheOnDisc(true)
                .
                        displayer(new RoundedBitmapDisplayer(getResources().getInteger(R.integer.list_item_profile_pic_round_bitmap_size)))
                .
                        build();

           // Deletes rows whose status is the literal "Add Friend" before the first load of the
           // list.
           clearDataBase();
          // The database query orders rows by name descending, but the sort below then reorders
          // them by DFFriend's own natural ordering.
          mCombinedFriendList.addAll(fetchFriendFromDB());

          if(mCombinedFriendList != null && !mCombinedFriendList.isEmpty()){

              Collections.sort(mCombinedFriendList);
          }
            //Set the GroupExpand Listener
            mListCombinedContacts.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    Log.d(TAG, "inside On onGroupExpand");
                    // Groups cannot open until the server sync has set the sync-complete flag;
                    // collapsing at once undoes the expansion the user just made.
                    if (!mDatastore.getFriendshipSyncComplete()) {
                        //If friendship Updates are not completed, then don't expand the select group :)
                        Log.d(TAG, "Collapsing as friendship updates not completed");
                        mListCombinedContacts.collapseGroup(groupPosition);
                    } else {
                        // Keeps one group open at a time. For example, with group 2 open,
                        // expanding group 5 collapses group 2 and records 5; expanding the already
                        // recorded group collapses nothing.
                        if (mLastExpandedPosition != -1 && groupPosition != mLastExpandedPosition) {
                            Log.d(TAG, "inside On onGroupExpand above collapse 1");
                            mListCombinedContacts.collapseGroup(mLastExpandedPosition);
                        }
                        mLastExpandedPosition = groupPosition;
                    }

                }
            });

            //Set the Adapter into the list of friends
            mFriendsAdapter = new FriendsAdapter(getActivity(), mCombinedFriendList);
            mListCombinedContacts.getEmptyView();
            mListCombinedContacts.setAdapter(mFriendsAdapter);
            mFriendsAdapter.notifyDataSetChanged();

            //Click handler to the Find Facebook Button
            //Opens the Facebook friends screen, or the connect screen if friendship is not activated yet
            btnFindFB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick btnFindFB");
                    //Check if first friendship activation is done
                    Fragment connectFBFriends = null;
                    // Once friendship is activated the Facebook friends screen opens directly;
                    // otherwise the connect screen opens, with searchFBFriends=true in its
                    // arguments.
                    if (mDatastore.getFriendshipActivationStatus()) {
                        connectFBFriends = new FriendsFragment();
                    } else {
                        connectFBFriends = new ConnectFriendsFragment();
                        Bundle extraBundle = new Bundle();
                        extraBundle.putBoolean("searchFBFriends", true);
                        connectFBFriends.setArguments(extraBundle);
                    }
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ((MainActivity) getActivity()).setLastLoadedFragment(connectFBFriends.getClass().getName());
                    ft.replace(R.id.fragment_container, connectFBFriends);
                    ft.commit();
                }
            });


            //Click Handler to the Find Contacts Button
            //Opens the contacts screen
            btnFindContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick btnFindContacts");
                    //CALL CREATION OF CONNECT CONTACTS
                    loadContactsScreen();
                }
            });

            //Add a drawable on the search box to provide the cancel focus
            mCancelIcon = getResources().getDrawable(R.drawable.cancel_gray);
            mCancelIcon.setBounds(0, 0, mCancelIcon.getIntrinsicWidth(), mCancelIcon.getIntrinsicHeight());
            mSearchBox.setCompoundDrawables(null, null, mCancelIcon, null); // left, top, right, bottom

            //OnTouch listener, when Cancel search icon is clicked, clear the text
            mSearchBox.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    if (v.getId() == R.id.searchbox) {
                        // The tap counts as a press on the clear icon when it lands in the strip
                        // at the right edge. For example, with width 600, right padding 10 and an
                        // icon 40 wide, any x above 550 clears the text. The listener returns
                        // false, so the EditText still handles the touch normally (cursor,
                        // keyboard).
                        if (event.getX() > v.getWidth() - v.getPaddingRight() - mCancelIcon.getIntrinsicWidth()) {
                            ((EditText) v).setText("");
                            v.requestFocus();
                        }
                    }
                    return false;
                }
            });
            //Click handler for Seach icon
            mSearchIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Log.d(TAG, "mSearchBox.isSearchBoxVisible: enetred " + mIsSearchBoxVisible);
                    // Clearing the text fires onTextChanged, and an empty query matches every
                    // friend that has a name, so the list is rebuilt before the box is shown or
                    // hidden.
                    mSearchBox.setText("");
                    // Visibility and icon are chosen from the old flag value; the flag is flipped
                    // only afterwards.
                    mSearchBox.setVisibility(((mIsSearchBoxVisible) ? View.GONE : View.VISIBLE));
                    mSearchIcon.setImageResource(((mIsSearchBoxVisible) ? R.drawable.btn_search : R.drawable.btn_search_pressed));
                    mIsSearchBoxVisible = !mIsSearchBoxVisible;
                    mSearchBox.invalidate();
                    // The keyboard is shown when the box has just become visible and hidden when
                    // it has just been hidden.
                    toggleTheKeyboard(getActivity(), mIsSearchBoxVisible);
                    // On hiding, any filtered adapter is replaced: the list is reloaded from the
                    // database, sorted and bound to a new full adapter.
                    if (!mIsSearchBoxVisible) {
                        Log.d(TAG, "mSearchBox.isSearchBoxVisible inside changed ");
                        mListCombinedContacts.setAdapter(mFriendsAdapter);
                        mCombinedFriendList.clear();
                        mCombinedFriendList.addAll(fetchFriendFromDB());
                        Log.d(TAG, "mSearchBox.isSearchBoxVisible inside size of adapter " + " size of combined list" + mCombinedFriendList.size());
                        if(mCombinedFriendList != null && !mCombinedFriendList.isEmpty()){

                            Collections.sort(mCombinedFriendList);
                        }
                        mFriendsAdapter = new FriendsAdapter(getActivity(), mCombinedFriendList);
                        mListCombinedContacts.setAdapter(mFriendsAdapter);
                        mFriendsAdapter.notifyDataSetChanged();
                    }
                }
            });
            //Textwatcher to text change handler
            mSearchBox.addTextChangedListener(new TextWatcher() {

                // Rebuilt on every keystroke; the adapter made from it copies it, so it is not
                // shared with the list view.
                private List<DFFriend> filteredFriendList = null;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.d(TAG, "on Text Changed");
                    int searchLenth;
                    // The query is read from the box rather than from s, and both the query and
                    // each name are lowercased, so matching ignores case.
                    String searchText = mSearchBox.getText().toString().toLowerCase();
                    String aFriendName;
                    searchLenth = searchText.length();

                    filteredFriendList = new ArrayList<DFFriend>();

                    for (int i = 0; i < mCombinedFriendList.size(); i++) {
                        DFFriend aFriend = mCombinedFriendList.get(i);
                        // Friends with a null name never match, not even the empty query.
                        aFriendName = aFriend.getName() != null ? aFriend.getName().toLowerCase() : null;
                        if (aFriendName != null) {
                            // Substring match anywhere in the name. For example, "ann" (length 3)
                            // matches "joanna" (length 6) but not "an" (length 2, shorter than the
                            // query).
                            if (searchLenth <= aFriendName.length() && aFriendName.contains(searchText)) {
                                filteredFriendList.add(aFriend);
                            }
                        }
                    }

                    //create a new adaptor for the display
                    if (filteredFriendList != null) {
                        Log.d(TAG, "adding filteredFriendList 1 " + filteredFriendList.size());
                        // A new adapter is built for each keystroke. Its actions work on its own
                        // copy of the filtered list, which is why the dismiss handlers also remove
                        // the friend from mCombinedFriendList.
                        FriendsAdapter filterAdapter = new FriendsAdapter(getActivity(), filteredFriendList);
                        mListCombinedContacts.getEmptyView();
                        mListCombinedContacts.setAdapter(filterAdapter);
                        filterAdapter.notifyDataSetChanged();
                    }
                    // Focus is requested again after the adapter swap so that typing continues in
                    // the box.
                    mSearchBox.requestFocus();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        //Get the friendship updates from Server
        FriendshipHelper.getFriendshipUpdates(getActivity(), mDatastore, mLoadingOverlay);

    }
    /**
     * The status literal is embedded in the selection string in double quotes, and no selection
     * arguments are passed; the number of deleted rows is only logged.
     */
    private void clearDataBase(){
        String selectionClause = "status ="+"\"Add Friend\"";
        int deleteVal = getActivity().getContentResolver().delete(DFContentProvider.getUri("DGFriend"), selectionClause, null);
        Log.d(TAG, "Deleted Rows having 'Add Friend': " + deleteVal);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here pairs with unregistering in onPause; a response posted while the
        // fragment is paused does not reach these handlers.
        mBus.register(this);
    }

    /**
     * Loads the contact screen, whoever has done the contacts sync will get the phone contacts screen
     * whereas whoever has not done the contacts sync will get the Contact screen
     */
    public void loadContactsScreen() {
        Log.d(TAG, "inside loadContactsScreen");
        Fragment connectContact = null;
        // Without a completed phone-contacts load the connect screen opens; with one the phone
        // contacts list opens directly.
        if (!mDatastore.getIsPhoneContactsLoaded()) {
            connectContact = new ConnectContactsFragment();
        } else {
            connectContact = new PhoneContactsFragment();
        }
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ((MainActivity) getActivity()).setLastLoadedFragment(connectContact.getClass().getName());
        ft.replace(R.id.fragment_container, connectContact);
        ft.commit();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume; registering twice without this call would
        // fail.
        mBus.unregister(this);
    }


    /**
     * Loads the saved friends from the local database
     * into a list for the GUI
     * @return
     */
    private List<DFFriend> fetchFriendFromDB() {
        // Returns a new list (empty when no rows match); callers copy it into mCombinedFriendList
        // and sort it.
        List<DFFriend> savedFriendFromDB = new ArrayList<DFFriend>();
        Cursor dgCursor = null;

        // The selection arguments are localized resource strings, so stored status values must
        // equal these strings exactly for a row to be loaded.
        String[] displayInvitationStatus = { getActivity().getResources().getString(R.string.requested), getActivity().getResources().getString(R.string.invitation), getActivity().getResources().getString(R.string.friend), getActivity().getResources().getString(R.string.blocked) };

        // Loads only requested, invitation, friend and blocked rows that were not dismissed.
        // Dismiss sets isHidden to 1. Rows set to add_friend therefore never appear in this list.
        dgCursor = ((getActivity().getContentResolver()).query(DFContentProvider.getUri("DGFriend"), DGFriend.getAllColumnsProjection(), "status IN (?,?,?,?) AND isHidden = 0", displayInvitationStatus, "name desc"));

        if (dgCursor != null) {
            Log.d(TAG, "fetchFriendFromDB: " + dgCursor.getCount());
        } else{
            Log.d(TAG, "fetchFriendFromDB: is ZERO");
        }
        try {
        // moveToFirst is false for an empty result, which leaves the list empty.
        if (dgCursor != null && dgCursor.moveToFirst()) {
            do {
                DFFriend aFriendFromDB = new DFFriend();
                // accountId and invitationId are read as strings and parsed; a null or non-numeric
                // value throws NumberFormatException out of this method.
                aFriendFromDB.setAccountId(Integer.parseInt(dgCursor.getString(dgCursor.getColumnIndex("accountId"))));
                aFriendFromDB.setName(dgCursor.getString(dgCursor.getColumnIndex("name")));
                aFriendFromDB.setInvitationId(Integer.parseInt(dgCursor.getString(dgCursor.getColumnIndex("invitationId"))));
                aFriendFromDB.setInvitationHash(dgCursor.getString(dgCursor.getColumnIndex("invitationHash")));
                List<String> emailIds = new ArrayList<String>();
                // The table holds a single email column, so the list always has one element, and
                // that element may be null.
                emailIds.add(dgCursor.getString(dgCursor.getColumnIndex("email")));
                aFriendFromDB.setEmails(emailIds);
                aFriendFromDB.setFbId(dgCursor.getString(dgCursor.getColumnIndex("fbId")));
                aFriendFromDB.setType(dgCursor.getString(dgCursor.getColumnIndex("type")));
                aFriendFromDB.setProfilePicURL(dgCursor.getString(dgCursor.getColumnIndex("picURL")));
                aFriendFromDB.setInvitationStatus(dgCursor.getString(dgCursor.getColumnIndex("status")));
                savedFriendFromDB.add(aFriendFromDB);
            } while (dgCursor.moveToNext());
            // Closing here and setting the cursor to null keeps the finally block from closing it
            // a second time; the finally block closes it only when an exception stops the loop.
            dgCursor.close();
            dgCursor = null;
        }
        } finally {
            if (dgCursor != null) {
                dgCursor.close();
            }
        }


        Log.d(TAG, "savedFriendFromDB.size: " + savedFriendFromDB.size());
        // Called with a fixed file name on every load.
        BackupUtil.exportDB("9-MixedListDB.db");
        return savedFriendFromDB;
    }

    /**
     * Reloads the friends from the database and rebinds them to the list
     */
    public void refresListView() {
        // Called after each server result changes the table. Reloading into the same list instance
        // and binding a new adapter also replaces any search filter that was showing with the full
        // list.
        Log.d(TAG, "inside refresListView");
        mListCombinedContacts.invalidate();
        mCombinedFriendList.clear();
        mCombinedFriendList.addAll(fetchFriendFromDB());
        if (mCombinedFriendList != null && !mCombinedFriendList.isEmpty()) {
            Collections.sort(mCombinedFriendList);
        }
        mFriendsAdapter = new FriendsAdapter(getActivity(), mCombinedFriendList);
        mListCombinedContacts.getEmptyView();
        mListCombinedContacts.setAdapter(mFriendsAdapter);
        mFriendsAdapter.notifyDataSetChanged();
    }


    /**
     * extended base/expandable adapter for the list of friends.
     */
    class FriendsAdapter extends BaseExpandableListAdapter {

        private final List<DFFriend> fblist;
        public Activity mActivity;
        public LayoutInflater inflater;

        public FriendsAdapter(Activity context, List<DFFriend> fbgroups) {
            // The copy means later changes to mCombinedFriendList do not appear in this adapter
            // until a new adapter is built.
            fblist = new ArrayList<DFFriend>(fbgroups);
            mActivity = context;
            inflater = context.getLayoutInflater();
        }

        @Override
        public Object getChild(int arg0, int arg1) {
            // No child object is exposed; the child view is built entirely from the group's friend
            // in getChildView.
            return null;
        }

        @Override
        public long getChildId(int arg0, int arg1) {
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * The layout and buttons depend on the friend's status, compared against the same four
         * localized strings used by the query. A new view is inflated on every call and the
         * recycled convertView is not reused; if the status matches none of the four strings,
         * convertView is returned as it was passed in.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            //Show the actions that fit the friendship status of the selected row
            if (fblist.get(groupPosition).getInvitationStatus().equals(getResources().getString(R.string.requested))) {
                Log.d(TAG, "inside childView2, Status:" + fblist.get(groupPosition).getInvitationStatus());
                convertView = inflater.inflate(R.layout.friendlist_requested, null);
                Button btnDismiss = (Button) convertView.findViewById(R.id.btnDismissReq);

                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing a sent request only hides it locally by setting isHidden to
                        // 1; no server request is made.
                        mLastUserAction = "Dismiss";
                        String value = null;

                        // Define an object to contain the updated values
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("isHidden", Integer.valueOf(1));

                        //Prepare the criteria to choose the rows to be updated
                        String columnSelection = "";
                        // The row key is chosen in this order: accountId unless it is -1, then the
                        // first phone number, then the first email, then a non-blank fbId. For
                        // example, accountId -1 with no phones and email "a@b" gives "email = ?"
                        // with "a@b".
                        if (fblist.get(groupPosition).getAccountId() != -1) {
                            columnSelection = "accountId = ?";
                            value = "" + fblist.get(groupPosition).getAccountId();
                        } else if (fblist.get(groupPosition).getPhoneNos() != null && fblist.get(groupPosition).getPhoneNos().size() > 0 && fblist.get(groupPosition).getPhoneNos().get(0) != null) {
                            columnSelection = "phoneNo = ?";
                            value = fblist.get(groupPosition).getPhoneNos().get(0);
                        } else if (fblist.get(groupPosition).getEmails() != null && fblist.get(groupPosition).getEmails().size() > 0 && fblist.get(groupPosition).getEmails().get(0) != null) {
                            columnSelection = "email = ?";
                            value = fblist.get(groupPosition).getEmails().get(0);
                        } else if (fblist.get(groupPosition).getFbId() != null && fblist.get(groupPosition).getFbId().trim().length() > 0) {
                            columnSelection = "fbId = ?";
                            value = fblist.get(groupPosition).getFbId();
                        }

                        //UPDATE DGFriend database with this user details
                        getActivity().getContentResolver().update(
                                DFContentProvider.getUri("DGFriend"),   // the content URI
                                updateValues,                       // the columns to update
                                columnSelection,                    // the column to select on
                                new String[]{value}                 // the value to compare to
                        );

                        //collapse the group
                        mListCombinedContacts.collapseGroup(groupPosition);
                        //Remove from the local fblist and adapter
                        DFFriend dismissedFriend = fblist.remove(groupPosition);
                        // The same friend is removed from the full list, matched as an object
                        // rather than by index, since fblist may be a filtered copy.
                        mCombinedFriendList.remove(dismissedFriend);

            
            // The remaining copy is re-sorted and bound to a new adapter, which in turn copies it.
            if (fblist != null && !fblist.isEmpty()) {
                java.util.Collections.sort(fblist);
            }
                        FriendsAdapter dismissContactsAdapter = new FriendsAdapter(getActivity(), fblist);
                        mListCombinedContacts.setAdapter(dismissContactsAdapter);
                        dismissContactsAdapter.notifyDataSetChanged();
                    }

                });
            } else if (fblist.get(groupPosition).getInvitationStatus().equals(getResources().getString(R.string.invitation))) {
                Log.d(TAG, "inside getchildView3:" + fblist.get(groupPosition).getInvitationStatus());
                convertView = inflater.inflate(R.layout.friendlist_invited, null);
                Button btnAccept = (Button) convertView.findViewById(R.id.btnAccept);

                // Only records the friend and starts the request; the status changes to friend
                // only when onAcceptInviteResult receives data.
                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "inside Accept click");
                        mLastUserAction = "Accept";
                        mLastSelectedFriend = fblist.get(groupPosition);
                        int inviteID = fblist.get(groupPosition).getInvitationId();
                        String invitationHash = fblist.get(groupPosition).getInvitationHash();
                        acceptInvitation(inviteID, invitationHash);
                        mListCombinedContacts.collapseGroup(groupPosition);
                        mListCombinedContacts.invalidate();
                    }
                });
                Button btnDismiss = (Button) convertView.findViewById(R.id.btnDismiss);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "inside Dismiss click");
                        // Hides the invitation in the table by matching accountId, whose value is
                        // written directly into the selection string.
                        mLastUserAction = "Dismiss";

                        // Define an object to contain the updated values
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("isHidden", Integer.valueOf(1));

                        getActivity().getContentResolver().update(
                                DFContentProvider.getUri("DGFriend"),   // the content URI
                                updateValues,                       // the columns to update
                                "accountId = " + fblist.get(groupPosition).getAccountId(),   // the column to select on
                                null                     // the value to compare to
                        );
                        mListCombinedContacts.setAdapter(mFriendsAdapter);
                        //Invalidate all the entries of the list
                        fblist.get(groupPosition).setHidden(true);
                        mListCombinedContacts.collapseGroup(groupPosition);
                        //Remove from the local fblist and adapter
                        mCombinedFriendList.remove(fblist.remove(groupPosition));
                        mFriendsAdapter.notifyDataSetChanged();
                        mListCombinedContacts.invalidate();
                    }
                });

                Button btnBlock = (Button) convertView.findViewById(R.id.btnBlock);
                // The result is handled by onBlockUnBlockFriendResult, which reads "Block" from
                // mLastUserAction and stores the blocked status.
                btnBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "inside block click");
                        mLastUserAction = "Block";
                        mLastSelectedFriend = fblist.get(groupPosition);
                        int accountID = fblist.get(groupPosition).getAccountId();
                        blockFriend(accountID);
                        mListCombinedContacts.collapseGroup(groupPosition);
                    }
                });
            } else if (fblist.get(groupPosition).getInvitationStatus().equals(getResources().getString(R.string.friend))) {
                Log.d(TAG, "inside getchildView3:" + fblist.get(groupPosition).getInvitationStatus());
                convertView = inflater.inflate(R.layout.friendlist_friends, null);
                Button btnUnfriend = (Button) convertView.findViewById(R.id.btnUnfriend);
                // The result is handled by onRemoveFriendResult, which sets the status back to
                // add_friend and removes the leaderboard that the user owns with this friend.
                btnUnfriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "inside Unfriend click");
                        mLastUserAction = "UnFriend";
                        mLastSelectedFriend = fblist.get(groupPosition);
                        int accountID = fblist.get(groupPosition).getAccountId();
                        removeFriend(accountID);
                        mListCombinedContacts.collapseGroup(groupPosition);
                    }
                });

                Button btnBlock = (Button) convertView.findViewById(R.id.btnBlock);
                btnBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "inside Block click");
                        mLastUserAction = "Block";
                        mLastSelectedFriend = fblist.get(groupPosition);
                        int accountID = fblist.get(groupPosition).getAccountId();
                        blockFriend(accountID);
                        mListCombinedContacts.collapseGroup(groupPosition);
                    }
                });
            }
            else if (fblist.get(groupPosition).getInvitationStatus().equals(getResources().getString(R.string.blocked))) {
                convertView = inflater.inflate(R.layout.friendlist_blocked, null);
                Button btnUnblock = (Button) convertView.findViewById(R.id.btnUnblock);
                // The result is handled by onBlockUnBlockFriendResult, which reads "Unblock" and
                // stores add_friend, a status the list query does not load, so the row disappears
                // after the refresh.
                btnUnblock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "inside Unfriend/unblock click");
                        mLastUserAction = "Unblock";
                        mLastSelectedFriend = fblist.get(groupPosition);
                        int accountID = fblist.get(groupPosition).getAccountId();
                        unBlockFriend(accountID);
                        mListCombinedContacts.collapseGroup(groupPosition);
                    }
                });

            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int arg0) {
            // Every group has exactly one child, the action row; groups with no actions still
            // report one child.
            return 1;
        }

        @Override
        public Object getGroup(int arg0) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // Counts this adapter's own copy, which may be a filtered or dismissed-from subset of
            // mCombinedFriendList.
            return fblist.size();
        }

        @Override
        public long getGroupId(int arg0) {
            return 0;
        }

        /**
         * Builds the collapsed row: name, rounded profile picture and a status button used as a
         * label. Invitation rows swap in their own layout and set their listeners there, because
         * the shared setup after the branch chain works on the first layout's views. Tapping a
         * name or picture opens the statistics popup for that position in this adapter's list.
         */
        @Override
        public View getGroupView(final int position, boolean arg1, View convertView,
                                 ViewGroup arg3) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.friendlist_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mText = (TextView) convertView.findViewById(R.id.fbname);
            viewHolder.mButton = (Button) convertView.findViewById(R.id.fbaddfriend);
            viewHolder.imagePic = (ImageView) convertView.findViewById(R.id.profileImage);
            convertView.setTag(viewHolder);

            ViewHolder holder = (ViewHolder) convertView.getTag();

            holder.mText.setText(fblist.get(position).getName());
            // The shared field is used as a scratch value for the status comparison below.
            mUserStatusValue = fblist.get(position).getInvitationStatus();


            mImageLoader.displayImage(fblist.get(position).getProfilePicURL(), holder.imagePic,
                    mImageLoaderImageOptions);


            if (mUserStatusValue.equals(getResources().getString(R.string.requested))) {
                holder.mButton.setText(R.string.requested);
                holder.mButton.setBackgroundResource(R.drawable.btn_request);
                holder.mButton.setTextColor(Color.WHITE);
            } else if (mUserStatusValue.equals(getResources().getString(R.string.invitation))) {
                //Invitations get their own row layout
                convertView = inflater.inflate(R.layout.friendlist_item_invite, null);
                ViewHolder viewHolder_invite = new ViewHolder();
                viewHolder_invite.mText = (TextView) convertView.findViewById(R.id.fbname_invite);
                viewHolder_invite.mButton = (Button) convertView.findViewById(R.id.fbaddfriend_invite);
                viewHolder_invite.imagePic = (ImageView) convertView.findViewById(R.id.profileImage_invite);
                convertView.setTag(viewHolder_invite);

                ViewHolder holder_invite = (ViewHolder) convertView.getTag();

                mUserNameValue = fblist.get(position).getName();
                mUserStatusValue = fblist.get(position).getInvitationStatus();


                holder_invite.mText.setText(fblist.get(position).getName());
                holder_invite.mButton.setText(fblist.get(position).getInvitationStatus());

                mImageLoader.displayImage(fblist.get(position).getProfilePicURL(), holder_invite.imagePic,
                        mImageLoaderImageOptions);

                holder_invite.mText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showStatisticsDetails(fblist, position);
                    }
                });
                holder_invite.imagePic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showStatisticsDetails(fblist, position);
                    }
                });

                holder_invite.mButton.setBackgroundResource(R.drawable.btn_invitation);
                holder_invite.mButton.setText(R.string.invitation);
                holder_invite.mButton.setTextColor(Color.WHITE);
            } else if (mUserStatusValue.equals(getResources().getString(R.string.friend))) {
                holder.mButton.setBackgroundResource(R.drawable.btn_invitation);
                holder.mButton.setText(R.string.friend);
                holder.mButton.setTextColor(Color.WHITE);
            } else if (mUserStatusValue.equals(getResources().getString(R.string.blocked))) {
                holder.mButton.setBackgroundResource(R.drawable.btn_4);
                holder.mButton.setText(R.string.blocked);
                holder.mButton.setTextColor(getResources().getColor(R.color.gray50));
            }

            // The status button is made non-clickable, so it acts only as a label.
            holder.mButton.setClickable(false);

            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStatisticsDetails(fblist, position);
                }
            });
            holder.imagePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStatisticsDetails(fblist, position);
                }
            });
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return false;
        }

        /**
         * A new holder is created on every call and read back from the tag at once; views are not
         * recycled across calls.
         */
        class ViewHolder {
            protected TextView mText;
            protected Button mButton;
            protected ImageView imagePic;
        }
    }

    /**
     * Shows the loading overlay and starts ApiService with the accept-invite request code and the
     * invitation id and hash as extras; onAcceptInviteResult fades the overlay out.
     */
    private void acceptInvitation(int invitationId, String invitationHash) {
        AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
        Intent intent = new Intent(getActivity(), ApiService.class);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_ACCEPT_INVITE);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.INVITE_ID", invitationId);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.INVITE_HASH", invitationHash);
        getActivity().startService(intent);

    }


    /**
     * Block and unblock return the same BlockUnBlockResponse type, so mLastUserAction must be set
     * before either request starts.
     */
    private void blockFriend(int accountID) {
        AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
        Intent intent = new Intent(getActivity(), ApiService.class);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_BLOCK_FRIEND);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.ACCOUNT_ID", accountID);
        getActivity().startService(intent);

    }

    /**
     * Same request shape as blockFriend, with the unblock request code.
     */
    private void unBlockFriend(int accountID) {
        AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
        Intent intent = new Intent(getActivity(), ApiService.class);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_UNBLOCK_FRIEND);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.ACCOUNT_ID", accountID);
        getActivity().startService(intent);

    }

    /**
     * The overlay is faded out in onRemoveFriendResult.
     */
    private void removeFriend(int accountID) {
        AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
        Intent intent = new Intent(getActivity(), ApiService.class);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_REMOVE_FRIEND);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.ACCOUNT_ID", accountID);
        getActivity().startService(intent);

    }

    /**
     * On data: activates friendship if it is not yet active and invitations were received, saves
     * the server's sync time, writes the updates to the table, marks the sync complete and reloads
     * the list, in that order. On an exception the sync is marked incomplete, which keeps groups
     * from expanding. In every case, including when both fields are null, the overlay is faded
     * out.
     */
    @Subscribe
    public void onFriendshipUpdatesResult(FriendshipStatusUpdatesResponse response) {
        Log.d(TAG, "onFriendshipUpdatesResult()");
        if (response.data != null) {
            BackupUtil.exportDB("1-Before-FriendshipDetailsInDB.db");
            if (!mDatastore.getFriendshipActivationStatus() &&
                    response.data.RECEIVED_INVITES != null && response.data.RECEIVED_INVITES.size() > 0) {

                FriendshipHelper.setFriendshipActivationStatus(true, getActivity(), mDatastore.getDeviceID());
            }
            Log.d(TAG, "onFriendshipUpdatesResult() sync time " + response.data.getSYNC_TIME());
            // The sync time from the response is stored through setFriendshipLastRequestTime
            // before the updates are written.
            mDatastore.setFriendshipLastRequestTime(response.data.getSYNC_TIME());

            FriendshipHelper.updateFriendshipDetailsInDB(response.data, getActivity());
            BackupUtil.exportDB("2-After-FriendshipDetailsInDB.db");
            mDatastore.setFriendshipSyncComplete(true);
            refresListView();
        } else if (response.exception != null) {
            Log.d(TAG, "onFriendshipUpdatesResult - exception: " + response.exception.getMessage());
            mDatastore.setFriendshipSyncComplete(false);
        }
        AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
    }

    /**
     * method has to update the view in the list of Friends screen
     * so that the current friend action is changed to Friend from invitation
     * @param response response  provided by the back-end
     */
    @Subscribe
    public void onAcceptInviteResult(AcceptInviteResponse response) {
        // The overlay is faded out first, whatever the outcome.
        AnimationHelper.fadeOut(mLoadingOverlay, getActivity());

        if (response.data != null) {
            // mLastSelectedFriend was recorded when the button was clicked, from the list that
            // was shown at that time.
            mLastSelectedFriend.setInvitationStatus(getResources().getString(R.string.friend));

            //UPDATE THE STATUS OF THE DATABASE HERE
            // Define an object to contain the updated values
            ContentValues updateValues = new ContentValues();
            // Writes the localized friend string, the same value the list query selects, so the
            // row reloads as a friend.
            updateValues.put("status", getActivity().getResources().getString(R.string.friend));

            getActivity().getContentResolver().update(
                    DFContentProvider.getUri("DGFriend"),   // the content URI
                    updateValues,                       // the columns to update
                    "accountId = " + mLastSelectedFriend.getAccountId(),   // the column to select on
                    null                     // the value to compare to
            );
            //REFRESH THE LIST OF FRIENDS HERE
            refresListView();

        } else if (response.exception != null) {
            Log.d(TAG, "exception in Accept invite request");
        }

    }

    @Subscribe
    public void onBlockUnBlockFriendResult(final BlockUnBlockResponse response) {
        // Unblock sets the status to add_friend and Block sets it to blocked, both in memory and
        // in the table by accountId, and the list is then reloaded.
        AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
        if (response.data != null) {
            String updateStatus = "";
            if ("Unblock".equals(mLastUserAction)) {

                mLastSelectedFriend.setInvitationStatus(getResources().getString(R.string.add_friend));
                updateStatus = getActivity().getResources().getString(R.string.add_friend);
            } else if ("Block".equals(mLastUserAction)) {
                mLastSelectedFriend.setInvitationStatus(getResources().getString(R.string.blocked));
                updateStatus = getActivity().getResources().getString(R.string.blocked);
            }

            ContentValues updateValues = new ContentValues();
            updateValues.put("status", updateStatus);

            getActivity().getContentResolver().update(
                    DFContentProvider.getUri("DGFriend"),   // the content URI
                    updateValues,                       // the columns to update
                    "accountId = " + mLastSelectedFriend.getAccountId(),   // the column to select on
                    null                     // the value to compare to
            );
            refresListView();
        } else if (response.exception != null) {
            Log.d(TAG, "exception in Block/Unblock friend request");
        }
    }

    @Subscribe
    public void onRemoveFriendResult(RemoveFriendResponse response) {
        AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
        if (response.data != null) {
            //Update the Database and reflect the changes
            ContentValues updateValues = new ContentValues();
            // add_friend is not among the statuses fetchFriendFromDB selects, so the unfriended
            // row leaves the list on refresh.
            updateValues.put("status", getActivity().getResources().getString(R.string.add_friend));
            // The accountId is read from the friend recorded at the click, before refresListView
            // reloads and resorts the list.
            getActivity().getContentResolver().update(DFContentProvider.getUri("DGFriend"),
                    updateValues,
                    "accountId = " + mLastSelectedFriend.getAccountId(),
                    null);
            // Keeps the returned leaderboard id in mLbId for onFetchDeleteResponse, which deletes
            // that leaderboard's rows once the server confirms.
            mLbId = FriendshipHelper.removeLbHeadOwnedUnfriend(mLastSelectedFriend.getAccountId(), getActivity());
            refresListView();
        } else if (response.exception != null) {
            Log.d(TAG, "exception in Remove friend request");
        }
    }

    @Subscribe
    public void onFetchDeleteResponse(final RemoveLeaderboardResponse result) {

        Log.d(TAG, "onFetchDeleteResponse");
        // Acts only on a "SUCCESS" result, compared ignoring case. It deletes the leaderboard's
        // user rows with userType 21 first, then the leaderboard row, both matched by the mLbId
        // stored in onRemoveFriendResult.
        if (result.data != null && result.data.equalsIgnoreCase("SUCCESS")) {
            Log.d(TAG, "RemoveLeaderboardResponse if: " + mLbId);

            String whereDeleteUser = "leaderboardId = " + mLbId + " AND userType =  " + 21;
            getActivity().getContentResolver().delete(DFContentProvider.getUri("DFLeaderboardUser"), whereDeleteUser, null);

            String whereDeleteLb = "leaderboardId = " + mLbId;
            int deleteLeadeboard = getActivity().getContentResolver().delete(DFContentProvider.getUri("DFLeaderboard"), whereDeleteLb, null);


            Log.d(TAG, "onFetchDeleteResponse deleteLeadeboard " + deleteLeadeboard);

        }
    }

    /**
     * Showing requests focus first, so that showSoftInput has a focused view to target; hiding
     * clears focus and then hides the keyboard by the box's window token.
     */
    public void toggleTheKeyboard(Context context, boolean isSearchBoxVisible) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d(TAG, "editText isSearchBoxVisible: " + isSearchBoxVisible);
        if (isSearchBoxVisible) {
            mSearchBox.requestFocus();
            imm.showSoftInput(mSearchBox, InputMethodManager.SHOW_IMPLICIT);
        } else {
            mSearchBox.clearFocus();
            imm.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
        }
    }

    /**
     * Method to show the statistics details of a selected friend
     * @param list list of friends
     * @param index index of friend in the list
     */
    private void showStatisticsDetails(List<DFFriend> list, int index) {
        // The name and picture URL are kept in fields because the popup is launched later, from
        // onFriendStatisticsResult. Only a positive accountId sends a statistics request. For any
        // other value, such as -1, the popup opens at once with hyphens and the unregistered
        // status.
        AnimationHelper.fadeIn(mLoadingOverlay, getActivity());

        mUserNameValue = list.get(index).getName();
        mUserProfilePicURL = list.get(index).getProfilePicURL();
        int accountID = list.get(index).getAccountId();
        Log.d(TAG, "showStatisticsDetails: [" + index + " - " +
                mUserNameValue + ", " + mUserProfilePicURL + ", " + accountID);
        if (accountID > 0) {
            FriendshipHelper.getFriendStatisticsRequest(accountID, getActivity().getApplicationContext());
            mCurrentStatsStatus = list.get(index).getInvitationStatus();
        } else {
            AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
            mCurrentStatsStatus = getResources().getString(R.string.unregistered);
            LaunchPopupActivity(HYPHEN, HYPHEN, HYPHEN);
        }
    }

    /**
     * Statistics details response.
     * @param response Response from back-end of selected friend
     */
    @Subscribe
    public void onFriendStatisticsResult(FriendshipStatisticsResponse response) {
        // Every value starts as a hyphen, so a missing field, an empty value or an exception still
        // opens the popup. Points and distance are parsed as doubles and truncated: "123.9"
        // becomes "123". The friend count is passed through as it is.
        Log.d(TAG, "****** onFriendStatisticsResult(): " + response.data);
        String leaderboardPoints = HYPHEN;
        String distanceTravelled = HYPHEN;
        String friendCount = HYPHEN;

        if (response.data != null) {
           String responseValue = response.data.optString("LEADERBOARD_POINTS");
            if(!responseValue.isEmpty()){
                leaderboardPoints = String.valueOf(Double.valueOf(responseValue).intValue());
            }
            responseValue = response.data.optString("DISTANCE_TRAVELLED");
            if(!responseValue.isEmpty()){
                distanceTravelled = String.valueOf(Double.valueOf(responseValue).intValue());
            }
            responseValue = response.data.optString("FRIENDS_COUNT");
            if(!responseValue.isEmpty()){
                friendCount = responseValue;
            }

        } else if (response.exception != null) {
            Log.w(TAG, "onFriendStatisticsResult.exception: " + response.exception.getMessage());
        }
        LaunchPopupActivity(leaderboardPoints, distanceTravelled, friendCount);
    }

    /**
     * All the required parameters is being passed to the PopupFriendDetailsActivity, after which
     * call will be launched to that activity to do further processing.
     *
     * @param leaderboardPoints Points earned in the leaderboard by that friend
     * @param distanceTravelled Total distance travelled by that friend
     * @param friendCount Total friends of that friend
     */
    private void LaunchPopupActivity(String leaderboardPoints, String distanceTravelled, String friendCount ) {
        // Reads the name, picture URL and status stored by showStatisticsDetails, starts the
        // popup, and then fades out the overlay that showStatisticsDetails faded in.
        Log.w(TAG, "LaunchPopupActivity: " + mUserNameValue + ", " + mUserProfilePicURL);
        Intent intent = new Intent(getActivity(), PopupFriendDetailsActivity.class);

        intent.putExtra("Friend_Name", mUserNameValue);
        intent.putExtra("Friend_PicURL", mUserProfilePicURL);
        intent.putExtra("EXTRA_LEADERBOARD_POINTS", leaderboardPoints);
        intent.putExtra("EXTRA_DISTANCE_TRAVELLED", distanceTravelled);
        intent.putExtra("EXTRA_FRIEND_COUNT",friendCount);
        intent.putExtra("EXTRA_USER_STATUS", mCurrentStatsStatus);

        startActivity(intent);
        AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
    }

    /**
     * method to update the nav menu when friendship gets activated
     * @param response Response from back-end of success activation of friends
     */
    @Subscribe
    public void onFriendshipActivationResult(SetFriendshipActivationResponse response) {
        // Only the exact string "SUCCESS" (compared with case, unlike the leaderboard response)
        // sets the activation flag and refreshes the navigation menu.
        Log.d(TAG, "onFriendshipActivationResult(): " + response.data);
        if (response.data != null && "SUCCESS".equals(response.data) ) {
            mDatastore.setFriendshipActivationStatus(true);
            //update the menu icons of the NavMenu
            ((MainActivity) getActivity()).updateNavMenu();
        }
    }

    /**
     * @return true to allow back pressed action be intercepted to Home Screen.
     */
    public static boolean allowBackPressedToHome(){
        return true;
    }

}
