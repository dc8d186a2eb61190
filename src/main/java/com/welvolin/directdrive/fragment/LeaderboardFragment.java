/*
 * Shows a sectioned leaderboard and lets the user share it with a screenshot. onViewCreated shows
 * a loading overlay and starts a service request, and the response arrives through the bus at
 * onFetchResult, but only while the fragment is registered between onResume and onPause.
 * onFetchResult sorts entries into current-ranking and top lists, and resetAdapter decides what
 * the adapter receives. The adapter's row code reads responseSize and those lists back to pick
 * each row's layout. The share menu sends an ACTION_SEND intent whose stream is a screenshot
 * written to external storage, and that file is deleted on detach.
 */
package com.welvolin.directdrive.fragment;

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
import com.actionbarsherlock.view.MenuItem;
import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.MainActivity;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.tripservice.database.DFContentProvider;
import com.welvolin.directdrive.tripservice.util.Log;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.welvolin.directdrive.util.DialogHelper;
import com.welvolin.directdrive.util.FriendshipHelper;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.model.LeaderboardEntry;
import com.fenneria.android.sdk.response.LeaderboardResponse;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import oak.SectionAdapter;
import oak.widget.SectionListView;

import roboguice.inject.InjectView;

/**
 * Fields are filled by RoboGuice injection, so mDatastore and mBus are usable from onCreateView
 * on, and the two views are usable from onViewCreated on.
 */
public class LeaderboardFragment extends RoboSherlockFragment {
    private static String TAG = LeaderboardFragment.class.getSimpleName();

    @Inject
    private Datastore mDatastore;

    @Inject
    private ServiceBus mBus;

    @InjectView(android.R.id.list)
    private SectionListView mListView;

    @InjectView(R.id.loading_overlay)
    private View mLoadingOverlay;

    private LeaderboardAdapter mAdapter;

    private DisplayImageOptions mImageLoaderImageOptions;
    /**
     * Size of the last successful response; the adapter treats 0, which is also the value before
     * any result, as "show the empty layout".
     */
    private int responseSize =0;
     /**
      * Scratch list used only by createEmptyLeaderboard to hand the adapter a single placeholder
      * entry.
      */
     private List<LeaderboardEntry> mtempListFav = new ArrayList<LeaderboardEntry>();
    private List<LeaderboardEntry> mListCurrentRanking= new ArrayList<LeaderboardEntry>();
    private List<LeaderboardEntry> mList= new ArrayList<LeaderboardEntry>();
    private List<LeaderboardEntry> mListTop20= new ArrayList<LeaderboardEntry>();
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private boolean  currentExists =false;
    private boolean top20Exists=false;

    // For sharing
    private String mImageFilePath = null;
    private ShareActionProvider mShareActionSocialMedia = null;
    private Intent socialIntent = null;
    private Uri mScreenshotUri = null;
    // For screenshot
    private static final int MSG_CYCLE_SCREENSHOT = 2;
    private static final int INTERVAL_SCREENSHOT = 1000; // 1 second


    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A stored state leaderboard name becomes the action bar title; an empty one falls back to
        // the fixed default title.
        if(!mDatastore.getStateLeaderBoardName().isEmpty())
            ((MainActivity) getActivity()).setActionBarTitle(""+mDatastore.getStateLeaderBoardName());
        else
            ((MainActivity) getActivity()).setActionBarTitle("Virginia");

        // Without this, onCreateOptionsMenu is never called and no share item or share intent is
        // set up.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.section_list, container, false);
    }



    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Rows with no picture URL, or still loading, show the default user picture, and loaded
        // pictures are drawn rounded using the radius from resources.
        mImageLoaderImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.user_pic_default)          // image while loading
                .showImageForEmptyUri(R.drawable.user_pic_default)   // image when there is url null
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(getResources().getInteger(R.integer.list_item_profile_pic_round_bitmap_size)))
                .build();



        // The pinned header is inflated with the list as parent but not attached, so
        // configurePinnedHeader can fill its rank_header label later.
        mListView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.pinned_header_red_points, mListView, false));
        // The adapter is created here, not in a field initializer, because its constructor needs
        // getActivity(), resources and the injected datastore.
        mListView.setAdapter(mAdapter = new LeaderboardAdapter());
        int headerCount = mListView.getHeaderViewsCount();
        Log.d(TAG, "Header Count: "+headerCount);

        // The overlay stays visible until onFetchResult fades it out; a result that arrives while
        // unregistered never reaches it.
        AnimationHelper.fadeIn(mLoadingOverlay, getActivity());


        // Only asks the service for the leaderboard; the result is expected as a
        // LeaderboardResponse on the bus.
        Intent intent = new Intent(getActivity(), ApiService.class);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_LEADERBOARD);
        getActivity().startService(intent);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.share_menu, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem shareItemSocialMedia = menu.findItem(R.id.menu_item_share);
        // Attaches the share provider to the menu item; socialBtnListener then replaces the intent
        // whenever a target is picked.
        mShareActionSocialMedia = (ShareActionProvider) shareItemSocialMedia.getActionProvider();
        mShareActionSocialMedia.setShareIntent(getDefaultShareIntent());
        mShareActionSocialMedia.setOnShareTargetSelectedListener(socialBtnListener);
    }


    /**
     * Builds the share intent once and caches it in socialIntent, so later menu rebuilds reuse the
     * same text and screenshot URI until the listener replaces it.
     */
    private Intent getDefaultShareIntent() {
        if(socialIntent == null) {
            socialIntent = new Intent(Intent.ACTION_SEND);
            // Must run before EXTRA_STREAM is added, because it sets mScreenshotUri; if writing
            // fails the URI keeps its earlier value, null on first use.
            createImageUri();

            socialIntent.setType("image/*");
            String shareMessage = null;
            // The stored message is used when non-empty; otherwise the share_text resource is
            // used, and either is then passed through FriendshipHelper.
            if(mDatastore.getShareMessageTwitter().isEmpty()) // if empty then use default text from android string xml "share_text"
                shareMessage = getResources().getString(R.string.share_text);
            else
                shareMessage = mDatastore.getShareMessageTwitter();
            shareMessage = FriendshipHelper.getShareMessage(shareMessage, mDatastore);
            socialIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            socialIntent.putExtra(Intent.EXTRA_STREAM, mScreenshotUri);
        }

        return socialIntent;
    }


    /**
     * Captures the current activity screen to a fixed file name in the external storage root,
     * overwriting the previous one. It records the file path for deleteShareImage and updates
     * mScreenshotUri only after the stream is flushed and closed.
     */
    public void createImageUri()
    {
        File externalDir = Environment.getExternalStorageDirectory();

        // Without a writable external directory nothing is captured, and mImageFilePath and
        // mScreenshotUri keep their previous values.
        if(externalDir!=null && externalDir.canWrite())
        {
            Bitmap bmpScreenshot = FriendshipHelper.takeScreenShot(getActivity());
            File imageFile = new File(externalDir.toString(), "DirectDriveScreenshot.jpg");
            OutputStream out = null;

            try {
                out = new FileOutputStream(imageFile);
                // How it works?
                // This method writes a compressed version of the bitmap to the specified output stream.
                // If this returns true, the bitmap can be reconstructed by passing a corresponding
                // input stream to BitmapFactory.decodeStream(). Note: not all Formats support all
                // bitmap configs directly, so it is possible that the returned bitmap from
                // BitmapFactory could be in a different bitdepth, and/or may have lost per-pixel
                // alpha (e.g. JPEG only supports opaque pixels).
                bmpScreenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
                // Recorded before flushing, so deleteShareImage can still remove a partly written
                // file if flush or close throws.
                mImageFilePath = imageFile.getAbsolutePath();

                out.flush();
                out.close();
                // Update screenshot URI
                mScreenshotUri = Uri.fromFile(imageFile);
            }
            catch (Exception e)
            {
                Log.d(TAG, "Exception: " + e.getMessage());
            }
            finally
            {
                // Closing again after the success path is harmless, since closing an already
                // closed FileOutputStream has no effect; this close covers the exception path.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        else
            Log.d(TAG, "Can't write to storage for Social Sharing");

    }

    /**
     * Removes only the file recorded by the last createImageUri; it does nothing if no screenshot
     * was ever written.
     */
    public void deleteShareImage() {
        if(mImageFilePath != null) {
            File fileDelete = new File(mImageFilePath);
            if(fileDelete.exists()) {
                Log.d(TAG, "deleteShareImage: " + mImageFilePath);
                fileDelete.delete();
            }
        }
    }

    /**
     * Deleting here means a share target that reads the file after the fragment detaches will not
     * find it.
     */
    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
        // delete the file
        deleteShareImage();

    }


    /**
     * Shows one blank entry in the top section so the list still shows a section header. With
     * responseSize at 0, getAmazingView renders that row with the empty layout.
     */
    public void createEmptyLeaderboard() {
        Log.d(TAG, "inside createEmptyLeaderboard");
        LeaderboardEntry tempCurrent = new LeaderboardEntry();
        tempCurrent.setSection(getActivity().getResources().getString(R.string.top_header));
        mtempListFav.add(tempCurrent);



        mAdapter.notifyDataSetChanged();
        mAdapter.setData(mtempListFav);
        // Removing the placeholder after setData keeps the scratch list empty for the next call.
        mtempListFav.remove(tempCurrent);
    }

    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means results posted while paused are not
        // delivered to onFetchResult.
        mBus.register(this);
        ApsalarHelper.initializeApsalarEventTimer();
    }

    public void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    /**
     * Handles the service's leaderboard response in three outcomes: error, data, or neither. Every
     * outcome hides the overlay and schedules the delayed menu rebuild.
     */
    @Subscribe
    public void onFetchResult(LeaderboardResponse result) {
        AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
        Log.d(TAG, "inside onFetchResult LEaderboardFragment");
        Log.d(TAG, "inside onFetchResult LEaderboardFragment");
        if (result.exception != null) {
            Log.d(TAG, "inside on onFetchLeaderboardResult exception "+ result.exception.getMessage());

            // Display error dialog.
            String message = null;
            // An exception text that mentions "network" is shown as is; any other error, including
            // one with a null message, shows the generic no-signal text.
            if (result.exception != null && result.exception.getMessage() != null
                    && result.exception.getMessage().contains("network")) {
                message =  result.exception.getMessage();
            }
            else {
                message = getString(R.string.dialog_no_signal_message);
            }

            DialogHelper.error(getActivity(), message).show();
            // responseSize is not reset on error, so getAmazingView falls back to the empty layout
            // only if no earlier fetch set it above 0.
            createEmptyLeaderboard();
        } else if (result.data != null) {

            // All three lists are cleared first, so a repeated fetch replaces entries instead of
            // appending duplicates.
            mList.clear();
            mListCurrentRanking.clear();
            mListTop20.clear();
            mList.addAll(result.data);
            for(LeaderboardEntry e : result.data) {
                // Entries are grouped by matching their section string against the resource
                // strings. Entries in any other section stay only in mList, and they appear only
                // through case 3 of resetAdapter.
                if(e.getSection().equals(getActivity().getResources().getString(R.string.current_ranking))) {
                    Log.d(TAG, "adding in current ranking");
                    mListCurrentRanking.add(e);
                }
                else if (e.getSection().equals(getActivity().getResources().getString(R.string.top_header))){
                    Log.d(TAG, "adding in top 20");
                    mListTop20.add(e);
                }

            }
             Log.d(TAG, "inside on onFetchLeaderboardResult result data  size "+ result.data.size());
            responseSize = result.data.size();

            if (responseSize==0) {
             Log.d(TAG, "response size 0");
              createEmptyLeaderboard();

            }
            else {
                resetAdapter();
            }
        } else {
            Log.d(TAG, "inside on onFetchLeaderboardResult else");

        }
        // One second after any result, the handler rebuilds the options menu; onCreateOptionsMenu
        // then runs again with the cached socialIntent.
        mHandler.sendEmptyMessageDelayed(MSG_CYCLE_SCREENSHOT, INTERVAL_SCREENSHOT);

    }


    /**
     * Picks the adapter data from the two section lists, and getAmazingView relies on what
     * mListCurrentRanking holds afterwards. Each branch calls notifyDataSetChanged before setData.
     */
    public void resetAdapter() {
        // Case 1: no current ranking but a top list. The top entries are shown through
        // mListCurrentRanking, then removed so that list is empty again.
        if(mListCurrentRanking.size()==0 && mListTop20.size()!=0) {
            // only top20 exists case 1
            Log.d(TAG, "inside reset adapter case 1");
            mListCurrentRanking.addAll(mListTop20);
            mAdapter.notifyDataSetChanged();
            mAdapter.setData(mListCurrentRanking);
            // Leaving mListCurrentRanking empty keeps its size at 0 for later checks in
            // getAmazingView.
            mListCurrentRanking.removeAll(mListTop20);
        }
        else if (mListTop20.size()==0 && mListCurrentRanking.size()!=0) {

            // Only current exists case 2
            Log.d(TAG, "inside reset adapter case 2");
            // Case 2: a blank top-section entry is appended so the top header still appears. With
            // 3 current entries the adapter gets 4 items; after the remove the size is 3 again.
            // getAmazingView then matches position 3 and draws the empty-top layout for it.
            LeaderboardEntry e = new LeaderboardEntry();
            e.setSection(getActivity().getResources().getString(R.string.top_header));
            mListCurrentRanking.add(e);
            mAdapter.notifyDataSetChanged();
            mAdapter.setData(mListCurrentRanking);
            mListCurrentRanking.remove(e);
        }
        else {
             // case 3
            Log.d(TAG, "inside reset adapter case 3");
            // Case 3 covers both lists being non-empty, or both empty while the response had
            // entries in other sections; the full response is shown in server order.
            mAdapter.notifyDataSetChanged();
            mAdapter.setData(mList);
        }

    }


    /**
     * Always returns true, so callers that check it always allow back navigation to home.
     */
    public static boolean allowBackPressedToHome()
    {
        return true;
    }

    /**
     * Holds the row's subviews and is stored as the view tag; selectedView is never assigned in
     * the shown code.
     */
    private static final class LeaderboardViewHolder {
        TextView rankView;
        TextView nameView;
        TextView scoreView;
        ImageView userPic;
        View selectedView;
    }

    /**
     * Created on the thread that constructs the fragment, so the delayed message is handled there.
     * The null check skips the rebuild if the fragment has detached during the one-second delay.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
//            to invalidate OptionmMenu when call from Handler.
            Log.d(TAG, "inside handle message");
            if (getSherlockActivity() != null) {
                getSherlockActivity().invalidateOptionsMenu();
            }

        }
    };



    /**
     * Runs when the user picks a share target. It chooses the text, rewrites the screenshot and
     * share intent, then starts the picked target itself and returns true.
     */
    private ShareActionProvider.OnShareTargetSelectedListener socialBtnListener = new ShareActionProvider.OnShareTargetSelectedListener() {
        @Override
        public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
            Log.d(TAG, "onShareTargetSelected - intent: " + intent.toString());
            // The share_text resource is the default; a target is recognised when its package or
            // component name appears in the intent's string form, and then it gets the matching
            // stored message instead.
            String msgToPost = getResources().getString(R.string.share_text);

            // Twitter Selected
            if(intent.toString().contains("com.twitter.applib.PostActivity") || intent.toString().contains("com.twitter.android")) {
                Log.d(TAG, "onShareTargetSelected Twitter" + mDatastore.getShareMessageTwitter());
                msgToPost =  mDatastore.getShareMessageTwitter();
            }
            // Facebook
            else if(intent.toString().contains("com.facebook.katana/.activity.composer.ImplicitShareIntentHandler")) {
                msgToPost = mDatastore.getShareMessageFacebook();
                Log.d(TAG, "onShareTargetSelected Facebook" + mDatastore.getShareMessageFacebook());
            }
            // Google Plus
            else if(intent.toString().contains("com.google.android.apps.plus/.phone.SignOnActivity")) {
                Log.d(TAG, "onShareTargetSelected GooglePlus" + mDatastore.getShareMessageGooglePlus());
                msgToPost = mDatastore.getShareMessageGooglePlus();
            }


            // Update message text
            msgToPost = FriendshipHelper.getShareMessage(msgToPost, mDatastore);

            // Show loading overlayout
            AnimationHelper.fadeIn(mLoadingOverlay, getActivity());

            // Update share intent
            createImageUri();
            // A fresh intent replaces the cached one so the next share from the provider also
            // carries the new text and screenshot.
            socialIntent = new Intent(Intent.ACTION_SEND);
            socialIntent.setType("image/*");
            socialIntent.putExtra(Intent.EXTRA_TEXT, msgToPost);

            socialIntent.putExtra(Intent.EXTRA_STREAM, mScreenshotUri);
            mShareActionSocialMedia.setShareIntent(socialIntent);

            // Remove loading overlayout
            AnimationHelper.fadeOut(mLoadingOverlay, getActivity());

            // The picked intent gets the same text and stream before it is started, so this share
            // already uses the new screenshot.
            intent.putExtra(Intent.EXTRA_TEXT, msgToPost);
            intent.putExtra(Intent.EXTRA_STREAM, mScreenshotUri);
            startActivity(intent);
            return true;
        }
    };

    /**
     * Turns leaderboard entries into rows and section headers for the SectionListView. It reads
     * the fragment's responseSize and section lists to choose each row's layout.
     */
    private class LeaderboardAdapter extends SectionAdapter<LeaderboardEntry> {
        private final LayoutInflater mInflater;
        private final int RED;
        private final int BLACK;
        /**
         * Compared with each entry's account id to draw the user's own name in red.
         */
        private final long mMyAcctId;

        public LeaderboardAdapter() {
            mInflater = LayoutInflater.from(getActivity());
            RED = getResources().getColor(R.color.dark_red);
            BLACK = getResources().getColor(R.color.black);
            mMyAcctId = mDatastore.getAccountId();


        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            if (displaySectionHeader) {
                View line = view.findViewById(R.id.pinned_header);
                line.setVisibility(View.VISIBLE);
                TextView label = (TextView) line.findViewById(R.id.rank_header);
                // The label comes from the section index of this position, looked up in the
                // adapter's full section names.
                label.setText(getSectionsWithFullName()[getSectionForPosition(position)]);

            } else {

                View line = view.findViewById(R.id.pinned_header);
                line.setVisibility(View.GONE);
            }
        }

        /**
         * Inflates a new view on every call, so each row gets its own holder and a fresh text
         * color.
         */
        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {

            View view = null;
            Log.d(TAG, "inside get Amazing view");
            Log.d(TAG,"inside getAmazing View response size"+responseSize+ " position is"+position);
            // A responseSize of 0 means no data or an empty response, so every row uses the empty
            // current/top layout.
            if (responseSize>0) {
                Log.d(TAG, "mListCurrentRanking size is: "+mListCurrentRanking.size());
                // Matches the placeholder added in case 2 of resetAdapter: it sits at index
                // mListCurrentRanking.size() only while the top list is empty.
                if (mListTop20.size()==0 && position==mListCurrentRanking.size())
                    {
                        Log.d(TAG, "inside getAmazing View 1b");
                        view = mInflater.inflate(R.layout.pinned_header_top20_empty, parent, false);

                    }

                else {
                    Log.d(TAG, "inside getAmazing View 1c");
                    view = mInflater.inflate(R.layout.leaderboard_list_item, parent, false);
                    LeaderboardViewHolder holder = new LeaderboardViewHolder();
                    holder.rankView = (TextView) view.findViewById(R.id.leaderboard_rank);
                    holder.nameView = (TextView) view.findViewById(R.id.leaderboard_item_name);
                    holder.scoreView = (TextView) view.findViewById(R.id.leaderboard_item_score);
                    holder.userPic = (ImageView) view.findViewById(R.id.leaderboard_userpic);
                    view.setTag(holder);

                    final LeaderboardEntry item = (LeaderboardEntry) getItem(position);
                    Log.d(TAG, "item rank:" + item.rank + "item score:" + item.score );
                    // The name shown is the first name plus the last name followed by a period.
                    SpannableString name = new SpannableString(item.account.getFirstName() + " " + item.account.getLastName() + ".");



                    holder.rankView.setText(Integer.toString(item.rank));
                    holder.nameView.setText(name);
                    String picUrl = "";
                    // An account with a social id gets a 92 by 92 picture URL from the Graph API.
                    // Otherwise the picture URL comes from the local friends table.
                    if (item.account.getFacebookId() != null) {
                        long fbId = item.account.getFacebookId();
                        picUrl = "https://graph.facebook.com/" + fbId + "/picture?width=92&height=92";
                    }
                    else
                    {
                        Long accountId = item.account.getId();
                        if (accountId > 0) {
                            // Looks up the friend's picURL column by account id; with no matching
                            // row, picUrl stays empty, and the loader then shows the default
                            // picture.
                            Cursor picUrlCursor = getActivity().getContentResolver().query(DFContentProvider.getUri("DGFriend"), new String[]{"picURL"}, "accountId = " + item.account.getId(), null, null);
                            if (picUrlCursor != null && picUrlCursor.moveToFirst())
                                picUrl =  picUrlCursor.getString(picUrlCursor.getColumnIndex("picURL"));
                            // The cursor is closed whether or not a row was found.
                            if (picUrlCursor != null)
                                picUrlCursor.close();
                        }
                    }



                    Log.d(TAG, "Amazing pic Url is: "+picUrl);
                    mImageLoader.displayImage(picUrl, holder.userPic, mImageLoaderImageOptions);
                    holder.scoreView.setText(Integer.toString(item.score));
                    // Only the user's own row changes color; other rows keep the layout's color.
                    if (item.account.getId() == mMyAcctId) {
                        holder.nameView.setTextColor(RED);
                    }


                }

            }
            else {
                Log.d(TAG, "inside getAmazing View 2");
                Log.d(TAG, "response Size is "+responseSize);
                view = mInflater.inflate(R.layout.pinned_header_curent_top20, parent, false);
                // The divider is made transparent so the empty layout does not show separator
                // lines; this stays in effect after data arrives.
                mListView.setDivider(getActivity().getResources().getDrawable(android.R.color.transparent));
            }


            return view;
        }

        /**
         * Keeps the pinned header's label in step with the section of the top visible position;
         * alpha is not used.
         */
        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            TextView label = (TextView) header.findViewById(R.id.rank_header);
            label.setText(getSectionsWithFullName()[getSectionForPosition(position)]);
        }
    }
}
