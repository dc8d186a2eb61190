/*
 * Shows the signed-in user's friends leaderboard and lets the user share a screenshot of it. After
 * the view is created it checks the local content provider for a friends-type leaderboard. It then
 * asks ApiService either to create one or to fetch the existing one. Replies arrive as @Subscribe
 * handlers while the fragment is registered on the bus between onResume and onPause. Each reply is
 * mirrored into DFLeaderboardUser rows, which loadData reads back into the section lists the
 * adapter shows. A share menu writes a screenshot to external storage for the share intent, and
 * the file is deleted on detach.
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
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.MainActivity;
import com.actionbarsherlock.widget.ShareActionProvider;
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
import com.welvolin.directdrive.util.DialogHelper;
import com.welvolin.directdrive.util.FriendshipHelper;
import com.fenneria.android.sdk.ApiClientProvider;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.DirectDriveApiClient;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.domain.Account;
import com.fenneria.android.sdk.model.LeaderboardAccount;
import com.fenneria.android.sdk.model.LeaderboardEntry;
import com.fenneria.android.sdk.response.CreateNewLeaderboardResponse;
import com.fenneria.android.sdk.response.LeaderboardResponse;
import com.fenneria.android.sdk.response.ListAllLeaderboardsResponse;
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

public class LeaderboardFriendsFragment extends RoboSherlockFragment {

    private static String TAG = LeaderboardFriendsFragment.class.getSimpleName();

    @Inject
    private ServiceBus mBus;

    @Inject
    private ApiClientProvider mApiClientProvider;

    @InjectView(android.R.id.list)
    private SectionListView mListView;

    @InjectView(R.id.loading_overlay)
    private View mLoadingOverlay;

    @Inject
    private Datastore mDatastore;

    private int responseSize = 0;
    private DirectDriveApiClient mApi;

    /**
     * Scratch list used only by createEmptyLeaderboard to hand the adapter a one-entry
     * placeholder.
     */
    private List<LeaderboardEntry> mtempListFav = new ArrayList<LeaderboardEntry>();
    /**
     * Entries in the current-ranking section that have a real rank, filled by
     * prepareListForAdapter in rank order from loadData's first query.
     */
    private List<LeaderboardEntry> mListCurrentRanking = new ArrayList<LeaderboardEntry>();
    /**
     * Entries in the current-ranking section still at the placeholder rank -1, meaning no server
     * rank has been written for them yet.
     */
    private List<LeaderboardEntry> mListCurrentRankingEmpty = new ArrayList<LeaderboardEntry>();
    /**
     * The combined list passed to the adapter; loadData clears it and rebuilds it from the other
     * lists on every call.
     */
    private List<LeaderboardEntry> mList = new ArrayList<LeaderboardEntry>();
    /**
     * Entries for the top section, which come from rows with userType 32.
     */
    private List<LeaderboardEntry> mListTop20 = new ArrayList<LeaderboardEntry>();

    private LeaderboardAdapter mAdapter;

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mImageLoaderImageOptions;
    private int mCheckDbExists = 1;
    /**
     * Number of visible friends counted by addFriendsLb, not including the user. loadData compares
     * it against 50 to choose its layout, and it is also sent with the fetch request.
     */
    private int mFrndCount = 0;
    /**
     * Server id of the friends leaderboard. It is set from the local DB, from a creation response
     * or from a list-all response, and every DFLeaderboardUser query and update here is scoped by
     * it.
     */
    private int mLeaderBoardId;
    /**
     * Delay in milliseconds between a fetch result and the options-menu refresh.
     */
    private final static int INTERVAL_SCREENSHOT = 1000;
    private final static int MSG_CYCLE_SCREENSHOT = 2;
    /**
     * Absolute path of the last screenshot written by createImageUri, kept so deleteShareImage can
     * remove it.
     */
    private String mImageFilePath = null;

    private ShareActionProvider mShareActionSocialMedia = null;
    /**
     * Share intent built once by getDefaultShareIntent and replaced by the share listener each
     * time a target is chosen.
     */
    private Intent socialIntent = null;
    private Uri mScreenshotUri = null;

    /**
     * This handler is created when the fragment is constructed, so it runs on the main thread. It
     * ignores the message contents and treats any message as a request to rebuild the menu.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Log.d(TAG, "inside handle message");
            // Refresh the menu so the share intent picks up a fresh screenshot
            if (getSherlockActivity() != null) {
                // A null activity means the fragment has been detached; the delayed message can
                // still arrive after that. Invalidating makes the activity call
                // onCreateOptionsMenu again, which reattaches the share intent and listener.
                getSherlockActivity().invalidateOptionsMenu();
            }
        }
    };

    /**
     * Runs when the user picks a share target. It chooses a per-target message, takes a fresh
     * screenshot, stores a new default intent on the provider, and then launches the chosen target
     * itself with the same text and image.
     */
    private ShareActionProvider.OnShareTargetSelectedListener socialBtnListener = new ShareActionProvider.OnShareTargetSelectedListener() {
        public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
            Log.d(TAG, "onShareTargetSelected - intent: " + intent.toString());
            String msgToPost = getResources().getString(R.string.share_text);

            // Targets are recognised by searching the intent's string form for package or activity
            // names. The first branch that matches supplies its stored message from the datastore,
            // and any other target keeps the share_text resource.
            if (intent.toString().contains("com.twitter.applib.PostActivity")
                    || intent.toString().contains("com.twitter.android")) {
                msgToPost = mDatastore.getShareMessageTwitter();
            } else if (intent.toString().contains("com.facebook.katana/.activity.composer.ImplicitShareIntentHandler")) {
                msgToPost = mDatastore.getShareMessageFacebook();
            } else if (intent.toString().contains("com.google.android.apps.plus/.phone.SignOnActivity")) {
                msgToPost = mDatastore.getShareMessageGooglePlus();
            }
            
            msgToPost = FriendshipHelper.getShareMessage(msgToPost, mDatastore);
            // The overlay covers the screenshot write, which runs synchronously on this thread and
            // overwrites the same file each time.
            AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
            createImageUri();
            
            // Stored on the provider so that the default intent for the next share already carries
            // this message and image URI.
            socialIntent = new Intent(Intent.ACTION_SEND);
            socialIntent.setType("image/*");
            socialIntent.putExtra(Intent.EXTRA_TEXT, msgToPost);
            socialIntent.putExtra(Intent.EXTRA_STREAM, mScreenshotUri);
            
            mShareActionSocialMedia.setShareIntent(socialIntent);
            AnimationHelper.fadeOut(mLoadingOverlay, getActivity());

            // The chosen target intent gets the same extras before it is started from here.
            intent.putExtra(Intent.EXTRA_TEXT, msgToPost);
            intent.putExtra(Intent.EXTRA_STREAM, mScreenshotUri);
            startActivity(intent);
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.title_friends));
        // Needed so the framework calls onCreateOptionsMenu, which installs the share provider.
        setHasOptionsMenu(true);
        mApi = mApiClientProvider.getInstance();

        return inflater.inflate(R.layout.section_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run before any view field is used, because the injected view fields are filled
        // inside this call.
        super.onViewCreated(view, savedInstanceState);

        // Profile pictures show the default image while loading and when the URL is empty. They
        // are cached in memory and on disk and drawn with rounded corners whose size comes from a
        // resource integer.
        mImageLoaderImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.user_pic_default)
                .showImageForEmptyUri(R.drawable.user_pic_default).cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(getResources().getInteger(R.integer.list_item_profile_pic_round_bitmap_size)))
                .build();

        // Inflated with the list as parent for layout parameters but not attached; the list
        // manages it as its floating section header.
        mListView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(
                R.layout.pinned_header_red_points, mListView, false));

        // The adapter must exist before any bus result calls loadData or createEmptyLeaderboard.
        // This holds because the requests are only started further down in this method.
        mListView.setAdapter(mAdapter = new LeaderboardAdapter());

        mListView.getHeaderViewsCount();
        Log.d(TAG, "Header Count: " + mListView.getHeaderViewsCount());

        // The overlay stays up until a fetch, list-all or error result fades it out.
        AnimationHelper.fadeIn(mLoadingOverlay, getActivity());

        // Look up the friends leaderboard in the local DB
        Cursor queryLeaderboardCursor = getActivity()
                .getContentResolver()
                .query(DFContentProvider.getUri("DFLeaderboard"),
                        new String[] { "leaderboardTypeId", "leaderboardId" },
                        "leaderboardTypeId = " + DFLeaderboardType.LB_TYPE_FRIENDS,
                        null,
                        null);

        // check the max Instances from local DB
        Cursor checkMaxInstances = getActivity()
                .getContentResolver()
                .query(DFContentProvider.getUri("DFLeaderboardType"),
                        new String[] { "maxInstances" },
                        "leaderboardTypeId = " + DFLeaderboardType.LB_TYPE_FRIENDS,
                        null,
                        null);

        Log.d(TAG, "queryLeaderboardCursor.getCount() : " + queryLeaderboardCursor.getCount());
        Log.d(TAG, " checkMaxInstances.getCount() :" + checkMaxInstances.getCount());
        // This chooses between creating and fetching. With no local friends row, a leaderboard is
        // created. With rows present, a new one is created only while the row count is below
        // maxInstances, for example 1 row and maxInstances 2; with 1 row and maxInstances 1 the
        // existing board is fetched.
        if (queryLeaderboardCursor != null && queryLeaderboardCursor.moveToFirst()) {
            Log.d(TAG, "inside if queryLEaderboard");
            // Only the first row's leaderboardId is used, even when several friends rows exist.
            mLeaderBoardId = queryLeaderboardCursor.getInt(queryLeaderboardCursor
                    .getColumnIndex("leaderboardId"));
            // check for max instance in DB and entry present in DB
            if (checkMaxInstances.moveToFirst() && queryLeaderboardCursor.getCount()
                    < checkMaxInstances.getInt(checkMaxInstances.getColumnIndex("maxInstances"))) {
                Log.d(TAG, "inside if queryLEaderboard 1");
                // A creation request for a leaderboard named "Friends" with type 0. The new id
                // comes back in onCreateNewLeaderboardResult.
                Intent intent = new Intent(getActivity(), ApiService.class);
                intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_CREATE_NEW_LEADERBOARD);
                intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LB_NAME", "Friends");
                intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LB_TYPE", 0);
                getActivity().startService(intent);
            } else {
                Log.d(TAG, "inside if queryLEaderboard 2");
                // Existing LeaderBoard
                requestFriendsLeaderboard();
            }
        } else {
            // No leaderboard available
            // Proceed for Creation
            Intent intent = new Intent(getActivity(), ApiService.class);
            intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_CREATE_NEW_LEADERBOARD);
            intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LB_NAME", "Friends");
            intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LB_TYPE", 0);
            getActivity().startService(intent);
        }
        // Closing here is fine because the service requests above run independently of these
        // cursors.
        queryLeaderboardCursor.close();
        checkMaxInstances.close();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Runs again after every invalidateOptionsMenu, so the provider is looked up anew and
        // given the cached intent and listener each time.
        inflater.inflate(R.menu.share_menu, menu);

        mShareActionSocialMedia = (ShareActionProvider) menu.findItem(R.id.menu_item_share).getActionProvider();

        mShareActionSocialMedia.setShareIntent(getDefaultShareIntent());
        mShareActionSocialMedia.setOnShareTargetSelectedListener(socialBtnListener);
    }

    /**
     * Initialize intent for Sharing with other apps
     */
    private Intent getDefaultShareIntent() {
        if(socialIntent == null){
            socialIntent = new Intent(Intent.ACTION_SEND);

            // If the screenshot cannot be written, mScreenshotUri keeps its previous value, which
            // is null before any successful write, and that value goes into EXTRA_STREAM.
            createImageUri();
            socialIntent.setType("image/*");

            String shareMessage = "";
            if (mDatastore.getShareMessageTwitter().isEmpty()) {
                shareMessage = getResources().getString(R.string.share_text);
            } else {
                shareMessage = mDatastore.getShareMessageTwitter();
            }

            // The chosen message is passed through FriendshipHelper together with the datastore
            // before it is placed on the intent.
            shareMessage = FriendshipHelper.getShareMessage(shareMessage, mDatastore);
            
            socialIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            socialIntent.putExtra(Intent.EXTRA_STREAM, mScreenshotUri);
        }
        
        return socialIntent;
    }


    /**
     * Takes a screenshot and saves it to external storage for sharing
     */
    public void createImageUri() {
        File extDirectory = Environment.getExternalStorageDirectory();

        if ((extDirectory != null) && extDirectory.canWrite()) {
            Bitmap bmpScreenshot = FriendshipHelper.takeScreenShot(getActivity()); //screenshot bmp

            File file = new File(extDirectory.toString(), "DirectDriveScreenshot.jpg");

            OutputStream outStream = null;
            try {
                outStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bmpScreenshot.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                // The path and URI are updated only once compress returns. If opening the stream
                // throws, both keep their previous values.
                mImageFilePath = file.getAbsolutePath();
                mScreenshotUri = Uri.fromFile(file);
                outStream.flush();
                outStream.close();

            } catch (Exception e) {
                Log.d(TAG, "Exception: " + e.getMessage());
            } finally {
                // The finally block closes the stream when compress or flush threw. When the try
                // block already closed it, closing a FileOutputStream again does nothing.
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

    /**
     * Removes the last written screenshot if it still exists. The stored path is kept afterwards,
     * so a repeat call just finds no file.
     */
    public void deleteShareImage(){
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
        super.onDetach();
        // The image is removed only when the fragment leaves its activity, not on pause, so it
        // stays available to share targets while the fragment is attached.
        deleteShareImage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits the @Subscribe handlers to the
        // resumed period, when getActivity is non-null.
        mBus.register(this);

        ApsalarHelper.initializeApsalarEventTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    /**
     * Adds a placeholder user row with rank -1, score -1 and userType 31 for the account in the
     * current leaderboard. The row is added only when no row for that account and leaderboard
     * exists under any userType, so a repeated account id is inserted once.
     */
    public void addFrndsDetailsLb(int accountId) {
        String whereCondition = "accountId = " + accountId + " "
                + " AND leaderboardId = " + mLeaderBoardId;
        Cursor queryLeaderboardCursor = getActivity()
                .getContentResolver()
                .query(DFContentProvider.getUri("DFLeaderboardUser"),
                        new String[] { "accountId" },
                        whereCondition,
                        null,
                        null);
        // A null cursor skips the insert.
        if (queryLeaderboardCursor != null && queryLeaderboardCursor.getCount() == 0) {
            // No Accountid in leaderboarduser table
            // Insert Values
            getActivity()
                    .getContentResolver()
                    .insert(DFContentProvider.getUri("DFLeaderboardUser"),
                            DFLeaderboardUser.createContentValues(accountId, mLeaderBoardId, -1, (float) -1,
                                    31));
        }
        queryLeaderboardCursor.close();
    }

    /**
     * Rebuilds the local member list before each fetch. All userType 31 and 32 rows are deleted in
     * every leaderboard. The user and each friend whose status equals the friend string and who is
     * not hidden then get a fresh placeholder, so every rank reads -1 until a fetch result updates
     * it.
     */
    public void addFriendsLb() {

        String whereDelete = "userType = 31 OR userType = 32";
        getActivity().getContentResolver().delete(DFContentProvider.getUri("DFLeaderboardUser"),
                whereDelete, null);
        
        String[] displayInvitationStatus = { (getActivity().getResources().getString(R.string.friend)) };
        // The account id is narrowed to int, as in every DFLeaderboardUser write in this class.
        int accountId = (int) mDatastore.getAccountId();
        addFrndsDetailsLb(accountId);

        // contains ALL the friends
        Cursor dgCursor = getActivity().getContentResolver()
                .query(DFContentProvider.getUri("DGFriend"),
                        DGFriend.getAllColumnsProjection(),
                        "status IN (?) AND isHidden = 0",
                        displayInvitationStatus,
                        "name desc");
        // Counts every matching friend row; the user's own placeholder is not included.
        mFrndCount = dgCursor.getCount();
        if (dgCursor != null && dgCursor.moveToFirst()) {
            do {
                int friendAccId = dgCursor.getInt(dgCursor.getColumnIndex("accountId"));
                addFrndsDetailsLb(friendAccId);
            } while (dgCursor.moveToNext());
        }
        dgCursor.close();

    }

    /**
     * Placeholders are written first so the local table holds every member before the request for
     * the current leaderboard id is sent. The reply is handled by onFetchLeaderboardResult.
     */
    public void requestFriendsLeaderboard() {
        // Preparation of Friends Leaderboard details to be send
        addFriendsLb();
        Log.d(TAG, "requestFriendsLeaderboard  frnd count is.. " + mFrndCount);
        Intent intent = new Intent(getActivity(), ApiService.class);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_LEADERBOARD_BY_ID);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LEADERBOARD_ID", mLeaderBoardId);
        intent.putExtra("com.fenneria.android.sdk.ApiService", mFrndCount);
        getActivity().startService(intent);

    }

    /**
     * A data value of 0 means creation failed; only a log line is written then. On success the new
     * id is stored, saved locally as the friends leaderboard so the next onViewCreated finds it,
     * and fetched at once.
     */
    @Subscribe
    public void onCreateNewLeaderboardResult(CreateNewLeaderboardResponse result) {
        // Response for Leaderboard Creation is received
        Log.d(TAG, " inside onCreateNewLeaderboardResult CreateNewLeaderboardResponse: " + result.data);
        if (result.data != 0) {
            // Leaderboard Creation Success
            // Proceed for insertion to local leaderboard table
            Log.d(TAG, " inside onCreateNewLeaderboardResult CreateNewLeaderboardResponse success");
            mLeaderBoardId = result.data;
            Log.d(TAG, "Leaderboard id:" + mLeaderBoardId);
            getActivity().getContentResolver()
                    .insert(DFContentProvider.getUri("DFLeaderboard"),
                            DFLeaderboard.createContentValues(false,
                                    null,
                                    DFLeaderboardType.LB_TYPE_FRIENDS,
                                    mLeaderBoardId));

            requestFriendsLeaderboard();
        } else {
            Log.d(TAG, "Failed LB creation");
        }
    }

    /**
     * Writes one server result into the local table. An account with no row of this userType gets
     * a new row. Otherwise rank and score are rewritten through the broader
     * account-and-leaderboard condition.
     */
    public void updateLeaderboard(long accountId, int rank, int score, int userType) {
        String whereCondition = "accountId = " + accountId + " "
                + " AND leaderboardId = " + mLeaderBoardId;

        String whereConditionExistingUser = "accountId = " + accountId + " "
                + " AND leaderboardId = " + mLeaderBoardId + " AND "
                + "userType = " + userType;

        Cursor queryLeaderboardCursor = getActivity()
                .getContentResolver()
                .query(DFContentProvider.getUri("DFLeaderboardUser"),
                        new String[] { "accountId" },
                        whereConditionExistingUser,
                        null,
                        null);
        if (queryLeaderboardCursor != null && queryLeaderboardCursor.getCount() == 0) {
            // No Accountid in leaderboarduser table
            // Insert Values
            getActivity()
                    .getContentResolver()
                    .insert(DFContentProvider.getUri("DFLeaderboardUser"),
                            DFLeaderboardUser.createContentValues((int) accountId,
                                    mLeaderBoardId,
                                    rank,
                                    (float) score,
                                    userType));
        } else if (queryLeaderboardCursor != null && queryLeaderboardCursor.getCount() > 0) {
            ContentValues updateExistingValues = new ContentValues();
            updateExistingValues.put("rank", rank);
            updateExistingValues.put("score", score);
            getActivity().getContentResolver().update(DFContentProvider.getUri("DFLeaderboardUser"),
                    updateExistingValues, whereCondition, null);
        }
        if (queryLeaderboardCursor != null) {
            queryLeaderboardCursor.close();
        }
    }

    /**
     * Handles a fetch reply. On error it shows a dialog and a placeholder list. On data it stores
     * each entry under userType 31 or 32 and rebuilds the list. Every reply, including one with
     * neither data nor exception, ends with the backup call and a menu refresh scheduled 1000 ms
     * later.
     */
    @Subscribe
    public void onFetchLeaderboardResult(LeaderboardResponse result) {

        AnimationHelper.fadeOut(mLoadingOverlay, getActivity());

        if (result.exception != null) {
            responseSize = 0;

            AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
            Log.d(TAG, "inside on onFetchLeaderboardResult exception " + result.exception.getMessage());

            String message;
            // The exception's own text is shown only when it mentions "network"; any other error
            // shows the generic no-signal message.
            if ((result.exception != null) && result.exception.getMessage() != null
                    && result.exception.getMessage().contains("network")) {
                message = result.exception.getMessage();
            } else {
                message = getString(R.string.dialog_no_signal_message);
            }

            DialogHelper.error(getActivity(), message).show();

            createEmptyLeaderboard();
        } else if (result.data != null) {
            if (result.data != null && result.data.size() > 0) {
                for (LeaderboardEntry e : result.data) {
                    // Entries are sorted by comparing their section with the localized section
                    // strings. An entry whose section matches neither string is not stored.
                    if (e.getSection().equals(
                            getActivity().getResources().getString(R.string.current_ranking))) {
                        updateLeaderboard(e.account.getId(), e.rank, e.score, 31);
                    } else if (e.getSection().equals(
                            getActivity().getResources().getString(R.string.top_header))) {
                        updateLeaderboard(e.account.getId(), e.rank, e.score, 32);
                    }
                }
            }
            loadData();
        }

        BackupUtil.exportDB("LeaderboardFrndsFragment.db");
        
        // Delayed so the screen has time to show the new list before the menu, and with it the
        // share provider, is rebuilt.
        mHandler.sendEmptyMessageDelayed(MSG_CYCLE_SCREENSHOT, INTERVAL_SCREENSHOT);
    }

    /**
     * Returns the rank of the account's current-section row in this leaderboard. If several rows
     * match, the last one read wins. The result is -1 when no row exists or the row is still a
     * placeholder.
     */
    public int fetchRank(long accountId) {
        int rank = -1;
        String whereCondition = "accountId = " + accountId + " "
                + " AND leaderboardId = " + mLeaderBoardId + " AND "
                + "userType = 31";
        Cursor cursor = getActivity()
                .getContentResolver()
                .query(DFContentProvider.getUri("DFLeaderboardUser"),
                        DFLeaderboardUser.getAllColumnsProjection(),
                        whereCondition,
                        null,
                        null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                rank = cursor.getInt(cursor.getColumnIndex("rank"));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return rank;
    }

    /**
     * Reads the current-section rows in three groups: ranked rows in ascending rank, then unranked
     * rows, then the top-section rows. prepareListForAdapter sorts them into the member lists, and
     * the displayed list is composed from those according to the friend count.
     */
    public void loadData() {
        Log.d(TAG, "inside Load data");
        mListCurrentRanking.clear();
        mListCurrentRankingEmpty.clear();
        mListTop20.clear();

        String whereCondition = "userType = 31"
                + " " + " AND leaderboardId = " + mLeaderBoardId
                + " AND rank != " + -1;
        Cursor fetchRankDataCurrent = getActivity()
                .getContentResolver()
                .query(DFContentProvider.getUri("DFLeaderboardUser"),
                        DFLeaderboardUser.getAllColumnsProjection(),
                        whereCondition,
                        null,
                        "rank ASC");
        // prepareListForAdapter does not close the cursor, so all three cursors are closed below,
        // after their counts are logged.
        prepareListForAdapter(fetchRankDataCurrent, 31);

        String whereConditionEmptyRank = "userType = "
                + 31 + " " + " AND leaderboardId"
                + " = " + mLeaderBoardId + " AND rank = " + -1;

        Cursor fetchRankEmptyCurrent = getActivity()
                .getContentResolver()
                .query(DFContentProvider.getUri("DFLeaderboardUser"),
                        DFLeaderboardUser.getAllColumnsProjection(),
                        whereConditionEmptyRank,
                        null,
                        null);

        prepareListForAdapter(fetchRankEmptyCurrent, 31);

        String whereConditionTop20 = "userType = "
                + 32 + " " + " AND leaderboardId"
                + " = " + mLeaderBoardId;
        Cursor fetchRankTop20 = getActivity()
                .getContentResolver()
                .query(DFContentProvider.getUri("DFLeaderboardUser"),
                        DFLeaderboardUser.getAllColumnsProjection(),
                        whereConditionTop20,
                        null,
                        null);

        prepareListForAdapter(fetchRankTop20, 32);
        Log.d(TAG, "inside load data mListCurrentRanking " + mListCurrentRanking.size()
                + "fetchRankDataCurrent size " + fetchRankDataCurrent.getCount());
        Log.d(TAG, "inside load data mListCurrentRankingEmpty" + mListCurrentRankingEmpty.size()
                + "fetchRankEmptyCurrent size " + fetchRankEmptyCurrent.getCount());
        Log.d(TAG, "inside load data mListTop20 size " + mListTop20.size() + "fetchRankTop20 size "
                + fetchRankTop20.getCount());
        Log.d(TAG, "Frnd count is " + mFrndCount);
        fetchRankDataCurrent.close();
        fetchRankEmptyCurrent.close();
        fetchRankTop20.close();

        mList.clear();

        // Below 50 friends, every current-section row is shown, ranked rows first and unranked
        // rows after, with no top section. The unranked rows are also appended into
        // mListCurrentRanking itself, which changes the size getAmazingView compares against.
        if (mFrndCount < 50) {
            mListCurrentRanking.addAll(mListCurrentRankingEmpty);
            mList.addAll(mListCurrentRanking);
            mAdapter.setData(mList);
            mAdapter.notifyDataSetChanged();
        } else if (mFrndCount >= 50) {
            int rank = fetchRank(mDatastore.getAccountId()); // rank of user
            int count = 0;
            Log.d(TAG, "Frnd count >= 50");
            if (rank == -1) {
                // where the whole rank list is empty
                count = Math.min(6, mListCurrentRankingEmpty.size());
                mList.addAll(mListCurrentRanking);
                Log.d(TAG, "Frnd count >= 50 rank -1" + " count is" + count);
                for (int index = 0; index < count; index++) {
                    mList.add(mListCurrentRankingEmpty.get(index));
                }

            } else {
                mList.addAll(mListCurrentRanking);
                // This builds a window reaching five ranks past the user. For rank 8, skip is 2
                // and count is 13; if the last ranked row has rank 10, count drops to 3 and up to
                // three unranked rows are appended. When the last rank is already 13 or more, none
                // are appended.
                int max = 11;
                int skip = rank - 6;
                count = max + skip;
                // The list cannot be empty here: the user's own rank is not -1, so the ranked
                // query above returned at least that row.
                int maxRank = mListCurrentRanking.get(mListCurrentRanking.size() - 1).rank;
                Log.d(TAG, "maXRank is  " + maxRank);
                count = count - maxRank; // to get the count of empty ranks to be added.
                Log.d(TAG, "Frnd count >= 50 rank " + rank + "mList Size after adding mListCurrentRanking "
                        + mList.size() + " mListCurrentRankingEmpty " + mListCurrentRankingEmpty.size()
                        + " Count is " + count);
                if (count > 0) {
                    for (int index = 0; index < count && index < mListCurrentRankingEmpty.size(); index++) {
                        mList.add(mListCurrentRankingEmpty.get(index));
                    }
                }
                Log.d(TAG, "mList Size after adding current" + mList.size());
            }
            // The top section follows the current section only when there are 50 or more friends.
            mList.addAll(mListTop20);
            mAdapter.setData(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns each DFLeaderboardUser row into a LeaderboardEntry and sorts it into a member list by
     * userType. Rows with userType 31 go to the ranked or unranked list depending on rank -1, rows
     * with 32 go to the top list, and any other value is not added.
     */
    public void prepareListForAdapter(Cursor cursor, int userType) {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Prepare Accounts details from local DB
                LeaderboardEntry e = new LeaderboardEntry();
                int rank = cursor.getInt(cursor.getColumnIndex("rank"));
                float score = cursor.getFloat(cursor.getColumnIndex("score"));
                int accountID = cursor.getInt(cursor.getColumnIndex("accountId"));
                String whereConditionFriend = "accountId = " + accountID;
                Cursor fetchUserNameRank = getActivity()
                        .getContentResolver()
                        .query(DFContentProvider.getUri("DGFriend"),
                                DGFriend.getAllColumnsProjection(),
                                whereConditionFriend,
                                null,
                                null);
                String userName;
                String fbId = "";
                // An account with no DGFriend row is shown with the user's own first and last name
                // from the datastore.
                if (fetchUserNameRank != null && fetchUserNameRank.moveToFirst()) {
                    userName = fetchUserNameRank.getString(fetchUserNameRank.getColumnIndex("name"));
                    fbId = fetchUserNameRank.getString(fetchUserNameRank.getColumnIndex("fbId"));
                } else {
                    userName = mDatastore.getFirstName() + " " + mDatastore.getLastName();
                }

                Account account = new Account();
                account.setFirstName(userName);
                account.setId((long) accountID);
                // A non-empty id is parsed with Long.valueOf, which throws NumberFormatException
                // on non-numeric text.
                if (fbId != null && (! fbId.isEmpty())) {
                    account.setFacebookId(Long.valueOf(fbId));
                }

                e.rank = rank;
                // The stored float score is truncated to int for display.
                e.score = (int) score;
                e.account = account;

                switch (userType) {
                case 31:
                    e.setSection(getActivity().getResources().getString(R.string.current_ranking));
                    if (rank == -1) {
                        mListCurrentRankingEmpty.add(e);
                    } else {
                        mListCurrentRanking.add(e);
                    }
                    break;
                case 32:
                    e.setSection(getActivity().getResources().getString(R.string.top_header));
                    mListTop20.add(e);
                    break;
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * After a failed fetch, gives the adapter a single entry that carries only the hard-coded
     * "Current Ranking" section title. The scratch list is emptied again right after setData.
     */
    public void createEmptyLeaderboard() {
        LeaderboardEntry tempCurrent = new LeaderboardEntry();
        tempCurrent.setSection("Current Ranking");
        mtempListFav.add(tempCurrent);
        mAdapter.notifyDataSetChanged();
        mAdapter.setData(mtempListFav);
        mtempListFav.remove(tempCurrent);
    }

    /**
     * Handles a list of the account's leaderboards. Each friends-type entry is inserted locally
     * and fetched, so mLeaderBoardId ends at the last such entry. An empty list triggers the same
     * creation request used in onViewCreated, and a null list does nothing beyond fading the
     * overlay.
     */
    @Subscribe
    public void onFetchLeaderboardExistsResult(ListAllLeaderboardsResponse result) {
        Log.d(TAG, " inide onFetchLeaderboardResult ListAllLeaderboardsResponse");
        AnimationHelper.fadeOut(mLoadingOverlay, getActivity());

        if (result.data != null) {
            Log.d(TAG, " inide onFetchLeaderboardResult ListAllLeaderboardsResponse success:: size+ "
                    + result.data.size() + "  " + result.data.isEmpty());
            if (!result.data.isEmpty()) {
                for (LeaderboardAccount lbAccount : result.data) {

                    Log.d(TAG, " inide onFetchLeaderboardResult ListAllLeaderboardsResponse success:lbId  "
                            + lbAccount.leaderboardId + " lb " + lbAccount.leaderboardType);
                    if (lbAccount.leaderboardType == DFLeaderboardType.LB_TYPE_FRIENDS) {
                        Log.d(TAG,
                                " inide onFetchLeaderboardResult ListAllLeaderboardsResponse success if calling REQUEST_LEADERBOARD_BY_ID ");
                        // Insert Leaderboard data into local DB
                        getActivity()
                                .getContentResolver()
                                .insert(DFContentProvider.getUri("DFLeaderboard"),
                                        DFLeaderboard.createContentValues(false,
                                                null,
                                                lbAccount.leaderboardType,
                                                lbAccount.leaderboardId));
                        mLeaderBoardId = lbAccount.leaderboardId;
                        requestFriendsLeaderboard();
                     }
                }

            } else {
                Intent intent = new Intent(getActivity(), ApiService.class);
                intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_CREATE_NEW_LEADERBOARD);
                intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LB_NAME", "Friends");
                intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LB_TYPE", 0);
                getActivity().startService(intent);
            }
        }
    }

    public static boolean allowBackPressedToHome() {
        return true;
    }

    /**
     * The colors and the user's account id are read once, when onViewCreated constructs the
     * adapter while the fragment is attached.
     */
    private class LeaderboardAdapter extends SectionAdapter<LeaderboardEntry> {
        private final LayoutInflater mInflater = LayoutInflater.from(getActivity());
        private final int RED = getResources().getColor(R.color.dark_red);
        private final int BLACK = getResources().getColor(R.color.black);
        private final long mMyAcctId = mDatastore.getAccountId();
        private String profilePic = "";

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            if (displaySectionHeader) {
                Log.d(TAG, "inside bindSectionHeader: if : "
                        + getSectionsWithFullName()[getSectionForPosition(position)]);
                final View header = view.findViewById(R.id.pinned_header);
                header.setVisibility(View.VISIBLE);
                ((TextView) header.findViewById(R.id.rank_header))
                        .setText(getSectionsWithFullName()[getSectionForPosition(position)]);
            } else {
                view.findViewById(R.id.pinned_header).setVisibility(View.GONE);
            }
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {

            View view;
            // When there is no top section, the position just past mListCurrentRanking gets the
            // empty-top placeholder layout instead of a member row. For example, with three
            // current rows and no top rows, position 3 shows it.
            if (mListTop20.size() == 0 && position == mListCurrentRanking.size()) {
                Log.d(TAG, "inside getAmazing View 1");
                view = mInflater.inflate(R.layout.pinned_header_top20_empty, parent, false);
            } else {
                view = mInflater.inflate(R.layout.leaderboard_list_item, parent, false);
                LeaderboardViewHolder holder = new LeaderboardViewHolder();
                holder.rankView = (TextView) view.findViewById(R.id.leaderboard_rank);
                holder.nameView = (TextView) view.findViewById(R.id.leaderboard_item_name);
                holder.scoreView = (TextView) view.findViewById(R.id.leaderboard_item_score);
                holder.userPic = (ImageView) view.findViewById(R.id.leaderboard_userpic);

                view.setTag(holder);

                LeaderboardEntry item = (LeaderboardEntry) getItem(position);
                Log.d(TAG, "item rank:" + item.rank + "item score:" + item.score);
                SpannableString name = new SpannableString(item.account.getFirstName());
                holder.nameView.setText(name);
                // A rank or score of -1 comes from a placeholder row written by addFrndsDetailsLb
                // and is shown as a dash.
                if (item.rank == -1) {
                    holder.rankView.setText("-");
                } else {
                    holder.rankView.setText(Integer.toString(item.rank));
                }
                holder.nameView.setText(name);
                if (item.score == -1) {
                    holder.scoreView.setText("-");
                } else {
                    holder.scoreView.setText(Integer.toString(item.score));
                }
                String picUrl = "";
                // Get the profile pic url
                if (item.account.getFacebookId() != null) {
                    long fbId = item.account.getFacebookId();
                    picUrl = "https://graph.facebook.com/" + fbId + "/picture?width=92&height=92";
                } else {
                    Long accountId = item.account.getId();

                    if (accountId > 0) {
                        Cursor picUrlCursor = getActivity().getContentResolver()
                                .query(DFContentProvider.getUri("DGFriend"),
                                        new String[] { "picURL" },
                                        "accountId = " + item.account.getId(),
                                        null,
                                        null);

                        if ((picUrlCursor != null) && picUrlCursor.moveToFirst()) {
                            picUrl = picUrlCursor.getString(picUrlCursor.getColumnIndex("picURL"));
                        }
                    }
                }

                // The user's own row always takes the picture URL from FriendshipHelper,
                // overriding the two sources above.
                if (item.account.getId() == mDatastore.getAccountId()) { // Load the picture from storage
                    picUrl = FriendshipHelper.fetchUserProfilePicUrl(mDatastore);
                }

                mImageLoader.displayImage(picUrl, holder.userPic, mImageLoaderImageOptions);

                // The color is only ever set to red and never reset, which is enough because each
                // row view is newly inflated.
                if (item.account.getId() == mMyAcctId) {
                    holder.nameView.setTextColor(RED);
                }
            }
            return view;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            ((TextView) header.findViewById(R.id.rank_header))
                    .setText(getSectionsWithFullName()[getSectionForPosition(position)]);

        }
    }

    /**
     * Holds the row's child views found at inflation and is attached to the row as its tag.
     */
    private final static class LeaderboardViewHolder {
        TextView nameView;
        TextView scoreView;
        View selectedView;
        TextView rankView;
        ImageView userPic;

    }
}
