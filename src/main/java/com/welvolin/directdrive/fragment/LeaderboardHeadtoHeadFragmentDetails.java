/*
 * Lets the user pick friends and send them head-to-head challenges, then records the resulting
 * leaderboards locally. On view creation it loads friends from the DGFriend provider table and
 * drops any already in DFLeaderboardUser with userType 21 or 22. It shows the rest in an
 * expandable list whose row buttons add or remove account ids in mAccountIds. Expanding a row
 * inflates a statistics panel and asks ApiService for that friend's statistics; the reply arrives
 * on the ServiceBus, which is registered only between onResume and onPause. The done button checks
 * the owned head-to-head count against maxInstances, sends the challenge, and on the reply writes
 * leaderboard rows and opens LeaderboardHeadtoHeadFragment.
 */
package com.welvolin.directdrive.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.DFFriend;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.tripservice.database.DFContentProvider;
import com.welvolin.directdrive.tripservice.database.DFLeaderboard;
import com.welvolin.directdrive.tripservice.database.DFLeaderboardType;
import com.welvolin.directdrive.tripservice.database.DFLeaderboardUser;
import com.welvolin.directdrive.tripservice.database.DGFriend;
import com.welvolin.directdrive.tripservice.util.BackupUtil;
import com.welvolin.directdrive.tripservice.util.Log;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.welvolin.directdrive.util.FriendshipHelper;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.model.HeadToHeadChallenge;
import com.fenneria.android.sdk.response.ChallengeFriendsResponse;
import com.fenneria.android.sdk.response.FriendshipStatisticsResponse;
import com.fenneria.android.sdk.response.LeaderboardResponse;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class LeaderboardHeadtoHeadFragmentDetails extends RoboSherlockFragment 
{
	private static String TAG = LeaderboardHeadtoHeadFragmentDetails.class.getSimpleName();	

	@InjectView(R.id.frndlist_leaderboard) private ExpandableListView mLeaderboardFrndsList;

	/**
	 * Adapter over the full filtered friend list. The search watcher installs new adapter
	 * instances on the list view and does not update this one.
	 */
	private LeaderboardBuddiesAdapter mAdapter;
	
	@InjectView(R.id.btn_done) private Button mButtonDone;
	
    /**
     * Friends not yet in a head-to-head competition, loaded once in onViewCreated. Search
     * filtering reads from this list and never changes it.
     */
    private List<DFFriend> mLeaderboardFrndList = new ArrayList<DFFriend>();

	/**
	 * Overwritten by each getGroupView call, so it holds the name of the group row drawn last.
	 */
	private String mUserNameValue = "";
	
	@InjectView(R.id.searchbox_lb) private EditText searchbox;
	
	/**
	 * Holds the child view inflated most recently. onFriendStatisticsResult writes into it; a
	 * statistics result that arrives before any child was inflated since the last onResume is
	 * not shown.
	 */
	private static View tempChildView = null;
	
	@InjectView(R.id.loading_overlay) private View mLoadingOverlay;

	@Inject private ServiceBus mBus;

	@Inject private Datastore mDatastore;

	/**
	 * -1 means no group has been expanded yet. The expand listener uses it to collapse the
	 * previously open group.
	 */
	private int lastExpandedPosition = -1;

	/**
	 * Drawn at the right end of the search box; its intrinsic width sets the touch zone that
	 * clears the text.
	 */
	private Drawable mCancelIcon = null;

	/**
	 * Built in onViewCreated before the adapter is set, so every getGroupView call has these
	 * options.
	 */
	private DisplayImageOptions mImageLoaderImageOptions;

	private ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Recomputed from mAccountIds.size() on each done click.
	 */
	private int mSelectedFriendsCount = 0;
	
	/**
	 * Account ids, as strings, of friends currently marked as challenged. It is recreated empty in
	 * onViewCreated, so a selection does not survive recreation of the view. Its contents are sent
	 * as the challenge list.
	 */
	private ArrayList<String> mAccountIds;
	
	/**
	 * The next three fields hold the last strings read from a statistics response.
	 */
	private String mPointsValue = "";
	private String mFrndsValue = "";	
	private String mMilesValue = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.headtohead_heading));
		// Without this call onCreateOptionsMenu is not invoked, and the search item never appears.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.leaderboard_buddies_details, container, false);
	}
	
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
	        MenuInflater inflater) {

	    super.onCreateOptionsMenu(menu, inflater);
	    
		// The search item toggles the search box's visibility, and its icon shows the new state.
		final MenuItem search = menu.add("Search");
		search.setIcon(R.drawable.btn_search);
		search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		search.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem it) {
                // Clearing the text fires the text watcher with an empty query, which lists every
                // friend again before the box is hidden or shown.
                searchbox.setText("");
                searchbox.setVisibility(searchbox.isShown() ? View.GONE : View.VISIBLE);
                // isShown is read after setVisibility, so the icon matches the state just set.
                search.setIcon(searchbox.isShown() ? R.drawable.btn_search_pressed : R.drawable.btn_search);
                FriendshipHelper.toggleTheKeyboard(getActivity(), searchbox);
                return true;
            }
        });
	}

	
	/**
	 * Fetch friends from DG Friends
	 * @return friends with friend status that are not hidden
	 */
	private List<DFFriend> fetchFriendFromDB(){
		
		List<DFFriend> savedFriendFromDB = new ArrayList<DFFriend>();

		Cursor dgCursor;
		// Keeps only rows whose status equals the localized "friend" string and whose isHidden is
		// 0, newest-name-first by descending name.
		String[] displayInvitationStatus = new String[]{getActivity().getResources().getString(R.string.friend)};
		dgCursor = getActivity()
		.getContentResolver()
		.query(DFContentProvider.getUri("DGFriend"),
				DGFriend.getAllColumnsProjection(),
				"status IN (?) AND isHidden = 0" ,
				displayInvitationStatus,
				"name desc");

		if(dgCursor != null){
			if(dgCursor.moveToFirst()){
				do {
					DFFriend aFriendFromDB = new DFFriend();
					// accountId and invitationId are read as text and parsed; a non-numeric value
					// throws NumberFormatException and ends the load.
					aFriendFromDB.setAccountId(Integer.parseInt(dgCursor.getString(dgCursor.getColumnIndex("accountId"))));
					aFriendFromDB.setName(dgCursor.getString(dgCursor.getColumnIndex("name")));
					aFriendFromDB.setInvitationId(Integer.parseInt(dgCursor.getString(dgCursor.getColumnIndex("invitationId"))));
					aFriendFromDB.setInvitationHash(dgCursor.getString(dgCursor.getColumnIndex("invitationHash")));
					List<String> emailIds =  new ArrayList<String>();
					// The single email column becomes a one-element email list.
					emailIds.add(dgCursor.getString(dgCursor.getColumnIndex("email")));
					aFriendFromDB.setEmails(emailIds);
					aFriendFromDB.setFbId(dgCursor.getString(dgCursor.getColumnIndex("fbId")));
					aFriendFromDB.setType(dgCursor.getString(dgCursor.getColumnIndex("type")));
					aFriendFromDB.setInvitationStatus(dgCursor.getString(dgCursor.getColumnIndex("status")));

					savedFriendFromDB.add(aFriendFromDB);

				}while(dgCursor.moveToNext());
			}
			dgCursor.close();
		}
		
		return savedFriendFromDB;

	}	
	
	/**
	 * Filter Friends list from DG_FRIENDS table to remove friends who are already challenged or challengers in DFLeaderboardUser table
	 * @return friends not yet in a head to head competition
	 */
	private List<DFFriend> filterFreinds(){
		List<DFFriend> frndList = new ArrayList<DFFriend>();
		
		List<DFFriend> filterFrnds = new ArrayList<DFFriend>();
		
		frndList = fetchFriendFromDB();
		
		for(DFFriend frnd : frndList){
			// In SQL, AND binds tighter than OR, so this matches rows for this account with
			// userType 21 or 22. For account 57 it reads "accountId = 57 AND userType = 21 OR
			// accountId = 57 AND userType = 22". One query runs per friend.
			String whereCond = "accountId = "+frnd.getAccountId()+" AND userType = 21 OR "
			+"accountId = "+frnd.getAccountId()+" AND userType = 22";
			
			Cursor checktUserDetails = getActivity().getContentResolver().query(DFContentProvider.getUri("DFLeaderboardUser"), 
					new String[] {"accountId"}, 
					whereCond, 
					null, 
					null);
			Log.d(TAG, "count is :"+checktUserDetails.getCount());
			 // A friend is kept only when no matching leaderboard-user row exists.
			 if(checktUserDetails.getCount() == 0){
				 filterFrnds.add(frnd);
			 }
			 checktUserDetails.close();
		}
		
		return filterFrnds;
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Reset first, so the row buttons and the done handler start from an empty selection.
		mAccountIds = new ArrayList<String>();
		super.onViewCreated(view, savedInstanceState);
		// Missing or loading pictures show the default user picture, and loaded pictures are
		// cached in memory and on disk and drawn rounded.
		mImageLoaderImageOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.user_pic_default)
		.showImageForEmptyUri(R.drawable.user_pic_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(getResources().getInteger(R.integer.list_item_profile_pic_round_bitmap_size)))
		.build();

		mLeaderboardFrndList = filterFreinds();
		
		mAdapter = new LeaderboardBuddiesAdapter(getActivity(), mLeaderboardFrndList);
		
		// Set the adapter
		mLeaderboardFrndsList.setAdapter(mAdapter);	

		mLeaderboardFrndsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				Log.d(TAG, "inside onGroupClick");
				// Returning false lets the list perform its default expand and collapse.
				return false;
			}
		});		

		mLeaderboardFrndsList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {

				Log.d(TAG, "inside On onGroupExpand");

				// Blocking multi panel open at a time.

				if((lastExpandedPosition != -1) && (groupPosition != lastExpandedPosition)){
					Log.d(TAG, "inside On onGroupExpand above collapse 1");
					mLeaderboardFrndsList.collapseGroup(lastExpandedPosition);
				}

				lastExpandedPosition = groupPosition;
			}
		});

			
		//Search filtering of user list
		
		final EditText searchEditText = searchbox;
		
		mCancelIcon = getResources().getDrawable(R.drawable.cancel_gray);
		// setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set
		// first or the icon has zero size.
		mCancelIcon.setBounds(0, 0, mCancelIcon.getIntrinsicWidth(), mCancelIcon.getIntrinsicHeight());
		searchEditText.setCompoundDrawables(null, null, mCancelIcon, null);
		
		
		searchEditText.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clear the search text when the cancel icon is touched
				if (v.getId() == R.id.searchbox_lb && 
						event.getX() > v.getWidth() - v.getPaddingRight() - mCancelIcon.getIntrinsicWidth()){
					searchEditText.setText("");
					searchEditText.requestFocus();

				}
				return false;
			}
		});	
		
		searchEditText.addTextChangedListener(
				new TextWatcher() {

					private List<DFFriend> filteredFriendList = null;

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Uses the whole current text rather than the change arguments, lowercased
						// so matching ignores case.
						String searchText = searchEditText.getText().toString().toLowerCase();
						int searchLength = searchText.length();

						filteredFriendList = new ArrayList<DFFriend>();

						for (int i = 0; i < mLeaderboardFrndList.size(); i++) {

							DFFriend aFriend = mLeaderboardFrndList.get(i);
							String aFriendName = aFriend.getName() != null ? aFriend.getName().toLowerCase() : null;

							// Friends with a null name are never listed, even for an empty query.
							// For the query "an", the name "Ann" matches because "ann" contains
							// "an".
							if (aFriendName != null && searchLength <= aFriendName.length()) {

								if (aFriendName.contains(searchText)) {
									filteredFriendList.add(aFriend);
								}

							}
						}
						if(filteredFriendList != null){
							Log.d(TAG, "adding filteredFriendList... "+filteredFriendList.size());
							//Update ListView

							LeaderboardBuddiesAdapter aContactsAdapter = new LeaderboardBuddiesAdapter(getActivity(), filteredFriendList);
							mLeaderboardFrndsList.getEmptyView();
							mLeaderboardFrndsList.setAdapter(aContactsAdapter);

						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		
		//Done Button Click
		mButtonDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "inside done button");
				// The overlay is shown before the checks. The limit-dialog branches fade it out;
				// the sending branch leaves it until the challenge reply arrives.
				AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
				
				doneClicked();
			}
			
			/**
			 * Check for max number of leaderboards allowed
			 * 
			 */
			public void doneClicked() {
				// Stays 0 when no DFLeaderboardType row exists for type 2.
				int maxInstanceCount = 0;
				Cursor competetionMaxCountCursor = getActivity().getContentResolver().query(
						DFContentProvider.getUri("DFLeaderboardType"), 
						new String[] { "maxInstances" }, 
						"leaderboardTypeId= 2",
						null, 
						null);
				
				if(competetionMaxCountCursor != null && competetionMaxCountCursor.moveToFirst()){
					maxInstanceCount = competetionMaxCountCursor.getInt(competetionMaxCountCursor.getColumnIndex("maxInstances"));
					Log.d(TAG,"maxInstanceCount: "+ maxInstanceCount);

				}
				if(competetionMaxCountCursor != null){
					competetionMaxCountCursor.close();
				}


				// Counts head-to-head leaderboards this user owns; only the row count is used.
				Cursor queryLeaderboardCountCursor = getActivity().getContentResolver().query(
						DFContentProvider.getUri("DFLeaderboard"), 
						null, 
						"leaderboardTypeId = 2 AND isOwned = 1 ",
						null, 
						null);
				
				Log.d(TAG, "count(): "+queryLeaderboardCountCursor.getCount());
				mSelectedFriendsCount = mAccountIds.size();
				
				// Room left. For a maximum of 5 with 3 owned, this gives 2.
				int remainingAdd = maxInstanceCount - queryLeaderboardCountCursor.getCount();
				
				
				// With nothing selected, this returns to LeaderboardHeadtoHeadFragment without
				// sending anything, and closes the cursor before the early return.
				if(mSelectedFriendsCount == 0){
					Fragment openHeadtoHead = new LeaderboardHeadtoHeadFragment();
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					((MainActivity)getActivity()).setLastLoadedFragment(LeaderboardHeadtoHeadFragment.class.getName());
					ft.replace(R.id.fragment_container, openHeadtoHead);
					ft.commit();
					queryLeaderboardCountCursor.close();
					return;
				}
				// Already at the limit, so any selection is refused with a fixed message.
				if((queryLeaderboardCountCursor.getCount() == maxInstanceCount) && mSelectedFriendsCount > 0){
					AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
					new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), 
							R.style.Theme_DirectDrive_Dialog))
							.setTitle(R.string.dialog_app_name_title)
							.setMessage(R.string.dialog_more_than_max_limit_headtohead)
							.setPositiveButton(R.string.dialog_btn_ok, null)
							.show();
				}
				else if((queryLeaderboardCountCursor.getCount() + mSelectedFriendsCount) <= maxInstanceCount){
					addFriendsToCompetetionLeaderboard();
				} else {
					String message;
					// Chooses singular wording when exactly one slot remains.
					if(remainingAdd == 1){
						message = "Sorry, you only have room for "+1+" more competition";
					}else{
						message = "Sorry, you only have room for "+remainingAdd+" more competitions";
					}
					AnimationHelper.fadeOut(mLoadingOverlay, getActivity()); 
					new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), 
							R.style.Theme_DirectDrive_Dialog))
							.setTitle(R.string.dialog_app_name_title)
							.setMessage(message)
							.setPositiveButton(R.string.dialog_btn_ok, null)
							.show();
				}
				queryLeaderboardCountCursor.close();
				
			}
		});
	}
	
	private void addFriendsToCompetetionLeaderboard() {
		
		ArrayList<String> mSelectedFriendsAccoundIdsList = new ArrayList<String>();
		
		mSelectedFriendsAccoundIdsList = mAccountIds;
		
		
		// Asks ApiService to challenge every selected account id. The result comes back through
		// the bus to onChallengeFriendsResult.
		Intent intent = new Intent(getActivity(), ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_CHALLENGE_FRIENDS);
		intent.putStringArrayListExtra("com.fenneria.android.sdk.ApiService.EXTRA.LEADERBOARD_ACCOUNTID_LIST", mAccountIds);

		getActivity().startService(intent);
		
	}


	public static boolean allowBackPressedToHome () {
		return true;
	}

	/**
	 * Each group is one friend with exactly one child, the statistics panel. getChild and getGroup
	 * return null and every id is 0, so only the views are used; this matches hasStableIds
	 * returning false.
	 */
	class LeaderboardBuddiesAdapter extends BaseExpandableListAdapter{

		private final List<DFFriend> contactsList;
		public Activity mActivity ;
		public LayoutInflater inflater;

		public LeaderboardBuddiesAdapter(Activity context, List<DFFriend> list) {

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

			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return contactsList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, final ViewGroup parent) {

			// Always inflate a new view to display new leaderboard details
			
			View tempView = inflater.inflate(R.layout.leaderboard_scoredetails, parent, false);
			
			
		    // Every call issues a new statistics request, so each rebind of an expanded child
		    // fetches again.
		    getFriendStatisticsRequest( contactsList.get(groupPosition).getAccountId() );
		    
		    // Published so onFriendStatisticsResult can fill the panel. The field is static, so
		    // the last panel inflated by any instance is the one filled.
		    tempChildView = tempView;
			
			return tempView;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// convertView is never reused, so every call builds a new row and attaches a new click
			// listener.
			View view = inflater.inflate(R.layout.leaderboard_fav_item, null);

			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.mText = (TextView) view.findViewById(R.id.lbname);
			viewHolder.mButton = (Button) view.findViewById(R.id.lbaddfriend);
			viewHolder.profilePic = (ImageView)view.findViewById(R.id.profileImage);

			view.setTag(viewHolder);

			mUserNameValue = contactsList.get(groupPosition).getName();

			// Have a default invitation status to "Challenge" when no other status already on DB

			viewHolder.mText.setText(mUserNameValue);

			// The label defaults to "challenge". Rows loaded from the database carry the "friend"
			// status, so they stay at the default until a click stores the "challenged" status
			// below.
			viewHolder.mButton.setText(getResources().getString(R.string.challenge));
			
			// Check for DB challenge status
		
			if(contactsList.get(groupPosition).getInvitationStatus().equals(getResources().getString(R.string.challenged))){
				viewHolder.mButton.setText(getResources().getString(R.string.challenged));
				viewHolder.mButton.setBackgroundResource(R.drawable.btn_requested);
			}
			
			String picUrl = "";
			// With an fbId, the picture URL is built from it at 92x92. Otherwise picURL is looked
			// up in DGFriend. An accountId of 0 or less leaves the URL empty, which the loader
			// shows as the default picture.
			if(contactsList.get(groupPosition).getFbId() != null){
				String fbId = contactsList.get(groupPosition).getFbId();
				picUrl = "https://graph.facebook.com/"+fbId+"/picture"+"?width=92&height=92";
			}
			else {
				// No fb ID, fetch picURL from DGFriend
			int accountId = contactsList.get(groupPosition).getAccountId();

			if(accountId > 0){
				Cursor picUrlCursor = getActivity().getContentResolver().query(
						DFContentProvider.getUri("DGFriend"), 
						new String[] { "picURL" }, 
						"accountId = " + accountId, 
						null, 
						null);

				if(picUrlCursor != null && picUrlCursor.moveToFirst()){
					picUrl = picUrlCursor.getString(picUrlCursor.getColumnIndex("picURL"));
				}
				if(picUrlCursor != null){
					picUrlCursor.close();
				}
			}
			}
			mImageLoader.displayImage(picUrl, viewHolder.profilePic,mImageLoaderImageOptions);

			// The toggle compares the button text with the localized "challenge" string. Marking
			// adds the id and unmarking removes its first occurrence. Because the row label tracks
			// the same state, an id is added only once per marking. The status is also written
			// into the DFFriend so a redrawn row shows the same state.
			viewHolder.mButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Log.d(TAG, "inside ChallnegeButton button");

					// Set the Challnege buttons

					if(viewHolder.mButton.getText().toString().equals(getResources().getString(R.string.challenge))){

						Log.d(TAG, "inside ChallnegeButton button adding "+Integer.toString(contactsList.get(groupPosition).getAccountId()));

						viewHolder.mButton.setBackgroundResource(R.drawable.btn_requested);
						viewHolder.mButton.setText(getResources().getString(R.string.challenged));
						mAccountIds.add(Integer.toString(contactsList.get(groupPosition).getAccountId()));
                        
						//Setting invite status
						contactsList.get(groupPosition).setInvitationStatus(getResources().getString(R.string.challenged));
					}
					else{
						Log.d(TAG, "inside Removing ChallnegeButton button adding "+Integer.toString(contactsList.get(groupPosition).getAccountId()));
						viewHolder.mButton.setBackgroundResource(R.drawable.btn_addfriend);
						viewHolder.mButton.setText(getResources().getString(R.string.challenge));
						viewHolder.mButton.setTextColor(Color.WHITE);
						mAccountIds.remove(Integer.toString(contactsList.get(groupPosition).getAccountId()));
					
						//setting invite status
						contactsList.get(groupPosition).setInvitationStatus(getResources().getString(R.string.challenge));
					}
				}
			});

			return view;
		}



		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// The statistics panel cannot be selected; only group rows react to clicks.
			return false;
		}


		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}


		/**
		 * Holds the row's views so the button listener can change the label and background of its
		 * own row.
		 */
		class ViewHolder{

			protected TextView mText;
			protected Button mButton ;
			protected ImageView profilePic;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		
		//Register ServiceBus bus for receiving events of leaderboard request
		mBus.register(this);
		
		ApsalarHelper.initializeApsalarEventTimer();
	}

	@Override
	public void onPause() {

		super.onPause();

		// Cleared so that statistics arriving after a resume but before any panel is inflated are
		// ignored.
		tempChildView = null;
		
		//Unregister serviceBus
		mBus.unregister(this);
		
	}

	@Subscribe
	public void onFetchResult(LeaderboardResponse result) {

		// Leaderboard responses are received but no action is taken.
		if (result.data != null) {

		}
	}

	@Subscribe
	public void onChallengeFriendsResult(ChallengeFriendsResponse response)
	{
		Log.d(TAG, "onChallengeFriendsResult");
		if(response.data != null)
		{
			Log.d(TAG,"challenge response if size : "+ response.data.size());
			
			for(HeadToHeadChallenge headToHeadChallenge : response.data)
			{
				
				// Finds the owned head-to-head leaderboard with the returned id, if one already
				// exists locally.
				String columnSelection = "leaderboardTypeId = " 
						+ DFLeaderboardType.LB_TYPE_HEADTOHEAD + " AND "
						+ "leaderboardId = " 
						+ headToHeadChallenge.leaderboardAccount.leaderboardId + " AND "
						+ "isOwned = 1";
				
				Log.d(TAG, "onChallengeFriendsResult columnSelection: "+columnSelection);
				
				Cursor queryLeaderboardCursor = getActivity().getContentResolver().query(
						DFContentProvider.getUri("DFLeaderboard"),
						new String[] { "leaderboardTypeId",
								"leaderboardId" }, 
								columnSelection,
								null, 
								null);

				Log.d(TAG, "onChallengeFriendsResult cursor count is: "+ queryLeaderboardCursor.getCount());
					

				// If the leaderboard exists, only its name is refreshed. Otherwise two
				// DFLeaderboardUser rows are added, one for the friend and one for the current
				// account, both with userType 21 and -1 values. An owned DFLeaderboard row is
				// added as well. The userType 21 rows are what make filterFreinds leave that
				// friend out next time.
				if(queryLeaderboardCursor != null && queryLeaderboardCursor.moveToFirst())
				{

					do
					{
						Log.d(TAG,"onChallengeFriendsResult Updating");
						ContentValues updateValues = new ContentValues();
						updateValues.put("name", headToHeadChallenge.leaderboardAccount.leaderboardName);
						getActivity().getContentResolver().update(
								DFContentProvider.getUri("DFLeaderboard"), 
								updateValues, 
								"leaderboardTypeId = " + DFLeaderboardType.LB_TYPE_HEADTOHEAD + " AND "
										+ "leaderboardId = " + headToHeadChallenge.leaderboardAccount.leaderboardId + " AND "
											+ "isOwned = 1", 
								null);

					} while(queryLeaderboardCursor.moveToNext());

				}
				else
				{
					Log.d(TAG,"onChallengeFriendsResult Inserting");
					//Insert
					getActivity().getContentResolver().insert(
							DFContentProvider.getUri("DFLeaderboardUser"), 
							DFLeaderboardUser.createContentValues(
									headToHeadChallenge.friendId, 
									headToHeadChallenge.leaderboardAccount.leaderboardId, 
									-1,
									-1.0F,
									21));
					getActivity().getContentResolver().insert(
							DFContentProvider.getUri("DFLeaderboardUser"), 
							DFLeaderboardUser.createContentValues(
									(int) mDatastore.getAccountId(), 
									headToHeadChallenge.leaderboardAccount.leaderboardId, 
									-1,
									-1.0F,
									21));

					getActivity().getContentResolver().insert(
							DFContentProvider.getUri("DFLeaderboard"), 
							DFLeaderboard.createContentValues(
									true,
									headToHeadChallenge.leaderboardAccount.leaderboardName,
									DFLeaderboardType.LB_TYPE_HEADTOHEAD.intValue(), 
									headToHeadChallenge.leaderboardAccount.leaderboardId));
				}
				if(queryLeaderboardCursor != null){
					queryLeaderboardCursor.close();
				}
			}
			
			// After all challenges are stored, this hides the overlay, exports a database copy
			// under the given name and opens LeaderboardHeadtoHeadFragment.
			AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
			
			BackupUtil.exportDB("ChallengeRespnseDb.db");
			
			Fragment openLeaderBoardHeadtoHead = new LeaderboardHeadtoHeadFragment();
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			((MainActivity)getActivity()).setLastLoadedFragment(LeaderboardHeadtoHeadFragment.class.getName());
			ft.replace(R.id.fragment_container, openLeaderBoardHeadtoHead);
			ft.commit();
		
		}
		else if(response.exception != null)
		{
			// When both data and exception are null, neither branch runs and the overlay stays
			// visible.
			Log.e(TAG, "onChallengeFriendsResult exception: "+response.exception);
			AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
			new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), 
					R.style.Theme_DirectDrive_Dialog))
					.setTitle(R.string.dialog_app_name_title)
					.setMessage("Sorry, the challenge could not be sent")
					.setPositiveButton(R.string.dialog_btn_ok, null)
					.show();
			
		}
		
	}
	
	
	/**
	* Send request to fetch friend statistics and used accountId to determine differnet friends
	* 
	* @param accountId - account ID of the friend whose statistic are to be fetched
	*/
	private void getFriendStatisticsRequest(int accountId){

		Log.d(TAG, "getFriendStatisticsRequest() for accountId: "+accountId);
		
		// Only the account id is sent. The reply handler does not check it, so any reply fills
		// whichever panel was inflated last.
		Intent intent = new Intent(getActivity(), ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_FRIEND_STATISTICS);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.ACCOUNT_ID", accountId);

		getActivity().startService(intent);
	}
	
	
	
	/**
	* Fetch Friendship Statistic response data for a particular Friend
	* 
	* @param response friendship statistics response
	*/
	@Subscribe
	public void onFriendStatisticsResult(FriendshipStatisticsResponse response) {

		Log.d(TAG, "onFriendStatisticsResult(): "+response.data);
		
		// Without a child panel inflated since the last resume there is nothing to fill.
		if (tempChildView == null) {
			return;
		}
		// Looks up the value fields in the most recently inflated panel.
		TextView pointsValue = (TextView) tempChildView.findViewById(R.id.points_value);
		TextView friendsCount = (TextView) tempChildView.findViewById(R.id.friends_count);
		TextView milesValue = (TextView) tempChildView.findViewById(R.id.miles_value);
		
		JSONObject data = response.data;
		
		try {

			if (data != null) {

				//Extracting PointValue 
				mPointsValue = response.data.getString("LEADERBOARD_POINTS");

				Log.d(TAG,"pointsvalue "+mPointsValue);

				if(mPointsValue == null){
					mPointsValue = "-";
				}else{

					pointsValue.setText(mPointsValue);
				}


				//Extracting Miles
				mMilesValue = response.data.getString("DISTANCE_TRAVELLED");

				Log.d(TAG,"mMilesValue "+mMilesValue);


				if(mMilesValue == null){
					mMilesValue = "-";
				}else{

					milesValue.setText(mMilesValue);
				}


				//Extracting FriendsCount
				mFrndsValue = response.data.getString("FRIENDS_COUNT");

				Log.d(TAG,"mFrndsValue: "+mFrndsValue);

				if(mFrndsValue == null){
					mFrndsValue = "-";

				}else{
					friendsCount.setText(mFrndsValue);
				}

				// Requests a redraw of the panel after its texts change.
				tempChildView.invalidate();
			}

		} catch (JSONException e) {

			Log.e(TAG, "JSONException: "+e.getMessage());
		}
	}

}
