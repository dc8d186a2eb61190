/*
 * Lists the user's non-hidden friends whose status matches the friend string and who have no
 * userType 1 leaderboard row, and lets the user mark some of them to add to the favourites
 * leaderboard. onViewCreated loads the list through filterFreinds and fetchFriendFromDB and wires
 * the search box, the expand listener and the Done button. Expanding a row sends a statistics
 * request, and the bus reply fills the most recently inflated detail view. Add buttons collect ids
 * in mAccountIds; Done checks capacity and sends the add request, whose reply writes local rows
 * and returns to LeaderboardBuddiesFragment. Replies arrive only between onResume and onPause,
 * while the bus is registered.
 */
package com.welvolin.directdrive.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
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
import com.welvolin.directdrive.tripservice.database.DFLeaderboardType;
import com.welvolin.directdrive.tripservice.database.DFLeaderboardUser;
import com.welvolin.directdrive.tripservice.database.DGFriend;
import com.welvolin.directdrive.tripservice.util.BackupUtil;
import com.welvolin.directdrive.tripservice.util.Log;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.welvolin.directdrive.util.FriendshipHelper;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.response.FriendshipStatisticsResponse;
import com.fenneria.android.sdk.response.LeaderboardAddFriendsResponse;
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

/**
 * Leaderboard Detail View Screen for Buddies.
 */
public class LeaderboardFavFragmentDetails extends RoboSherlockFragment {
	private static String TAG = LeaderboardFavFragmentDetails.class
			.getSimpleName();

	// List of Friends to be rendered in the leaderboard
	private List<DFFriend> mLeaderboardFrndList = new ArrayList<DFFriend>();

	// ArrayList of Account Ids to be added as Friends
	private ArrayList<String> mAccountIds = new ArrayList<String>();

	/**
	 * Supplies the current favourites count and the user's own account id; RoboGuice injects it
	 * before the view callbacks run.
	 */
	@Inject
	private Datastore mDatastore;

	/**
	 * Adapter over the full list; typing in the search box replaces the list's adapter, so this
	 * one is not always the one being shown.
	 */
	private LeaderboardBuddiesAdapter mAdapter;

	@Inject
	private ServiceBus mBus;

	/** Refers to Done button */
	@InjectView(R.id.btn_done)
	private Button mButtonDone;

	/**
	 * Scratch value overwritten by each getGroupView call; it holds only the name of the last row
	 * bound.
	 */
	private String mUserNameValue = "";

	@InjectView(R.id.frndlist_leaderboard)
	private ExpandableListView mLeaderboardFrndsList;

	/** used to track last expanded position */
	private int lastExpandedPosition = -1;

	/**
	 * Hidden or shown by the action bar search item; its cancel icon and text watcher are set up
	 * in onViewCreated.
	 */
	@InjectView(R.id.searchbox_lb)
	private EditText searchbox;

	/**
	 * Static, so it is shared by every instance of this fragment. getChildView sets it and onPause
	 * clears it; statistics replies write into whatever view it holds.
	 */
	private static View tempChildView = null;

	/**
	 * Kept as a field because the touch listener uses its width to tell a tap on the icon from a
	 * tap on the text.
	 */
	private Drawable mCancelIcon = null;

	/**
	 * Stays 0 until Done reads the favourites leaderboard row; addUserDetails and the add reply
	 * use it as the target leaderboard.
	 */
	private int mLbIdFav;

	private ImageLoader mImageLoader = ImageLoader.getInstance();

	private String mPointsValue = "";

	private String mFrndsValue = "";

	private String mMilesValue = "";

	/**
	 * Built in onViewCreated before the adapter is created, because getGroupView passes it to
	 * every image request.
	 */
	private DisplayImageOptions mImageLoaderImageOptions;

	/**
	 * Casts the host to MainActivity to set the title, so the fragment can only be hosted by that
	 * activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((MainActivity) getActivity())
				.setActionBarTitle(getResources().getString(
						R.string.add_favourites_heading));
		// Without this, onCreateOptionsMenu would not be called and the search item would not
		// appear.
		setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.leaderboard_buddies_details,
				container, false);
		return v;

	}

	// Adding Search in Action Bar
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		final MenuItem search = menu.add("Search");

		search.setIcon(R.drawable.btn_search);
		search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		search.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Clearing the text makes the TextWatcher refilter with an empty query, which
				// matches every friend with a name, so the full list comes back.
				searchbox.setText("");
				searchbox
						.setVisibility(searchbox.isShown() ? View.GONE
								: View.VISIBLE);
				// The icon is chosen after the visibility toggle, so the pressed icon marks an
				// open search box.
				search.setIcon(searchbox.isShown() ? R.drawable.btn_search_pressed
						: R.drawable.btn_search);
				FriendshipHelper.toggleTheKeyboard(getActivity(), searchbox);
				return true;
			}
		});

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// An empty URI shows the default picture, which covers friends with neither a Facebook id
		// nor a stored picURL.
		mImageLoaderImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_pic_default)
				.showImageForEmptyUri(R.drawable.user_pic_default)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(
						new RoundedBitmapDisplayer(
								getResources().getInteger(R.integer.list_item_profile_pic_round_bitmap_size)))
				.build();

		// Loaded once per view creation; later database changes appear only after the view is
		// rebuilt.
		mLeaderboardFrndList = filterFreinds();
		mAdapter = new LeaderboardBuddiesAdapter(getActivity(),
				mLeaderboardFrndList);
		mLeaderboardFrndsList.setAdapter(mAdapter);
		mLeaderboardFrndsList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					// Returning false lets the list do its own expand and collapse, which is what
					// fires the expand listener below.
					@Override
					public boolean onGroupClick(ExpandableListView arg0,
							View arg1, int arg2, long arg3) {
						return false;
					}
				});

		mLeaderboardFrndsList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				Log.d(TAG, "inside On OnGroupExpandListener() groupPosition: "
						+ groupPosition + " lastExpandedPosition: "
						+ lastExpandedPosition);
				// Keeps one group open at a time, with -1 meaning none yet. Example: with group 2
				// open, expanding group 5 collapses 2 and records 5. Collapsing a group does not
				// reset the value.
				if ((lastExpandedPosition != -1)
						&& (groupPosition != lastExpandedPosition)) {

					mLeaderboardFrndsList.collapseGroup(lastExpandedPosition);
				}

				lastExpandedPosition = groupPosition;
				// the shown adapter may hold a filtered list
				final DFFriend friend = ((LeaderboardBuddiesAdapter) mLeaderboardFrndsList
						.getExpandableListAdapter()).contactsList.get(groupPosition);

				// Each expansion sends a new request; onFriendStatisticsResult then fills the
				// detail view inflated for this group.
				if (friend != null) {
					Log.d(TAG, "Friend not null");
					getFriendStatisticsRequest(friend.getAccountId());

				} else {
					Log.d(TAG, "friend is *****NULL*****");
				}

			}

		});

		final EditText searchEditText = searchbox;

		// The icon is set as the right compound drawable and needs explicit bounds, because
		// setCompoundDrawables draws nothing without them.
		mCancelIcon = getResources().getDrawable(R.drawable.cancel_gray);
		mCancelIcon.setBounds(0, 0, mCancelIcon.getIntrinsicWidth(),
				mCancelIcon.getIntrinsicHeight());
		searchEditText.setCompoundDrawables(null, null, mCancelIcon, null);
		// clears the search text when the cancel icon is touched
		searchEditText.setOnTouchListener(new View.OnTouchListener() {

			// Counts a touch as a tap on the cancel icon when it falls right of width minus right
			// padding minus icon width. Example: width 400, padding 10, icon 30 gives x greater
			// than 360. Returning false lets the field still handle the touch.
			public boolean onTouch(View v, MotionEvent event) {
				int Touch = v.getId();
				switch (Touch) {
				case R.id.searchbox_lb:
					if (event.getX() > v.getWidth() - v.getPaddingRight()
							- mCancelIcon.getIntrinsicWidth()) {
						searchEditText.setText("");
						searchEditText.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {

			private List<DFFriend> filteredFriendList = null;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Case-insensitive substring match over the full current text; friends with a null
				// name never match.
				String searchText = searchEditText.getText().toString()
						.toLowerCase();
				int searchLength = searchText.length();
				filteredFriendList = new ArrayList<DFFriend>();
				for (int i = 0; i < mLeaderboardFrndList.size(); i++) {
					DFFriend aFriend = mLeaderboardFrndList.get(i);
					String aFriendName = aFriend.getName();
					if (aFriendName != null) {
						aFriendName = aFriendName.toLowerCase();
					}
					// A name shorter than the query cannot contain it, so it is skipped before
					// contains is called.
					if (aFriendName != null && searchLength <= aFriendName.length()) {
						if (aFriendName.contains(searchText)) {
							filteredFriendList.add(aFriend);
						}
					}
				}
				if (filteredFriendList != null) {
					Log.d(TAG,
							"adding filteredFriendList... "
									+ filteredFriendList.size());

					// The filtered list holds the same DFFriend objects, so Add and Added changes
					// made while filtering carry back to the full list. Setting a new adapter also
					// drops the current expansion state.
					LeaderboardBuddiesAdapter aContactsAdapter = new LeaderboardBuddiesAdapter(
							getActivity(), filteredFriendList);
					mLeaderboardFrndsList.getEmptyView();
					mLeaderboardFrndsList.setAdapter(aContactsAdapter);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mButtonDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d(TAG, "inside done button");
				// Stays 0 when the leaderboard type row is missing. In that case, with no
				// favourites yet, the count equals maxUsers and the full-leaderboard dialog shows.
				int maxUsers = 0;
				// Looks up the favourites leaderboard id; this cursor stays open through every
				// branch below and is closed at the end.
				Cursor queryLeaderboardCursor = getActivity()
						.getContentResolver()
						.query(DFContentProvider
								.getUri("DFLeaderboard"),
								new String[] { "leaderboardTypeId",
										"leaderboardId" },
						"leaderboardTypeId = " +
						DFLeaderboardType.LB_TYPE_FAV,
						 null, null);

				Cursor checkMaxInstances = getActivity()
						.getContentResolver()
						.query(DFContentProvider.getUri("DFLeaderboardType"),
								new String[] { "maxUsers" },
								"leaderboardTypeId = " +
								DFLeaderboardType.LB_TYPE_FAV,
								null, null);

				if (checkMaxInstances != null
						&& checkMaxInstances.moveToFirst()) {
					maxUsers = checkMaxInstances.getInt(checkMaxInstances
							.getColumnIndex("maxUsers"));
				}
				if (checkMaxInstances != null) {
					checkMaxInstances.close();
				}

				// Nothing was marked, so the screen just returns to the buddies leaderboard
				// without contacting the service.
				if (mAccountIds.size() == 0) {
					Fragment openFavLeaderBoard = new LeaderboardBuddiesFragment();
					FragmentTransaction ft = getActivity()
							.getSupportFragmentManager().beginTransaction();
					((MainActivity) getActivity())
							.setLastLoadedFragment(LeaderboardBuddiesFragment.class
									.getName());
					ft.replace(R.id.fragment_container, openFavLeaderBoard);
					ft.commit();
				} else if (mDatastore.getLeaderboardFavCount() == maxUsers
						&& mAccountIds.size() > 0) {

					new AlertDialog.Builder(
							new ContextThemeWrapper(getActivity(),
									R.style.Theme_DirectDrive_Dialog))
							.setTitle(R.string.dialog_app_name_title)
							.setMessage(R.string.dialog_more_than_max_limit)
							.setPositiveButton(R.string.dialog_btn_ok, null)
							.show();

				} else if ((mDatastore.getLeaderboardFavCount() + mAccountIds
						.size()) > maxUsers) {

					// Free slots left. Example: maxUsers 10, 8 favourites and 3 marked gives 11 >
					// 10, so count is 2 and the plural message is shown.
					int count = maxUsers
							- mDatastore.getLeaderboardFavCount();
					Log.d(TAG,
							"users in lb : "
									+ mDatastore.getLeaderboardFavCount());
					Log.d(TAG, "users Added : " + mAccountIds.size());
					String message;
					if (count == 1) {
						message = "Sorry, you only have room for " + count
								+ " more friend on this leaderboard";
					} else {
						message = "Sorry, you only have room for " + count
								+ " more friends on this leaderboard";
					}
					new AlertDialog.Builder(
							new ContextThemeWrapper(getActivity(),
									R.style.Theme_DirectDrive_Dialog))
							.setTitle(R.string.leaderboard)
							.setMessage(message)
							.setPositiveButton(R.string.dialog_btn_ok, null)
							.show();

				} else {
					Log.d(TAG,
							"accounts added inside if: " + mAccountIds.size());
					// The request is sent only when a favourites leaderboard row exists; otherwise
					// pressing Done does nothing.
					if (queryLeaderboardCursor != null
							&& queryLeaderboardCursor.moveToFirst()) {
						Log.d(TAG,
								"mAccountIDs size is :" + mAccountIds.size());
						// Stored in a field because onAddFrndsLeaderboardResult and addUserDetails
						// need the same id when the reply arrives.
						mLbIdFav = queryLeaderboardCursor
								.getInt(queryLeaderboardCursor
										.getColumnIndex("leaderboardId"));
						Intent intent = new Intent(getActivity(),
								ApiService.class);
						intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST",
								65);
						intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LEADERBOARD_ID",
								mLbIdFav);
						intent.putStringArrayListExtra(
								"com.fenneria.android.sdk.ApiService.EXTRA.LEADERBOARD_ACCOUNTID_LIST",
								mAccountIds);
						// The reply comes back asynchronously as a LeaderboardAddFriendsResponse
						// on the bus.
						getActivity().startService(intent);
					}

				}
				if (queryLeaderboardCursor != null) {
					queryLeaderboardCursor.close();
				}

			}

		});
	}

	/**
	 * One group per friend, each with exactly one detail child. getGroup and getChild return null
	 * and every id is 0, so everything works by position in contactsList.
	 */
	class LeaderboardBuddiesAdapter extends BaseExpandableListAdapter {
		private final List<DFFriend> contactsList;
		public Activity mActivity;
		public LayoutInflater inflater;

		public LeaderboardBuddiesAdapter(final Activity context,
				final List<DFFriend> list) {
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
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			Log.d(TAG, "inside getChildView() groupPos: " + groupPosition
					+ " childPos: " + childPosition);

			// Inflates a new view on each call and ignores convertView. The view is kept in
			// tempChildView so that the statistics reply can fill it.
			View tempView = inflater.inflate(R.layout.leaderboard_scoredetails,
					parent, false);
			tempChildView = tempView;

			return tempView;

		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {

			// Tracks the list given to the constructor, either the full list or a search result.
			return contactsList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Log.d(TAG, "inside getGroupView() groupPos: " + groupPosition);
			// Each call inflates a new row, so the button state comes from the friend's invitation
			// status. That lets a marked friend still show Added after scrolling or refiltering.
			View view = inflater.inflate(R.layout.leaderboard_fav_item, null);
			final ViewHolder viewHolder = new ViewHolder();

			viewHolder.mText = (TextView) view.findViewById(R.id.lbname);
			viewHolder.mButton = (Button) view.findViewById(R.id.lbaddfriend);
			viewHolder.profilePic = (ImageView) view
					.findViewById(R.id.profileImage);
			view.setTag(viewHolder);

			mUserNameValue = contactsList.get(groupPosition).getName();

			if (contactsList.get(groupPosition).getInvitationStatus()
					.equals(getResources().getString(R.string.added))) {

				viewHolder.mButton.setText(getResources().getString(
						R.string.added));
				viewHolder.mButton.setBackgroundResource(R.drawable.btn_requested);
			}

			viewHolder.mText.setText(mUserNameValue);
			// Picks the Facebook Graph picture at 92 by 92 when there is an fbId, otherwise the
			// stored DGFriend picURL for a positive account id, otherwise the empty string, which
			// shows the default image.
			String picUrl = "";
			if (contactsList.get(groupPosition).getFbId() != null) {
				final String fbId = contactsList.get(groupPosition).getFbId();
				picUrl = "https://graph.facebook.com/" + fbId
						+ "/picture?width=92&height=92";
			} else {
				final int accountId = contactsList.get(groupPosition)
						.getAccountId();
				if (accountId > 0) {
					Cursor picUrlCursor = getActivity()
							.getContentResolver()
							.query(DFContentProvider.getUri("DGFriend"),
									new String[] { "picURL" },
									"accountId = "
											+ accountId, null, null);

					if (picUrlCursor != null && picUrlCursor.moveToFirst()) {
						picUrl = picUrlCursor
								.getString(picUrlCursor
										.getColumnIndex("picURL"));
					}
					if (picUrlCursor != null) {
						picUrlCursor.close();
					}
				}
			}
			mImageLoader.displayImage(picUrl, viewHolder.profilePic, mImageLoaderImageOptions );
			// Toggles on the button text. Add stores the id as a string in mAccountIds and marks
			// the friend added; any other text removes the first matching id and marks the friend
			// add.
			viewHolder.mButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (viewHolder.mButton.getText().toString()
							.equals(getResources().getString(R.string.add))) {

						Log.d(TAG,
								"adding account id:"
										+ Integer.toString(contactsList.get(
												groupPosition).getAccountId()));

						viewHolder.mButton.setText(getResources().getString(
								R.string.added));
						viewHolder.mButton
								.setBackgroundResource(R.drawable.btn_requested);
						mAccountIds.add(Integer.toString(contactsList.get(
								groupPosition).getAccountId()));

						contactsList.get(groupPosition).setInvitationStatus(
								getResources().getString(R.string.added));
					} else {
						Log.d(TAG,
								"removing account id:"
										+ Integer.toString(contactsList.get(
												groupPosition).getAccountId()));
						mAccountIds.remove(Integer.toString(contactsList.get(
								groupPosition).getAccountId()));
						viewHolder.mButton
								.setBackgroundResource(R.drawable.btn_addfriend);
						viewHolder.mButton.setText(getResources().getString(
								R.string.add));

						contactsList.get(groupPosition).setInvitationStatus(
								getResources().getString(R.string.add));
					}

				}
			});

			return view;
		}

		@Override
		public boolean hasStableIds() {
			// False, matching the constant zero ids, so the list cannot track rows by id across
			// data changes.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children cannot be selected; the detail child only displays statistics.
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
		 * Set as each row's tag, but rows are never reused because convertView is ignored.
		 */
		class ViewHolder {

			protected TextView mText;
			protected Button mButton;

			protected ImageView profilePic;
		}
	}

	@Override
	public void onResume() {
		// Registering here and unregistering in onPause means replies that arrive while the
		// fragment is paused are not delivered to it.
		super.onResume();
		mBus.register(this);
		ApsalarHelper.initializeApsalarEventTimer();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the shared view makes late statistics replies return early instead of writing
		// into a view that is off screen.
		tempChildView = null;
		mBus.unregister(this);
	}

	@Subscribe
	public void onFetchResult(LeaderboardResponse result) {
		if (result.data != null) {
		}

	}

	/**
	 * Sends request code 50 for one account; the reply arrives on the bus as a
	 * FriendshipStatisticsResponse.
	 */
	private void getFriendStatisticsRequest(int accountId) {
		Log.d(TAG, "getFriendStatisticsRequest() for accountId: " + accountId);
		final Intent intent = new Intent(getActivity(),
				ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST",
				50);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.ACCOUNT_ID", accountId);
		getActivity().startService(intent);

	}

	@Subscribe
	public void onAddFrndsLeaderboardResult(LeaderboardAddFriendsResponse result) {
		// Runs only while registered. A null data field leaves the screen and the marked ids
		// unchanged, so the user can press Done again.
		Log.d(TAG, " inside onAddFrndsLeaderboardResult: " + result.data);
		if (result.data != null) {
			// Ensures the user's own row exists before the marked friends are inserted into the
			// same leaderboard.
			addUserDetails();

			// parseInt cannot fail here, because each id was stored with Integer.toString.
			for (String accountID : mAccountIds) {
				getActivity()
						.getContentResolver()
						.insert(DFContentProvider
								.getUri("DFLeaderboardUser"),
								DFLeaderboardUser.createContentValues(
										Integer.parseInt(accountID), mLbIdFav,
										-1, -1.0F, 1));
			}

			BackupUtil.exportDB("LeaderboardFAvFRagmentDetails.db");
			Log.d(TAG, " inside onAddFrndsLeaderboardResultinside if");
			Fragment openFavLeaderBoard = new LeaderboardBuddiesFragment();
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			((MainActivity) getActivity())
					.setLastLoadedFragment(LeaderboardBuddiesFragment.class
							.getName());
			ft.replace(R.id.fragment_container, openFavLeaderBoard);
			ft.commit();

		} else {
			Log.d(TAG, "inside onAddFrndsLeaderboardResultinside else");
		}
	}

	/**
	 * Inserts the current user's own DFLeaderboardUser row for mLbIdFav only when the query finds
	 * none, so repeated adds do not duplicate it. The datastore account id is narrowed to int for
	 * the row.
	 */
	public void addUserDetails() {
		String whereCondition = "accountId = " + mDatastore.getAccountId()
				+ "  AND leaderboardId = " + mLbIdFav;
		Cursor queryLeaderboardCursor = getActivity().getContentResolver().query(
				DFContentProvider.getUri("DFLeaderboardUser"),
				new String[] { "accountId" },
				whereCondition, null, null);

		if (queryLeaderboardCursor != null
				&& queryLeaderboardCursor.getCount() == 0) {
			getActivity()
					.getContentResolver()
					.insert(DFContentProvider
							.getUri("DFLeaderboardUser"),
							DFLeaderboardUser.createContentValues(
									(int) mDatastore.getAccountId(), mLbIdFav,
									-1, -1.0F, 1));
		}
		if (queryLeaderboardCursor != null) {
			queryLeaderboardCursor.close();
		}
	}

	@Subscribe
	public void onFriendStatisticsResult(FriendshipStatisticsResponse response) {
		Log.d(TAG, "onFriendStatisticsResult(): " + response.data);
		// The child view is inflated when a group is expanded and cleared on pause; without one
		// there is nothing to show the statistics in.
		if (tempChildView == null) {
			// Guards the findViewById calls below, which would throw on a null view.
			return;
		}
		TextView mPointsValueViewLocal = (TextView) tempChildView
				.findViewById(R.id.points_value);
		TextView mFrndsValueViewLocal = (TextView) tempChildView
				.findViewById(R.id.friends_count);
		TextView mMilesValueViewLocal = (TextView) tempChildView
				.findViewById(R.id.miles_value);

		// The reply does not name a friend, so its values go into whichever detail view was
		// inflated last.
		JSONObject data = response.data;

		try {
			if (data != null) {
				// getString throws JSONException for a missing key, so the fields after it are
				// left as they were.
				mPointsValue = response.data
						.getString("LEADERBOARD_POINTS");
				Log.d(TAG, "pointsvalue " + mPointsValue);
				if (mPointsValue == null) {
					mPointsValue = "-";
				} else {
					mPointsValueViewLocal.setText(mPointsValue);
				}

				mMilesValue = response.data
						.getString("DISTANCE_TRAVELLED");
				Log.d(TAG, "mMilesValue " + mMilesValue);
				if (mMilesValue == null) {
					mMilesValue = "-";
				} else {
					// Shows the distance with two decimals; for example "12.3456" becomes "12.35".
					mMilesValueViewLocal.setText(String.format("%.2f",
							Double.valueOf(mMilesValue)));
				}

				mFrndsValue = response.data
						.getString("FRIENDS_COUNT");
				Log.d(TAG, "mFrndsValue: " + mFrndsValue);
				if (mFrndsValue == null) {
					mFrndsValue = "-";
				} else {
					mFrndsValueViewLocal.setText(mFrndsValue);
				}
				// Forces a redraw, since the child view is updated outside any adapter change.
				tempChildView.invalidate();
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException: " + e.getMessage());
		}
	}

	// fetching friend data from DB.
	private List<DFFriend> fetchFriendFromDB() {
		// Reads DGFriend rows whose status equals the friend string and that are not hidden, in
		// descending name order. Each row becomes a DFFriend with a single email. Account and
		// invitation ids are parsed from strings. A null or empty cursor gives an empty list.
		final List<DFFriend> savedFriendFromDB = new ArrayList<DFFriend>();
		DFFriend aFriendFromDB = null;
		List<String> emailIds = null;
		// Bound to the single ? in the selection, so the localized status text is matched exactly.
		String[] displayInvitationStatus = new String[] { getActivity()
				.getResources().getString(R.string.friend) };
		Cursor dgCursor = getActivity()
				.getContentResolver()
				.query(DFContentProvider.getUri("DGFriend"),
						DGFriend.getAllColumnsProjection(),
						"status IN (?) AND isHidden = 0",
						displayInvitationStatus, "name desc");

		if (dgCursor != null && dgCursor.moveToFirst()) {
			do {
				aFriendFromDB = new DFFriend();
				aFriendFromDB.setAccountId(Integer.parseInt(dgCursor
						.getString(dgCursor
								.getColumnIndex("accountId"))));
				aFriendFromDB.setName(dgCursor.getString(dgCursor
						.getColumnIndex("name")));
				aFriendFromDB
						.setInvitationId(Integer.parseInt(dgCursor
								.getString(dgCursor
										.getColumnIndex("invitationId"))));

				aFriendFromDB.setInvitationHash(dgCursor.getString(dgCursor
						.getColumnIndex("invitationHash")));
				// A new list for each row, so friends do not share one email list.
				emailIds = new ArrayList<String>();
				emailIds.add(dgCursor.getString(dgCursor
						.getColumnIndex("email")));
				aFriendFromDB.setEmails(emailIds);
				aFriendFromDB.setFbId(dgCursor.getString(dgCursor
						.getColumnIndex("fbId")));
				aFriendFromDB.setType(dgCursor.getString(dgCursor
						.getColumnIndex("type")));
				aFriendFromDB.setInvitationStatus(dgCursor.getString(dgCursor
						.getColumnIndex("status")));

				savedFriendFromDB.add(aFriendFromDB);
			} while (dgCursor.moveToNext());
		}
		if (dgCursor != null) {
			dgCursor.close();
		}

		return savedFriendFromDB;
	}

	// filtering friends who are not added as favorites users.
	private List<DFFriend> filterFreinds() {
		new ArrayList<DFFriend>();
		// Keeps only friends with no DFLeaderboardUser row of userType 1 for their account on any
		// leaderboard. It runs one query per friend, and a null cursor drops that friend.
		List<DFFriend> filterFrnds = new ArrayList<DFFriend>();
		for (DFFriend frnd : fetchFriendFromDB()) {
			String whereCond = "accountId = " + frnd.getAccountId()
					+ " AND userType = 1 ";
			Cursor checktUserDetails = getActivity()
					.getContentResolver()
					.query(DFContentProvider
									.getUri("DFLeaderboardUser"),
							new String[] { "accountId" },
							whereCond, null, null);
			// A count of 0 means the friend is on no leaderboard as userType 1, so they can be
			// offered.
			if (checktUserDetails != null && checktUserDetails.getCount() == 0) {
				filterFrnds.add(frnd);

			}
			if (checktUserDetails != null) {
				checktUserDetails.close();
			}
		}
		Log.d(TAG, "# of Not-Fav Friends: " + filterFrnds.size());
		return filterFrnds;
	}

	/**
	 * Returns true for every call and reads no instance state.
	 */
	public static boolean allowBackPressedToHome() {
		return true;
	}

}
