/*
 * Drives the leaderboard home screen: four buttons open the state, friends, favourites and
 * head-to-head leaderboard screens, and a chain of background requests fills the local leaderboard
 * tables. onViewCreated starts the chain by asking ApiService for leaderboard types, and each
 * @Subscribe handler issues the next request when its response arrives on the bus: types lead to
 * all leaderboards, which lead to the friends count and, when no leaderboard users are stored yet,
 * to the friends in those leaderboards. The handlers write rows through the content provider and
 * hide the loading overlay when the chain ends, while the friendship-update handler records sync
 * state in the Datastore. The handlers run only while the fragment is registered on the bus,
 * between onResume and onPause.
 */
package com.welvolin.directdrive.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.tripservice.database.DFContentProvider;
import com.welvolin.directdrive.tripservice.database.DFLeaderboard;
import com.welvolin.directdrive.tripservice.database.DFLeaderboardType;
import com.welvolin.directdrive.tripservice.database.DFLeaderboardUser;
import com.welvolin.directdrive.tripservice.util.BackupUtil;
import com.welvolin.directdrive.tripservice.util.Log;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.welvolin.directdrive.util.FriendshipHelper;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.domain.Account;
import com.fenneria.android.sdk.domain.LeaderboardType;
import com.fenneria.android.sdk.model.LeaderboardAccount;
import com.fenneria.android.sdk.response.FriendshipStatusUpdatesResponse;
import com.fenneria.android.sdk.response.LeaderboardFriendsCountResponse;
import com.fenneria.android.sdk.response.LeaderboardFriendsResponse;
import com.fenneria.android.sdk.response.LeaderboardTypesResponse;
import com.fenneria.android.sdk.response.ListAllLeaderboardsResponse;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Host activity must be a MainActivity, because each navigation click casts getActivity() to it to
 * record the last loaded fragment.
 */
public class LeaderboardHomeFragment extends RoboSherlockFragment {
    public static final String TAG = LeaderboardHomeFragment.class.getSimpleName();

    @Inject
    private ServiceBus mBus;
    @Inject private Datastore mDatastore;

    @InjectView(R.id.btn_state_leaderboard)
    private Button mButtonStateLeaderboard;
    @InjectView(R.id.btn_friends_leaderboard)
    private Button mButtonFriendsLeaderboard;
    @InjectView(R.id.btn_favourites_leaderboard)
    private Button mButtonFavouritesLeaderboard;
    @InjectView(R.id.btn_headtohead_leaderboard)
    private Button mButtonHeadtoheadLeaderboard;
    @InjectView(R.id.loading_overlay)
    private View mLoadingOverlay;

    /**
     * Compared against the leaderboardTypeId stored in the DFLeaderboard table; only FAVORITE and
     * HEAD_TO_HEAD map to a member user type.
     */
    public static final int LEADERBOARD_TYPE_FRIENDS = 0;
    public static final int LEADERBOARD_TYPE_FAVORITE = 1;
    public static final int LEADERBOARD_TYPE_HEAD_TO_HEAD = 2;

    /**
     * Becomes true only when a friends-count response arrives without an exception; the buttons
     * read the friends count only while this is true.
     */
    private boolean mIfNetworkAvailabale = false;
    private int mFriendsCount = 0;
    private int mCurrentLbId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.leaderboard_home, container, false);
    }

    /**
     * Leaves the button's layout text in place when no state leaderboard name is stored; otherwise
     * shows the stored name in upper case.
     */
    public void setLeaderboardName() {
        if (!mDatastore.getStateLeaderBoardName().isEmpty()){
            mButtonStateLeaderboard.setText(mDatastore.getStateLeaderBoardName().toString().toUpperCase());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reset on every view creation so a count from an earlier view cannot decide the buttons
        // before a new count response arrives.
        mFriendsCount = 0;
        mIfNetworkAvailabale = false;

        // First request in the chain; its LeaderboardTypesResponse reaches
        // onFetchLeaderboardTypesListResult, which starts the next request.
        Intent intent = new Intent(getActivity(), ApiService.class);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_LEADERBOARD_TYPES_LIST);
        getActivity().startService(intent);

        Log.d(TAG, "inside LeaderboardHomeFragment" + mDatastore.getStateLeaderBoardName().toString());

        mButtonStateLeaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state leaderboard opens with no friendship check, unlike the other three
                // buttons.
                Fragment openStateLeaderBoard = new LeaderboardFragment();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                ((MainActivity)getActivity()).setLastLoadedFragment(LeaderboardFragment.class.getName());
                // replace swaps out this fragment in fragment_container; the transaction is
                // committed without being added to the back stack.
                ft.replace(R.id.fragment_container, openStateLeaderBoard);
                ft.commit();
            }
        });
        setLeaderboardName();
        // Opens the friends leaderboard only when friendship is activated in the Datastore, and
        // then blocks it only when a count has actually arrived and is zero.
        mButtonFriendsLeaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "FriendshipActivationStatus(): " +
                        mDatastore.getFriendshipActivationStatus() + " frnd count ");
                if(mDatastore != null &&
                        (mDatastore.getFriendshipActivationStatus())) {
                    // Trace: before any count response the flag is false and the count is 0, so
                    // navigation goes ahead; after a successful response with data 0, the dialog
                    // is shown instead; after a failed response, navigation goes ahead whatever
                    // the count.
                    if (mIfNetworkAvailabale && mFriendsCount==0) {
                        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
                                .setTitle(R.string.leaderboard)
                                .setMessage("Friends Count less than 1")
                                .setPositiveButton(R.string.dialog_btn_ok, null)
                                .show();
                    } else {
                        Fragment openFrndsLeaderBoard = new LeaderboardFriendsFragment();
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                        ((MainActivity)getActivity()).setLastLoadedFragment(LeaderboardFriendsFragment.class.getName());
                        ft.replace(R.id.fragment_container, openFrndsLeaderBoard);
                        ft.commit();
                    }
                } else {

                    new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
                            .setTitle(R.string.leaderboard)
                            .setMessage(R.string.dialog_leaderboard_addfriends_message)
                            .setPositiveButton(R.string.dialog_btn_ok, null)
                            .show();
                }

            }
        });

        // Same gating as the friends button, but opens LeaderboardBuddiesFragment.
        mButtonFavouritesLeaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDatastore != null &&
                        (mDatastore.getFriendshipActivationStatus())) {
                    if (mIfNetworkAvailabale && mFriendsCount==0 ){
                        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
                                .setTitle(R.string.leaderboard)
                                .setMessage("Friends Count less than 1")
                                .setPositiveButton(R.string.dialog_btn_ok, null)
                                .show();
                    } else {
                        Fragment openFrndsLeaderBoard = new LeaderboardBuddiesFragment();
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                        ((MainActivity)getActivity()).setLastLoadedFragment(LeaderboardBuddiesFragment.class.getName());
                        ft.replace(R.id.fragment_container, openFrndsLeaderBoard);
                        ft.commit();
                    }
                } else {
                    new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
                            .setTitle(R.string.leaderboard)
                            .setMessage(R.string.dialog_leaderboard_addfriends_message)
                            .setPositiveButton(R.string.dialog_btn_ok, null)
                            .show();
                }

            }
        });

        // Same gating as the friends button, but opens LeaderboardHeadtoHeadFragment.
        mButtonHeadtoheadLeaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDatastore != null &&
                        (mDatastore.getFriendshipActivationStatus())) {
                    if (mIfNetworkAvailabale && mFriendsCount==0) {
                        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
                                .setTitle(R.string.leaderboard)
                                .setMessage("Friends Count less than 1")
                                .setPositiveButton(R.string.dialog_btn_ok, null)
                                .show();
                    } else {

                        Fragment openFrndsLeaderBoard = new LeaderboardHeadtoHeadFragment();
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                        ((MainActivity)getActivity()).setLastLoadedFragment(LeaderboardHeadtoHeadFragment.class.getName());
                        ft.replace(R.id.fragment_container, openFrndsLeaderBoard);
                        ft.commit();
                    }
                } else {
                    new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
                            .setTitle(R.string.leaderboard)
                            .setMessage(R.string.dialog_leaderboard_addfriends_message)
                            .setPositiveButton(R.string.dialog_btn_ok, null)
                            .show();
                }

            }
        });

        // Receives the overlay so the helper can control it while friendship updates load; results
        // come back to onFriendshipUpdatesResult while the fragment is registered.
        FriendshipHelper.getFriendshipUpdates(getActivity(), mDatastore, mLoadingOverlay);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here means responses posted while the fragment is paused are not delivered
        // to its handlers.
        mBus.register(this);
        ApsalarHelper.initializeApsalarEventTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    public static boolean allowBackPressedToHome() {
        return true;
    }

    /**
     * The response arrives as a ListAllLeaderboardsResponse in onFetchLeaderboardExistsResult.
     */
    public void listAllLeaderboards(){
        Log.d(TAG, "inside listAllLeaderboards");
        Intent intent = new Intent(getActivity(), ApiService.class);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_LIST_ALL_LEADERBOARDS);
        getActivity().startService(intent);
    }

    /**
     * The response arrives as a LeaderboardFriendsCountResponse in onFetchFriendsCountResult.
     */
    public void getFriendsCount(){
        Log.d(TAG, "inside getFriendsCount");
        Intent intent = new Intent(getActivity(), ApiService.class);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_LEADERBOARDS_FRIENDS_COUNT);
        getActivity().startService(intent);
    }

    @Subscribe
    public void onFetchFriendsCountResult(LeaderboardFriendsCountResponse result){
        // A failed request still copies result.data into the count, but clears the network flag,
        // so the buttons ignore that count.
        if (result.exception != null) {
            mIfNetworkAvailabale = false;
            mFriendsCount = result.data;
            Log.d(TAG, "inside on onFetchFriendsCountResult: exception " + result.exception);
        } else {
            Log.d(TAG, "inside on onFetchFriendsCountResult data " + result.data);
            mIfNetworkAvailabale = true;
            mFriendsCount = result.data;
        }
    }

    @Subscribe
    public void onFetchLeaderboardExistsResult(ListAllLeaderboardsResponse result){
        Log.d(TAG, " inide onFetchLeaderboardResult ListAllLeaderboardsResponse");
        // Requested on every response, including one with null data, so the buttons' count is
        // refreshed even when no leaderboards come back.
        getFriendsCount();

        // Collects every returned leaderboard id as a string, stored or not, for the members
        // request built below.
        List<String> lbds = new ArrayList<String>();
        // With null data nothing else happens here, so the overlay is not hidden on this path.
        if (result.data != null){
            Log.d(TAG, " inide onFetchLeaderboardResult ListAllLeaderboardsResponse success:: size+ " + result.data.size() + "  " + result.data.isEmpty());

            if (!result.data.isEmpty()) {
                for (LeaderboardAccount lbAccount: result.data) {
                    Log.d(TAG, " inide onFetchLeaderboardResult ListAllLeaderboardsResponse success:lbId  " + lbAccount.leaderboardId + " lb " + lbAccount.leaderboardType );
                    lbds.add(Integer.toString(lbAccount.leaderboardId));

                    // Looks for an existing row that matches both type and id, so a leaderboard is
                    // inserted once; re-listing it later adds no duplicate.
                    Cursor queryLeaderboardCursor = getActivity().getContentResolver().query(
                            DFContentProvider.getUri("DFLeaderboard"),
                            new String[] {
                                    "leaderboardTypeId",
                                    "leaderboardId",
                            },
                            "leaderboardTypeId = " + lbAccount.leaderboardType + " AND " +
                                    "leaderboardId = " + lbAccount.leaderboardId,
                            null,
                            null);
                    
                    // A null cursor is treated like an empty result, so the leaderboard is
                    // inserted in that case too.
                    if (queryLeaderboardCursor == null || !queryLeaderboardCursor.moveToFirst()){
                        getActivity().getContentResolver().insert(DFContentProvider.getUri("DFLeaderboard"),
                                DFLeaderboard.createContentValues(false, lbAccount.leaderboardName,
                                        lbAccount.leaderboardType,
                                        lbAccount.leaderboardId)
                        );
                    }
                    if (queryLeaderboardCursor != null) {
                        queryLeaderboardCursor.close();
                    }
                }
                // Checks whether any leaderboard membership rows exist at all; only the presence
                // of a first row matters, not which leaderboards it covers.
                Cursor queryLeaderboardUserCursor = getActivity().getContentResolver().query(
                        DFContentProvider.getUri("DFLeaderboardUser"),
                        new String[] {
                                "leaderboardId"
                        },
                        null,
                        null,
                        null);

                Log.d(TAG, "queryLeaderboardUserCursor ............ count is " + queryLeaderboardUserCursor.getCount() );
                // When no member rows are stored, the member request is made for all listed ids;
                // once any member row exists, this request is skipped on later visits.
                if (!(queryLeaderboardUserCursor.moveToFirst())) {

                    StringBuilder resultString = new StringBuilder();

                    Log.d(TAG, "adding lb ids");
                    for (String string : lbds){
                        resultString.append(string);
                        resultString.append(",");
                    }
                    // Drops the trailing comma: ids 12 and 40 build "12,40," and are sent as
                    // "12,40".
                    requestFriendsInLeaderboard(resultString.length() > 0 ? resultString.substring(0, resultString.length()-1) : "");
                } else {
                    Log.d(TAG, "queryLeaderboardUserCursor ............else fading out");
                    // Member data is already stored, so the chain ends here and the overlay is
                    // hidden.
                    AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
                }
                queryLeaderboardUserCursor.close();
            } else {
                // An empty leaderboard list ends the chain with the overlay hidden.
                AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
            }
        }
    }

    /**
     * Sends the comma-separated id list as an extra; the response arrives in
     * onFetchFriendsInLeaderboard.
     */
    public void requestFriendsInLeaderboard(String lbIdsString){
        Log.d(TAG, "requestFriendsInLeaderboard... id "+lbIdsString);
        Intent intent = new Intent(getActivity(), ApiService.class);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_FRIENDS_IN_LEADERBOARD);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA_LEADERBOARD_ID_LIST",
                lbIdsString);
        getActivity().startService(intent);
    }

    // Maps a leaderboard type to the user type stored with its members.
    public int fetchLeaderboardTypeUser(int lbType){
        // Trace: type 1 gives 1, type 2 gives 21, and type 0 or the -1 returned for an unknown
        // leaderboard falls to default and gives -1.
        int lbTypeUser = -1;
        switch (lbType){
            case LEADERBOARD_TYPE_FAVORITE:
                lbTypeUser = 1;
                break;
            case LEADERBOARD_TYPE_HEAD_TO_HEAD:
                lbTypeUser = 21;
                break;
            default:
                break;
        }
        return lbTypeUser;
    }

    /**
     * Returns the leaderboardTypeId of the first local row with this id, or -1 when no row exists
     * or the query returns a null cursor.
     */
    public int getLeaderboardType(int leaderboardId){
        int leaderboardType = -1;
        Cursor queryLeaderboardCursor = getActivity().getContentResolver().query(
                DFContentProvider.getUri("DFLeaderboard"),
                new String[] {
                        "leaderboardTypeId",
                        "leaderboardId",
                },
                "leaderboardId = " + leaderboardId,
                null,
                null);

        if (queryLeaderboardCursor != null && queryLeaderboardCursor.moveToFirst()){
             leaderboardType = queryLeaderboardCursor.getInt(queryLeaderboardCursor.getColumnIndex("leaderboardTypeId"));
        }
        if (queryLeaderboardCursor != null) {
            queryLeaderboardCursor.close();
        }
        return leaderboardType;
    }

    @Subscribe
    public void onFetchFriendsInLeaderboard(LeaderboardFriendsResponse result){
        Log.d(TAG, "onFetchFriendsInLeaderboard changed ");

        if(result.data != null && result.data.size() > 0){
            Log.d(TAG, "onFetchFriendsInLeaderboard size not null changed " +result.data.size() );
            for (Long leaderboardId: result.data.keySet()) {
                List<Account> accounts = result.data.get(leaderboardId);
                // The type is read from the local DFLeaderboard table, so it depends on rows
                // inserted by onFetchLeaderboardExistsResult.
                int lbType = getLeaderboardType(leaderboardId.intValue());
                int lbTypeUser = fetchLeaderboardTypeUser(lbType);
                // Friends leaderboards store no members here; a leaderboard missing locally gives
                // -1, passes this check and is stored with user type -1.
                if (lbType != LEADERBOARD_TYPE_FRIENDS){
                    if (accounts != null) {
                        for (Account account :accounts) {
                            // Each member gets a row with -1 and -1f for the two values between
                            // the leaderboard id and the user type.
                            getActivity().getContentResolver().insert(DFContentProvider.getUri("DFLeaderboardUser"),
                                    DFLeaderboardUser.createContentValues(account.getId().intValue(),
                                            leaderboardId.intValue(), -1, -1f, lbTypeUser));
                        }
                        // Adds the current account to each leaderboard whose account list is
                        // non-null, after its members; the stored account id is cast from its
                        // Datastore type to int.
                        getActivity().getContentResolver().insert(DFContentProvider.getUri("DFLeaderboardUser"),
                                DFLeaderboardUser.createContentValues((int)mDatastore.getAccountId(),
                                        leaderboardId.intValue(), -1, -1f, lbTypeUser));
                    }
                }
            }
        }

        // Runs whether or not the response had data, so the overlay is always hidden when this
        // response arrives.
        AnimationHelper.fadeOut(mLoadingOverlay, getActivity());

        // Writes a copy of the database under this file name after the member rows are stored.
        BackupUtil.exportDB("onFetchFriendsInLeaderboard.db");
    }

    @Subscribe
    public void onFetchLeaderboardTypesListResult(LeaderboardTypesResponse result) {
        Log.d(TAG, " inside onFetchLeaderboardResult LeaderboardTypesResponse ");
        // Starts the next request before the types are stored, and does so even when the types
        // data is null.
        listAllLeaderboards();
        // Re-applies the name because the stored state leaderboard name may have changed since
        // onViewCreated.
        setLeaderboardName();
        if (result.data != null){
            for (LeaderboardType lbType:result.data) {
                Cursor checkLbEntries = getActivity().getContentResolver().query(
                        DFContentProvider.getUri("DFLeaderboardType"),
                        null,
                        "leaderboardTypeId = " + lbType.leaderboardTypeId,
                        null,
                        null);

                // Upsert keyed on leaderboardTypeId: an absent type is inserted with all fields,
                // and an existing one has its other four columns overwritten with the server
                // values.
                if (checkLbEntries.getCount()==0) {
                    getActivity().getContentResolver().insert(DFContentProvider.getUri("DFLeaderboardType"),
                            DFLeaderboardType.createContentValues(lbType.maxInstances,
                                    lbType.maxUsers,
                                    lbType.name,
                                    lbType.rankingAlgorithm,
                                    lbType.leaderboardTypeId));
                } else {
                    ContentValues updateValues = new ContentValues();
                    updateValues.put("maxInstances", lbType.maxInstances);
                    updateValues.put("maxUsers", lbType.maxUsers);
                    updateValues.put("name", lbType.name);
                    updateValues.put("rankingAlgorithm", lbType.rankingAlgorithm);
                    getActivity().getContentResolver().update(DFContentProvider.getUri("DFLeaderboardType"),
                            updateValues, "leaderboardTypeId = " + lbType.leaderboardTypeId, null);
                }
                checkLbEntries.close();
            }
        }
    }

    @Subscribe
    public void onFriendshipUpdatesResult(FriendshipStatusUpdatesResponse response) {
        Log.d(TAG, "LBHomeFragment onFriendshipUpdatesResult()");
        if (response.data != null) {
            BackupUtil.exportDB(
                    "1-Before-FriendshipDetailsInDB.db");
            // Received invitations switch friendship on when it is still off, which unlocks the
            // friends, favourites and head-to-head buttons.
            if (!mDatastore.getFriendshipActivationStatus() && (response.data.RECEIVED_INVITES != null
                    && response.data.RECEIVED_INVITES.size() > 0)) {
                FriendshipHelper.setFriendshipActivationStatus(true, getActivity(), mDatastore.getDeviceID());
            }

            Log.d(TAG, "onFriendshipUpdatesResult() sync time " + response.data.getSYNC_TIME());
            // Saved before the database update, so the stored request time moves forward even if
            // the update that follows fails.
            mDatastore.setFriendshipLastRequestTime(response.data.getSYNC_TIME());

            FriendshipHelper.updateFriendshipDetailsInDB(response.data, getActivity());
            
            // Paired with the earlier export, so the database can be compared before and after the
            // friendship update.
            BackupUtil.exportDB("2-After-FriendshipDetailsInDB.db");
            mDatastore.setFriendshipSyncComplete(true);
        } else if (response.exception != null){
            Log.d(TAG, "onFriendshipUpdatesResult - exception: " + response.exception.getMessage());
            // Clears the completion flag so a failed sync is not reported as complete.
            mDatastore.setFriendshipSyncComplete(false);
        }
    }

}
