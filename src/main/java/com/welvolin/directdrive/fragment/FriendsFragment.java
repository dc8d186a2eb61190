/*
 * Shows the signed-in user's Facebook friends as an expandable list, lets the user pick friends to
 * invite, and manages existing friendships through accept, dismiss, block, unblock and unfriend.
 * onViewCreated opens a Facebook session with this fragment as its status callback. call() then
 * reports the Facebook id and token to ApiService when they differ from the Datastore, and fetches
 * the friends, which saveToDb merges with stored DGFriend rows before ContactsAdapter shows them.
 * Each action starts an ApiService intent and shows the loading overlay, and its response comes
 * back on the ServiceBus to a @Subscribe handler, which reads the friend and action that the click
 * recorded in shared fields.
 */
package com.welvolin.directdrive.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.ContextThemeWrapper;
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
import com.welvolin.directdrive.util.DialogHelper;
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
import com.fenneria.android.sdk.response.UpdateAccountResponse;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.otto.Subscribe;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Implements Session.StatusCallback so that every state change of the session opened in
 * onViewCreated is delivered to call().
 */
public class FriendsFragment extends RoboSherlockFragment implements
	Session.StatusCallback {

	private static final String TAG = FriendsFragment.class.getSimpleName();

	// Facebook Constants
	private static final String USER_SKIPPED_LOGIN_KEY = "user_skipped_login";

	/**
	 * Compared in onActivityResult, where a match with RESULT_OK only logs; the session itself is
	 * completed by the forwarding call above it.
	 */
	private static final int REQUEST_CODE_LOGIN = 12;

	/**
	 * Overwritten from resources at the start of openActiveSession, so the session builder always
	 * receives the value read there.
	 */
	@InjectResource(R.string.fb_app_id)
	private static String app_id;

	private static final List<String> MORE_PERMISSIONS = Arrays.asList("basic_info");

	private static String currentUserId = "";
	/**
	 * Read permissions requested when onViewCreated opens the session through openActiveSession.
	 */
	private static final List<String> FB_PERMISSIONS = Arrays.asList(
			"user_birthday", "email");
	/**
	 * ID, NAME and USERNAME are the values joined into the "fields" parameter of the friends
	 * request in call().
	 */
	private static final String ID = "id";
	private static final String USERNAME = "username";

	private static final String EMAIL = "name";
	private static final String BIRTHDAY = "birthday";
	private static final String NAME = "name";
	private static final String FB_FIELDS = "first_name";
	/**
	 * Sent as the lookup type of every invitee in sendInvitation; onSendInvitationResult maps this
	 * same string back to the fbId column when updating rows.
	 */
	private static final String LOOKUP_TYPE_FACEBOOK_ID = "FACEBOOK_ID";

	/**
	 * Holds the stored Facebook id and token, the friendship sync and activation flags, the
	 * phone-contacts flag and the device id read by this fragment.
	 */
	@Inject
	private Datastore mDatastore;
	@Inject
	private ServiceBus mBus;

	/**
	 * Adapter over the full mFBFriendsList; the result handlers and row clicks call
	 * notifyDataSetChanged on this adapter even when a search has installed another one.
	 */
	private ContactsAdapter mFBContactsAdapter;

	@InjectView(R.id.fb_next)
	private Button mButtonNext;

	@InjectView(R.id.btnSelectAll)
	private Button mButtonSelectAll;

	@InjectView(R.id.fb_list_friends)
	private ExpandableListView mFbFriendsListView;

	@InjectView(R.id.loading_overlay)
	private View mLoadingOverlay;

	@InjectView(R.id.footer)
	private LinearLayout mLinearLayoutFooter;

	@InjectView(R.id.searchbox)
	private EditText searchbox;

	TextView tvUserName;

	/**
	 * Created empty in onViewCreated; maps Facebook id to Facebook username for every friend
	 * picked by Select All or a row tap, and is emptied after an invitation result.
	 */
	private HashMap<String, String> friendIdsToInvite = null;
	/**
	 * Master list, appended to by the friends-request callback and then replaced by the list
	 * saveToDb returns, which is the same list minus rows stored as blocker.
	 */
	private List<DFFriend> mFBFriendsList = new ArrayList<DFFriend>();
	private String mUserNameValue = "";
	private String mUserStatusValue = "";
	private String mUserProfilePicURL = "";
	/**
	 * Label of the last button pressed on a child row; onBlockUnBlockFriendResult only compares it
	 * with "Unblock" and "Block".
	 */
	private String mLastUserAction = "";
	/**
	 * Friend targeted by the last Accept, Block, Unblock or Unfriend click; the matching result
	 * handler updates this object and its database row.
	 */
	private DFFriend mLastSelectedFriend;
	/**
	 * While this or mFacebookToken is null, onViewCreated opens a new Facebook session;
	 * mFacebookId is set from the /me response in call().
	 */
	private Long mFacebookId;
	private String mFacebookToken;

	/**
	 * Leaderboard id returned by FriendshipHelper in onRemoveFriendResult; onFetchDeleteResponse
	 * deletes the local leaderboard rows for this id.
	 */
	private int mLbId;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mImageLoaderImageOptions;
	/**
	 * Position of the group last recorded as expanded, or -1 before any expansion; the expand
	 * listener uses it to collapse the earlier group.
	 */
	private int lastExpandedPosition = -1;

	/**
	 * Loaded and given bounds in onViewCreated; the search box touch listener uses its width to
	 * decide whether the cancel icon was hit.
	 */
	private Drawable mCancelIcon = null;

	/**
	 * Registers for an options menu so that onCreateOptionsMenu can add the search item.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
	}

	/**
	 * Sets the action bar title on the hosting MainActivity before inflating the layout; the cast
	 * requires that activity type.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity) getActivity()).setActionBarTitle(getResources()
				.getString(R.string.title_facebook));
		return inflater.inflate(R.layout.fb_friends_list, container, false);
	}

	/**
	 * Builds a new Session for the configured app id on every call and returns it; the session is
	 * made active and opened for read only when a cached token was loaded or allowLoginUI is true,
	 * otherwise it is returned unopened. The callback receives every state change.
	 */
	private Session openActiveSession(Fragment fragment, boolean allowLoginUI,
			StatusCallback callback, List<String> permissions) {

		app_id = getActivity().getString(R.string.fb_app_id);
		Log.d(TAG, "inside openActiveSession for FBAppId: " + app_id);

		// Built from the fragment so that the login activity result comes back through this
		// fragment's onActivityResult, which passes it on to the active session.
		Session.OpenRequest openRequest = new Session.OpenRequest(fragment).setPermissions(
				permissions).setCallback(callback);

		Session fbSession = new Session.Builder(fragment.getActivity().getBaseContext())
						.setApplicationId(app_id).build();
		Log.w(TAG, "Creating new FB session for FBAppId: " + app_id + "fb Session state" + fbSession.getState());
		 if (SessionState.CREATED_TOKEN_LOADED.equals(fbSession.getState())
					|| allowLoginUI) {
			 Log.d(TAG, "FBSession allowed...");
			 // The session is set active before it is opened, so that Session.getActiveSession()
			 // in onActivityResult finds it when the login result arrives.
			 Session.setActiveSession(fbSession);
			 fbSession.openForRead(openRequest);
		 } else {
			 Log.d(TAG, "FBSession not allowed...");
		 }
		return fbSession;
	}

	/**
	 * Prepares the image options, shows the loading overlay, opens the Facebook session when no id
	 * and token are known, and wires the list, Select All, Next and search listeners. The overlay
	 * stays up until the friends-request callback in call() fades it out.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "on View created:" + view.getId());
		// A new map on every view creation, so friends picked before the view was recreated are
		// dropped.
		friendIdsToInvite = new HashMap<String, String>();

		// Rows show the default profile picture while loading and for an empty URL, and images are
		// cached in memory and on disc.
		mImageLoaderImageOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.user_pic_default)
		.showImageForEmptyUri(R.drawable.user_pic_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(
				new RoundedBitmapDisplayer(
						R.integer.list_item_profile_pic_round_bitmap_size))
						.build();

		// Show loading overlay
		AnimationHelper.fadeIn(mLoadingOverlay, getActivity());

		// With both id and token already known, no session is opened here, so call() does not run
		// and the list is not loaded by this path.
		if (mFacebookId != null && mFacebookToken != null) {
		} else {
			Log.d(TAG, "Facebook.sdk openingActiveSession");

			// Logs the app's signing key hash before the session is opened with the login UI
			// allowed.
			showAppHashKey();
			openActiveSession(this, true, this, FB_PERMISSIONS);
		}

		// Returning false lets the list handle the click and expand or collapse the group itself.
		mFbFriendsListView
		.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent,
					View v, int groupPosition, long id) {
				return false;
			}
		});

		mFbFriendsListView
		.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {

			}
		});

		mFbFriendsListView
		.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				Log.d(TAG, "inside On onGroupExpand");

				// Groups cannot open until the friendship sync has finished. Afterwards only one
				// group stays open, and add_friend and requesting groups close right away because
				// they have no child row.
				if(!mDatastore.getFriendshipSyncComplete()) {

					Log.d(TAG, "Collapsing as friendship updates not completed");
					mFbFriendsListView.collapseGroup(groupPosition);

				} else {
					// Collapsing the earlier group first keeps at most one group open after the
					// sync has finished.
					if (lastExpandedPosition != -1
							&& groupPosition != lastExpandedPosition) {
						Log.d(TAG, "inside On onGroupExpand above collapse 1");
						mFbFriendsListView
						.collapseGroup(lastExpandedPosition);
					}
					if (mFBFriendsList.get(groupPosition).getInvitationStatus()
							.equals(getResources()
									.getString(R.string.add_friend))
							|| mFBFriendsList.get(groupPosition).getInvitationStatus()
							.equals(getResources()
									.getString(R.string.requesting))) {
						Log.d(TAG, "inside On onGroupExpand 2");
						mFbFriendsListView.collapseGroup(groupPosition);
					}
					// The position is recorded even when the group was collapsed again at once.
					// Example: with group 2 open, expanding an add_friend row at 5 collapses 2 and
					// 5 and records 5.
					lastExpandedPosition = groupPosition;
				}
			}
		});

		mFbFriendsListView
		.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			// Attaches a listener that only logs to the child's btnText button; returning false
			// leaves the click unconsumed.
			@Override
			public boolean onChildClick(ExpandableListView parent,
					View v, int groupPosition, int childPosition,
					long id) {
				Log.d(TAG, "inside childClick name is");
				final String name = mFBFriendsList.get(groupPosition)
						.getName();

				Button btntext = (Button) v.findViewById(R.id.btnText);
				btntext.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d(TAG, "inside childClick name is" + name);

					}
				});
				return false;
			}
		});

		// Toggles between selecting and clearing every invitable friend. The first press marks
		// each add_friend friend as requesting and replaces the picks with those friends; the next
		// press turns requesting back to add_friend and empties the picks. Example: with two
		// add_friend rows and one friend row, the first press leaves two picks.
		mButtonSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(TAG, "inside Select ALl"
						+ mButtonSelectAll.isSelected());
				List<String> emailList = new ArrayList<String>();
				HashMap<String, String> fbIdslList = new HashMap<String, String>();
				if (!mButtonSelectAll.isSelected()) {
					Log.d(TAG, "inside Select ALl case 1");
					mButtonSelectAll.setSelected(true);
					// Select All
					for (DFFriend friend : mFBFriendsList) {
						if (friend.getInvitationStatus().equals(
								getResources().getString(
										R.string.add_friend))) {
							emailList.add(friend.getFbUserName());
							fbIdslList.put(friend.getFbId(),
									friend.getFbUserName());
							friend.setInvitationStatus(getResources()
									.getString(R.string.requesting));
						}
					}
					Log.d(TAG, "Selected multiple emails for invitation: "
							+ fbIdslList.size());
					// Clearing before putAll makes Select All replace any earlier single-row picks
					// rather than add to them.
					friendIdsToInvite.clear();
					friendIdsToInvite.putAll(fbIdslList);
				} else {
					Log.d(TAG, "inside Select ALl case 2");
					mButtonSelectAll.setSelected(false);
					// Unselect All
					for (DFFriend friend : mFBFriendsList) {
						if (friend
								.getInvitationStatus()
								.equals(getResources()
										.getString(
												R.string.requesting))) {
							friend.setInvitationStatus(getResources()
									.getString(R.string.add_friend));
						}
					}
					friendIdsToInvite.clear();
				}
				// Re-setting the full adapter also replaces any filtered adapter that a search had
				// installed.
				mFBContactsAdapter.notifyDataSetChanged();
				mFbFriendsListView.setAdapter(mFBContactsAdapter);
				mFbFriendsListView.invalidate();
			}
		});

		// With picks, sends them and leaves the screen from onSendInvitationResult; with none,
		// goes straight to the combined friends screen.
		mButtonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// send invites
				if (friendIdsToInvite.size() > 0) {
					Log.d(TAG, "Sending email Invitation to:"
							+ friendIdsToInvite.size() + " Friend(s)");
					sendInvitation(friendIdsToInvite);
				} else {
					loadFriendsScreen();
				}
			}
		});

		final EditText searchEditText = searchbox;

		// setCompoundDrawables uses the drawable's existing bounds, so they are set to its
		// intrinsic size first or the icon would not be drawn.
		mCancelIcon = getResources().getDrawable(R.drawable.cancel_gray);
		mCancelIcon.setBounds(0, 0, mCancelIcon.getIntrinsicWidth(),
				mCancelIcon.getIntrinsicHeight());
		searchEditText.setCompoundDrawables(null, null, mCancelIcon, null);
		searchEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.searchbox) {
					// A touch is on the cancel icon when its x lies inside the icon's width at the
					// right edge. Example: width 600, right padding 20 and icon width 40 give x >
					// 540. Returning false still lets the EditText handle the touch.
					if (event.getX() > v.getWidth() - v.getPaddingRight() - mCancelIcon.getIntrinsicWidth()) {
						// Handle cancel icon drawable
						searchEditText.setText("");
						// Focus is requested again so typing can continue after the text is
						// cleared.
						searchEditText.requestFocus();
					}
				}
				return false;
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {

			private List<DFFriend> filteredFriendList = null;
			
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Filters by case-insensitive substring match on the name and installs a new adapter
			// over the matches, sharing the same DFFriend objects. Example: "an" matches "Anna"
			// and "Ryan". Empty text matches every name, so clearing the box shows all friends
			// again; a search with no matches leaves the current adapter in place.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String searchText = searchEditText.getText().toString().toLowerCase();
				int searchLength = searchText.length();
				
				
				filteredFriendList = new ArrayList<DFFriend>();
				Log.d(TAG, "on text changed searchEditText");
				for (int i = 0; i < mFBFriendsList.size(); i++) {
					DFFriend aFriend = mFBFriendsList.get(i);
					String aFriendName = aFriend.getName().toLowerCase();
					// A name shorter than the search text cannot contain it, so the length test
					// skips it before contains is called.
					if (null != aFriendName && searchLength <= aFriendName.length()) {
						if (aFriendName.contains(searchText)) {
							filteredFriendList.add(aFriend);
						}
					}
				}

				Log.d(TAG, "filtered FriendList size is "
						+ filteredFriendList.size());
				if (filteredFriendList != null && filteredFriendList.size() > 0) {
					ContactsAdapter aContactsAdapter = new ContactsAdapter(
							getActivity(), filteredFriendList);
					mFbFriendsListView.getEmptyView();
					mFbFriendsListView.setAdapter(aContactsAdapter);
				}
			}
		});
	}

	/**
	 * Runs on each session state change while the fragment is neither detached nor being removed.
	 * Once the session is open it starts two asynchronous Graph requests: /me, whose callback
	 * syncs the id and token with the backend, and my-friends, whose callback builds, merges and
	 * shows the list.
	 */
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		Log.d(TAG, "inside call()");

		if (!isDetached() && !isRemoving()) {
			// make request to the /me API

			if(session.isOpened()) {

				// Captured now so the /me callback compares the token of this session with the one
				// stored in the Datastore.
				final String token = session.getAccessToken();

				Log.d(TAG, "inside call() above  Request.executeMeRequestAsync");

				Request.executeMeRequestAsync(session,	new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						Log.d(TAG, "inside executeMeRequestAsync onComplete");

						try {
							// A null user or a non-numeric id ends up in one of the two empty
							// catch blocks, so the sync is skipped without an error.
							if (user.getId() != null) {

								mFacebookId = Long.parseLong(user.getId());
								Log.d(TAG,	"inside executeMeRequestAsync onComplete id: "+ String.valueOf(mFacebookId));
					
				
								// ApiService is started only when the token or the id differs from
								// the stored values, so an unchanged login makes no update
								// request.
								if(!TextUtils.equals(token, mDatastore.getFacebookToken()) || mFacebookId.longValue() != mDatastore.getFacebookId()) {
									/**
									 * Connect to API Service to update fbId with account
									 */
									Intent intent = new Intent(
											getActivity(),
											ApiService.class);
					
									intent.putExtra(
											"com.fenneria.android.sdk.ApiService.EXTRA.REQUEST",
											ApiService.REQUEST_UPDATE_FBID_TOKEN);
									// The id and token extras are added only when both are
									// present; the request type is always set.
									if (mFacebookId != null && token != null) {
										intent.putExtra(
												"com.fenneria.android.sdk.ApiService.EXTRA.FB_ID",
												mFacebookId);
										intent.putExtra(
												"com.fenneria.android.sdk.ApiService.EXTRA.FB_TOKEN",
												token);
									}
					
									getActivity().startService(intent);
								}
							}
						} catch (NumberFormatException e) {

						} catch (NullPointerException e) {
					
					
						}
					}
				});

				// The /me request is still running here, so mFacebookId can still be null or hold
				// an earlier value.
				Log.d(TAG, "Token is " + token + " Fb id is"
						+ mFacebookId + " \n Datastore Token: " + mDatastore.getFacebookToken() 
						+ " \n Datastor fbId: " + mDatastore.getFacebookId());

				Log.d(TAG, "inside call() above  newMyFriendsRequest");

				Request friendFetchRequest = Request.newMyFriendsRequest(
						session, new Request.GraphUserListCallback() {

							@Override
							public void onCompleted(List<GraphUser> friends,
									Response response) {
								// The screen may have been left while the request was loading.
								if (getActivity() == null) {
									// Returning leaves the overlay, the list and the adapter
									// untouched, since the calls below need the activity.
									return;
								}
								
								if (friends != null) {
									
									// Everything inside this block is skipped when friends is
									// null; the code after it still runs on the existing list.
									Log.e(TAG, "Friends count: " + friends.size());
									
									/*
									 * Set Friendship Activation Status
									 */
									
									if(!mDatastore.getFriendshipActivationStatus()) {
										
										// The activation request is sent only while the stored
										// flag is false; onFriendshipActivationResult sets the
										// flag once the server replies SUCCESS.
										FriendshipHelper.setFriendshipActivationStatus(true, getActivity(), mDatastore.getDeviceID());
									
									}
					
									for (GraphUser aGUObj : friends) {
										// Friends without a non-blank username are left out, since
										// the username is sent as facebook_username with each
										// invitation.
										if (aGUObj.getUsername() != null
												&& aGUObj.getUsername().trim()
												.length() != 0) {
											DFFriend aFBFriend = new DFFriend();
											String profilePicURL = null;
											// The URL comes from the picture.data.url path of the
											// response; on a JSONException it stays null and the
											// row shows the default image.
											try {
												profilePicURL = ((JSONObject) aGUObj
														.getProperty("picture"))
														.getJSONObject("data")
														.getString("url");
											} catch (JSONException e) {
												Log.e(TAG, "JSONException: "+ e.getMessage());
											}
											// Every new friend starts as add_friend; saveToDb then
											// replaces the status of friends that already have a
											// row.
											aFBFriend.setType("1");
											aFBFriend.setFbUserName(aGUObj
													.getUsername());
											aFBFriend.setFbId(aGUObj.getId());
											aFBFriend
											.setInvitationStatus(getResources()
													.getString(
															R.string.add_friend));
											aFBFriend.setName(aGUObj.getName());
											if (profilePicURL != null) {
												aFBFriend
												.setProfilePicURL(profilePicURL);
											}
											mFBFriendsList.add(aFBFriend);
					
										} else {
											Log.e(TAG, "FB filter out:"
													+ aGUObj.getName());
										}
									}
								}
								if (mFBFriendsList != null
										&& !mFBFriendsList.isEmpty()) {
									// Sorted by DFFriend's own ordering before merging, so the
									// list shows in that order.
									Collections.sort(mFBFriendsList);
									// saveToDb also removes friends stored as blocker, so the list
									// shown can be shorter than the list fetched.
									mFBFriendsList = saveToDb(mFBFriendsList);
					
								}
								// Faded out on every path that reaches this point, including an
								// empty or failed request.
								AnimationHelper.fadeOut(
										mLoadingOverlay, getActivity());
					
								if (response.getError() != null) {
									Log.e(TAG, "FacebookRequestError: "
											+ response.getError().getCategory()
											+ ", "
											+ response.getError().shouldNotifyUser()
											+ ", "
											+ response.getError().getErrorMessage());
								}
					
								// The footer and Next button appear only when at least one friend
								// remains.
								if (mFBFriendsList != null
										&& mFBFriendsList.size() > 0) {
									mLinearLayoutFooter.setVisibility(View.VISIBLE);
									mButtonNext.setVisibility(View.VISIBLE);
								}
					
								mFBContactsAdapter = new ContactsAdapter(
										getActivity(), mFBFriendsList);
								mFbFriendsListView.getEmptyView();
								mFbFriendsListView.setAdapter(mFBContactsAdapter);
							}
						});

				// A set of id, name, username and a 100 by 100 picture, joined with commas; the
				// order of the joined names is not fixed.
				Set<String> fields = new HashSet<String>();
				String[] requiredFields = new String[] { ID, NAME, USERNAME };
				fields.addAll(Arrays.asList(requiredFields));

				String pictureField = "picture.height(100).width(100)";
				if (pictureField != null) {
					fields.add(pictureField);
				}

				// The existing parameters are reused, so only the "fields" value is replaced
				// before the request is run.
				Bundle parameters = friendFetchRequest.getParameters();
				parameters.putString("fields", TextUtils.join(",", fields));
				friendFetchRequest.setParameters(parameters);
				// makes get request for getting friends list of the logged in
				// user
				Log.d(TAG, "executing async task");

				friendFetchRequest.executeAsync();
							
			}
		}
	}

	/**
	 * Merges each friend with its DGFriend row, looked up by fbId. A friend with no row is
	 * inserted as a Facebook contact with its current status. A friend with a row takes its
	 * status, invitation id, invitation hash and account id from that row, and is removed when
	 * that status matches blocker ignoring case. The same list is returned, changed in place.
	 */
	private List<DFFriend> saveToDb(List<DFFriend> myFBFriends) {

		Log.d(TAG, "inside save2DB -> myFBFriends: " + myFBFriends.size());

		String invitationStatus = "";

		Iterator<DFFriend> friendIterator = myFBFriends.iterator();
		while (friendIterator.hasNext()) {
			DFFriend myFriend = friendIterator.next();
			// Reset per friend so that a blocker status read for one friend is not applied to the
			// next friend, which may have no row.
			invitationStatus = "";
			Cursor fbIDCursor = getActivity().getContentResolver().query(
					DFContentProvider.getUri("DGFriend"),
					DGFriend.getAllColumnsProjection(),
					"fbId = ?",
					new String[] { myFriend.getFbId() }, null);
			// moveToFirst is false for an empty cursor, which means no row holds this fbId yet.
			if (!fbIDCursor.moveToFirst()) {
				Log.d(TAG, "Insert the FB Friend as: "+ myFriend.getInvitationStatus());
				getActivity().getContentResolver().insert(
						DFContentProvider.getUri("DGFriend"),
						DGFriend.createContentValues(-1, -1, "hash", // Add hash
						DGFriend.CONTACT_TYPE_FB.intValue(), myFriend.getName(), null, // Phone number
						null, // Email id
						myFriend.getFbId(), myFriend.getFbUserName(),
						myFriend.getProfilePicURL(),
						myFriend.getInvitationStatus(), false, false));
			} else {
				Log.d(TAG, "Friend already in DB with Name: "+ myFriend.getName() 
						+", Setting invitation as -> "
						+ fbIDCursor.getString(fbIDCursor.getColumnIndex("status")));

				invitationStatus = fbIDCursor
						.getString(fbIDCursor.getColumnIndex("status"));
				myFriend.setInvitationStatus(fbIDCursor
						.getString(fbIDCursor.getColumnIndex("status")));
				String inviationId = fbIDCursor.getString(fbIDCursor
						.getColumnIndex("invitationId"));
				String inviationHash = fbIDCursor.getString(fbIDCursor
						.getColumnIndex("invitationHash"));
				Log.d(TAG, "invitation id is" + inviationId
						+ "invitation hash" + inviationHash);
				// A null or empty invitation id becomes 0 and an empty hash becomes null. Example:
				// "57" gives 57 and "" gives 0.
				myFriend.setInvitationId((inviationId != null && !inviationId
						.isEmpty()) ? Integer.parseInt(inviationId) : 0);

				myFriend.setInvitationHash((inviationHash == null || inviationHash
						.isEmpty()) ? null : inviationHash);

				// A null or non-numeric accountId in the row throws NumberFormatException, which
				// is not caught here.
				myFriend.setAccountId(Integer.parseInt(fbIDCursor.getString(fbIDCursor
								.getColumnIndex("accountId"))));
			}
			if (invitationStatus.equalsIgnoreCase(getResources().getString(
					R.string.blocker))) {
				// Removing through the iterator is what allows removal while iterating; removing
				// from the list directly would fail on the next call to next().
				friendIterator.remove();
			}
			// Closed on every iteration, after all reads from the row.
			fbIDCursor.close();
		}
		return myFBFriends;
	}

	/**
	 * Deletes every DGFriend row whose status is the literal "Add Friend", so friends who were not
	 * invited are not kept after an invitation round, then exports a copy of the database under
	 * the given file name.
	 */
	private void clearDataBase() {
		String selectionClause = "status =\"Add Friend\"";
		int deleteVal = getActivity().getContentResolver().delete(
				DFContentProvider.getUri("DGFriend"),
				selectionClause, null);
		Log.d(TAG, "Deleted Rows having 'Add Friend': " + deleteVal);
		BackupUtil.exportDB("5-AfterClearingFB.db");
	}

	public void showLocalDB() {
		Log.d(TAG, "inside showLocalDB");
		Cursor dgCursor = getActivity().getContentResolver().query(
				DFContentProvider.getUri("DGFriend"),
				DGFriend.getAllColumnsProjection(), null, null,
				"name desc");
		if (dgCursor != null && dgCursor.moveToFirst()) {
			while (dgCursor.moveToNext()) {
			}
		}
		dgCursor.close();
	}

	/**
	 * Every result is forwarded to the active session so that a login started by the session's
	 * open request can complete and reach call().
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Session session = Session.getActiveSession();
		if (session != null) {
			Log.d(TAG, "inside onActivityResult 1");
			session.onActivityResult(getActivity(), requestCode, resultCode,
					data);
		}

		if (requestCode == REQUEST_CODE_LOGIN
				&& resultCode == Activity.RESULT_OK) {
			Log.d(TAG, "inside onActivityResult 2");
		}
	}

	/**
	 * Adds a Search item; each click clears the text, flips the search box between shown and gone,
	 * swaps the icon, shows or hides the keyboard, and hides the footer and Next while searching.
	 */
	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem search = menu.add("Search");
		search.setIcon(R.drawable.btn_search);
		search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		search.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					
			View searchField = searchbox;
			
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				
				// Clearing the text fires onTextChanged, which with empty text puts an adapter
				// over all friends back into the list.
				searchbox.setText("");
				searchbox.setVisibility(searchbox.isShown() ? View.GONE
						: View.VISIBLE);
				// isShown is read after setVisibility, so it already reflects the new state of the
				// box.
				menuItem.setIcon(searchbox.isShown() ? R.drawable.btn_search_pressed
						: R.drawable.btn_search);

				toggleTheKeyboard(getActivity(), searchbox);

				mLinearLayoutFooter.setVisibility(searchbox.isShown() ? View.GONE
						: View.VISIBLE);
				mButtonNext.setVisibility(!searchbox.isShown() ? View.VISIBLE
						: View.GONE);

				return true;
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause()");		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");	
		// Unregisters so that no more responses reach a destroyed fragment whose activity calls
		// would fail.
		mBus.unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Responses are received from the first resume until onDestroy, including while the
		// fragment is paused.
		mBus.register(this);
	}

	/**
	 * Builds one invitee per pick, with lookup type FACEBOOK_ID, the Facebook id as value, email
	 * sending on and the username as facebook_username, then asks ApiService to send them. The
	 * response arrives in onSendInvitationResult, which hides the overlay shown here. HashMap
	 * iteration gives no fixed order of invitees.
	 */
	private void sendInvitation(HashMap<String, String> facebookIDsList) {

		AnimationHelper.fadeIn(mLoadingOverlay, getActivity());

		ArrayList<InviteFriendRequest.Invitees> invitees = new ArrayList<InviteFriendRequest.Invitees>();

		for (Map.Entry<String, String> lookupValue : facebookIDsList
				.entrySet()) {

			InviteFriendRequest.Invitees invitee = new InviteFriendRequest.Invitees();

			invitee.setInviteeLookupType(LOOKUP_TYPE_FACEBOOK_ID);
			invitee.setInviteeLookupValue(lookupValue.getKey());
			invitee.setSendEmail(true);
			HashMap<String, String> aEntry = new HashMap<String, String>();
			aEntry.put("facebook_username", lookupValue.getValue());
			invitee.setExtraInformation(aEntry);

			invitees.add(invitee);
		}

		/**
		 * Connect to API Service to send invitation
		 */

		Intent intent = new Intent(getActivity(), ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_SEND_INVITE);
		intent.putParcelableArrayListExtra("com.fenneria.android.sdk.ApiService.EXTRA.INVITES", invitees);
		getActivity().startService(intent);

	}

	/**
	 * Asks ApiService to accept the invitation; the id is 0 when saveToDb found no stored id.
	 * onAcceptInviteResult receives the response and hides the overlay.
	 */
	private void acceptInvitation(int invitationId, String invitationHash) {

		Log.d(TAG, "acceptInvitationId(): " + invitationId
				+ " invitationHash " + invitationHash);

		AnimationHelper.fadeIn(mLoadingOverlay, getActivity());

		/**
		 * Connect to API Service to accept invitation
		 */

		Intent intent = new Intent(getActivity(), ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_ACCEPT_INVITE);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.INVITE_ID", invitationId);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.INVITE_HASH", invitationHash);
		getActivity().startService(intent);

	}

	/**
	 * Block and unblock share one response type, BlockUnBlockResponse, so
	 * onBlockUnBlockFriendResult tells them apart by mLastUserAction.
	 */
	private void blockFriend(int accountID) {

		Log.d(TAG, "blockFriend() account: " + accountID);

		AnimationHelper.fadeIn(mLoadingOverlay, getActivity());

		/**
		 * Connect to API Service to block friend
		 */

		Intent intent = new Intent(getActivity(), ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_BLOCK_FRIEND);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.ACCOUNT_ID", accountID);
		getActivity().startService(intent);
	}

	/**
	 * Sends the unblock request for the account; the outcome is applied in
	 * onBlockUnBlockFriendResult.
	 */
	private void unBlockFriend(int accountID) {

		Log.d(TAG, "unBlockFriend() account: " + accountID);

		AnimationHelper.fadeIn(mLoadingOverlay, getActivity());

		/**
		 * Connect to API Service to unblock friend
		 */

		Intent intent = new Intent(getActivity(), ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_UNBLOCK_FRIEND);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.ACCOUNT_ID", accountID);
		getActivity().startService(intent);

	}

	/**
	 * Asks ApiService to remove the friendship; onRemoveFriendResult applies the outcome to the
	 * row and the list.
	 */
	private void removeFriend(int accountID) {

		Log.d(TAG, "removeFriend() account: " + accountID);
		AnimationHelper.fadeIn(mLoadingOverlay, getActivity());

		/**
		 * Connect to API Service to remove friend
		 */

		Intent intent = new Intent(getActivity(), ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_REMOVE_FRIEND);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.ACCOUNT_ID", accountID);
		getActivity().startService(intent);
	}

	/**
	 * For each returned invitee, counts errors and otherwise updates the DGFriend row whose column
	 * for the lookup type matches the lookup value. WAITING_INVITED and WAITING_REQUESTED map to
	 * requested, CONFIRMED maps to friend, and any other status stores an empty string. Then
	 * uninvited rows are cleared, failures are reported in a dialog and the friends screen is
	 * loaded.
	 */
	@Subscribe
	public void onSendInvitationResult(InviteFriendResponse response) {

		Log.d(TAG, "onSendInvitationResult()");

		if (response.data != null) {
			List<FriendshipInviteResponseData.Invitees> inviteeReturned = response.data.invitees;
			if (inviteeReturned != null) {
				String lookupTypeColumnName = "";
				int failedInvites = 0;
				for (FriendshipInviteResponseData.Invitees invitee : inviteeReturned) {
					// Update status
					if (invitee.errorMessage != null) {
						Log.d(TAG, "Error in invitation: " + invitee.errorMessage);
						failedInvites++;
						continue;
					}

					// PHONE_NUMBER maps to phoneNo, EMAIL to email and FACEBOOK_ID to fbId, so the
					// same handler can update rows for any of these lookup types.
					if ("PHONE_NUMBER".equals(invitee.inviteeLookupType)) {
						lookupTypeColumnName = "phoneNo";
					} else if ("EMAIL".equals(invitee.inviteeLookupType)) {
						lookupTypeColumnName = "email";
					} else if ("FACEBOOK_ID".equals(invitee.inviteeLookupType)) {
						lookupTypeColumnName = "fbId";
					}

					ContentValues updateValues = new ContentValues();
					String updatedStatus = "";
					if (invitee.inviteeStatus.equalsIgnoreCase("WAITING_INVITED")
							|| invitee.inviteeStatus.equalsIgnoreCase("WAITING_REQUESTED")) {
						updatedStatus = getActivity().getResources().getString(R.string.requested);

					} else if (invitee.inviteeStatus.equalsIgnoreCase("CONFIRMED")) {
						updatedStatus = getActivity().getResources().getString(R.string.friend);
					}

					// Stored as text; saveToDb parses it back to an int when the friend is loaded
					// again.
					String invitationID = "" + invitee.invitationId;
					String invitationHash = invitee.invitationHash;
					String selectionClause = lookupTypeColumnName + " = ?";
					String[] selectionArgs = new String[] { String.valueOf(invitee.inviteeLookupValue) };
					updateValues.put("status", updatedStatus);
					updateValues.put("invitationId", invitationID);
					updateValues.put("invitationHash", invitationHash);
					// The account id is written only when it is positive, so a missing id does not
					// overwrite a stored one.
					if (invitee.inviteeAccountId > 0) {
						updateValues.put("accountId", invitee.inviteeAccountId);
					}

					Log.d(TAG,
							"Updating the DB: selectionClause with lookupTypeColumnName = "
									+ selectionClause + ", updatedStatus = " + updatedStatus);

					int count = getActivity().getContentResolver().update(
							DFContentProvider.getUri("DGFriend"),
							updateValues, selectionClause, selectionArgs);
					Log.d(TAG, "Updated the status of invitation request: " + count);
				}
				// Runs after the status updates, so invited friends already have a status other
				// than "Add Friend" and stay in the table.
				clearDataBase();
				AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
				if (failedInvites > 0) {
					String failedInvitesText = getResources().getString(
							R.string.dialog_failed_invites_message);
					// The count is formatted into the message resource's placeholder, for example
					// 2 for two failed invitees.
					String fullFailedInvitesText = String.format(failedInvitesText, failedInvites);
					new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
							R.style.Theme_DirectDrive_Dialog)).setTitle(R.string.app_name)
							.setMessage(fullFailedInvitesText)
							.setPositiveButton(R.string.dialog_btn_ok, null).show();
				}

				mFBContactsAdapter.notifyDataSetChanged();
				mFbFriendsListView.invalidate();

				loadFriendsScreen();
			}
		}

		// Runs whether or not the response carried data, so the picks are dropped even after a
		// failed send.
		friendIdsToInvite.clear();
		AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
	}

	/**
	 * Opens ConnectContactsFragment while phone contacts have not been loaded and
	 * PhoneContactsFragment afterwards, records the fragment's class name on MainActivity, and
	 * replaces the fragment container.
	 */
	public void loadContactsScreen() {

		Log.d(TAG, "inside loadContactsScreen");

		Fragment connectContact;

		if(!mDatastore.getIsPhoneContactsLoaded()) {

			connectContact = new ConnectContactsFragment();

		} else {

			connectContact = new PhoneContactsFragment();
		}

		FragmentTransaction ft = getActivity()
				.getSupportFragmentManager().beginTransaction();
		// Notify main activity to replace the content with new fragment
		((MainActivity) getActivity()).setLastLoadedFragment(connectContact.getClass().getName());
		ft.replace(R.id.fragment_container, connectContact);
		ft.commit();
	}

	/**
	 * Replaces the container with the combined friends and contacts screen after recording its
	 * class name on MainActivity.
	 */
	public void loadFriendsScreen() {
		Fragment connectContacts = new CombinedFriendsContactsFragment();
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		// Notify main activity to replace the content with new fragment
		((MainActivity) getActivity())
		.setLastLoadedFragment(CombinedFriendsContactsFragment.class.getName());
		ft.replace(R.id.fragment_container, connectContacts);
		ft.commit();
	}

	/**
	 * Hides the overlay on every response; when data is present the selected friend becomes friend
	 * both in memory and in its row, matched by fbId.
	 */
	@Subscribe
	public void onAcceptInviteResult(AcceptInviteResponse response) {

		Log.d(TAG, "onAcceptInviteResult()");

		AnimationHelper.fadeOut(mLoadingOverlay, getActivity());

		if (response.data != null) {

			// The friend is the one the Accept click recorded, from the list shown at that time.
			mLastSelectedFriend
			.setInvitationStatus(
					getResources().getString(R.string.friend));

			ContentValues updateValues = new ContentValues();
			updateValues
			.put("status",
					getActivity().getResources().getString(
							R.string.friend));
			getActivity()
					.getContentResolver()
					.update(DFContentProvider
							.getUri("DGFriend"),
							updateValues,
							"fbId = ?",
							new String[] { mLastSelectedFriend.getFbId() });
			mFBContactsAdapter.notifyDataSetChanged();
			mFbFriendsListView.invalidate();

		} else if (response.exception != null) {

			Log.d(TAG, "exception in Accept invite request");
		}
	}

	/**
	 * Hides the overlay; when data is present, applies the recorded action to the selected friend
	 * in memory and in its row.
	 */
	@Subscribe
	public void onBlockUnBlockFriendResult(BlockUnBlockResponse response) {

		Log.d(TAG, "onBlockUnBlockFriendResult()");

		AnimationHelper.fadeOut(mLoadingOverlay, getActivity());

		if (response.data != null) {

			String updatedStatus = "";

			// The outcome is chosen from the last button pressed. Unblock restores add_friend.
			if ("Unblock".equals(mLastUserAction)) {

				// Another action label leaves updatedStatus empty, and that empty string is still
				// written to the row.
				mLastSelectedFriend
				.setInvitationStatus(
						getResources().getString(
								R.string.add_friend));
				updatedStatus = getActivity().getResources().getString(
						R.string.add_friend);

			} else if ("Block".equals(mLastUserAction)) {

				mLastSelectedFriend
				.setInvitationStatus(
						getResources().getString(
								R.string.blocked));
				updatedStatus = getActivity().getResources().getString(
						R.string.blocked);
			}
			ContentValues updateValues = new ContentValues();
			updateValues.put("status", updatedStatus);
			getActivity()
					.getContentResolver()
					.update(DFContentProvider
							.getUri("DGFriend"),
							updateValues,
							"fbId = ?",
							new String[] { mLastSelectedFriend
									.getFbId() });

			mFBContactsAdapter.notifyDataSetChanged();
			mFbFriendsListView.invalidate();

		} else if (response.exception != null) {

			Log.d(TAG, "exception in Block/Unblock friend request");
		}
	}

	/**
	 * Hides the overlay; when data is present the friend's row goes back to add_friend, the
	 * leaderboard owned by the unfriended account is handed to FriendshipHelper, and the friend is
	 * removed from the master list by equality.
	 */
	@Subscribe
	public void onRemoveFriendResult(RemoveFriendResponse response) {

		Log.d(TAG, "onRemoveFriendResult()");

		AnimationHelper.fadeOut(mLoadingOverlay, getActivity());

		if (response.data != null) {

			ContentValues updateValues = new ContentValues();
			updateValues
			.put("status",
					getActivity().getResources().getString(
							R.string.add_friend));
			// The row update and the leaderboard cleanup read the friend the Unfriend click
			// recorded, before it leaves the list.
			getActivity()
					.getContentResolver()
					.update(DFContentProvider
							.getUri("DGFriend"),
							updateValues,
							"fbId = ?",
							new String[] { mLastSelectedFriend.getFbId() });
			// The returned leaderboard id is kept so that onFetchDeleteResponse can delete that
			// leaderboard's local rows later.
			mLbId = FriendshipHelper.removeLbHeadOwnedUnfriend(
					mLastSelectedFriend
					.getAccountId(),
					getActivity());
			mFBFriendsList.remove(mLastSelectedFriend);

			mFBContactsAdapter.notifyDataSetChanged();
			mFbFriendsListView.invalidate();

		} else if (response.exception != null) {

			Log.d(TAG, "exception in Remove friend request");
		}
	}

	/**
	 * Acts only when the data equals SUCCESS ignoring case. It first deletes the DFLeaderboardUser
	 * rows of leaderboard mLbId with userType 21, then the DFLeaderboard rows for that id.
	 * Example: mLbId 8 gives "leaderboardId = 8 AND userType =  21". mLbId must already hold the
	 * value set in onRemoveFriendResult.
	 */
	@Subscribe
	public void onFetchDeleteResponse(RemoveLeaderboardResponse result) {
		Log.d(TAG, "onFetchDeleteResponse");
		int deleteLeadeboard;
		if (result.data != null) {
			if (null != result.data
					&& result.data.equalsIgnoreCase("SUCCESS")) {
				Log.d(TAG, "RemoveLeaderboardResponse if: " + mLbId);
				String whereDeleteUser = "leaderboardId = " + mLbId
						+ " AND userType =  21";
				getActivity().getContentResolver().delete(
						DFContentProvider
								.getUri("DFLeaderboardUser"),
								whereDeleteUser, null);
				String whereDeleteLb = "leaderboardId = " + mLbId;
				deleteLeadeboard = getActivity().getContentResolver().delete(
						DFContentProvider
								.getUri("DFLeaderboard"),
								whereDeleteLb, null);
				Log.d(TAG, "onFetchDeleteResponse deleteLeadeboard "
						+ deleteLeadeboard);
			}
		}
	}

	/**
	 * One group per friend and exactly one child per group. The child layout depends on the
	 * friend's status: requested gives Dismiss, invitation gives Accept, Dismiss and Block, friend
	 * gives Unfriend and Block, blocked gives Unblock. Group and child views are inflated anew on
	 * every call.
	 */
	class ContactsAdapter extends BaseExpandableListAdapter {

		/**
		 * Held by reference, so Dismiss clicks remove entries from the caller's list; for the main
		 * adapter that list is mFBFriendsList.
		 */
		private final List<DFFriend> fbFriendsList;
		public Activity mActivity;
		public LayoutInflater inflater;

		public ContactsAdapter(Activity context, List<DFFriend> list) {
			super();
			this.fbFriendsList = list;
			mActivity = context;
			inflater = context.getLayoutInflater();
		}

		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * For a status outside the four handled ones, the convertView passed in is returned
		 * unchanged.
		 */
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (fbFriendsList
					.get(groupPosition)
					.getInvitationStatus()
					.equals(getResources().getString(R.string.requested))) {

				Log.d(TAG, "inside getchildView2:"
						+ fbFriendsList.get(groupPosition)
						.getInvitationStatus());

				// Inflated with a null parent, so the list does not supply layout parameters to
				// the root of this layout.
				convertView = inflater
						.inflate(R.layout.friendlist_requested, null);

				Button btnDismiss = (Button) convertView
						.findViewById(R.id.btnDismissReq);
				btnDismiss.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "inside dismiss click");

						// Hides the friend in memory and sets isHidden on every row with the same
						// account id, then removes the friend from this list.
						fbFriendsList.get(groupPosition).setHidden(true);
						ContentValues updateValues = new ContentValues();
						updateValues.put("isHidden", 1);
						getActivity()
								.getContentResolver()
								.update(DFContentProvider
										.getUri("DGFriend"),
										updateValues,
										"accountId = "
												+ fbFriendsList.get(
														groupPosition)
														.getAccountId(), null);
						// Collapsed before removal, because removing shifts every later friend
						// down one position. Example: dismissing at 3 makes the friend at 4 the
						// new 3.
						mFbFriendsListView.collapseGroup(groupPosition);
						fbFriendsList.remove(groupPosition);
						mFBContactsAdapter.notifyDataSetChanged();
						mFbFriendsListView.invalidate();
					}
				});

			} else if (fbFriendsList
					.get(groupPosition)
					.getInvitationStatus()
					.equals(getResources().getString(R.string.invitation))) {

				Log.d(TAG, "inside getchildView3:"
						+ fbFriendsList.get(groupPosition)
						.getInvitationStatus());

				convertView = inflater.inflate(R.layout.friendlist_invited,
						null);

				Button btnAccept = (Button) convertView
						.findViewById(R.id.btnAccept);
				// Stores the invitation's id and hash so acceptInvitation can send them to
				// ApiService.
				btnAccept.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "inside Accept click");
						mLastUserAction = getActivity().getResources()
								.getString(R.string.accept);
						mLastSelectedFriend = fbFriendsList.get(groupPosition);
						// The status changes only when onAcceptInviteResult arrives, for the
						// friend saved here.
						mFBContactsAdapter.notifyDataSetChanged();
						int inviteID = fbFriendsList.get(groupPosition)
								.getInvitationId();
						String invitationHash = fbFriendsList.get(
								groupPosition).getInvitationHash();
						acceptInvitation(inviteID, invitationHash);
					}
				});

				Button btnDismiss = (Button) convertView
						.findViewById(R.id.btnDismiss);
				btnDismiss.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "inside Dismiss click");
						// Dismiss does not set mLastSelectedFriend, because it needs no server
						// response; the change is applied here directly.
						mLastUserAction = "Dismiss";

						fbFriendsList.get(groupPosition).setHidden(true);
						ContentValues updateValues = new ContentValues();
						updateValues.put("isHidden", 1);
						getActivity()
								.getContentResolver()
								.update(DFContentProvider
										.getUri("DGFriend"),
										updateValues,
										"accountId = "
												+ fbFriendsList.get(
														groupPosition)
														.getAccountId(), null);
						mFbFriendsListView.collapseGroup(groupPosition);
						fbFriendsList.remove(groupPosition);
						mFBContactsAdapter.notifyDataSetChanged();
						mFbFriendsListView.invalidate();

					}

				});

				Button btnBlock = (Button) convertView
						.findViewById(R.id.btnBlock);
				// Block on an invited row records the same action label as Block on a friend row.
				btnBlock.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "inside block click");
						mLastUserAction = "Block";
						mLastSelectedFriend = fbFriendsList.get(groupPosition);
						mFBContactsAdapter.notifyDataSetChanged();

						int accountID = fbFriendsList.get(groupPosition)
								.getAccountId();
						// The list and database status change in onBlockUnBlockFriendResult. This
						// click only records the action and friend.
						blockFriend(accountID);
						mFbFriendsListView.collapseGroup(groupPosition);
						mFbFriendsListView.invalidate();

					}
				});
			} else if (fbFriendsList
					.get(groupPosition)
					.getInvitationStatus()
					.equals(getResources().getString(R.string.friend))) {
				Log.d(TAG, "inside getchildView3:"
						+ fbFriendsList.get(groupPosition)
						.getInvitationStatus());

				convertView = inflater.inflate(R.layout.friendlist_friends,
						null);

				Button btnUnfriend = (Button) convertView
						.findViewById(R.id.btnUnfriend);
				// Unfriend collapses the group at once, while the row itself leaves the list only
				// when the response arrives.
				btnUnfriend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "inside Unfriend click");
						mLastUserAction = "UnFriend";
						mLastSelectedFriend = fbFriendsList.get(groupPosition);

						int accountID = fbFriendsList.get(groupPosition)
								.getAccountId();
						// The row is removed in onRemoveFriendResult, which reads the friend
						// saved here.
						removeFriend(accountID);
						mFbFriendsListView.collapseGroup(groupPosition);
						mFBContactsAdapter.notifyDataSetChanged();
						mFbFriendsListView.invalidate();

					}
				});

				Button btnBlock = (Button) convertView
						.findViewById(R.id.btnBlock);
				// Block on a friend row uses the same path as on an invited row, handled in
				// onBlockUnBlockFriendResult.
				btnBlock.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "inside Unfriend click");
						mLastUserAction = "Block";
						mLastSelectedFriend = fbFriendsList.get(groupPosition);
						mFBContactsAdapter.notifyDataSetChanged();
						int accountID = fbFriendsList.get(groupPosition)
								.getAccountId();
						blockFriend(accountID);
						mFbFriendsListView.collapseGroup(groupPosition);
						mFbFriendsListView.invalidate();

					}
				});

			} else if (fbFriendsList
					.get(groupPosition)
					.getInvitationStatus()
					.equals(getResources()
							.getString(R.string.blocked))) {

				convertView = inflater
						.inflate(R.layout.friendlist_blocked, null);

				Button btnUnblock = (Button) convertView
						.findViewById(R.id.btnUnblock);
				// Unblock records "Unblock", which onBlockUnBlockFriendResult turns back into
				// add_friend.
				btnUnblock.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "inside Unfriend click");
						mLastUserAction = "Unblock";
						mLastSelectedFriend = fbFriendsList.get(groupPosition);

						mFBContactsAdapter.notifyDataSetChanged();

						int accountID = fbFriendsList.get(groupPosition)
								.getAccountId();
						unBlockFriend(accountID);
						mFbFriendsListView.collapseGroup(groupPosition);
						mFbFriendsListView.invalidate();
					}
				});
			}

			return convertView;
		}

		/**
		 * Every group reports one child, including add_friend and requesting rows, whose expansion
		 * the expand listener undoes.
		 */
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		public Object getGroup(int groupPosition) {
			return null;
		}

		public int getGroupCount() {
			return fbFriendsList.size();
		}

		public long getGroupId(int groupPosition) {
			return 0;
		}

		/**
		 * Builds each row from a freshly inflated layout and sets the name, the status text and
		 * the picture, then styles the status button. Only add_friend and requesting rows get the
		 * pick toggle; invitation rows switch to the invite layout. The m* value fields are shared
		 * scratch space between calls.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			View v;

			mActivity.getLayoutInflater();
			v = inflater.inflate(R.layout.friendlist_item, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mText = (TextView) v.findViewById(R.id.fbname);
			viewHolder.mButton = (Button) v.findViewById(R.id.fbaddfriend);
			viewHolder.profilePic = (ImageView) v
					.findViewById(R.id.profileImage);
			v.setTag(viewHolder);
			final ViewHolder holder = (ViewHolder) v.getTag();

			mUserNameValue = fbFriendsList.get(groupPosition).getName();
			mUserStatusValue = fbFriendsList.get(groupPosition)
					.getInvitationStatus();
			mUserProfilePicURL = fbFriendsList.get(groupPosition)
					.getProfilePicURL();
			holder.mText.setText(mUserNameValue);
			holder.mButton.setText(mUserStatusValue);

			mImageLoader
			.displayImage(mUserProfilePicURL, holder.profilePic,
					mImageLoaderImageOptions);

			((Button) v.findViewById(R.id.fbaddfriend))
					.getText().toString();

			// Not clickable by default; setOnClickListener makes the button clickable again, so
			// only add_friend and requesting rows react to taps.
			holder.mButton.setClickable(false);
			// Toggles this friend's pick and deselects Select All. A picked friend is unpicked and
			// shows add_friend again; an unpicked one is picked, shows the requested text and gets
			// the requesting status. Example: tapping an add_friend row adds its id to
			// friendIdsToInvite, and tapping it again removes it.
			View.OnClickListener addReqfrnd = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mButtonSelectAll.setSelected(false);

					String addFriend = getActivity().getResources()
							.getString(R.string.add_friend);
					String requested = getActivity().getResources()
							.getString(R.string.requested);
					String requesting = getActivity().getResources()
							.getString(R.string.requesting);

					String fbId = fbFriendsList.get(groupPosition)
							.getFbId();
					String fbUserName = fbFriendsList.get(groupPosition)
							.getFbUserName();

					if (friendIdsToInvite.containsKey(fbId)) {
						friendIdsToInvite.remove(fbId);
						holder.mButton.setBackgroundResource(R.drawable.btn_addfriend);
						holder.mButton.setTextColor(Color.WHITE);
						holder.mButton.setText(addFriend);

						fbFriendsList.get(groupPosition)
						.setInvitationStatus(addFriend);

					} else {
						friendIdsToInvite.put(fbId, fbUserName);
						holder.mButton.setText(requested);
						holder.mButton.setBackgroundResource(R.drawable.btn_requestings);
						holder.mButton.setTextColor(Color.GRAY);

						fbFriendsList.get(groupPosition)
						.setInvitationStatus(requesting);
					}
				}
			};

			if (mUserStatusValue.equals(getResources().getString(
					R.string.requested))) {

				// Show the Button Status as Requested
				holder.mButton
				.setBackgroundResource(R.drawable.btn_request);
				// Requested rows get no listener, so the invitation already sent cannot be toggled
				// here.
				holder.mButton.setTextColor(Color.GRAY);

			} else if (mUserStatusValue.equals(getResources().getString(
					R.string.add_friend))) {

				// Show the Button Status as Add Request and attach the click
				// listener to the button, so that use can add friend by sending
				// Add Request
				holder.mButton.setTextColor(Color.WHITE);
				holder.mButton
				.setBackgroundResource(R.drawable.btn_addfriend);
				holder.mButton.setClickable(true);
				holder.mButton.setOnClickListener(addReqfrnd);

			} else if (mUserStatusValue.equals(getResources().getString(
					R.string.requesting))) {

				// A requesting row shows the requested label, matching what the toggle listener
				// shows right after a tap.
				holder.mButton
				.setText(getActivity().getResources().getString(
						R.string.requested));
				holder.mButton
				.setBackgroundResource(R.drawable.btn_requestings);
				holder.mButton.setTextColor(Color.GRAY);
				holder.mButton.setOnClickListener(addReqfrnd);

			} else if (mUserStatusValue.equals(getResources().getString(
					R.string.friend))) {

				holder.mButton.setBackgroundResource(R.drawable.btn_frnd);

			} else if (mUserStatusValue.equals(getResources().getString(
					R.string.invitation))) {

				// Replaces the row view with the invite layout; the view and holder built above
				// for this row are discarded.
				v = inflater.inflate(R.layout.friendlist_item_invite, null);

				ViewHolder viewHolder_invite = new ViewHolder();
				viewHolder_invite.mText = (TextView) v
						.findViewById(R.id.fbname_invite);
				viewHolder_invite.mButton = (Button) v
						.findViewById(R.id.fbaddfriend_invite);

				viewHolder_invite.profilePic = (ImageView) v
						.findViewById(R.id.profileImage_invite);

				v.setTag(viewHolder_invite);
				ViewHolder holder_invite = (ViewHolder) v.getTag();

				mUserNameValue = fbFriendsList.get(groupPosition).getName();
				mUserStatusValue = fbFriendsList.get(groupPosition)
						.getInvitationStatus();
				mUserProfilePicURL = fbFriendsList.get(groupPosition)
						.getProfilePicURL();
				holder_invite.mText.setText(fbFriendsList.get(groupPosition)
						.getName());
				holder_invite.mButton.setText(fbFriendsList.get(groupPosition)
						.getInvitationStatus());

				mImageLoader.displayImage(mUserProfilePicURL,
						holder_invite.profilePic, mImageLoaderImageOptions);

			} else if (mUserStatusValue.equals(getResources().getString(
					R.string.blocked))) {

				// Blocked rows get only a different background and keep the status text set above.
				holder.mButton
				.setBackgroundResource(R.drawable.btn_requested);
			}

			return v;
		}

		/**
		 * False, matching the group and child ids, which are always 0.
		 */
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Returns true so that child clicks reach onChildClick.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			Log.d(TAG, "isChildSelectable: groupPosition: " + groupPosition
					+ " childPosition: " + childPosition);
			return true;
		}

		/**
		 * Holds a row's views; it is set as the view's tag and read back at once in the same call.
		 */
		class ViewHolder {

			protected TextView mText;
			protected Button mButton;
			protected ImageView profilePic;

		}
	}

	/**
	 * Shows the soft keyboard on the field when it is visible and hides it otherwise; it must run
	 * after the field's visibility has been set.
	 */
	public void toggleTheKeyboard(Context context, EditText editText) {

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (editText.isShown()) {

			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

		} else {

			editText.clearFocus();
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * Logs the Base64 SHA digest of each signing certificate of the app package, the key hash
	 * format that Facebook login uses to check the app. Every exception is only logged.
	 */
	private void showAppHashKey() {
		try {
			PackageInfo info = getActivity().getPackageManager()
					.getPackageInfo("com.welvolin.directdrive",
							PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// "SHA" names SHA-1 in the standard Java security providers.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d(TAG,
						"FBSession AppKeyHash:"
								+ Base64.encodeToString(md.digest(),
										Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Name not found", e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("No such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}
	}

	/**
	 * Hides the overlay on every response and shows an error dialog with the exception message
	 * when the update failed.
	 */
	@Subscribe
	public void onUpdateResult(UpdateAccountResponse result) {

		AnimationHelper.fadeOut(mLoadingOverlay, getActivity());

		if (result.exception == null) {

			Log.d(TAG, "inside updateAccount result.exception =null "	+ result.data);

		} else {

			Log.d(TAG, "inside updateAccount Response error " + result.exception.getMessage());
			DialogHelper.error(getActivity(), result.exception.getMessage())
			.show();
		}
	}

	/**
	 * Always true, so back is always allowed to go to the home screen from here.
	 */
	public static boolean allowBackPressedToHome() {
		return true;
	}

	/**
	 * On SUCCESS, stores the activation flag, so later friend loads in call() skip the activation
	 * request, and asks MainActivity to refresh its navigation menu.
	 */
	@Subscribe
	public void onFriendshipActivationResult(SetFriendshipActivationResponse response) {
		Log.d(TAG, "onFriendshipActivationResult(): " + response.data);

		if(response.data != null && "SUCCESS".equals(response.data)) {
			mDatastore.setFriendshipActivationStatus(true);
			((MainActivity)getActivity()).updateNavMenu();
		}
	}
}
