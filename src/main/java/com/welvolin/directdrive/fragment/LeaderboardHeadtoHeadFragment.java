/*
 * Shows the user's head-to-head leaderboards in a two-section pinned-header list. The first
 * section holds the leaderboards the user owns ("One to One"); the second holds the active ones
 * the user does not own. Loading is a chain of three steps. onViewCreated asks ApiService for the
 * owned leaderboards. The owned response is upserted into the DFLeaderboard and DFLeaderboardUser
 * tables through the content resolver, read back by fetchDetailsDb, and triggers the not-owned
 * request. The not-owned response replaces the stored not-owned rows, is read back, and
 * resetAdapter picks what the adapter shows. Responses arrive through the injected bus only
 * between onResume and onPause. A share menu item attaches a screenshot that is written to
 * external storage and deleted on detach.
 */
package com.welvolin.directdrive.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.welvolin.directdrive.tripservice.database.DFLeaderboard;
import com.welvolin.directdrive.tripservice.database.DFLeaderboardType;
import com.welvolin.directdrive.tripservice.database.DFLeaderboardUser;
import com.welvolin.directdrive.tripservice.util.BackupUtil;
import com.welvolin.directdrive.tripservice.util.Log;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.welvolin.directdrive.util.DialogHelper;
import com.welvolin.directdrive.util.FriendshipHelper;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.model.HeadToHeadLeaderboard;
import com.fenneria.android.sdk.model.HeadToHeadLeaderboardDomainObj;
import com.fenneria.android.sdk.model.LeaderboardEntry;
import com.fenneria.android.sdk.response.HeadToHeadNotOwnedLBResponse;
import com.fenneria.android.sdk.response.HeadToHeadOwnedLBResponse;
import com.fenneria.android.sdk.response.RemoveLeaderboardResponse;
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

public class LeaderboardHeadtoHeadFragment extends RoboSherlockFragment{

    private static String TAG = LeaderboardHeadtoHeadFragment.class.getSimpleName();

    @InjectView(R.id.list_onetoone)
    private SectionListView mListView;
    private LeaderboardAdapter mAdapter;
    /**
     * Leaderboard id of the last removal request, written by the row delete button and read by
     * onFetchDeleteResponse. Only one pending removal is tracked, so a second click before the
     * response arrives overwrites it.
     */
    private int mRemoveLbId =0;
    private List<HeadToHeadLeaderboard> mListHbEntry;
    /**
     * Owned leaderboards (user rows of type 21), each built by fetchDetailsDb. The same instances
     * also sit in mList.
     */
    private List<HeadToHeadLeaderboardDomainObj> mListOwned;
    /**
     * Leaderboards the user does not own (user rows of type 22), appended by fetchDetailsDb(22,
     * 0).
     */
    private List<HeadToHeadLeaderboardDomainObj> mListNotOwned;
    private final int posRemove = -1;
    private ArrayList<String> mAccountIds;
    @InjectView(R.id.loading_overlay)
	private View mLoadingOverlay;
    @Inject
    private ServiceBus mBus;
    @Inject
    private Datastore mDatastore;
    
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mImageLoaderImageOptions; 
    /**
     * Every loaded leaderboard in load order. Owned entries come first, because the not-owned
     * request is only sent after the owned response has been read.
     */
    private List<HeadToHeadLeaderboardDomainObj> mList = new ArrayList<HeadToHeadLeaderboardDomainObj>();
    /**
     * While this is 0, getAmazingView renders every row with the empty-response layout. It is set
     * from mList.size() after the not-owned response and zeroed when that response carries an
     * exception.
     */
    private int responseSize = 0;
    private boolean isInternetAvailable = true;
    private List<HeadToHeadLeaderboardDomainObj> mTempListOnetoOne = new ArrayList<HeadToHeadLeaderboardDomainObj>();
    private int mHeadToHeadOwnedSize = 0;
    /**
     * Absolute path of the last screenshot written by createImageUri. deleteShareImage uses it to
     * remove the file.
     */
    private String mImageFilePath = null;
    /**
     * Delay in milliseconds before the options menu is rebuilt after the list has loaded. The
     * handler ignores the message code.
     */
    private static final int INTERVAL_SCREENSHOT = 1000;
    private static final int MSG_CYCLE_SCREENSHOT = 2;
    private ShareActionProvider mShareActionSocialMedia = null;
    private Intent socialIntent = null;
    private Uri mScreenshotUri = null;
    // Handler that refreshes the options menu on the UI thread
    private final Handler mHandler = new Handler() {
        // Invalidating the menu makes the activity call onCreateOptionsMenu again. That call
        // reattaches the cached share intent to the new ShareActionProvider.
        public void handleMessage(Message msg) {
            Log.d(TAG, "inside handle message");
             
            // The message is delivered a second after the list loads, so the fragment may already
            // have been detached by then; the null check covers that case.
            if (LeaderboardHeadtoHeadFragment.this.getSherlockActivity() != null) {
                LeaderboardHeadtoHeadFragment.this.getSherlockActivity().invalidateOptionsMenu();
            }
        }
    };
    
	/**
	 * The cast requires the host activity to be MainActivity. setHasOptionsMenu is what makes the
	 * framework call onCreateOptionsMenu for this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity) getActivity()).setActionBarTitle(getResources().getString(
				R.string.headtohead_heading));
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.section_list_onetoone, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Must run first so that the injected mListView and mLoadingOverlay are set before they
		// are used below.
		super.onViewCreated(view, savedInstanceState);
		// Both section lists start empty for each new view, so the fetch handlers append to fresh
		// lists.
		mListOwned = new ArrayList<HeadToHeadLeaderboardDomainObj>();
		mListNotOwned = new ArrayList<HeadToHeadLeaderboardDomainObj>();
		// Rows show the default picture while loading and whenever the URL is empty.
		// fetchUserProfilePicUrl returns an empty URL when no Facebook id is stored.
		mImageLoaderImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_pic_default)
				.showImageForEmptyUri(R.drawable.user_pic_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(getResources().getInteger(R.integer.list_item_profile_pic_round_bitmap_size)))
				.build();
		
		// The pinned header is inflated against the list for layout parameters but not attached.
		// configurePinnedHeader fills in its text as the list scrolls.
		mListView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.pinned_header_headtohead, mListView,false));
		// The adapter constructor reads resources and the datastore, so it can only be built once
		// the fragment is attached and injected.
		mListView.setAdapter(mAdapter = new LeaderboardAdapter());
		mListView.setFocusable(false);
		mListView.getHeaderViewsCount();
		
		// The overlay stays visible until the not-owned response arrives, or until a delete
		// response or share completes.
		AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
		
		// First step of the load chain. The owned result comes back on the bus as a
		// HeadToHeadOwnedLBResponse.
		Intent intent = new Intent(getActivity(), ApiService.class);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_HEADTOHEAD_OWNED_LB);
        getActivity().startService(intent);
        
		
	}
	
	 @Override
	    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
	        super.onCreateOptionsMenu(menu, inflater);
	        inflater.inflate(R.menu.share_menu, menu);
	        
	        // Share provider that posts a screenshot of this screen
	        mShareActionSocialMedia = (ShareActionProvider)menu.findItem(R.id.menu_item_share).getActionProvider();
	        // getDefaultShareIntent builds the intent only once. Later menu rebuilds reuse the
	        // same text and screenshot URI until a share target is chosen.
	        mShareActionSocialMedia.setShareIntent(getDefaultShareIntent());
	        mShareActionSocialMedia.setOnShareTargetSelectedListener(socialBtnListener);
	        
	        //Add New HeadToHead Leaderboard Item Menu
	        MenuItem search = menu.add("Search"); 
	        // Tapping this item swaps the details fragment into fragment_container. No back-stack
	        // entry is added, and MainActivity is told which fragment was loaded last.
	        search.setIcon(R.drawable.btn_lb_add);
	        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM); 
	        search.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(MenuItem item) {
	            	Fragment openHeadtoHeadLeaderBoardDetails = new LeaderboardHeadtoHeadFragmentDetails();
	            	FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	            	((MainActivity)getActivity()).setLastLoadedFragment(LeaderboardHeadtoHeadFragmentDetails.class.getName());
	                ft.replace(R.id.fragment_container, openHeadtoHeadLeaderBoardDetails);
	            	ft.commit();
	                
	                return true;
	            }
	        });
	 }
	 
	 /**
	  * Lazily builds the share intent. The Twitter share message from the datastore is used unless
	  * it is empty, in which case the share_text resource is used; the chosen text then goes
	  * through FriendshipHelper.getShareMessage. If no screenshot could be written, EXTRA_STREAM
	  * holds whatever mScreenshotUri held before, which may be null.
	  */
	 private Intent getDefaultShareIntent() {
	        if (socialIntent == null) {
	            socialIntent = new Intent();
	            socialIntent.setAction(Intent.ACTION_SEND);

	            createImageUri();
	            socialIntent.setType("image/*");

            String shareMessage;
            if (mDatastore.getShareMessageTwitter().isEmpty()) {
                shareMessage = getResources().getString(R.string.share_text);
            } else {
                shareMessage = mDatastore.getShareMessageTwitter();
            }
    		shareMessage = FriendshipHelper.getShareMessage(shareMessage,mDatastore);
	            
	            socialIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
	            socialIntent.putExtra(Intent.EXTRA_STREAM, mScreenshotUri);

	        }
	        return socialIntent;
	 }
	    
	 /**
	  * Writes a screenshot of the activity to a fixed file name in the external storage root,
	  * replacing any earlier one. The path and URI are recorded only when the write gets past
	  * compress. On any exception they keep their previous values, and nothing is written at all
	  * when storage is missing or read-only.
	  */
	 public void createImageUri() {
		 File extDirectory = Environment.getExternalStorageDirectory();
		 if (extDirectory != null && extDirectory.canWrite()) {
			 Bitmap bmpScreenshot = FriendshipHelper.takeScreenShot(getActivity());
			 File file = new File(extDirectory.toString(), "DirectDriveScreenshot.jpg");
			 OutputStream outStream = null;
			 try {
				 outStream = new FileOutputStream(file);
				 bmpScreenshot.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				 mImageFilePath = file.getAbsolutePath();
				 mScreenshotUri = Uri.fromFile(file);
				 outStream.flush();
				 outStream.close();
			 } catch (Exception e) {
				 Log.d(TAG, "Exception: " + e.getMessage());
			 } finally {
				 // The finally block closes the stream on the exception path too. Closing a
				 // FileOutputStream that is already closed has no effect.
				 if (outStream != null) {
					 try {
						 outStream.close();
					 } catch (Exception e) {
						 Log.d(TAG, "Exception: " + e.getMessage());
					 }
				 }
			 }
		 } else
			 Log.d(TAG, "Can't write to storage for Social Sharing");
	 }
	 
	 /**
	  * Does nothing if no screenshot path was recorded or the file is already gone. The path is
	  * not cleared, so repeated calls are harmless.
	  */
	 public void deleteShareImage() {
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
	     // The screenshot lives only while the fragment is attached, so a share target must read
	     // it before then.
	     deleteShareImage();
	 }
	 
	 @Override
	    public void onResume() {
	        super.onResume();
	        // Registering here and unregistering in onPause means bus responses reach the
	        // @Subscribe methods only while the fragment is resumed.
	        mBus.register(this);
	        
	    	ApsalarHelper.initializeApsalarEventTimer();
	    }
	 
	@Override
	 public void onPause() {
	     super.onPause();
	     mBus.unregister(this);
	 }
	
	/**
	 * Picks the post text by matching substrings of the chosen intent's string form against
	 * specific Twitter, Facebook and Google+ activities. Each match takes the matching message
	 * from the datastore; any other target gets share_text. A fresh screenshot is then taken so
	 * the shared image reflects the current screen.
	 */
	private ShareActionProvider.OnShareTargetSelectedListener socialBtnListener = new ShareActionProvider.OnShareTargetSelectedListener() {
	        @Override
	        public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
	            Log.d(TAG, "onShareTargetSelected - intent: " + intent.toString());
	            String msgToPost = getResources().getString(R.string.share_text);
	            if (intent.toString().contains("com.twitter.applib.PostActivity") || intent.toString().contains("com.twitter.android")) {
	            	msgToPost = mDatastore.getShareMessageTwitter();
	            } else if (intent.toString().contains("com.facebook.katana/.activity.composer.ImplicitShareIntentHandler")) {
	            	msgToPost = mDatastore.getShareMessageFacebook();
	            } else if (intent.toString().contains("com.google.android.apps.plus/.phone.SignOnActivity")) {
	            	msgToPost = mDatastore.getShareMessageGooglePlus();
	            }            
	            
	            AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
	            createImageUri();
	            socialIntent = new Intent();
	            socialIntent.setAction(Intent.ACTION_SEND);
	            socialIntent.setType("image/*");
                
	            msgToPost = FriendshipHelper.getShareMessage(msgToPost,mDatastore);
    		
	            socialIntent.putExtra(Intent.EXTRA_TEXT, msgToPost);
	            socialIntent.putExtra(Intent.EXTRA_STREAM, mScreenshotUri);
	            // Stores the rebuilt intent in the provider so the next share starts from the same
	            // text and image.
	            mShareActionSocialMedia.setShareIntent(socialIntent);
	            AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
	            // The chosen target's intent gets the same text and image URI before it is
	            // launched.
	            intent.putExtra(Intent.EXTRA_TEXT, msgToPost);
	            intent.putExtra(Intent.EXTRA_STREAM, mScreenshotUri);
	            startActivity(intent);
	            return true;
	        }
	 };
	 
	/**
	 * Returns the Facebook Graph API picture address for the stored Facebook id, sized 92 by 92,
	 * when that id is positive. Otherwise it returns an empty string, which the image options show
	 * as the default picture.
	 */
	public String fetchUserProfilePicUrl() {
		String url = "";
		if (mDatastore.getFacebookId() > 0) {
			long fbId = mDatastore.getFacebookId(); 
			url = "https://graph.facebook.com/"+fbId+"/picture?width=92&height=92";
		}
		return url;
	}
	
	    /**
	     * Runs on the remove response. Only a case-insensitive "SUCCESS" changes anything: the
	     * owned user rows and the leaderboard row for mRemoveLbId are deleted, the matching object
	     * is dropped from both lists, and the list is rebuilt. The overlay is hidden for any
	     * result.
	     */
	    @Subscribe
	    public void onFetchDeleteResponse(RemoveLeaderboardResponse result) {
	    	Log.d(TAG, "RemoveLeaderboardResponse");
	    	AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
	    	if (result.data != null && result.data.equalsIgnoreCase("SUCCESS") ) {
	    		// User rows (type 21) are deleted before the leaderboard row. Both are keyed on
	    		// the same leaderboardId.
	    		final String columnDeleteSelection = "leaderboardId = " + mRemoveLbId + " AND userType =  21";
	    		getActivity().getContentResolver().delete(DFContentProvider.getUri("DFLeaderboardUser"), columnDeleteSelection, null);
	    		final String columnSelection = "leaderboardId = " + mRemoveLbId;
	    		getActivity().getContentResolver().delete(DFContentProvider.getUri("DFLeaderboard"), columnSelection, null);
	    		Log.d(TAG,"List size before" +  mList.size());
	    		for (HeadToHeadLeaderboardDomainObj obj : mList) {
	    			if (obj.getLeaderBoardId() == mRemoveLbId){
	    				Log.d(TAG,"Removing " + mRemoveLbId);
	    				// fetchDetailsDb added this same instance to both lists, so it can be
	    				// removed from mListOwned by reference as well.
	    				mList.remove(obj);
	    				mListOwned.remove(obj);
	    				// The break is required: continuing a for-each loop after removing from
	    				// mList would throw ConcurrentModificationException.
	    				break;
	    			}
	    		}
	    		
	    		resetAdapter();
	    		
	    	}
	    }
	    
	    /**
	     * Chooses the adapter data from the section list sizes. When both are empty, it shows the
	     * empty placeholder. With no owned entries, a "One to One" placeholder is put in front of
	     * the not-owned entries, and getAmazingView renders it at position 0 as the empty-owned
	     * row. With no not-owned entries, an "Active Head To Head" placeholder is appended. For
	     * example, with 3 owned entries it lands at position 3, which equals mListOwned.size() and
	     * renders as the empty-not-owned row. Otherwise mList is used as it is.
	     */
	    public void resetAdapter() {
	    	if (mList.size() == 0) {
				Log.d(TAG,"inside list size ==0");
				responseSize = mList.size();
				createEmptyLeaderboard();
			} else if (mListOwned.size() == 0 && mListNotOwned.size() != 0){
				HeadToHeadLeaderboardDomainObj obj = new HeadToHeadLeaderboardDomainObj();
				obj.setSection("One to One");
				Log.d(TAG,"mListOwned.size() == 0 && mListNotOwned.size() != 0");
				mListOwned.add(obj);
				mListOwned.addAll(mListNotOwned);
				mAdapter.setData(mListOwned);
				// The placeholder and the copied entries are temporary. mListOwned must again hold
				// only real owned leaderboards for later size checks.
				mListOwned.removeAll(mListNotOwned);
				mListOwned.remove(obj);

			} else if (mListOwned.size() != 0 && mListNotOwned.size() == 0) {
				Log.d(TAG,"mListOwned.size() != 0 && mListNotOwned.size() == 0");
				HeadToHeadLeaderboardDomainObj obj = new HeadToHeadLeaderboardDomainObj();
				obj.setSection("Active Head To Head");
				mListOwned.add(obj);
				mAdapter.setData(mListOwned);
				mListOwned.remove(obj);
				
			} else {
				Log.d(TAG,"inside else setting adapter " + mList.size());
				responseSize = mList.size();
				mAdapter.setData(mList);
			}
	    }
	    
	    //Stores the owned HeadToHead leaderboards and their users, then requests the not owned ones
	    @Subscribe
	    public void onFetchHeadToHeadOwnedResult(HeadToHeadOwnedLBResponse result) {
	    	// Only a non-empty response resets the stored owned scores to -1. A null or empty
	    	// response skips straight to reading the database and requesting the not-owned list.
	    	if (result.data != null && result.data.size() > 0) {
	    		updateOwnedLb();
	    		Log.d(TAG,"HeadToHeadOwnedLBResponse size if:" + result.data.size());
	    		for (HeadToHeadLeaderboard resultHeadToHead : result.data) {
	    			int lbId = resultHeadToHead.leaderboardId;
	    			//check if entry exists in DFLeaderBoard table with lbId
	    			final String columSelectionLeaderboard = "leaderboardId = " + lbId
	                + " AND leaderboardTypeId = " + DFLeaderboardType.LB_TYPE_HEADTOHEAD; 
	    			// Upsert for the leaderboard row: it is inserted as owned and named
	    			// "Competition 1to1" if absent, and otherwise only its isOwned flag is set.
	    			Log.d(TAG, "Where Condition is "+columSelectionLeaderboard);
		    		final Cursor cursorFetch = getActivity().getContentResolver()
	    		            .query(DFContentProvider.getUri("DFLeaderboard"),new String[] {"leaderboardTypeId", "leaderboardId"},
	    		            		columSelectionLeaderboard,
	    		                    null, null);
	    		    if (!cursorFetch.moveToFirst()) {
	    		        	getActivity().getContentResolver().insert(DFContentProvider.getUri("DFLeaderboard"),
	    	                        DFLeaderboard.createContentValues(true, "Competition 1to1", DFLeaderboardType.LB_TYPE_HEADTOHEAD.intValue(), lbId));
	    	            
	    		    } else {
	    		    	final ContentValues updateValues = new ContentValues();
	    		    	updateValues.put("isOwned", Boolean.valueOf(true));
	    		    	getActivity().getContentResolver().update(DFContentProvider.getUri("DFLeaderboard"), updateValues, columSelectionLeaderboard, null);
	    		    }
	    		    cursorFetch.close();
	    		    
	    			Log.d(TAG,"HeadToHeadOwnedLBResponse size lbID: " + lbId);
	    			
	    			if (resultHeadToHead.rankedAccounts != null) {
	    				for (LeaderboardEntry e: resultHeadToHead.rankedAccounts) {
	    					final String columSelection = "accountId = " + e.account.getId() + " AND leaderboardId = " + lbId;
	    					final Cursor queryOneToOneUsers = getActivity().getContentResolver()
	    							.query(DFContentProvider.getUri("DFLeaderboardUser"), new String[] {"accountId", "leaderboardId"}, columSelection, null, null);
	    					// Upsert per account and leaderboard pair. A new pair is inserted as
	    					// user type 21; an existing row keeps its type and gets the new rank
	    					// and score. Owned users missing from this response keep the -1 values
	    					// set by updateOwnedLb.
	    					if (queryOneToOneUsers.getCount() == 0) {
	    						final Float floatScore = Float.valueOf(new Integer(e.score).floatValue()); 
	    						getActivity().getContentResolver()
	    								.insert(DFContentProvider.getUri("DFLeaderboardUser"), DFLeaderboardUser.createContentValues(e.account.getId().intValue(), 
	    										lbId, e.rank ,e.score, 21));

	    					} else {
	    						final ContentValues updateValues = new ContentValues();
		    			    	updateValues.put("rank", Integer.valueOf(e.rank));
		    			    	updateValues.put("score", Integer.valueOf(e.score));
		    			    	
		    			    	getActivity().getContentResolver().update(DFContentProvider.getUri("DFLeaderboardUser"), updateValues, "accountId = " + e.account.getId() + " AND leaderboardId = " + lbId, null);
	    					}
	    					queryOneToOneUsers.close();
	    				}
	    			
	    		  }
	    		}
	    	}
	    	// The owned entries are read back before the not-owned request is sent. This ordering
	    	// keeps owned items ahead of not-owned ones in mList.
	    	fetchDetailsDb(21,1);
	    	if (mList.size() > 0 ) {
	    		mHeadToHeadOwnedSize = mList.size();
	    	}
	    	
	    	Intent intent = new Intent(getActivity(), ApiService.class);
	        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_HEADTOHEAD_NOTOWNED_LB);
	        getActivity().startService(intent);
	    }
	    
	    //reset rank and score of all owned HeadToHead users in the DFLeaderboardUser table to -1
	    public void updateOwnedLb() {
	    	// The -1 values mark scores that this response has not refreshed. getAmazingView shows
	    	// them as "-".
	    	final ContentValues updateExistingValues = new ContentValues();
	    	updateExistingValues.put("rank", Integer.valueOf(-1));
	    	updateExistingValues.put("score", Float.valueOf(-1.0F));
			final String whereConditionFav = "userType = 21";
			getActivity().getContentResolver().update(DFContentProvider.getUri("DFLeaderboardUser"), updateExistingValues, whereConditionFav, null);
		  }
	    
	    /**
	     * Handles the second step of the load chain. An exception zeroes responseSize and shows an
	     * error dialog: the exception's own message when it mentions "network", and
	     * dialog_no_signal_message otherwise. Processing still continues, so a null result still
	     * reloads whatever not-owned rows are stored.
	     */
	    @Subscribe
	    public void onFetchHeadToHeadNotOwnedResult(HeadToHeadNotOwnedLBResponse result) {
	    	if (result.exception != null) {
	    		responseSize = 0;
	    		AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
	            Log.d(TAG, "inside on onFetchLeaderboardResult exception "+ result.exception.getMessage());
	            String message;
	            if (result.exception != null && result.exception.getMessage() != null && result.exception.getMessage().contains("network")) {
	            	message = result.exception.getMessage();
	            } else {
	            	message = getString(R.string.dialog_no_signal_message);
	            }	    
	            DialogHelper.error(getActivity(), message).show();
	        }
	    	
	    	if (result.data != null) {
	    		Log.d(TAG,"inside result.data != null ");
	    		// Stored not-owned leaderboards are deleted and then reinserted, so the table
	    		// mirrors the latest response. The type 22 user rows are deleted only when at
	    		// least one such leaderboard row existed.
	    		String leaderboardSelection = "leaderboardTypeId = " + DFLeaderboardType.LB_TYPE_HEADTOHEAD + " and isOwned = 0";
	    		Cursor cursorFetch = getActivity().getContentResolver()
    		            .query(DFContentProvider.getUri("DFLeaderboard"),new String[] {"leaderboardTypeId", "leaderboardId"},leaderboardSelection, null, null);
				if  (cursorFetch != null && cursorFetch.getCount() >0) {
					getActivity().getContentResolver().delete(DFContentProvider.getUri("DFLeaderboard"), leaderboardSelection, null);
				}
				String leaderboardUserSelection = "userType = 22 ";
				getActivity().getContentResolver()
	    		            .query(DFContentProvider.getUri("DFLeaderboardUser"),new String[] {"leaderboardId", "leaderboardId"},leaderboardUserSelection, null, null).close();
	    		if (cursorFetch != null && cursorFetch.getCount() >0) {
					getActivity().getContentResolver().delete(DFContentProvider.getUri("DFLeaderboardUser"), leaderboardUserSelection, null);
				}
	    		if (cursorFetch != null) {
	    			cursorFetch.close();
	    		}
	    		// Each leaderboard is inserted as not owned with an empty name, and each of its
	    		// ranked accounts is inserted as user type 22.
	    		for (HeadToHeadLeaderboard resultHeadToHead : result.data) {
	    			int lbId = resultHeadToHead.leaderboardId;
	    			getActivity().getContentResolver().insert(DFContentProvider.getUri("DFLeaderboard"),
                DFLeaderboard.createContentValues(false, "", DFLeaderboardType.LB_TYPE_HEADTOHEAD.intValue(), lbId));
	    			for (LeaderboardEntry e: resultHeadToHead.rankedAccounts) {
    						final Float floatScore = Float.valueOf(new Integer(e.score).floatValue()); 
    						getActivity().getContentResolver()
    								.insert(DFContentProvider.getUri("DFLeaderboardUser"), DFLeaderboardUser.createContentValues(e.account.getId().intValue(), 
    										lbId, e.rank ,e.score, 22));        		
    				}
	    		}
	    	}
	    	
	    	// After reading the not-owned rows, responseSize is set to the full count so the
	    	// adapter renders real rows. The menu refresh a second later rebuilds the share menu
	    	// after loading.
	    	fetchDetailsDb(22,0);
	    	responseSize = mList.size();
	    	resetAdapter();
	    	Log.d(TAG,"inside onFetchHeadToHeadNotOwnedResult getActivity " + getActivity() + " mLoadingOverlay " + mLoadingOverlay);
	    	AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
	    	mHandler.sendEmptyMessageDelayed(MSG_CYCLE_SCREENSHOT, INTERVAL_SCREENSHOT);
	    }
	    
	    /**
	     * Shows a single "Active Head To Head" placeholder. responseSize is 0 on this path, so it
	     * renders with the empty-response layout. mList is left empty again afterwards.
	     */
	    public void createEmptyLeaderboard() {
	    	mAdapter.notifyDataSetChanged();
	     	HeadToHeadLeaderboardDomainObj tempHeadToHead = new HeadToHeadLeaderboardDomainObj();
	    	tempHeadToHead.setSection("Active Head To Head");
			mList.add(tempHeadToHead);
			mAdapter.setData(mList);
	    	mList.remove(tempHeadToHead);
	    }
	    
	    /**
	     * Checked each time a row is bound, to decide whether that row's delete button is enabled.
	     */
	    private boolean hasNetworkConnection() {
		        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		        return networkInfo != null && networkInfo.isConnected();
	    }
	    
	    
	
	// This is to fetch the leaderboardIds from the DFLeaderboard table
	// and get the users,score and ranks from the DFLeaderboardUser table
	public void fetchDetailsDb(int userType, int isOwned) {
		//get the ids of the HeadToHead Leaderboards
		Cursor quertLbHeadToHeadIds = getActivity().getContentResolver()
	            .query(DFContentProvider.getUri("DFLeaderboard"), new String[] {"leaderboardId"}, "leaderboardTypeId = " + DFLeaderboardType.LB_TYPE_HEADTOHEAD + 
	            " AND isOwned =  " +  isOwned ,
	                    null, null);
	     
	    // Builds one domain object per head-to-head leaderboard whose isOwned matches the
	    // argument, using its user rows of the given type. Each object is appended to mList and to
	    // the section list for that type. The leaderboard cursor is dereferenced here before its
	    // null check, so the query must return a cursor.
	    Log.d(TAG,"size of queryLbHeadToHeadIds: "+ quertLbHeadToHeadIds.getCount());

	    if (quertLbHeadToHeadIds != null && quertLbHeadToHeadIds.moveToFirst()) {
	    	//get count of entries in the DFLeaderboard table
	    	int querLbheadToHeadCount = quertLbHeadToHeadIds.getCount();
	    	Log.d(TAG, "querLbheadToHeadCount if" + querLbheadToHeadCount);
	    	//get the users for each of the leaderboardIds 
	    	do {
	    		//For each of the leaderboard fetch the users and scores 
	    		int lbId_one_all = quertLbHeadToHeadIds.getInt(quertLbHeadToHeadIds.getColumnIndex("leaderboardId"));
	    		Cursor queryOneToOneUsers = getActivity().getContentResolver()
	    				.query(DFContentProvider.getUri("DFLeaderboardUser"), DFLeaderboardUser.getAllColumnsProjection(), "leaderboardId = " + lbId_one_all  + " AND " + 
	    						"userType = " + userType, null, null);
	    		Log.d(TAG,"size of queryOneToOneUsers"+ queryOneToOneUsers.getCount());
	    		
	    		// An object is added even when the leaderboard has no matching users. Its user and
	    		// competitor fields then keep their defaults.
	    		HeadToHeadLeaderboardDomainObj obj = new HeadToHeadLeaderboardDomainObj();
				obj.setLeaderBoardId(lbId_one_all);
				
	    		if (queryOneToOneUsers != null &&  queryOneToOneUsers.moveToFirst()) {
	    		do {
	    			int userAccountid = queryOneToOneUsers.getInt(queryOneToOneUsers.getColumnIndex("accountId"));
	    			// A row belongs to the signed-in user when its accountId equals the stored
	    			// account id cast to int. Example: the stored id is 100 and the rows are (100,
	    			// score 12) and (200, score 9). The user fields get "First Last.", 12 and the
	    			// profile picture; the competitor fields come from account 200's DGFriend row
	    			// with score 9.
	    			if (userAccountid == (int) mDatastore.getAccountId()) {
    					SpannableString spannableNameUser = new SpannableString(mDatastore.getFirstName() + " " + mDatastore.getLastName() + ".");
	    				obj.setmUserName(spannableNameUser.toString());
	    				obj.setmUserScore(queryOneToOneUsers.getFloat(queryOneToOneUsers.getColumnIndex("score")));
	    				obj.setmUserProfilePicUrl(fetchUserProfilePicUrl());
	    			} else {
	    				// Competitor fields are filled only when a DGFriend row exists for the
	    				// account. If several other accounts have friend rows, the last one read
	    				// wins.
	    				Cursor dgCursor = getActivity().getContentResolver()
		    		            .query(DFContentProvider.getUri("DGFriend"), new String[] {"name", "picURL"},
		    		                    "accountId = " + userAccountid, null, null);

	    				if (dgCursor != null && dgCursor.moveToFirst()) {
	    		                	obj.setmCompName(dgCursor.getString(dgCursor.getColumnIndex("name")));
	    		                	obj.setmCompScore(queryOneToOneUsers.getFloat(queryOneToOneUsers.getColumnIndex("score")));
	    		                	obj.setmCompProfilePicUrl(dgCursor.getString(dgCursor.getColumnIndex("picURL")));
	    	             }
	    				if (dgCursor != null) {
	    					dgCursor.close();
	    				}
	    			}    			
	    		}while(queryOneToOneUsers.moveToNext());
	    		}
	    		if (queryOneToOneUsers != null) {
	    			queryOneToOneUsers.close();
	    		}
	    		
	    		// The section label follows the user type: 21 means "One to One", and any other
	    		// value means "Active Head to Head". bindSectionHeader and getAmazingView compare
	    		// these labels case-insensitively.
	    		if (userType == 21)
	    			obj.setSection("One to One");
	    		else
	    			obj.setSection("Active Head to Head");
	    		
	    		if (userType == 21)
	    			mListOwned.add(obj);
	    		else
	    			mListNotOwned.add(obj);
	    		
	    		Log.d(TAG,"HEAD TO HEAD OBJ detail......................");
	    		Log.d(TAG,"User details" + obj.getmUserName() + " " + obj.getmUserScore() + " " + obj.getmUserProfilePicUrl() );
	    		Log.d(TAG, "Comp details" + obj.getmCompName() + " " + obj.getmCompScore() + " " + obj.getmCompProfilePicUrl());
	    		mList.add(obj);
	    	}while(quertLbHeadToHeadIds.moveToNext());
	    }
	    if (quertLbHeadToHeadIds != null) {
	    	quertLbHeadToHeadIds.close();
	    }
	    BackupUtil.exportDB("onFetchHeadDetails.db");
	}
	
    /**
     * References to one head-to-head row's child views, filled right after each row is inflated.
     */
    private static final class LeaderboardViewHolder {
	    TextView nameUserView;
	    TextView scoreUserView;
	    TextView nameFrndView;
	    TextView scoreFrndView;
	    ImageView picFrnd;
	    ImageView picUser;
	    Button hideView;
	    View selectedView;
    }
	    		   
	/**
	 * Renders leaderboard rows and section headers from the list given to setData. Its decisions
	 * depend on the fragment's mListOwned, mListNotOwned and responseSize and on the datastore's
	 * hide flag, so those must be up to date before setData or notifyDataSetChanged.
	 */
	private class LeaderboardAdapter extends SectionAdapter<HeadToHeadLeaderboardDomainObj> {
	    private final LayoutInflater mInflater;
	    private final int RED; 
	    private final int BLACK;
	    private final long mMyAcctId;

	    /**
	     * Reads the colours and the account id once. It must be constructed while the fragment is
	     * attached.
	     */
	    public LeaderboardAdapter() {
	        mInflater = LayoutInflater.from(getActivity());
	        RED = getResources().getColor(R.color.dark_red);
	        BLACK = getResources().getColor(R.color.black);
	        mMyAcctId = mDatastore.getAccountId();
	    }
	    
	    /**
	     * The header's rank bar is hidden for the "One to One" section. When the header is
	     * displayed, the hide button works only while there are not-owned entries.
	     */
	    @Override
	    protected void bindSectionHeader(View view, int position,
	            boolean displaySectionHeader) {
	    	Log.d(TAG,"inside bindSectionHeader: " + displaySectionHeader + " " + position);
	        View header = view.findViewById(R.id.pinned_header_headtohead);
	        header.setVisibility(View.VISIBLE);
	        final View rank_header = view.findViewById(R.id.rank_header);
	        String sectionname = getSectionsWithFullName()[getSectionForPosition(position)];
	        if (sectionname.toString().equalsIgnoreCase("One to One")) {
	        	rank_header.setVisibility(View.GONE);
	        	Log.d(TAG, "inside one to one hiding visibilty");
	        } else {
	        	rank_header.setVisibility(View.VISIBLE);
	        	Log.d(TAG, "inside else hiding visibilty");
	        }
	        
	        if (displaySectionHeader) {
	        	Log.d(TAG,"inside bindSectionHeader: if : " + getSectionsWithFullName()[getSectionForPosition(position)] + " " + position);
	            View pinnedheader_redpoints = view.findViewById(R.id.ll_pinnedheader_redpoints);
	            pinnedheader_redpoints.setVisibility(View.VISIBLE);
	            ((TextView) rank_header.findViewById(R.id.rank_header_text))
	                    .setText(getSectionsWithFullName()[getSectionForPosition(position)]);
	            if (mListNotOwned.size() == 0) {
	            	Log.d(TAG, "making hide disabled");
	            	((Button) rank_header.findViewById(R.id.hide_ActiveHeadToHead)).setEnabled(false);	
	            	((Button) rank_header.findViewById(R.id.hide_ActiveHeadToHead)).setClickable(false);
	            } else {
	            	Log.d(TAG, "making hide enabled");
	            	((Button) rank_header.findViewById(R.id.hide_ActiveHeadToHead)).setEnabled(true);	
	            	((Button) rank_header.findViewById(R.id.hide_ActiveHeadToHead)).setClickable(true);
	            	((Button) rank_header.findViewById(R.id.hide_ActiveHeadToHead)).setOnClickListener(new View.OnClickListener() {
	    	            @Override
	    	            public void onClick(View v) {
	    	            	Log.d(TAG,"inside on Click hide button: " + mDatastore.getHideActiveHeadToHeadLeaderboard());
	    	            	// When the section is currently hidden, this click shows it again: the
	    	            	// flag is cleared and resetAdapter rebuilds the full list.
	    	            	if (mDatastore.getHideActiveHeadToHeadLeaderboard()) {
	    	            		((Button) rank_header.findViewById(R.id.hide_ActiveHeadToHead)).setBackgroundResource(R.drawable.btn_sh);
	    	            		mDatastore.setHideActiveHeadToHeadLeaderboard(false);
	    	            		resetAdapter();
	    	            	} else {
	    	            		((Button) rank_header.findViewById(R.id.hide_ActiveHeadToHead)).setBackgroundResource(R.drawable.btn_sh_pressed);
	    	            		// Hiding replaces the whole not-owned section with one "Active
	    	            		// Head to Head" placeholder. With no owned entries, a "One to One"
	    	            		// placeholder is put first so position 0 renders as the hidden
	    	            		// text. Both placeholders are removed from mListOwned afterwards.
	    	            		mDatastore.setHideActiveHeadToHeadLeaderboard(true);
	    	            		mAdapter.notifyDataSetChanged();
	        	            	HeadToHeadLeaderboardDomainObj obj = null;
	        	            	if (mListOwned.size() == 0) {
	        	            		obj = new HeadToHeadLeaderboardDomainObj();
	        	            		obj.setSection("One to One");
	        	    	    		mListOwned.add(obj);
	        	    	    	}
	        	    			HeadToHeadLeaderboardDomainObj obj1 = new HeadToHeadLeaderboardDomainObj();
	        	    			obj1.setSection("Active Head to Head");
		        				mListOwned.add(obj1);
	        	            	mAdapter.setData(mListOwned);
	        	            	mListOwned.remove(obj1);
	        	            	// Adding a null obj never happens, because obj is only added when
	        	            	// it was created; the contains check keeps a null obj from being
	        	            	// removed.
	        	            	if (mListOwned.contains(obj))
	        	            		mListOwned.remove(obj);
	    	            	}
	    	            }
	    	        });
	            }
	        } else {
	        	Log.d(TAG, "inside else ");
	            header.setVisibility(View.GONE);
	        }
	    }

	    /**
	     * Inflates a new view for every row; convertView is never reused. Special rows come first:
	     * with no owned entries, position 0 is the placeholder (hidden text or empty-owned
	     * layout). With no not-owned entries, position mListOwned.size() is the empty-not-owned
	     * placeholder. All other positions are real leaderboards.
	     */
	    @Override
	    public View getAmazingView(int position, View convertView, ViewGroup parent) {
	        final HeadToHeadLeaderboardDomainObj item = (HeadToHeadLeaderboardDomainObj) getItem(position);
	        View view = convertView;
	        if (responseSize > 0) {
	        	if ((mListOwned.size() == 0 && position == 0)) {
	        		if (mDatastore.getHideActiveHeadToHeadLeaderboard()) {
	        			view = mInflater.inflate(R.layout.text_hide_headtohead, parent, false);
	        		} else {
	        			Log.d(TAG,"inside get Amazing view: mListOwned.size() == 0 && position ==0 " + responseSize);
			        	view = mInflater.inflate(R.layout.pinned_header_headtohead_empty_owned, parent, false);
	        		}

	        	} else if ((mListNotOwned.size() == 0 && (position == mListOwned.size()))) {
		        	Log.d(TAG,"inside get Amazing view: mListNotOwned.size() == 0 && position == mListOwned.size()");
		        	view = mInflater.inflate(R.layout.pinned_header_headtohead_empty_notowned, parent, false);
	        	} else {
	        		view = mInflater.inflate(R.layout.leaderboard_list_item_headtohead, parent, false);
			        LeaderboardViewHolder vh = new LeaderboardViewHolder();
			        vh.nameUserView = (TextView) view.findViewById(R.id.leaderboard_item_name);
			        vh.scoreUserView = (TextView) view.findViewById(R.id.leaderboard_item_score);
			        vh.nameFrndView = (TextView) view.findViewById(R.id.leaderboard_frnd_name);
			        vh.scoreFrndView = (TextView) view.findViewById(R.id.leaderboard_frnd_score);
			        vh.picUser = (ImageView) view.findViewById(R.id.leaderboard_userpic);
			        vh.picFrnd = (ImageView) view.findViewById(R.id.leaderboard_frndpic);
			        vh.hideView = (Button) view.findViewById(R.id.btn_minus_leaderboard_onetoone);
			        vh.hideView.setFocusable(false);
			        view.setTag(vh);
	        		
			    	final LeaderboardViewHolder holder = (LeaderboardViewHolder) view.getTag();
			    	// The higher score always goes in the left ("user") slots. On a tie or a lower
			    	// user score, the competitor is shown on the left. Example: user 5.0 and
			    	// competitor 8.0 puts the competitor's name, picture and 8.0 on the left.
			    	if (item.getmUserScore() > item.getmCompScore()) {
				    	holder.nameUserView.setText(item.getmUserName());
				    	holder.nameFrndView.setText(item.getmCompName());
				    	mImageLoader.displayImage(item.getmUserProfilePicUrl(), holder.picUser, mImageLoaderImageOptions);
				        mImageLoader.displayImage(item.getmCompProfilePicUrl(),holder.picFrnd, mImageLoaderImageOptions);
				    	holder.scoreUserView.setText(Float.toString(item.getmUserScore()));
				    	holder.scoreFrndView.setText(Float.toString(item.getmCompScore()));
			    	} else {
			    		holder.nameUserView.setText(item.getmCompName());
				    	holder.nameFrndView.setText(item.getmUserName());
				    	mImageLoader.displayImage(item.getmCompProfilePicUrl(), holder.picUser, mImageLoaderImageOptions);
				        mImageLoader.displayImage(item.getmUserProfilePicUrl(),holder.picFrnd, mImageLoaderImageOptions);
				    	holder.scoreUserView.setText(Float.toString(item.getmCompScore()));
				    	holder.scoreFrndView.setText(Float.toString(item.getmUserScore()));
			    	}
			    	
			    	// Scores reset to -1 by updateOwnedLb format as "-1.0" and are shown as "-".
			    	if (holder.scoreFrndView.getText().toString().contains("-1.0")) {
			    		holder.scoreFrndView.setText("-");
			    	}
			    	
			    	if (holder.scoreUserView.getText().toString().contains("-1.0")) {
			    		holder.scoreUserView.setText("-");
			    	}
				    	
			    	// Only owned rows can be deleted. Active rows keep the button's space but hide
			    	// it.
			    	if (item.getSection().equalsIgnoreCase("Active Head to Head")) {
			    		Log.d(TAG, "hiding delete view");
		            	holder.hideView.setVisibility(View.INVISIBLE);
		            } else {
			            holder.hideView.setVisibility(View.VISIBLE);
			            Log.d(TAG, "showing the delete view again");
			            // Without a network connection when the row is bound, the delete button
			            // stays disabled until the row is bound again.
			            if (hasNetworkConnection()) {
			            	Log.d(TAG, "showing the delete view again");
				            holder.hideView.setFocusable(false);
				            holder.hideView.setEnabled(true);
				            holder.hideView.setClickable(true);
				            holder.hideView.setOnClickListener(new View.OnClickListener() {
				                @Override
				                public void onClick(View v) {
				                	Log.d(TAG, "delete is clicked" );
				                	// The id is stored on the fragment so onFetchDeleteResponse
				                	// knows which rows to delete once the remove request succeeds.
				                	mRemoveLbId = item.getLeaderBoardId();
				                	Log.d(TAG, "delete is clicked: lbId changed " + mRemoveLbId);
				                	AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
			                		Intent intent = new Intent(getActivity(), ApiService.class);
			                        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_REMOVE_LB);
			                        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LEADERBOARD_ID", mRemoveLbId);
			                        getActivity().startService(intent);
			                        Log.d(TAG,"after calling REQUEST_REMOVE_LB");
				                }
				            });
			            } else {
			            	holder.hideView.setClickable(false);
			            	holder.hideView.setEnabled(false);
			            	Log.d(TAG, "disabling the delete button");
			            }
		            }
			    	
		         // While the hide flag is set, a fully bound active row is swapped for the
		         // hidden-section text layout.
		         if (mDatastore.getHideActiveHeadToHeadLeaderboard()) {
		        	 if (item.getSection().equalsIgnoreCase("Active Head to Head"))
		        		 view = mInflater.inflate(R.layout.text_hide_headtohead, parent, false);
		         }
	        		
	            }
	        } else {
	        	Log.d(TAG,"inside get Amazing view: responseSize : else" + responseSize);
	        	view = mInflater.inflate(R.layout.pinned_header_headtohead_emptyresponse, parent, false);
	        }
	        return view;
	    }
	    
	    /**
	     * Keeps the floating header's text in step with the section of the given position. The
	     * alpha argument is not used.
	     */
	    @Override
	    public void configurePinnedHeader(View header, int position, int alpha) {
	    	 ((TextView) header.findViewById(R.id.rank_header).findViewById(R.id.rank_header_text))
	         .setText(getSectionsWithFullName()[getSectionForPosition(position)]);
	    }

    }
	
	/**
	 * Always returns true. It is static, so callers can check it without a fragment instance.
	 */
	public static boolean allowBackPressedToHome(){
		return true;
	}

}
