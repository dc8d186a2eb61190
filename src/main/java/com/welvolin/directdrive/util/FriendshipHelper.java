/*
 * Static helpers that sync the account's friendship state into the local DGFriend table, plus a
 * few UI and sharing utilities. getFriendshipUpdates serialises a six-key request to JSON and
 * hands it to ApiService through an Intent; nothing is returned directly. The resulting
 * FriendshipStatusUpdates are passed to updateFriendshipDetailsInDB, which calls one private
 * updater per non-empty category in a fixed order. Each updater looks for an existing DGFriend row
 * through DoesAlreadyExist and then either updates its status column or inserts a new row. The
 * updaters share the static working fields mLookupField, mLookupValue, mUpdateColumn and
 * mUpdateVal, which each one resets before its loop and overwrites for every row. The remaining
 * methods (screen size, screenshot, image file, keyboard, contacts lookup, leaderboard removal,
 * share text, event logging) each stand alone.
 */
package com.welvolin.directdrive.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.tripservice.database.DFContentProvider;
import com.welvolin.directdrive.tripservice.database.DGFriend;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.domain.FriendshipStatusUpdates;
import com.fenneria.android.sdk.model.UpdateApiRequest;
import com.facebook.AppEventsLogger;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** 
 * Helper class for the friendship details of the user/account.
 * This involves interfacing with the friendship APIs to fetch 
 * the account specific details and updating the same in the local
 * DB.
 */ 
public class FriendshipHelper {

	
	/**
	 * Log tag used by every Log call in this class.
	 */
	public static final String TAG = FriendshipHelper.class.getSimpleName();

	/**
	 * Category keys sent verbatim in the friendshipUpdateKeys list built by getFriendshipUpdates,
	 * so they must match the names the API expects.
	 */
	private static final String NEW_FRIENDS = "NEW_FRIENDS";
	private static final String BLOCKED_USERS = "BLOCKED_USERS";
	private static final String BLOCKERS_WHO_UNBLOCKED = "BLOCKERS_WHO_UNBLOCKED";
	private static final String BLOCKERS = "BLOCKERS";
	private static final String RECEIVED_INVITES = "RECEIVED_INVITES";
	private static final String REMOVED_FRIENDS = "REMOVED_FRIENDS";
	/**
	 * Lookup-type selectors passed to retrieveContactName, which compares them case-insensitively;
	 * any other value makes it return an empty name without querying.
	 */
	private static final String LOOKUP_TYPE_PHONE_NUMBER = "PhoneNumber";
	private static final String LOOKUP_TYPE_EMAIL_ADDRESS = "EmailAddress";
	private static final String DECLINED_INVITES = "DECLINED_INVITES" ;
	private static final String CONFIRMED_INVITES = "CONFIRMED_INVITES";
	/**
	 * Public placeholder tokens for invite messages; within this class only "$app_url" is
	 * substituted, in getShareMessage.
	 */
	public static String inviterName = "$inviter-name" ;
	public static String inviterEmail = "$inviter-email";
	public static String inviteMsgAndroidURL ="$android-url";
	public static String inviterMsgIosURL ="$ios-url";

	
	/**
	 * Per-row working values written by the private updater methods; each updater clears them to
	 * empty strings first, so nothing carries over from a previous category.
	 */
	private static String mLookupField;
	private static String mLookupValue;
	private static String mUpdateColumn;
	private static String mUpdateVal;
	private static String mSelectionClause;
	/**
	 * Holds the time of the latest getFriendshipUpdates call, in milliseconds since the epoch.
	 */
	private static long mUpdateRequestTime = 0;
	
	
	public static void sendEmailToFacebook(List<String> mFacebookIds, Context mContext) {
		final Intent emailIntent;
		
		emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this 
		
		String[] tos=new String[mFacebookIds.size()];
		int i=0;
		for(String s: mFacebookIds){
			// Every address except the last gets a trailing ";" separator, because the index is
			// compared against size minus one.
			if(i!=mFacebookIds.size()-1)
			tos[i]=s+"@facebook.com"+";";
			else
				tos[i]=s+"@facebook.com";
			i++;
			
		}
		Log.d(TAG, " sendEmailToFacebook :"+tos.toString());
		emailIntent.putExtra(android.content.Intent.EXTRA_BCC,tos );
		// Subject and body both come from string resources, so the invite text is localised
		// through resources and not built here.
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.email_invite_subject));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.email_invite_body_text));
		
				emailIntent.setType("message/rfc822");
				
				// The chooser titled "Email" always asks the user to pick a target, even when a
				// default handler exists.
				mContext.startActivity(Intent.createChooser(emailIntent, "Email"));
	
	}
	
	/**
	 * Starts the API service request
	 * to get the statistics of other Friends of the logged in user.
	 * @param accountIdFriend The account Id of the friend.
	 * @param mContext The context in which the call is made.
	 */
	public static void getFriendStatisticsRequest(int accountIdFriend , Context mContext){
		
		// Fire-and-forget: the statistics arrive through ApiService's own result delivery, not as
		// a return value of this method.
		Log.d(TAG, "getFriendStatisticsRequest() for accountId: " + accountIdFriend);
		
		Intent newIntent = new Intent(mContext, ApiService.class);
		newIntent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_FRIEND_STATISTICS);
		newIntent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.ACCOUNT_ID", accountIdFriend);
		mContext.startService(newIntent);
	}
	
	/**
	 * The request body string is forwarded unchanged as an extra; building and validating the JSON
	 * lookup body is left to the caller.
	 */
	public static void getFriendStatisticsRequestByLookup(String requestBodyVal , Context mContext){
		
		Log.d(TAG, "getFriendStatisticsRequestByLookup() RequestBody: " + requestBodyVal);
		
		Intent newIntent = new Intent(mContext, ApiService.class);
		newIntent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_FRIEND_STATISTICS_BY_LOOKUP);
		newIntent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.FRIENDSHIP_STATISTICS_BY_LOOKUP", requestBodyVal);
		mContext.startService(newIntent);
	}
	
	/**
     * Get the width of the screen
     */
    @SuppressWarnings("deprecation")
	public static int getWidthScreen(Activity activity){
        // Width of the default display, not of the activity window. On API 13 and later it is read
        // through getSize into a Point; older versions use the deprecated getWidth.
        Point p = new Point();
        WindowManager wm = activity.getWindowManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
        	wm.getDefaultDisplay().getSize(p);
        	return p.x;
        } else {
        	return wm.getDefaultDisplay().getWidth();
        }
    }

    /**
     * Get the height of the screen
     */
    @SuppressWarnings("deprecation")
	public static int getHeightScreen(Activity activity){
        // Same approach as getWidthScreen, but returns the height (p.y, or the deprecated
        // getHeight on older versions).
        Point p = new Point();
        WindowManager wm = activity.getWindowManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
        	wm.getDefaultDisplay().getSize(p);
        	return p.y;
        } else {
        	return wm.getDefaultDisplay().getHeight();
        }
    }
	
	
	/**
	 * Captures the screen's image and returns
	 * to the caller program the reference of the 
	 * bitmap. This method can be used to return a screenshot
	 * of the application UI, which can be used while sharing
	 * for contents  
	 * @param activity
	 * @return the screenshot without the status bar, or null on failure
	 */
	public static Bitmap takeScreenShot(Activity activity){
		
		// b remains null when anything in the try block throws, so callers must handle a null
		// bitmap.
		Bitmap b = null;

		try{

			View v = activity.getWindow().getDecorView();
			
			// Enabling the drawing cache and building it makes getDrawingCache return a bitmap of
			// the whole decor view, status bar included.
			v.setDrawingCacheEnabled(true);
			v.buildDrawingCache();
			Bitmap bmp = v.getDrawingCache();

			Rect rect = new Rect(); //Rect which contains dimensions of the part you need
			// The top of the visible display frame is the status-bar height, which the crop below
			// skips.
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect); //returns its area without a statusbar.

			int statusBarHeight = rect.top;
			// The crop uses display dimensions. For a 1080x1920 display with a 75px status bar, it
			// keeps x 0..1079 and y 75..1919, a height of 1845. If the cached bitmap is smaller
			// than that region, createBitmap throws and the catch returns null.
			int w = FriendshipHelper.getWidthScreen(activity);
			int h = FriendshipHelper.getHeightScreen(activity);

			//remove status bar from cropped image
			b = Bitmap.createBitmap(bmp, 0, statusBarHeight, w, (h - statusBarHeight));
			
			// Frees the drawing cache once the cropped bitmap has been made from it.
			v.destroyDrawingCache();
		}
		catch(Exception e)
		{
			Log.d(TAG, "takeScreenShot Exception:"+e.getMessage());
			b =  null;
		}

		return b;
	}
	
	/**
	 * Returns the Uri of the image.
	 * By Saving Bitmap to external Storage and generating the Uri 
	 * @param bmpScreenshot
	 * @return
	 */
	public static Uri createImageUri(Bitmap bmpScreenshot)
	{
		// Writes the bitmap to one fixed file name in the external storage root, so each call
		// overwrites the previous screenshot.
		Log.d(TAG, "On Create image path");
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		File file = new File(extStorageDirectory, "DirectDriveScreenshot.jpg");
		// The Uri is computed before anything is written, so it is built even if the write later
		// fails.
		Uri bitmapUri = Uri.fromFile(file);
		OutputStream outStream = null;
		try {
			Log.d(TAG, "On Create image path try");
			outStream = new FileOutputStream(file);
			// Compresses as PNG; the quality argument of 100 has no effect for the lossless PNG
			// format.
			bmpScreenshot.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			String path = file.getAbsolutePath();
			Log.d(TAG, "path is" + path);
			outStream.flush();
			outStream.close();
		} catch(Exception e) {
			Log.d(TAG, "On Create image path catch");
			// On failure the stream is closed here when it was opened, because the happy path's
			// close was skipped by the exception.
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception closeException) {
					Log.d(TAG, "On Create image path close failed");
				}
			}
		} finally {
			Log.d(TAG, "finalyy called");
			// Returning from finally means the same Uri comes back whether or not the file was
			// written, and any exception from the try or catch is discarded.
			return bitmapUri;
		}
	}
	
	/**
    * Shows the soft keyboard for the edit text if it is shown, hides it otherwise.
    * @param context
    * @param editText
    */
   public static void toggleTheKeyboard(Context context,EditText editText)
   {
	   // The choice depends on whether the EditText is actually on screen (isShown checks it and
	   // all its ancestors), not on whether the keyboard is currently open.
	   InputMethodManager imm = (InputMethodManager)context.getSystemService(
		         Context.INPUT_METHOD_SERVICE); 
	   if(editText.isShown())
	   {
	   editText.requestFocus();
	   // SHOW_IMPLICIT asks for the keyboard as a non-explicit request, so the system may decline
	   // to show it.
	   imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	   }
	   else
	   {
		   editText.clearFocus();
		   // Hiding uses the EditText's window token with no flags, after its focus has been
		   // cleared.
		   imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	   }
   }
   
	/**
	 * Makes a request to the backend service API to get the updates for the friendship panel.
	 * The API call requests the updates for:
	 * 1. new Friends
	 * 2. Blocked users
	 * 3. blockersWhoUnblocked
	 * 4. blockers
	 * 5. received invites
	 * 6. removed Friends
	 * @param loadingOverlay - overlay shown while fetching the updates
	 */
	public static void getFriendshipUpdates(Context ctx, Datastore datastore, View loadingOverlay){
		// Builds the UpdateApiRequest, shows the loading overlay and starts ApiService. This
		// method only shows the overlay; it does not hide it.
		Log.d(TAG, "getFriendshipUpdates()....");
		Gson mGson;
		Intent newIntent;
		List<String> updateRequestList;
		UpdateApiRequest updateRequest;
		String DateTime;

		mGson = new Gson();

		// Records the time of this request in the shared static field.
		mUpdateRequestTime = System.currentTimeMillis();

		// Requests six categories; updateFriendshipDetailsInDB applies these same six categories
		// from the response.
		updateRequestList = new ArrayList<String>();
		updateRequestList.add(NEW_FRIENDS);
		updateRequestList.add(BLOCKED_USERS);
		updateRequestList.add(BLOCKERS_WHO_UNBLOCKED);
		updateRequestList.add(BLOCKERS);
		updateRequestList.add(RECEIVED_INVITES);
		updateRequestList.add(REMOVED_FRIENDS);
		DateTime = "" + System.currentTimeMillis();
		
		UpdateApiRequest.Bounds bounds = new UpdateApiRequest.Bounds();
		// The lower bound is the datastore's stored last-request time, sent as a decimal string,
		// for example "1400000000000". This method reads that value but does not change it.
		bounds.startDateTime = datastore.getFriendshipLastRequestTime() + "";
		
		updateRequest = new UpdateApiRequest();
		updateRequest.friendshipUpdateKeys = updateRequestList;
		updateRequest.bounds = bounds;
		// Gson serialises the request using UpdateApiRequest's field names, so renaming those
		// fields changes the JSON the service receives.
		String requestBodyVal = mGson.toJson(updateRequest,UpdateApiRequest.class) ;
		Log.d(TAG, "requestBody: " + requestBodyVal);
		//show the overlay while fetching the updates
		AnimationHelper.fadeIn(loadingOverlay, ctx);
		
		newIntent = new Intent(ctx, ApiService.class);
		newIntent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_STATUS_UPDATES);
		newIntent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.FRIENDSHIP_UPDATE_REQUEST_BODY", requestBodyVal);
		
		// The service is started only after the overlay has been faded in.
		ctx.startService(newIntent);
		
	}
	
	/**
	 * Update the friendship status for the account
	 * in the remote DB.  
	 * @param statusValue - the friendship activation status
	 */
	public static void setFriendshipActivationStatus(boolean statusValue, Context ctx, int deviceId)
	{
		Intent newIntent;
		
		Log.d(TAG, "setFriendshipActivationStatus()");
		
		// Sends the device id and the boolean activation flag to ApiService; the local database is
		// not touched here.
		newIntent = new Intent(ctx, ApiService.class);
		newIntent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_SET_ACTIVATION_STATUS);
		newIntent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.DEVICE_ID", deviceId);
		newIntent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.FRIENDSHIP_ACTIVATION_STATUS", statusValue);
		
		ctx.startService(newIntent);
		
	}
	/**
	 * Update the Local DB for the friendship information for the account
	 * and update the local database using the DG friend table so that the
	 * status is reflected in the local UI.  
	 * @param statusUpdates - the friendship updates received from the API
	 */
	public static void updateFriendshipDetailsInDB(FriendshipStatusUpdates statusUpdates , Context ctx){
		ContentValues vals;
		vals = new ContentValues();
		
		// Each category is applied only when its list is non-null and non-empty. The order matters
		// because later categories overwrite the status set by earlier ones: an account in both
		// BLOCKERS and NEW_FRIENDS ends up with the friend status.
		if(statusUpdates.REMOVED_FRIENDS != null){
			if(statusUpdates.REMOVED_FRIENDS.size()>0){
				updateRemovedFriends(statusUpdates.REMOVED_FRIENDS,ctx);
			}
		}
		
		if(statusUpdates.BLOCKERS != null){
			if(statusUpdates.BLOCKERS.size() > 0){
				updateBlockers(statusUpdates.BLOCKERS , ctx);
			}
		}
		
		if(statusUpdates.BLOCKED_USERS != null){
			if(statusUpdates.BLOCKED_USERS.size() > 0){
				updateBlockedUsers(statusUpdates.BLOCKED_USERS , ctx);
			}
		}
		
		if(statusUpdates.BLOCKERS_WHO_UNBLOCKED != null){
			if(statusUpdates.BLOCKERS_WHO_UNBLOCKED.size() > 0){
				updateBlockerWhoUnBlocked(statusUpdates.BLOCKERS_WHO_UNBLOCKED , ctx);
			}
		}
		
		if(statusUpdates.NEW_FRIENDS != null){
			if(statusUpdates.NEW_FRIENDS.size() > 0){
				updateNewFriends(statusUpdates.NEW_FRIENDS , ctx);
			}
		}
		
		if(statusUpdates.RECEIVED_INVITES != null){
			if(statusUpdates.RECEIVED_INVITES.size() > 0){
				updateReceivedInvites(statusUpdates.RECEIVED_INVITES , ctx);
			}
		}
		
	}


	/**
	 * For each removed friend, sets the DGFriend status to the add_friend text, or inserts a row
	 * with that status. It then removes the account's head-to-head leaderboard data.
	 */
	private static void updateRemovedFriends(List<FriendshipStatusUpdates.RemovedFriends> RemovedFriendsList, Context ctx) {
		
		// Resets the shared working fields before this category is processed.
		mLookupField = "";
		mLookupValue = "";
		mUpdateColumn = "";
		mUpdateVal = "";
		mSelectionClause = "";
		ContentValues vals;
		vals = new ContentValues();
		
		ContentResolver contentResolver = ctx.getContentResolver();
		
		for(FriendshipStatusUpdates.RemovedFriends removedFriend : RemovedFriendsList)
		{
			// Entries whose invitee id is null are skipped entirely, including the leaderboard
			// cleanup.
			if(removedFriend.inviteeAccount.getId() != null)
			{
				mLookupField = "accountId";
				mLookupValue = removedFriend.inviteeAccount.getId().toString();
				mUpdateColumn = "status";
				// The status column stores the resolved resource text, so rows written here carry
				// text in the language of the device at write time.
				mUpdateVal = ctx.getResources().getString(R.string.add_friend);
				vals.clear();
				vals.put(mUpdateColumn, mUpdateVal);
				Log.d(TAG, "lookupField: " + mLookupField + " lookupValue: " + mLookupValue);
				// The existence check uses LIKE on accountId, while the update below uses "=". For
				// purely numeric ids the two match the same rows.
				if(DoesAlreadyExist(mLookupField, new String[]{mLookupValue} , ctx)){
						String WhereClause = mLookupField + " = ?";
						int i = contentResolver.update(DFContentProvider.getUri("DGFriend"), vals, WhereClause, new String[]{mLookupValue});
						Log.d(TAG, "** AccountId[" + mLookupValue + "] already exisits: " + i);
				}
			
				else{
					
					// A new row gets invitationId -1 and the literal hash "hash". Its type is 1
					// when a positive Facebook id exists and 2 otherwise. Its name is set only
					// when both the first and last names are non-null.
					String strName = null;
					
					if((removedFriend.inviteeAccount.getFirstName() != null) 
							&& (removedFriend.inviteeAccount.getLastName() != null)){
						strName = removedFriend.inviteeAccount.getFirstName() + " " + removedFriend.inviteeAccount.getLastName();
					}
					contentResolver.insert(DFContentProvider.getUri("DGFriend"), 
							DGFriend.createContentValues(removedFriend.inviteeAccount.getId().intValue(),
														 -1 , 
														 "hash" , 
														 (removedFriend.inviteeAccount.getFacebookId() != null) && (removedFriend.inviteeAccount.getFacebookId() > 0)?1:2 , 
														 (strName != null) ? strName:null, 
														 (removedFriend.inviteeAccount.getEmailAddress() != null) ? removedFriend.inviteeAccount.getEmailAddress():null, 
														 null, 
														 (removedFriend.inviteeAccount.getFacebookId() != null) ? removedFriend.inviteeAccount.getFacebookId().toString():null, 
														 null, 
														 null, 
														 mUpdateVal, 
														 false, 
														 false));
				}
				// Leaderboard cleanup runs for every removed friend with an id, whether the row
				// was updated or inserted.
				removeFromHeadToHeadLeaderboard(ctx, removedFriend.inviteeAccount.getId());
			}
		}
		
	}

	/**
	 * Finds the first DFLeaderboardUser row for this account, then deletes every userType 21 row
	 * in that leaderboard and the leaderboard itself. Only the first matching leaderboard is
	 * handled.
	 */
	private static void removeFromHeadToHeadLeaderboard(Context ctx, Long accountID){

		Log.d(TAG, "removeFromHeadToHeadLeaderboard() accountID : " + accountID);

		// The account id is concatenated into the selection; the callers here only pass ids
		// already checked to be non-null.
		String selection = "accountId" + " = " + accountID; 

		Cursor c = ctx.getContentResolver().query(DFContentProvider.getUri("DFLeaderboardUser"), new String[]{"leaderboardId"},selection,null,null);
		if(c.moveToFirst())
		{
			int leaderboardID = c.getInt(c.getColumnIndex("leaderboardId"));
			Log.d(TAG, "leaderboardID : " + leaderboardID);

			// This deletes every userType 21 row in that leaderboard, not only the row belonging
			// to this account.
			String whereDeleteUser = "leaderboardId" + " = " + leaderboardID + " AND " + "userType" + " =  21" ;
			int deletedUser = ctx.getContentResolver().delete(DFContentProvider.getUri("DFLeaderboardUser"), whereDeleteUser, null);
			Log.d(TAG, "deleted rows in DFLeaderboardUser : " + deletedUser);

			String whereDeleteLb = "leaderboardId" + " = " + leaderboardID;
			int deletedLeadeboard = ctx.getContentResolver().delete(DFContentProvider.getUri("DFLeaderboard"), whereDeleteLb, null);
			Log.d(TAG, "deleted rows in DFLeaderboard : " + deletedLeadeboard);


		}
		else{
			Log.d(TAG, "no elements in this cursor.");
		}
		c.close();
	}
	
	
	/**
	 * Invites are keyed by the inviter's account. An existing row is updated with the invitation
	 * status and invite details; otherwise a row is inserted, named from the device contacts when
	 * possible.
	 */
	private static void updateReceivedInvites(List<FriendshipStatusUpdates.ReceivedInvites> ReceivedFriendsList, Context ctx) {
		
		mLookupField = "";
		mLookupValue = "";
		mUpdateColumn = "";
		mUpdateVal = "";
		mSelectionClause = "";
		ContentValues vals;
		vals = new ContentValues();
		ContentResolver contentResolver = ctx.getContentResolver();
		
		for(FriendshipStatusUpdates.ReceivedInvites receivedFriend : ReceivedFriendsList)
		{
			if(receivedFriend.inviterAccount.getId() != null)
			{
				mLookupField = "accountId";
				mLookupValue = receivedFriend.inviterAccount.getId().toString();
				mUpdateColumn = "status";
				// The invitation id and hash are stored, and isHidden is reset to 0 so that a
				// previously hidden row becomes visible again.
				mUpdateVal = ctx.getResources().getString(R.string.invitation);
				vals.clear();
				vals.put(mUpdateColumn, mUpdateVal);
				
				//Update the DGFriend table to show the updated status to be visible in the Social Tab
				vals.put("invitationId", receivedFriend.inviteId);
				vals.put("invitationHash", receivedFriend.invitationHash);
				vals.put("isHidden", 0);
				
				Log.d(TAG, "lookupField: " + mLookupField + " lookupValue: " + mLookupValue);
				
				if(DoesAlreadyExist(mLookupField, new String[]{mLookupValue} , ctx))
				{
						String WhereClause = mLookupField + " = ?";
						contentResolver.update(DFContentProvider.getUri("DGFriend"), vals, WhereClause, new String[]{mLookupValue});
				}
				else
				{
					//Query the contact list to see if the contact already exists in the contact list.
					String lookupValue= "";
					String strName = "";
					String lookupField = "";
					// Email is preferred over phone for the contacts lookup. If both are null,
					// lookupField stays "", and retrieveContactName returns "" without running a
					// query.
					if((receivedFriend.inviterAccount.getEmailAddress() != null)){
						lookupValue = receivedFriend.inviterAccount.getEmailAddress();
						lookupField = LOOKUP_TYPE_EMAIL_ADDRESS;
					}
					else if(receivedFriend.inviterAccount.getPhoneNumber() != null){
						lookupValue = receivedFriend.inviterAccount.getPhoneNumber();
						lookupField = LOOKUP_TYPE_PHONE_NUMBER;
					}
					
					strName = retrieveContactName(ctx,lookupField,lookupValue);
					// The account's first and last names are used only when the contacts lookup
					// found nothing and returned "". If it returned null (a contact with no
					// display name), the row is inserted with a null name.
					if((strName != null) && strName.isEmpty()){
						if((receivedFriend.inviterAccount.getFirstName() != null) 
								&& (receivedFriend.inviterAccount.getLastName() != null)){
							strName = receivedFriend.inviterAccount.getFirstName() + " " + receivedFriend.inviterAccount.getLastName();
						}
					}
					// Unlike the other insert paths, this one stores the real inviteId and
					// invitationHash.
					contentResolver.insert(DFContentProvider.getUri("DGFriend"), 
											DGFriend.createContentValues(receivedFriend.inviterAccount.getId().intValue(),
																		 receivedFriend.inviteId , 
																		 receivedFriend.invitationHash,
																		 (receivedFriend.inviterAccount.getFacebookId() != null) && (receivedFriend.inviterAccount.getFacebookId() > 0)?1:2 , 
																		 (strName != null) ? strName:null, 
																		 (receivedFriend.inviterAccount.getEmailAddress() != null) ? receivedFriend.inviterAccount.getEmailAddress():null, 
																		 null, 
																		 (receivedFriend.inviterAccount.getFacebookId() != null) ? receivedFriend.inviterAccount.getFacebookId().toString():null, 
																		 null, 
																		 null, 
																		 mUpdateVal, 
																		 false, 
																		 false));
				}
			}
		}
	}

	/**
	 * Returns a Contacts cursor for the contact matched by phone (LIKE on the number) or, only
	 * when no phone row matches, by email. The result is null when neither matches. ctx is cast to
	 * Activity, so it must be one. When several rows match, only the last contact id is kept.
	 */
	public static Cursor checkIfContactExists(String phoneNo , String EmailID, Context ctx){
		
	   Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
	   Cursor contacts = null;
	   Activity activity = (Activity) ctx;
	   
	    // Before API 11 the result comes from managedQuery, which ties the cursor to the
	    // activity's lifecycle. This is why updateNewFriends closes it only on API 11 and later.
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
	    {
	    	Cursor phones = ctx.getContentResolver().query(  
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID},
					ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?",
					new String[] { phoneNo },
					null);
			// Each iteration replaces contacts with a new managed cursor, so only the cursor for
			// the last matched contact id is returned.
			if((phones != null) && (phones.getCount() > 0)){
				while (phones.moveToNext())
					{
						String contactID= phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
						Uri contactUri = contactsUri;
						contacts = activity.managedQuery(contactUri, null, 
								ContactsContract.Contacts._ID + " = " + contactID, null,
								ContactsContract.Contacts.DISPLAY_NAME);
					}
			}
			else{
				
				    // The email lookup runs only when the phone lookup returned no rows.
				    Cursor emails = ctx.getContentResolver().query(
					    		ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								new String[] {ContactsContract.CommonDataKinds.Email.CONTACT_ID},
								 ContactsContract.CommonDataKinds.Email.ADDRESS + " LIKE ?", new String[] { EmailID },
								null);
				    if((emails != null) && (emails.getCount() > 0)){
					while (emails.moveToNext())
						{
							String contactID= emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
							Uri newContactUri = contactsUri;
							contacts = activity.managedQuery(newContactUri, null, 
									ContactsContract.Contacts._ID + " = " + contactID, null,
									ContactsContract.Contacts.DISPLAY_NAME);
						}
				
				    }
				    if (emails != null) emails.close();
			}
			if (phones != null) phones.close();
	    }
	    else
	    {
	    	// API 11 and later: uses a support CursorLoader in place of managedQuery, and the
	    	// caller owns the returned cursor.
	    	Cursor phones = ctx.getContentResolver().query(  
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID},
					ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?",
					new String[] { phoneNo },
					null);
	    	if((phones != null) && (phones.getCount() > 0)){
			while (phones.moveToNext())
				{
					String contactID= phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
					// loadInBackground runs the query synchronously on the calling thread; it does
					// not hand the work to another thread.
					CursorLoader loader = new CursorLoader(ctx, contactsUri, null, 
							ContactsContract.Contacts._ID + " = " + contactID, null,
							ContactsContract.Contacts.DISPLAY_NAME);
					// The previous result is closed before being replaced, so at most one cursor
					// stays open.
					if (contacts != null) contacts.close();
					contacts = loader.loadInBackground();
				}
				phones.close();
	    	}
	    	else
	    	{
	    		 // The phone cursor is closed before the email query is issued.
	    		 if (phones != null) phones.close();
	    		 Cursor emails = ctx.getContentResolver().query(
						    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							new String[] {ContactsContract.CommonDataKinds.Email.CONTACT_ID},
							 ContactsContract.CommonDataKinds.Email.ADDRESS + " LIKE ?", new String[] { EmailID },
							null);
				    if((emails != null) && (emails.getCount() > 0)){
					while (emails.moveToNext())
						{
							String contactID= emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
							CursorLoader loader = new CursorLoader(ctx, contactsUri, null, 
									ContactsContract.Contacts._ID + " = " + contactID, null,
									ContactsContract.Contacts.DISPLAY_NAME);
							if (contacts != null) contacts.close();
							contacts = loader.loadInBackground();
						}
				
				    }
				    if (emails != null) emails.close();
	    		
	    	}
	    	
			
	    }
	    
	    return contacts;
		
	}//End of checkIfContactExists()
	/**
	 * Reads PHOTO_THUMBNAIL_URI only when the API level is above 11; the two nested checks
	 * together amount to that single condition. Otherwise returns null. c must already be
	 * positioned on a row.
	 */
	public static String fetchContactImage(Cursor c)
	{
		String imageUri = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				imageUri = c
						.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
			}
		}
		return imageUri;
	}

	/**
	 * Matches a new friend to an existing DGFriend row by accountId, then email, then phoneNo,
	 * then fbId, stopping at the first hit. Every matched row gets the friend status and isHidden
	 * 0. When nothing matches, a row is inserted, named and pictured from contacts or Facebook.
	 */
	private static void updateNewFriends(List<FriendshipStatusUpdates.NewFriends> NewFriendsList, Context ctx) {
		mLookupField = "";
		mLookupValue = "";
		mUpdateColumn = "";
		mUpdateVal = "";
		mSelectionClause = "";
		ContentValues vals;
		vals = new ContentValues();
		ContentResolver contentResolver = ctx.getContentResolver();
		// Becomes true as soon as one lookup finds a row; every later lookup and the insert are
		// guarded by it.
		boolean bFlag = false;
		
		for(FriendshipStatusUpdates.NewFriends newFriend : NewFriendsList)
		{
			if(newFriend.inviteeAccount.getId() != null)
			{
				mUpdateColumn = "status";
				mUpdateVal = ctx.getResources().getString(R.string.friend);
				vals.clear();
				vals.put(mUpdateColumn, mUpdateVal);
				vals.put("isHidden", 0);
				
				mLookupField = "accountId";
				mLookupValue = newFriend.inviteeAccount.getId().toString();
				bFlag = DoesAlreadyExist(mLookupField, new String[]{mLookupValue} , ctx);
				if(bFlag){
						String WhereClause = mLookupField + " = ?";
						contentResolver.update(DFContentProvider.getUri("DGFriend"), vals, WhereClause, new String[]{mLookupValue});
						Log.d(TAG, "updated for lookupField: " + mLookupField);
				}
				
				// A match on a field other than accountId also writes accountId into the same
				// vals, linking a contact-derived row to the account.
				if(!bFlag && (newFriend.inviteeAccount.getEmailAddress() != null)){
					mLookupField = "email";
					mLookupValue = newFriend.inviteeAccount.getEmailAddress();
					bFlag = DoesAlreadyExist(mLookupField, new String[]{mLookupValue} , ctx);
					if(bFlag){
							String WhereClause = mLookupField + " = ?";
							vals.put("accountId", newFriend.inviteeAccount.getId().toString());
							contentResolver.update(DFContentProvider.getUri("DGFriend"), vals, WhereClause, new String[]{mLookupValue});
							Log.d(TAG, "updated for lookupField: " + mLookupField);
					}
				}
				
				if(!bFlag && (newFriend.inviteeAccount.getPhoneNumber() != null))
				{
				
					mLookupField = "phoneNo";
					mLookupValue = newFriend.inviteeAccount.getPhoneNumber();
					bFlag = DoesAlreadyExist(mLookupField, new String[]{mLookupValue} , ctx);
					if(bFlag){
							String WhereClause = mLookupField + " = ?";
							vals.put("accountId", newFriend.inviteeAccount.getId().toString());
							contentResolver.update(DFContentProvider.getUri("DGFriend"), vals, WhereClause, new String[]{mLookupValue});
							Log.d(TAG, "updated for lookupField: " + mLookupField);
					}
				}
				
				// The Facebook id lookup is the last fallback and runs only when the id is
				// non-null.
				if(!bFlag && (newFriend.inviteeAccount.getFacebookId() != null))
				{
					mLookupField = "fbId";
					mLookupValue = newFriend.inviteeAccount.getFacebookId().toString();
					bFlag = DoesAlreadyExist(mLookupField, new String[]{mLookupValue} , ctx);
					if(bFlag){
							String WhereClause = mLookupField + " = ?";
							vals.put("accountId", newFriend.inviteeAccount.getId().toString());
							contentResolver.update(DFContentProvider.getUri("DGFriend"), vals, WhereClause, new String[]{mLookupValue});
							Log.d(TAG, "updated for lookupField: " + mLookupField);
							
					}
				}
				String facebookPicUrl = null;
				// Defaults of "" keep the bind arguments passed to checkIfContactExists non-null
				// when the account has no phone or email.
				String strPhoneNumber = "";
				String strEmailId = "";
				String strName = null;
				
				if(newFriend.inviteeAccount.getEmailAddress() != null){
	            	strEmailId = newFriend.inviteeAccount.getEmailAddress();
	            }
				if(newFriend.inviteeAccount.getPhoneNumber() != null){
					strPhoneNumber = newFriend.inviteeAccount.getPhoneNumber();
				}
				
				// The insert happens only when none of the four lookups matched a row.
				if(!bFlag){
	            	if((newFriend.inviteeAccount.getFirstName() != null) 
							&& (newFriend.inviteeAccount.getLastName() != null)){
	            		
	            		strName = newFriend.inviteeAccount.getFirstName() + " " + newFriend.inviteeAccount.getLastName();
	            	}
	            	
	            	// A name from the device contacts replaces the first and last names from the
	            	// account.
	            	Cursor cur = checkIfContactExists(strPhoneNumber , strEmailId,ctx);
	        		if((cur != null) && (cur.getCount() > 0) && (cur.moveToFirst())){
	        			strName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	        			facebookPicUrl = fetchContactImage(cur);
	        		}
	        		// Pre-Honeycomb cursors come from managedQuery and are left for the activity
	        		// to manage, so the cursor is closed only on API 11 and later.
	        		if((cur != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)){
	        			cur.close();
	        		}
	        	
	            	if(newFriend.inviteeAccount.getFacebookId() != null){
	            		facebookPicUrl = "http://graph.facebook.com/" + newFriend.inviteeAccount.getFacebookId() + "/picture" +"?width=92&height=92";
	            	}
					contentResolver.insert(DFContentProvider.getUri("DGFriend"), 
														  DGFriend.createContentValues(newFriend.inviteeAccount.getId().intValue(),
															 -1 , 
															 "hash" , 
															 (newFriend.inviteeAccount.getFacebookId() != null) && (newFriend.inviteeAccount.getFacebookId() > 0)?1:2 , 
															 (strName != null) ? strName:null, 
															 (newFriend.inviteeAccount.getEmailAddress() != null) ? newFriend.inviteeAccount.getEmailAddress():null, 
															 null, 
															 (newFriend.inviteeAccount.getFacebookId() != null) ? newFriend.inviteeAccount.getFacebookId().toString():null, 
															 null, 
															 facebookPicUrl, 
															 mUpdateVal, 
															 false, 
															 false));
				}
			}
		}
		
	}
	
	/**
	 * Same update-or-insert pattern as updateRemovedFriends, using the blocked status text and no
	 * leaderboard cleanup.
	 */
	private static void updateBlockedUsers(List<FriendshipStatusUpdates.BlockedUsers> BlockedUsersList, Context ctx) {
		
		mLookupField = "";
		mLookupValue = "";
		mUpdateColumn = "";
		mUpdateVal = "";
		mSelectionClause = "";
		ContentValues vals;
		vals = new ContentValues();
		ContentResolver contentResolver = ctx.getContentResolver();
		
		for(FriendshipStatusUpdates.BlockedUsers blockedUser : BlockedUsersList)
		{
			if(blockedUser.inviteeAccount.getId() != null)
			{
				mLookupField = "accountId";
				mLookupValue = blockedUser.inviteeAccount.getId().toString();
				mUpdateColumn = "status";
				mUpdateVal = ctx.getResources().getString(R.string.blocked);
				vals.clear();
				vals.put(mUpdateColumn, mUpdateVal);
				Log.d(TAG, "lookupField: " + mLookupField + " lookupValue: " + mLookupValue);
				if(DoesAlreadyExist(mLookupField, new String[]{mLookupValue} , ctx)){
						String WhereClause = mLookupField + " = ?";
						contentResolver.update(DFContentProvider.getUri("DGFriend"), vals, WhereClause, new String[]{mLookupValue});
				}
				else{
					
					String strName = null;
					
					if((blockedUser.inviteeAccount.getFirstName() != null) 
							&& (blockedUser.inviteeAccount.getLastName() != null)){
						strName = blockedUser.inviteeAccount.getFirstName() + " " + blockedUser.inviteeAccount.getLastName();
					}
					contentResolver.insert(DFContentProvider.getUri("DGFriend"), 
														  DGFriend.createContentValues(blockedUser.inviteeAccount.getId().intValue(),
															 -1 , 
															 "hash" , 
															 (blockedUser.inviteeAccount.getFacebookId() != null) && (blockedUser.inviteeAccount.getFacebookId() > 0)?1:2 , 
															 (strName != null) ? strName:null, 
															 (blockedUser.inviteeAccount.getEmailAddress() != null) ? blockedUser.inviteeAccount.getEmailAddress():null, 
															 null, 
															 (blockedUser.inviteeAccount.getFacebookId() != null) ? blockedUser.inviteeAccount.getFacebookId().toString():null, 
															 null, 
															 null, 
															 mUpdateVal, 
															 false, 
															 false));
				}
			}
		}
		
	}

	/**
	 * Blockers carry their id and profile fields directly on the entry, unlike the invitee-based
	 * categories. Rows get the blocker status text.
	 */
	private static void updateBlockers(List<FriendshipStatusUpdates.Blockers> BlockersList, Context ctx)
	{
		
		mLookupField = "";
		mLookupValue = "";
		mUpdateColumn = "";
		mUpdateVal = "";
		mSelectionClause = "";
		ContentValues vals;
		vals = new ContentValues();
		ContentResolver contentResolver = ctx.getContentResolver();
		
		for(FriendshipStatusUpdates.Blockers blocker : BlockersList)
		{
			if(blocker.getId() != null)
			{
				mLookupField = "accountId";
				mLookupValue = blocker.getId().toString();
				mUpdateColumn = "status";
				mUpdateVal = ctx.getResources().getString(R.string.blocker);
				vals.clear();
				vals.put(mUpdateColumn, mUpdateVal);
				Log.d(TAG, "lookupField: " + mLookupField + " lookupValue: " + mLookupValue);
				if(DoesAlreadyExist(mLookupField, new String[]{mLookupValue} , ctx)){
						String WhereClause = mLookupField + " = ?";
						contentResolver.update(DFContentProvider.getUri("DGFriend"), vals, WhereClause, new String[]{mLookupValue});
				}
				else{
					
					String strName = null;
					
					if((blocker.getFirstName() != null) 
							&& (blocker.getLastName() != null)){
						strName = blocker.getFirstName() + " " + blocker.getLastName();
					}
								
					contentResolver.insert(DFContentProvider.getUri("DGFriend"), 
														  DGFriend.createContentValues(blocker.getId().intValue(),
															 -1 , 
															 "hash" , 
															 (blocker.getFacebookId() != null) && (blocker.getFacebookId() > 0)?1:2 , 
															 (strName != null) ? strName:null, 
															 (blocker.getEmailAddress() != null) ? blocker.getEmailAddress():null, 
															 null, 
															 (blocker.getFacebookId() != null) ? blocker.getFacebookId().toString():null, 
															 null, 
															 null, 
															 mUpdateVal, 
															 false, 
															 false));
				}
			}
		}
	}

	/**
	 * Blockers who unblocked return to the add_friend status text, the same value that
	 * updateRemovedFriends writes.
	 */
	private static void updateBlockerWhoUnBlocked(List<FriendshipStatusUpdates.BlockersWhoUnblocked> BlockersWhoUnblockedList, Context ctx)
	{
		mLookupField = "";
		mLookupValue = "";
		mUpdateColumn = "";
		mUpdateVal = "";
		mSelectionClause = "";
		ContentValues vals;
		vals = new ContentValues();
		ContentResolver contentResolver = ctx.getContentResolver();
		
		for(FriendshipStatusUpdates.BlockersWhoUnblocked blockerWhoUnblocked : BlockersWhoUnblockedList)
		{
			if(blockerWhoUnblocked.getId() != null)
			{
				mLookupField = "accountId";
				mLookupValue = blockerWhoUnblocked.getId().toString();
				mUpdateColumn = "status";
				mUpdateVal = ctx.getResources().getString(R.string.add_friend);
				vals.clear();
				vals.put(mUpdateColumn, mUpdateVal);
				Log.d(TAG, "lookupField: " + mLookupField + "lookupValue: " + mLookupValue);
				if(DoesAlreadyExist(mLookupField, new String[]{mLookupValue} , ctx)){
						String WhereClause = mLookupField + " = ?";
						contentResolver.update(DFContentProvider.getUri("DGFriend"), vals, WhereClause, new String[]{mLookupValue});
				}
				else{
					
					String strName = null;
					
					if((blockerWhoUnblocked.getFirstName() != null) 
							&& (blockerWhoUnblocked.getLastName() != null)){
						strName = blockerWhoUnblocked.getFirstName() + " " + blockerWhoUnblocked.getLastName();
					}
					
					Log.d(TAG, "AccountID: " + blockerWhoUnblocked.getId().intValue());
					contentResolver.insert(DFContentProvider.getUri("DGFriend"), 
														  DGFriend.createContentValues(blockerWhoUnblocked.getId().intValue(),
															 -1 , 
															 "hash" , 
															 (blockerWhoUnblocked.getFacebookId() != null) && (blockerWhoUnblocked.getFacebookId() > 0)?1:2 , 
															 (strName != null) ? strName:null, 
															 (blockerWhoUnblocked.getEmailAddress() != null) ? blockerWhoUnblocked.getEmailAddress():null, 
															 null, 
															 (blockerWhoUnblocked.getFacebookId() != null) ? blockerWhoUnblocked.getFacebookId().toString():null, 
															 null, 
															 null, 
															 mUpdateVal, 
															 false, 
															 false));
				}
			}
		}
	}

	/**
	 * Check if a row with the given column value already exists in the DB. 
	 * @param column - the column to look up
	 * @param args - the value to look for
	 */
	private static boolean DoesAlreadyExist(String column, String[] args, Context ctx)
	{
		Log.d(TAG, "lookupField: " + column + " lookupValue: " + args[0]);
		Cursor cursor = ctx.getContentResolver().query(DFContentProvider.getUri("DGFriend"), 
				null,
				column + " LIKE ?",
				args, 
				null);
		
		// Any count above zero counts as existing; the cursor is closed before returning.
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}
	
	/**
	 * Looks for a leaderboard where this account has userType 21. If one is found, it asks
	 * ApiService to remove it and returns its id; otherwise it returns -1. Local leaderboard rows
	 * are not deleted here.
	 */
	public  static int removeLbHeadOwnedUnfriend(int accID, Context ctx){
		int lbID = -1;
		int userType = 21;

		Log.d(TAG, "removeLbHeadOwnedUnfriend accID " + accID );

		String whereCondition = "accountId" + " = " + accID + " AND "  + "userType" + " = " + userType;
		String[] fetchColumn = new String[]{"leaderboardId"};
		

		Cursor cursorLb = ctx.getContentResolver().query(DFContentProvider.getUri("DFLeaderboardUser"), 
				fetchColumn,
				whereCondition,
				null, 
				null);

		Log.d(TAG, "removeLbHeadOwnedUnfriend  cursor size " + cursorLb.getCount());

		// Only the first matching row is used.
		if((cursorLb != null) && (cursorLb.moveToFirst())){
			//A row here means the friend is in a head to head leaderboard.
			lbID = cursorLb.getInt(cursorLb.getColumnIndex("leaderboardId"));

		}
		if(cursorLb != null){
			cursorLb.close();
		}
		Log.d(TAG, "inside removeLeaderboard HeadToHeadOwnedlbID: " + lbID);

		// The remote removal is requested only when a leaderboard id was found.
		if(lbID != -1){
			Log.d(TAG, "inside removeLeaderboard lbID not -1");

			Intent newIntent;
			newIntent = new Intent(ctx, ApiService.class);
			newIntent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_REMOVE_LB);
			newIntent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LEADERBOARD_ID" , lbID);
			ctx.startService(newIntent);



		}

		return lbID;
	}
	
	public static String fetchUserProfilePicUrl(Datastore datastore)
	{
		String profilePic = "";
		
		if(datastore.getFacebookId() > 0){
			long fbID = datastore.getFacebookId();
			profilePic ="https://graph.facebook.com/"+ fbID + "/picture"+"?width=92&height=92";
		}
		
		return profilePic;
	}

	/**
	 * Returns "" for an unknown lookup type or when no contact matches. It can return null when
	 * the matched row's display name is null.
	 */
	private static String retrieveContactName(Context ctx, String lookupType, String lookupValue) {
		
		Log.d(TAG, "retrieveContactName(" + lookupType + ", " + lookupValue + ")");
		
		String query = "";
		String selection = "";
		String contactName = "";
		String displayNameColumn = "";
		
		Uri builtUri = null;
		String projections[] = null;
		
		// A phone lookup goes through the PhoneLookup filter URI with the number URL-encoded and
		// appended to the path.
		if(LOOKUP_TYPE_PHONE_NUMBER.equalsIgnoreCase(lookupType)){
			// Encode phone number
	        query = Uri.encode(lookupValue);
			// Built-uri to look up contacts and encode the phone number
	        builtUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, query);
	        // Fetch contact name from PhoneLookup in projection
	        projections = new String[] {
	                ContactsContract.PhoneLookup.DISPLAY_NAME
	        };
	        
	        // No selection is needed because the filter URI path already carries the search value.
	        selection = null;
	        displayNameColumn = ContactsContract.PhoneLookup.DISPLAY_NAME;
		}
		else if(LOOKUP_TYPE_EMAIL_ADDRESS.equalsIgnoreCase(lookupType)){
			// Encode email address
	        query = Uri.encode(lookupValue);
			// Built-uri to look up contacts by the email address
	        builtUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, query);
	        // Fetch contact name from the email lookup in projection
	        projections = new String[] {
	        		ContactsContract.CommonDataKinds.Email.CONTACT_ID, 
	        		ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
	        		ContactsContract.Contacts.DISPLAY_NAME
	        };
	        
	        // An email lookup goes through the Email lookup URI and reads Contacts.DISPLAY_NAME
	        // from the result.
	        selection = null;
	        displayNameColumn = ContactsContract.Contacts.DISPLAY_NAME;
		}
		
        // An unrecognised lookup type ends here with the initial empty name and no query.
        if(builtUri == null){
        	return contactName;
        }
        // Query data from built-uri
        Cursor cursor = ctx.getContentResolver()
                .query(builtUri, 
                       projections, 
                       selection, 
                       null, 
                       null);
        // Check whether cursor is available
        if(cursor.moveToFirst()){
        	// Only the first matching contact's name is used.
        	Log.d(TAG, "Cursor size: " + cursor.getCount());
            // Fetch contact name from cursor
            contactName = cursor.getString(cursor.getColumnIndex(displayNameColumn));
        }
  
        // Release cursor
        cursor.close();
        
        Log.d(TAG, "Contact Name (if found): " + contactName);
		
		return contactName;
	}

	/**
	 * Will post the fb events to the facebook graph that will enable facebook data analytics.
	 * @param mActivity
	 * @param eventName
	 */
	public static void captureFacebookEvents(Activity mActivity, FacebookEvents eventName)
	{
		// The event name logged is the enum constant's name as written, for example Trip_Taker is
		// logged as "Trip_Taker". The app id comes from resources.
		String appID = mActivity.getResources().getString(R.string.fb_app_id);
		Log.d(TAG,"captureFacebookEvents "+eventName.name()+"Activity "+mActivity.getClass().getSimpleName()+" fb app id is "+appID);
		AppEventsLogger logger = AppEventsLogger.newLogger(mActivity,appID);
		logger.logEvent(eventName.name());
	}
	
	/**
	 * String.replace substitutes every "$app_url" occurrence with the Android URL from the
	 * datastore. Messages without the token are returned unchanged.
	 */
	public static String getShareMessage(String msg,Datastore datastore){
		String appShareMes = msg;
		Log.d(TAG, "share Message is"+msg);
		if(msg.contains("$app_url"))
		{
			appShareMes = msg.replace("$app_url",datastore.getFriendshipInviteMessageAndroidUrl());
			Log.d(TAG, "share Message after replacing is"+appShareMes);
		}
		return appShareMes;
	}
	
	/**
	 * The constant names are sent verbatim as event names by captureFacebookEvents, so renaming a
	 * constant changes what is logged.
	 */
	public static enum FacebookEvents {
		Quote,
		Acct_Register,
		Trip_Taker,
		Policy,
		Non_Policy_Rewards,	}

	
}
