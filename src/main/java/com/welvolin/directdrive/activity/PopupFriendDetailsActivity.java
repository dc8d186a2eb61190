/*
 * Shows one friend's details in a small popup window: name, status, points, distance, friend count
 * and a rounded profile picture loaded with Universal Image Loader. The values come as string
 * extras on the starting intent. loadData reads and displays them again on every onResume. On API
 * 11 and above a touch outside the window closes it, and the back image closes it at any level.
 */
package com.welvolin.directdrive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolin.directdrive.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class PopupFriendDetailsActivity extends Activity 
{
	/**
	 * loadData reads the points, distance, friend count and status keys with getStringExtra. Each
	 * must therefore hold a String, because a value of another type reads as null.
	 */
	public final static String EXTRA_LEADERBOARD_POINTS        = "EXTRA_LEADERBOARD_POINTS";
	public final static String EXTRA_DISTANCE_TRAVELLED        = "EXTRA_DISTANCE_TRAVELLED";
	public final static String EXTRA_FRIEND_COUNT              = "EXTRA_FRIEND_COUNT";
	public final static String EXTRA_USER_STATUS			   = "EXTRA_USER_STATUS";
	public final static String EXTRA_IS_PHONE_AVAILABLE 	   = "EXTRA_IS_PHONE_AVAILABLE";
	public final static String EXTRA_IS_EMAIL_AVAILABLE 	   = "EXTRA_IS_EMAIL_AVAILABLE";
	public final static String EXTRA_IS_CONTACTS_REQUESTED 	   = "EXTRA_IS_CONTACTS_REQUESTED";
	
	public final static String NAME            = "Friend_Name";
	public final static String PICURL          = "Friend_PicURL";	
    public static final String TAG = PopupFriendDetailsActivity.class.getSimpleName();

    /**
     * Shown for points, distance or friend count when the intent has extras but lacks that key.
     */
    private static final String mDefaultVal    = "-";
    
	private TextView mNameTV, mPointsValue, mFriendsCount, mMilesValue,mFriendsStatus;
    private ImageView profilePic,mBackButton;
    private DisplayImageOptions mImageLoaderImageOptions;
    private String name = "";
    private String picURL = "";
    private String mUserStatus= "";
    
    /**
     * These keep their values between resumes and change only when the intent has extras.
     */
    String lbPoints = "";
    String lbDistance = "";
    String lbFriendCount = "";

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState); 
        
        // setFinishOnTouchOutside exists only from API 11, so older devices rely on the back image
        // to close the popup.
        if(Build.VERSION.SDK_INT > 10)
        {
        	setFinishOnTouchOutside(true);
        }
        
        // Must come before setContentView, because a window feature cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_frienddetail);
       
        mNameTV = (TextView)findViewById(R.id.fbname);
        profilePic = (ImageView)findViewById(R.id.contactImage);
        mBackButton = (ImageView)findViewById(R.id.back_button);
        mFriendsStatus= (TextView)findViewById(R.id.frnd_status);
        mBackButton.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				Log.d(TAG, "On Back PRessed");
				finish();
			}
		});
        
        mPointsValue = (TextView)findViewById(R.id.points_value);
        mFriendsCount = (TextView)findViewById(R.id.friends_count);
        mMilesValue = (TextView)findViewById(R.id.miles_value);
    }

    @Override
	public void onPause(){
    	super.onPause();
    }
    
	@Override
	public void onResume() {
		super.onResume();
		
		loadData();
	}
	
	private void loadData()
	{
		Intent in = getIntent();
	    // With no extras at all, the fields keep their starting empty strings. The name and
	    // counters then show blank instead of the dash, since "" is not null.
	    if (in.getExtras() != null )
		{
	    	name = in.getStringExtra(NAME);
			picURL = in.getStringExtra(PICURL);
			lbPoints = in.getStringExtra(EXTRA_LEADERBOARD_POINTS);
			lbDistance = in.getStringExtra(EXTRA_DISTANCE_TRAVELLED);
			lbFriendCount = in.getStringExtra(EXTRA_FRIEND_COUNT);
			mUserStatus=in.getStringExtra(EXTRA_USER_STATUS);
			Log.d(TAG, "mUserStatus is"+ mUserStatus);
		}
		
	    mNameTV.setText(name);
		
	    // For example, extras with points "120" and no distance key show "120" for points and "-"
	    // for distance.
	    mPointsValue.setText((lbPoints != null) ? lbPoints : mDefaultVal);
		mMilesValue.setText((lbDistance != null) ? lbDistance: mDefaultVal);
		mFriendsCount.setText((lbFriendCount != null) ? lbFriendCount: mDefaultVal);
		mFriendsStatus.setText(mUserStatus);
		
		// The options are rebuilt on each resume. The default picture shows while loading and for
		// an empty URL, and loaded images are cached in memory and on disk.
		mImageLoaderImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.showStubImage(R.drawable.user_pic_default)
				.showImageForEmptyUri(R.drawable.user_pic_default)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(getResources().getInteger(R.integer.list_item_profile_pic_round_bitmap_size)))
				.build();
	    
	    mImageLoader.displayImage(picURL, profilePic, mImageLoaderImageOptions);
	}


}
