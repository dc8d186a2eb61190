/*
 * Shows the connect-friends screen and starts a friendship sync as soon as its view exists. The
 * next button swaps in FriendsFragment and the skip button swaps in ConnectContactsFragment. Sync
 * results come back as bus events and are handled only between onResume and onPause, while the
 * fragment is registered. An update response may request activation and is written to the database
 * between two backup exports; the loading overlay fades out whatever the outcome. A "SUCCESS"
 * activation response stores the activated flag and refreshes the navigation menu.
 */
package com.welvolin.directdrive.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.tripservice.database.DFContentProvider;
import com.welvolin.directdrive.tripservice.util.BackupUtil;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.FriendshipHelper;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.response.FriendshipStatusUpdatesResponse;
import com.fenneria.android.sdk.response.SetFriendshipActivationResponse;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class ConnectFriendsFragment extends RoboSherlockFragment {

	private static final String TAG = ConnectFriendsFragment.class
			.getSimpleName();
	// Friendship statuses and update categories
	private final static String STATUS_REQUESTED = "WAITING_REQUESTED";
	private final static String STATUS_INVITED = "WAITING_INVITED";
	private final static String STATUS_CONFIRMED = "CONFIRMED";
	private final static String STATUS_DECLINED = "DECLINED";
	private final static String RECEIVED_INVITES = "RECEIVED_INVITES";
	private final static String CONFIRMED_INVITES = "CONFIRMED_INVITES";
	private final static String REMOVED_FRIENDS = "REMOVED_FRIENDS";
	private final static String NEW_FRIENDS = "NEW_FRIENDS";
	private final static String DECLINED_INVITES = "DECLINED_INVITES";
	private final static String BLOCKERS = "BLOCKERS";
	private final static String BLOCKED_USERS = "BLOCKED_USERS";
	private final static String BLOCKERS_WHO_UNBLOCKED = "BLOCKERS_WHO_UNBLOCKED";

	private final long mMillisInFiveDays = 432000000L;

	/**
	 * Filled in by RoboGuice; holds the activation flag, device ID, last request time and
	 * sync-complete flag read and written by the handlers below.
	 */
	@Inject
	private Datastore mDatastore;
	@Inject
	private ServiceBus mBus;

	@InjectView(R.id.next_start_frnd)
	private Button next;

	@InjectView(R.id.loading_overlay)
	private View mLoadingOverlay;

	@InjectView(R.id.skip_start_frnd)
	private Button skip;

	private String[] mSelectionValue;

	private long mUpdateRequestTime = 0L;

	private boolean searchFBFriends = false;

	private Gson mGson;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((MainActivity) getActivity()).setActionBarTitle(getResources()
				.getString(R.string.title_connect));

		View rootView = inflater.inflate(R.layout.connect_friendship, container,
				false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The superclass call injects the @InjectView fields, so next, skip and mLoadingOverlay
		// must not be used before it.
		super.onViewCreated(view, savedInstanceState);
		mGson = new Gson();

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Fragment friendsList = new FriendsFragment();
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				
				((MainActivity)getActivity()).setLastLoadedFragment(FriendsFragment.class.getName());
				// The target class name is recorded on MainActivity first; replace then swaps out
				// whatever fills fragment_container, and no back-stack entry is added.
				ft.replace(R.id.fragment_container, friendsList);
				ft.commit();

			}
		});

		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Fragment connectContactsFrag = new ConnectContactsFragment();
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				
				((MainActivity)getActivity()).setLastLoadedFragment(ConnectContactsFragment.class.getName());
				// Same sequence as the next button, but leading to the contacts screen instead of
				// the friends list.
				ft.replace(R.id.fragment_container, connectContactsFrag);
				ft.commit();

			}
		});

		Bundle bundle = getArguments();

		if (bundle != null) {
			// getBoolean returns false when the key is absent, so the flag stays false both
			// without arguments and without this key.
			searchFBFriends = bundle.getBoolean("searchFBFriends");
		}

		Log.d(TAG, "searchFBFriends: " + searchFBFriends);

		// First of all before loading the friend list the updates about new
		// friends is needed to be sent.
		FriendshipHelper.getFriendshipUpdates(getActivity(), mDatastore,
				mLoadingOverlay);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with unregister in onPause; a response posted while the fragment is paused is not
		// delivered to this instance.
		mBus.register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		mBus.unregister(this);
	}

	@Subscribe
	public void onFriendshipUpdatesResult(FriendshipStatusUpdatesResponse resp) {

		Log.d(TAG, "onFriendshipUpdatesResult()");

		// A response with neither data nor an exception skips both branches, but the overlay below
		// is still faded out.
		if (resp.data != null) {
			// Export DB to Internal storage
			BackupUtil.exportDB("1-Before-FriendshipDetailsInDB.db");
			Log.d(TAG, "onFriendshipUpdatesResult() response is"
					+ resp.toString());

			// Activation is requested only if it is not yet stored and at least one received
			// invite came back; its result arrives later in onFriendshipActivationResult.
			if (!mDatastore.getFriendshipActivationStatus()
					&& (resp.data.RECEIVED_INVITES != null)
					&& (resp.data.RECEIVED_INVITES.size() > 0))
				FriendshipHelper.setFriendshipActivationStatus(true,
						getActivity(), mDatastore.getDeviceID());
			// Store the lastRequestTime in persistent state
			mDatastore.setFriendshipLastRequestTime(resp.data.getSYNC_TIME());

			// Runs after the new sync time is stored; the exportDB calls before and after it keep
			// database snapshots named "1-Before-…" and "2-After-…".
			FriendshipHelper.updateFriendshipDetailsInDB(resp.data,
					getActivity());
			// Export DB to Internal storage
			BackupUtil.exportDB("2-After-FriendshipDetailsInDB.db");
			// Set true only once the database update has returned; the exception branch sets it
			// false instead.
			mDatastore.setFriendshipSyncComplete(true);
		} else if (resp.exception != null) {
			Log.d(TAG,
					"onFriendshipUpdatesResult - exception: "
							+ resp.exception.getMessage());
			mDatastore.setFriendshipSyncComplete(false);
		}

		// Reached on every path, so the overlay shown by getFriendshipUpdates is always dismissed
		// when any response arrives.
		AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
	}

	private boolean isAnyFriendAvailabilityInDB() {
		boolean isAnyFriendAvailable = false;
		Cursor friendCursor = getActivity()
				.getContentResolver()
				.query(DFContentProvider.getUri("DGFriend"),
						null, null, null, null);
		if (friendCursor != null) {
			isAnyFriendAvailable = friendCursor.moveToFirst();
		}
		Log.d(TAG, "isAnyFriendAvailable:" + isAnyFriendAvailable);
		return isAnyFriendAvailable;
	}

	@Subscribe
	public void onFriendshipActivationResult(SetFriendshipActivationResponse resp) {
		Log.d(TAG, "onFriendshipActivationResult(): " + resp.data);
		// Only the exact string "SUCCESS" marks activation; any other value leaves the stored
		// status and the menu unchanged.
		if ((resp.data != null) && "SUCCESS".equals(resp.data))
		{
			mDatastore.setFriendshipActivationStatus(true);
			((MainActivity)getActivity()).updateNavMenu();
		}
	}
	
	/**
	 * Static and unconditional, so callers can query it on the class without an instance.
	 */
	public static boolean allowBackPressedToHome() {
		return true; 
	}
}
