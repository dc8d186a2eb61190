/*
 * Shows the user's favourites leaderboard as a sectioned list, with a share action and a way to
 * remove buddies from it. On view creation it looks up the locally stored favourites leaderboard.
 * If one is found, it asks ApiService for that board's ranking, and also asks it to create a board
 * when fewer rows exist than the type's maxInstances. If none is found, it only asks for a new
 * board. Replies arrive through the Otto @Subscribe handlers, which receive them only between
 * onResume and onPause. A ranking reply rewrites the local leaderboard user rows, and loadData
 * reads them back (ranked rows first, then unranked) into listFav for the adapter. A removal reply
 * deletes the local rows and fetches the ranking again, while the share action attaches a
 * screenshot that is deleted on detach.
 */
package com.welvolin.directdrive.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.MainActivity;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.tripservice.database.DFContentProvider;
import com.welvolin.directdrive.tripservice.database.DFLeaderboard;
import com.welvolin.directdrive.tripservice.database.DFLeaderboardType;
import com.welvolin.directdrive.tripservice.database.DFLeaderboardUser;
import com.welvolin.directdrive.tripservice.database.DGFriend;
import com.welvolin.directdrive.tripservice.util.Log;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.welvolin.directdrive.util.DialogHelper;
import com.welvolin.directdrive.util.FriendshipHelper;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.model.LeaderboardEntry;
import com.fenneria.android.sdk.response.CreateNewLeaderboardResponse;
import com.fenneria.android.sdk.response.LeaderboardResponse;
import com.fenneria.android.sdk.response.RemoveLeaderboardFriendsResponse;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import oak.SectionAdapter;
import oak.widget.SectionListView;

import roboguice.inject.InjectView;

/**
 * The loading overlay is faded in before each request and faded out by the reply handlers or by
 * mHandler, so every request path should lead to one of them.
 */
public class LeaderboardBuddiesFragment extends RoboSherlockFragment {
    private static String TAG = LeaderboardBuddiesFragment.class.getSimpleName();
    /**
     * Message code that onFetchResult posts to mHandler once a ranking has been loaded.
     */
    private static final int MSG_CYCLE_SCREENSHOT = 2;
    /**
     * Delay in milliseconds for sendEmptyMessageDelayed, so the menu is rebuilt and the overlay
     * hidden one second after the list is filled.
     */
    private static final int INTERVAL_SCREENSHOT = 1000;
    /**
     * Account ids sent with the last removal request; onRemoveLeaderboardResult reads this list to
     * delete the matching local rows.
     */
    private ArrayList<String> mAccountIds;
    private LeaderboardAdapter mAdapter;
    @Inject
    private ServiceBus mBus;
    @Inject
    private Datastore mDatastore;

    @InjectView(android.R.id.list)
    private SectionListView mListView;

    @InjectView(R.id.loading_overlay)
    private View mLoadingOverlay;
    /**
     * Entries shown in the list; onFetchResult first points this at the server list, then loadData
     * clears it and refills it from the database.
     */
    private List<LeaderboardEntry> listFav = new ArrayList<LeaderboardEntry>();
    /**
     * Scratch list that holds the single blank entry createEmptyLeaderboard hands to the adapter.
     */
    private List<LeaderboardEntry> mtempListFav = new ArrayList<LeaderboardEntry>();
    /**
     * Number of entries loaded; the adapter draws real rows only when this is above 1, so with 0
     * or 1 entries every row uses the empty layout.
     */
    private int responseSize = 0;
    private DisplayImageOptions mImageLoaderImageOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Absolute path of the last screenshot written, kept so deleteShareImage can remove it.
     */
    private String mImageFilePath = null;
    private ShareActionProvider mShareActionSocialMedia = null;
    /**
     * Always returns true and reads no state.
     */
    public static boolean allowBackPressedToHome() {
        return true;
    }
    /**
     * Share intent built once by getDefaultShareIntent and replaced each time a share target is
     * picked.
     */
    private Intent socialIntent = null;
    /**
     * File URI of the last screenshot; stays null when external storage was never writable.
     */
    private Uri mScreenshotUri = null;
    /**
     * Starts at 0; set from the local DFLeaderboard row on a ranking reply or from a creation
     * reply, and used in every leaderboard user query.
     */
    private int mLeaderBoardId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.favourites_heading));
        // Without this call onCreateOptionsMenu would not run, and neither the share item nor the
        // add item would appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.section_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The superclass call performs the @InjectView injection, so mListView and mLoadingOverlay
        // can only be used after it.
        super.onViewCreated(view, savedInstanceState);
        // Passing the list as parent with attach false gives the header layout params without
        // adding it to the list.
        mListView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(
                R.layout.pinned_header_leaderboard_buddies, mListView, false));
        // The adapter is assigned in the same expression; loadData and createEmptyLeaderboard
        // depend on mAdapter being non-null.
        mListView.setAdapter(mAdapter = new LeaderboardAdapter());

        Log.d(TAG, "LEaderboard ID "+ mLeaderBoardId);

        AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
        // Disable the focus on the list
        mListView.setFocusable(false);

        // Profile pictures show the default user picture while loading and for empty URLs, are
        // cached in memory and on disk, and get rounded corners whose radius comes from an integer
        // resource.
        mImageLoaderImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.user_pic_default)
                .showImageForEmptyUri(R.drawable.user_pic_default)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(getResources().getInteger(R.integer.list_item_profile_pic_round_bitmap_size)))
                .build();


        /******* Fetch the favourites leaderboard ranking, or create the leaderboard *******/

        Cursor queryLeaderboardCursor = getActivity().getContentResolver()
                .query(DFContentProvider.getUri("DFLeaderboard"),
                        new String[] { "leaderboardTypeId", "leaderboardId" },
                        "leaderboardTypeId = " + DFLeaderboardType.LB_TYPE_FAV,
                        null, null);

        // If the favourites type has no row, maxInstances stays 0; then the count check below
        // never passes, because a row count of 1 or more is not below 0.
        Cursor checkMaxInstances = getActivity().getContentResolver()
                .query(DFContentProvider.getUri("DFLeaderboardType"),
                        new String[] { "maxInstances" },
                        "leaderboardTypeId = " + DFLeaderboardType.LB_TYPE_FAV,
                        null, null);
        int maxInstances = 0;
        if (checkMaxInstances != null && checkMaxInstances.moveToFirst()) {
            maxInstances = checkMaxInstances.getInt(checkMaxInstances
                    .getColumnIndex("maxInstances"));
        }
        if (checkMaxInstances != null) checkMaxInstances.close();

        Log.d(TAG,"queryLeaderboardCursor.getCount() : "+queryLeaderboardCursor.getCount());
        Log.d(TAG," checkMaxInstances.getCount() :"+maxInstances  );
        // A local favourites board exists, so its id is read from the first matching row and its
        // ranking is requested.
        if(queryLeaderboardCursor != null && queryLeaderboardCursor.moveToFirst()){
            int lbId = queryLeaderboardCursor.getInt(queryLeaderboardCursor
                    .getColumnIndex("leaderboardId"));

            Log.d(TAG, "inside if queryLEaderboard:: " + lbId);
            // The ranking reply arrives as a LeaderboardResponse in onFetchResult.
            Intent intent = new Intent(getActivity(), ApiService.class);
            intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_FAVORITE_LEADERBOARD_RANKING);
            intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LEADERBOARD_ID", lbId);
            getActivity().startService(intent);

            // Example: maxInstances 2 with one local favourites row gives 1 < 2, so a creation
            // request is also sent alongside the ranking request.
            if (queryLeaderboardCursor.getCount() < maxInstances) {
                Log.d(TAG,"inside if queryLEaderboard 1");

                Intent intentCreate = new Intent(getActivity(), ApiService.class);
                intentCreate.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_CREATE_NEW_LEADERBOARD);
                intentCreate.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LB_NAME", "Favorite");
                intentCreate.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LB_TYPE", 1);
                getActivity().startService(intentCreate);
            }
            else{
                Log.d(TAG,"inside if queryLEaderboard 2");
            }

        }
        else{
            // No local favourites board exists, so only a creation request is sent;
            // onCreateNewLeaderboardResult stores the returned id.
            Intent intentCreate = new Intent(getActivity(), ApiService.class);
            intentCreate.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_CREATE_NEW_LEADERBOARD);
            intentCreate.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LB_NAME", "Favorite");
            intentCreate.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LB_TYPE", 1);
            getActivity().startService(intentCreate);
        }
        // The cursor is closed after both branches, so neither branch may return early.
        if (queryLeaderboardCursor != null) queryLeaderboardCursor.close();



    }

    @Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The share menu resource must contain menu_item_share, whose action provider is cast to
        // ShareActionProvider next.
        inflater.inflate(R.menu.share_menu, menu);

        // Get the ActionProvider, which you must cast to the actual implementation used for the given item.
        mShareActionSocialMedia = (ShareActionProvider) menu.findItem(R.id.menu_item_share).getActionProvider();

        // Because socialIntent is cached, later menu rebuilds (such as the one mHandler triggers)
        // reuse the first intent and screenshot; a fresh screenshot is only taken when a share
        // target is picked.
        mShareActionSocialMedia.setShareIntent(getDefaultShareIntent());

        mShareActionSocialMedia.setOnShareTargetSelectedListener(socialBtnListener);

        // Although titled "Search", this item uses the add icon and opens
        // LeaderboardFavFragmentDetails.
        com.actionbarsherlock.view.MenuItem search = menu.add("Search");
        search.setIcon(R.drawable.btn_lb_add);
        search.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);

        search.setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem menuItem) {
                {
                    // The replace is not added to the back stack, and MainActivity is told which
                    // fragment was loaded last.
                    Fragment openFavLeaderBoardDeatisl = new LeaderboardFavFragmentDetails();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ((MainActivity)getActivity()).setLastLoadedFragment(LeaderboardFavFragmentDetails.class.getName());
                    // Replace whatever is in the fragment_container view with this fragment
                    ft.replace(R.id.fragment_container, openFavLeaderBoardDeatisl);
                    // Commit the transaction
                    ft.commit();
                }
                // Returning true marks the click as handled.
                return true;
            }
        });

    }

    // Creating target share item
    private Intent getDefaultShareIntent() {
        // The intent is built only on the first call.
        if(socialIntent == null)
        {
            socialIntent = new Intent(Intent.ACTION_SEND);

            // Must run before EXTRA_STREAM is set, because it fills mScreenshotUri; if storage is
            // not writable the URI stays at its previous value, null the first time.
            createImageUri();

            socialIntent.setType("image/*");
            String shareMessage;
            // An empty stored message falls back to the share_text string resource.
            if(mDatastore.getShareMessageTwitter().isEmpty())
                shareMessage = getResources().getString(R.string.share_text);
            else
                shareMessage = mDatastore.getShareMessageTwitter();

            // The chosen text goes through FriendshipHelper.getShareMessage with the datastore
            // before it is attached.
            shareMessage = FriendshipHelper.getShareMessage(shareMessage, mDatastore);

            socialIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

            socialIntent.putExtra(Intent.EXTRA_STREAM, mScreenshotUri);
        }
        return socialIntent;

    }

    // Takes a screenshot of the current view and stores it in external storage
    public void createImageUri() {
        // Each call overwrites the same fixed file name in the external storage root, so only one
        // screenshot exists at a time.
        File pictureDir = Environment.getExternalStorageDirectory();

        // A missing or read-only storage directory skips the capture entirely and only logs.
        if (pictureDir != null && pictureDir.canWrite()) {
            Bitmap bmpScreenshot = FriendshipHelper.takeScreenShot(getActivity());

            File file = new File(pictureDir.toString(), "DirectDriveScreenshot.jpg");

            OutputStream outStream = null;
            try {

                outStream = new FileOutputStream(file);

                // The bitmap is written in PNG format; Bitmap.compress ignores the quality value
                // 100 for PNG.
                bmpScreenshot.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                // The path and URI are set only after compress returns, so an exception leaves the
                // previous values in place.
                mImageFilePath = file.getAbsolutePath();
                mScreenshotUri = Uri.fromFile(file);
                outStream.flush();
                // The stream is closed here and again in finally; a second close on a
                // FileOutputStream has no effect.
                outStream.close();

            } catch (Exception e) {
                // Failures are only logged; callers go on with whatever mScreenshotUri already
                // holds.
                Log.d(TAG, "Exception: " + e.getMessage());
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (Exception e) {
                        Log.d(TAG, "Exception: " + e.getMessage());
                    }
                }
            }
        } else {
            Log.d(TAG, "Can't write to storage for Social Sharing");
        }

    }

    // Delete temporary shared jpg image
    public void deleteShareImage() {
        // Does nothing until a screenshot has been written; the result of delete is ignored.
        if (mImageFilePath != null) {
            File deleteFile = new File(mImageFilePath);
            if (deleteFile.exists()) {
                Log.d(TAG, "deleteShareImage: " + mImageFilePath);
                deleteFile.delete();
            }
        }
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");

        // After this runs, any intent built earlier points at a file that no longer exists until
        // createImageUri writes it again.
        super.onDetach();

        //We are going to delete the temp image file every time the fragment is detached
        deleteShareImage();
    }

    /**
     * Registers with the service bus on resume
     */
    @Override
    public void onResume() {
        super.onResume();
        // The @Subscribe handlers get bus events only while registered, so replies posted while
        // the fragment is paused do not reach it.
        mBus.register(this);

        // Starts the helper's event timer on every resume.
        ApsalarHelper.initializeApsalarEventTimer();
    }

    /**
     * Unregisters from the service bus on pause
     */
    @Override
    public void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    /**************************************************************************************
     ******************************  ApiService Related Handlers *******************
     **************************************************************************************/

    /**
     * Sets the share message and screenshot for the chosen share target
     */
    private ShareActionProvider.OnShareTargetSelectedListener socialBtnListener = new ShareActionProvider.OnShareTargetSelectedListener(){

        @Override
        public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {

            // The default text is replaced when the target intent's toString contains one of the
            // listed component or package names, so matching depends on the component being part
            // of that string.
            String msgToPost = getResources().getString(R.string.share_text);

            if(intent.toString().contains("com.twitter.applib.PostActivity") || intent.toString().contains("com.twitter.android"))
                msgToPost  = mDatastore.getShareMessageTwitter();

            else if(intent.toString().contains("com.facebook.katana/.activity.composer.ImplicitShareIntentHandler"))
                msgToPost  = mDatastore.getShareMessageFacebook();

            else if(intent.toString().contains("com.google.android.apps.plus/.phone.SignOnActivity"))
                msgToPost  = mDatastore.getShareMessageGooglePlus();

            // The overlay covers the screen while the screenshot is taken and the intent rebuilt,
            // and it is faded out again before returning.
            AnimationHelper.fadeIn(mLoadingOverlay, getActivity());

            // A new screenshot is taken on every selection, overwriting the same file, so the
            // shared image matches the screen at that moment.
            LeaderboardBuddiesFragment.this.createImageUri();

            socialIntent = new Intent(Intent.ACTION_SEND);

            socialIntent.setType("image/*");

            msgToPost = FriendshipHelper.getShareMessage(msgToPost, mDatastore);

            socialIntent.putExtra(Intent.EXTRA_TEXT, msgToPost);
            socialIntent.putExtra(Intent.EXTRA_STREAM, mScreenshotUri);
            // The provider's stored intent is swapped so it carries the new message and screenshot
            // from now on.
            mShareActionSocialMedia.setShareIntent(socialIntent);

            AnimationHelper.fadeOut(mLoadingOverlay, getActivity());

            // The selected target's own intent receives the same text and stream and is launched
            // from here.
            intent.putExtra(Intent.EXTRA_TEXT, msgToPost);
            intent.putExtra(Intent.EXTRA_STREAM, mScreenshotUri);
            startActivity(intent);
            return true;
        }
    };

    @Subscribe
    public void onRemoveLeaderboardResult(RemoveLeaderboardFriendsResponse result){
        Log.d(TAG, " inside onRemoveLeaderboardResult: "+result.data);

        // Stays 0 when no local favourites row exists, and the deletes and ranking request below
        // then use 0.
        int lbId = 0;

      Cursor queryLeaderboardCursor = getActivity().getContentResolver()
                .query(DFContentProvider.getUri("DFLeaderboard"),
                        new String[] { "leaderboardTypeId", "leaderboardId" },
                        "leaderboardTypeId = " + DFLeaderboardType.LB_TYPE_FAV,
                        null, null);

        // The leaderboard id is read again from the database because the removal reply does not
        // carry it.
        if(queryLeaderboardCursor != null && queryLeaderboardCursor.moveToFirst()){
            lbId = queryLeaderboardCursor.getInt(queryLeaderboardCursor
                    .getColumnIndex("leaderboardId"));
        }
        if (queryLeaderboardCursor != null) queryLeaderboardCursor.close();
        Log.d(TAG, "inside onRemoveLeaderboardResult if queryLEaderboard:: " + lbId);

        // Non-null data is treated as success; the local rows are removed and the list is
        // refreshed from a new ranking.
        if(result.data != null ){

            for (String accountId: mAccountIds) {
                Log.d(TAG, " inside onRemoveLeaderboardResult result.data != null");

                // Ids were stored with Long.toString, so an id outside the int range makes
                // parseInt throw NumberFormatException.
                int accId = Integer.parseInt(accountId);
                getActivity().getContentResolver()
                        .delete(DFContentProvider.getUri("DFLeaderboardUser"),
                                "leaderboardId = " + lbId + " AND "
                                + "accountId = " + accId, null);

            }

            // The new ranking reply reaches onFetchResult, which hides the overlay and redraws the
            // list.
            Intent intent = new Intent(getActivity(), ApiService.class);
            intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_FAVORITE_LEADERBOARD_RANKING);
            intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LEADERBOARD_ID", lbId);
            getActivity().startService(intent);

        }
        else{
            // On failure, the local rows are kept and only the overlay shown by the minus click is
            // hidden.
            AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
            Log.d(TAG, "inside onRemoveLeaderboardResult else");
        }
    }

    // Fetch all the current values of buddies in the Leaderboard
    @Subscribe
    public void onFetchResult(LeaderboardResponse result) {
        Log.d(TAG," inside on Fetch Result REQUEST_FAVORITE_LEADERBOARD_RANKING:: "+(result.data != null ? result.data.size() : 0)+ " status: "+(result.data == null || result.data.isEmpty()));
        AnimationHelper.fadeOut(mLoadingOverlay, getActivity());


        // With an exception, the dialog shows the exception text only when it contains "network",
        // otherwise the no-signal string, and then an empty board is drawn.
        if (result.exception != null) {
            responseSize = 0;
            Log.d(TAG,"inside on onFetchLeaderboardResult exception "+result.exception.getMessage() );
            String message;
            if (result.exception != null && result.exception.getMessage() != null && result.exception.getMessage().contains("network") ) {
                message = result.exception.getMessage();
            } else {
                message = getString(R.string.dialog_no_signal_message);
            }
            DialogHelper.error(getActivity(), message).show();
            //Create a blank leaderboard if there is no data
            createEmptyLeaderboard();

        } else if (result.data != null) {
            // listFav now refers to the reply's list; the loop below walks it before loadData
            // clears and refills it.
            listFav = result.data;


            /**** updating the Database with the response value ***/
            Cursor queryLeaderboardCursor = getActivity().getContentResolver()
                    .query(DFContentProvider.getUri("DFLeaderboard"),
                            new String[] { "leaderboardTypeId", "leaderboardId" },
                            "leaderboardTypeId = " + DFLeaderboardType.LB_TYPE_FAV,
                            null, null);

            // mLeaderBoardId is changed only when a favourites row is found; otherwise it keeps
            // its earlier value, 0 at first.
            if(queryLeaderboardCursor != null && queryLeaderboardCursor.moveToFirst()){
                mLeaderBoardId = queryLeaderboardCursor.getInt(queryLeaderboardCursor
                        .getColumnIndex("leaderboardId"));
            }

            // Every favourites row is reset to rank -1 and score -1.0 first, so any buddy missing
            // from the reply ends up unranked, shown as "-" and listed after the ranked rows.
            ContentValues updateExistingValues = new ContentValues();
            updateExistingValues.put("rank", -1);
            updateExistingValues.put("score", -1.0F);

            //Reset rank and score for all the users with the leaderboard id and user type 1
            String whereConditionFav = "leaderboardId = " + mLeaderBoardId
                    + " AND " + "userType = 1";

            getActivity().getContentResolver()
                    .update(DFContentProvider.getUri("DFLeaderboardUser"), updateExistingValues, whereConditionFav, null);

            /** update rank and score if the member is already added to buddies Else add member to Buddie list **/
            for (LeaderboardEntry e : listFav) {
                Log.d(TAG, "inside for loop ilistfav");
                if(e.account.getId() == mDatastore.getAccountId()){
                }

                // The same condition serves both for the existence check and for the update that
                // follows it.
                String whereCond = "accountId = " + e.account.getId() + " AND "
                        + "userType = 1 " + " AND " + "leaderboardId = " + mLeaderBoardId;

                // The existence check matches accountId, userType 1 and the leaderboard id.
                Cursor checktUserDetails = getActivity().getContentResolver()
                        .query(DFContentProvider.getUri("DFLeaderboardUser"),
                                new String[]{"accountId"}, whereCond, null, null);
                // An existing row gets the new rank and score; otherwise a new row is inserted for
                // this leaderboard.
                if (checktUserDetails != null && checktUserDetails.moveToFirst()) {

                    ContentValues updateValues = new ContentValues();
                    updateValues.put("rank", e.rank);
                    updateValues.put("score", e.score);
                    updateValues.put("accountId", e.account.getId());

                    getActivity().getContentResolver().update(DFContentProvider.getUri("DFLeaderboardUser"), updateValues,
                            whereCond, null);

                    Log.d(TAG, "Record already exists");


                } else {

                    float score = e.score;
                    Log.d(TAG, "Record does not exits :" + score);
                    getActivity().getContentResolver().insert(
                            DFContentProvider.getUri("DFLeaderboardUser"),
                            DFLeaderboardUser.createContentValues(e.account.getId().intValue(),
                                    mLeaderBoardId, e.rank, score, 1));
                }
                if (checktUserDetails != null) checktUserDetails.close();

            }
            // The list is rebuilt from the database rather than from the reply, so rows reset to
            // -1 are included as well.
            loadData();
            // The delayed message rebuilds the options menu and hides the overlay one second
            // later.
            mHandler.sendEmptyMessageDelayed(MSG_CYCLE_SCREENSHOT, INTERVAL_SCREENSHOT);


        }
    }

    /**
     * Appends to listFav without clearing it, so loadData's two calls join ranked and unranked
     * rows in that order.
     */
    public void prepareListForAdapter(Cursor cursor)
    {
        //Convert the leaderboard user rows into leaderboard entries
        if(cursor != null && cursor.moveToFirst()){
            do {
                LeaderboardEntry e = new LeaderboardEntry();
                int rank = cursor.getInt(cursor.getColumnIndex("rank"));
                float score = cursor.getFloat(cursor.getColumnIndex("score"));
                int accountID = cursor.getInt(cursor.getColumnIndex("accountId"));

                String whereConditionFriend = "accountId = "
                        + accountID;

                // The display name and facebook id come from the DGFriend row with the same
                // account id.
                Cursor fetchUserNameRank = getActivity().getContentResolver()
                        .query(DFContentProvider.getUri("DGFriend"),
                                DGFriend.getAllColumnsProjection(), whereConditionFriend, null, null);
                String userName;
                String fbId="";
                Log.d(TAG,"fetchUserNameRank changed "+fetchUserNameRank.getCount());
                // An account without a DGFriend row is labelled with the local user's first and
                // last name from Datastore.
                if (fetchUserNameRank != null && fetchUserNameRank.moveToFirst()) {
                    userName = fetchUserNameRank.getString(fetchUserNameRank.getColumnIndex("name"));
                    fbId = fetchUserNameRank.getString(fetchUserNameRank.getColumnIndex("fbId"));

                }else {
                    userName = mDatastore.getFirstName() + " " + mDatastore.getLastName();
                }
                if (fetchUserNameRank != null) fetchUserNameRank.close();

                Log.d(TAG,"username " +userName);
                com.fenneria.android.sdk.domain.Account account = new com.fenneria.android.sdk.domain.Account();
                account.setFirstName(userName);

                account.setId((long) accountID);
                // A non-empty facebook id is parsed with Long.valueOf, so text that is not a
                // number throws NumberFormatException.
                if(fbId != null && !fbId.isEmpty()){
                    account.setFacebookId(Long.valueOf(fbId));
                }
                e.rank = rank;
                // The float score is truncated to int, so 12.7 becomes 12, and the -1.0 reset
                // value becomes -1, which the adapter shows as "-".
                e.score = (int) score;
                e.account = account;
                // Every entry is placed in the "Favorite" section, so the list has a single
                // section.
                e.setSection("Favorite");
                listFav.add(e);

            } while (cursor.moveToNext());

        }

    }
    public void loadData() {
        Log.d(TAG, "inside load data");
        LeaderboardAdapter mLeaderboardStubAdapter = new LeaderboardAdapter();

        // Clearing first keeps repeated calls from piling up duplicate entries.
        listFav.clear();

        /** Preparing the data from the Database for displaying in the list **/
        String whereCondition = "userType = 1 "
                + " AND " + "leaderboardId = " + mLeaderBoardId
                + " AND " + "rank != -1";

        /** Fetching all the buddies that has updated rank from the User Leaderboard table  **/
        Cursor fetchRankData = getActivity().getContentResolver().query(
                DFContentProvider.getUri("DFLeaderboardUser"),
                DFLeaderboardUser.getAllColumnsProjection(), whereCondition, null,
                "rank ASC");

        Log.d(TAG,"inside load data listFav size a"+listFav.size()+"Rank data size "+fetchRankData.getCount());
        //Preparing the Response format for adapter
        prepareListForAdapter(fetchRankData);
        if (fetchRankData != null) fetchRankData.close();

        for (LeaderboardEntry e : listFav) {
            Log.d(TAG,"List Fav details " + e.account.getFirstName() + " score " + e.score + " rank " + e.rank);
        }


            /** Fetching all the buddies that do not have rank  **/
        String whereConditionEmptyRank = "userType = 1 "
                + " AND " + "leaderboardId = " + mLeaderBoardId
                + " AND " + "rank = -1";

        Cursor fetchRankEmpty = getActivity().getContentResolver().query(
                DFContentProvider.getUri("DFLeaderboardUser"),
                DFLeaderboardUser.getAllColumnsProjection(), whereConditionEmptyRank, null, null);

        Log.d(TAG,"inside load data listFav size b"+listFav.size()+"Rank data size "+fetchRankEmpty.getCount());

            //Preparing the Response format for adapter
            prepareListForAdapter(fetchRankEmpty);
            if (fetchRankEmpty != null) fetchRankEmpty.close();


        Log.d(TAG,"inside load data listFav size final"+listFav.size());
        //Capture the size of the favs
        responseSize = listFav.size();
        mDatastore.setLeaderboardFavCount(listFav.size());
        /** Show the favourites, or an empty leaderboard if there are none **/
        if (null != mAdapter) {
            // An empty result draws the blank board instead of an empty list.
            if (responseSize == 0) {
                createEmptyLeaderboard();
            }
            else {
                Log.d(TAG,"mADapter is not null");
                mAdapter.setData(listFav);
            }
        }
        else
            Log.d(TAG,"mADapter is null");

    }

    /**
     * Creates an empty leaderboard
     */
    public void createEmptyLeaderboard() {
        // Hands the adapter one blank entry so it has a row to draw; with responseSize at 0 or 1
        // that row uses the empty layout.
        Log.d(TAG, "inside empty leaderboard");
        LeaderboardEntry tempEntry = new LeaderboardEntry();
        tempEntry.setSection("Favorite");
        mtempListFav.add(tempEntry);
        mAdapter.notifyDataSetChanged();
        mAdapter.setData(mtempListFav);
        // The blank entry is taken out of the scratch list so repeated calls don't pile up entries
        // in it.
        mtempListFav.remove(tempEntry);
    }

    @Subscribe
    public void onCreateNewLeaderboardResult(CreateNewLeaderboardResponse result) {
        // result.data holds the new leaderboard id, and 0 is taken as a failed creation.
        Log.d(TAG, " inside onCreateNewLeaderboardResult CreateNewLeaderboardResponse: " + result.data);
        AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
        if (result.data != 0) {
            // create empty leader board
            Log.d(TAG, " inside onCreateNewLeaderboardResult CreateNewLeaderboardResponse success");
            mLeaderBoardId = result.data;
            Log.d(TAG, "Leaderboard id:" + mLeaderBoardId);
            // A new board has no members yet, so the blank board is drawn.
            createEmptyLeaderboard();

            // Storing the row lets the next onViewCreated find the board and request its ranking
            // instead of creating another.
            getActivity().getContentResolver().insert(
                    DFContentProvider.getUri("DFLeaderboard"),
                    DFLeaderboard.createContentValues(false, null,
                            DFLeaderboardType.LB_TYPE_FAV.intValue(), mLeaderBoardId));

        } else {
            Log.d(TAG, "Failed LB creation");
        }
    }

    /**
     * Runs on the thread that built the fragment; it returns early when the fragment has no
     * activity, such as after detach.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
             Log.d(TAG, "inside handle message");
            if (LeaderboardBuddiesFragment.this.getSherlockActivity() == null) return;
            // Rebuild the options menu and hide the loading overlay
            LeaderboardBuddiesFragment.this.getSherlockActivity().invalidateOptionsMenu();

            AnimationHelper.fadeOut(mLoadingOverlay, getActivity());

        }
    };



    /**
     * References to a row's views; getAmazingView fills one for each inflated row and stores it as
     * the view's tag.
     */
    private static final class LeaderboardViewHolder {
        TextView rankView;
        TextView nameView;
        TextView scoreView;

        ImageView userPic;
        Button hideView;
        View selectedView;
    }

    /**
     * Adapter for the favourites leaderboard list
     */
    private class LeaderboardAdapter extends SectionAdapter<LeaderboardEntry> {
        /**
         * These fields are set when the adapter is constructed, so the fragment must be attached
         * then; mMyAcctId keeps the account id from that moment.
         */
        private final LayoutInflater mInflater = LayoutInflater.from(getActivity());
        private final int RED = getResources().getColor(R.color.dark_red);
        private final int BLACK = getResources().getColor(R.color.black);
        private final long mMyAcctId = mDatastore.getAccountId();
        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            Log.d(LeaderboardBuddiesFragment.TAG, "inside bindSectionHeader: "+ displaySectionHeader);
            if (displaySectionHeader) {
                Log.d(LeaderboardBuddiesFragment.TAG, "inside bindSectionHeader: if : "+ getSectionsWithFullName()[getSectionForPosition(position)]);
                view.findViewById(R.id.pinned_header).setVisibility(View.VISIBLE);

            } else {
                view.findViewById(R.id.pinned_header).setVisibility(View.GONE);
            }
        }

        /** Loads the favourites list items, or the empty view ************/
        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            Log.d(LeaderboardBuddiesFragment.TAG,"inside get Amazing view: "+position);
            View itemView;
            // Example: with three loaded entries real rows are drawn, while with one entry that
            // row uses the empty layout.
            if(responseSize > 1){
                Log.d(LeaderboardBuddiesFragment.TAG,"response Size >1"+responseSize);
                itemView = mInflater.inflate(R.layout.leaderboard_list_item_buddies, parent, false);

                LeaderboardViewHolder holder = new LeaderboardViewHolder();
                holder.rankView = (TextView) itemView.findViewById(R.id.leaderboard_rank);
                holder.nameView = (TextView) itemView.findViewById(R.id.leaderboard_item_name);
                holder.scoreView = (TextView) itemView.findViewById(R.id.leaderboard_item_score);

                holder.hideView = (Button) itemView.findViewById(R.id.btn_minus_leaderboardbuddy);
                holder.userPic = (ImageView) itemView.findViewById(R.id.leaderboard_userpic);
                holder.hideView.setFocusable(false);
                itemView.setTag(holder);


                // Minus click removes the buddy from the favourites leaderboard
                final LeaderboardEntry item = (LeaderboardEntry) getItem(position);
                holder.hideView
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Log.d(LeaderboardBuddiesFragment.TAG, "minus clicked position is getAmazing View ");

                                // Each click replaces the list with that single account id, which
                                // the removal reply handler then uses.
                                mAccountIds = new ArrayList<String>();
                                mAccountIds.add(Long.toString(item.account.getId()));


                                Cursor queryLeaderboardCursorButton = getActivity().getContentResolver()
                                        .query(DFContentProvider.getUri("DFLeaderboard"),
                                                new String[] { "leaderboardTypeId", "leaderboardId" },
                                                "leaderboardTypeId = " + DFLeaderboardType.LB_TYPE_FAV,
                                                null, null);


                        // Deleting the favourites
                        if (mAccountIds.size() > 0) {
                            Log.d(TAG, "accounts addedinside if: " + mAccountIds.size());

                            // The request is sent only when a local favourites board exists;
                            // otherwise the click only closes the cursor.
                            if (queryLeaderboardCursorButton != null && queryLeaderboardCursorButton.moveToFirst()) {
                                Log.d(TAG, "mAccountIDs size is :" + mAccountIds.size());
                                int lbId = queryLeaderboardCursorButton.getInt(queryLeaderboardCursorButton
                                        .getColumnIndex("leaderboardId"));

                                // The overlay is hidden again by onRemoveLeaderboardResult on
                                // failure, or by onFetchResult after the refresh.
                                AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
                                Intent intent = new Intent(getActivity(), ApiService.class);
                                intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_REMOVE_FRIENDS_FROM_LB);
                                intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LEADERBOARD_ID", lbId);
                                intent.putStringArrayListExtra("com.fenneria.android.sdk.ApiService.EXTRA.LEADERBOARD_ACCOUNTID_LIST", mAccountIds);
                                getActivity().startService(intent);
                            }
                        }
                        if (queryLeaderboardCursorButton != null) queryLeaderboardCursorButton.close();


                    }
                });



                Log.d(TAG, "item rank:"+item.rank+"item score:"+item.score);
                String name = item.account.getFirstName();
                // Rank -1 is the unranked value set in onFetchResult and is shown as "-".
                if(item.rank == -1)
                    holder.rankView.setText("-");
                else
                    holder.rankView.setText(Integer.toString(item.rank));

                holder.nameView.setText(name);
                if(item.score == -1)
                    holder.scoreView.setText("-");
                else
                    holder.scoreView.setText(Integer.toString(item.score));

                // The user's own row has its name drawn in red.
                if(item.account.getId() == mMyAcctId){
                    holder.nameView.setTextColor(RED);
                }


                // The minus button is hidden on the user's own row, so only other buddies can be
                // removed.
                if(mDatastore.getAccountId() == item.account.getId())
                {
                    holder.hideView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    holder.hideView.setVisibility(View.VISIBLE);
                }

                // Picture source: the graph picture URL at 92 by 92 when a facebook id is set,
                // otherwise the DGFriend picURL for a positive account id; an empty result shows
                // the default picture.
                String picUrl = "";
                if(item.account.getFacebookId() != null ){
                    long fbId = item.account.getFacebookId();

                    picUrl = "https://graph.facebook.com/"+ fbId +"/picture?width=92&height=92";
                }
                else{
                    Long accountId = item.account.getId();
                    if (accountId > 0) {
                        Cursor friendsCursorDisplayName = getActivity().getContentResolver()
                                .query(DFContentProvider.getUri("DGFriend"), new String[]{"picURL"},
                                        "accountId = " + item.account.getId(), null, null);


                        if (friendsCursorDisplayName != null && friendsCursorDisplayName.moveToFirst()) {

                            picUrl = friendsCursorDisplayName.getString(friendsCursorDisplayName
                                    .getColumnIndex("picURL"));
                        }
                        if (friendsCursorDisplayName != null) friendsCursorDisplayName.close();
                    }

                }

                // The user's own row always uses the profile picture URL from FriendshipHelper,
                // overriding the choices above.
                if(item.account.getId() == mDatastore.getAccountId()){
                    picUrl = FriendshipHelper.fetchUserProfilePicUrl(mDatastore);
                }

                Log.d(TAG, "pic URL is:" + picUrl );
                mImageLoader.displayImage(picUrl,holder.userPic, mImageLoaderImageOptions);


            }
            else{
                Log.d(LeaderboardBuddiesFragment.TAG,"response Size is 0 or 1"+responseSize);
                // The empty layout is used for every position while responseSize is 0 or 1.
                itemView = mInflater.inflate(R.layout.pinned_header_leaderboard_buddies_empty, parent, false);
            }
            return itemView;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
        }


    }
}
