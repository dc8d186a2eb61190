/*
 * Shows the results of one finished trip. The score arrives as two JSON fragment arguments, which
 * onViewCreated parses with Gson to fill the point total, the positive and negative driving lists,
 * the rewards line, the achievement rows and an animated meter with a marker. The datastore
 * decides which buttons and rewards text appear, and it also supplies share messages and
 * achievement icon URLs. A delayed handler message rebuilds the options menu about a second after
 * setup, and that rebuild writes a screenshot file for the share intent, which onDetach deletes.
 * Starting a new trip returns through onActivityResult, which swaps this fragment for an
 * end-of-trip or log-trip fragment.
 */
package com.welvolin.directdrive.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.activity.PointDetailsActivity;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.welvolin.directdrive.activity.TripRunningActivity;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.tripservice.util.Log;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.welvolin.directdrive.util.FriendshipHelper;
import com.welvolin.directdrive.util.FriendshipHelper.FacebookEvents;
import com.welvolin.directdrive.widget.VerticalMeter;
import com.fenneria.android.sdk.domain.Achievement;
import com.fenneria.android.sdk.domain.AchievementType;
import com.fenneria.android.sdk.domain.RewardsScore;
import com.fenneria.android.sdk.domain.Score;
import com.fenneria.android.sdk.model.ScoreWrapper;
import com.fenneria.android.sdk.model.TripDetail;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Display results from a single trip.
 */
public class TripResultsFragment extends RoboSherlockFragment {

    public static final String TAG = TripResultsFragment.class.getSimpleName();

    /**
     * Pass the score as a JSON string
     */
    public static final String EXTRA_TRIP_SCORE = "com.welvolin.directdrive.fragment.TripResultsFragment.EXTRA.TRIP_SCORE";
    
    /**
     * Pass the rewards score as a JSON string; onViewCreated parses it into RewardsScore next to
     * EXTRA_TRIP_SCORE.
     */
    public static final String EXTRA_TRIP_REWARDS_SCORE = "com.welvolin.directdrive.fragment.TripResultsFragment.EXTRA.TRIP_REWARDS_SCORE";

    /**
     * Request code used when launching TripRunningActivity; onActivityResult ignores results
     * carrying any other code.
     */
    private static final int REQUEST_CODE_LOG_TRIP = 1;

    /**
     * Divisor that turns a score into a meter fraction as (score minus achievement count) / 10, so
     * a score of 10 with no achievements fills the meter.
     */
    private static final float METER_MAX = 10f;

    // Ensures .5 second < x < 1.5 seconds
    private static final int ANIM_MIN      = 500;
    private static final int ANIM_RANGE    = 1000;

    /**
     * Delay in milliseconds before the handler rebuilds the options menu, so the share screenshot
     * taken during that rebuild is captured about one second after the view is set up.
     */
    private static final int INTERVAL_SCREENSHOT = 1000;

    /**
     * Injected by RoboGuice; read for the program id, customer flag, terms acceptance, last trip
     * time, share messages, quote URL and achievement types.
     */
    @Inject
    private Datastore mDatastore;

    private Gson mGson = new Gson();

    /**
     * Views injected by RoboGuice from the trip_results layout; they can only be used once
     * super.onViewCreated has run.
     */
    @InjectView(R.id.results_meter)
    private VerticalMeter mMeter;
    @InjectView(R.id.results_you_marker)
    private View mYouMarker;
    @InjectView(R.id.results_points)
    private TextView mPointsView;
    @InjectView(R.id.results_achievements)
    private LinearLayout mAchievementsView;

    @InjectView(R.id.results_plus_header)
    private View mPlusHeader;

    @InjectView(R.id.results_plus)
    private TextView mPlusView;

    @InjectView(R.id.results_minus_header)
    private View mMinusHeader;
    
    @InjectView(R.id.results_rewards_score_header)
    private View mRewardsScoreHeader;
    
    @InjectView(R.id.results_minus)
    private TextView mMinusView;
    
    @InjectView(R.id.results_rewards_score)
    private TextView mRewardsScoreView;

    @InjectView(R.id.quote_pay_button)
    private TextView mQuotePayBtn;

    /**
     * Minimum value a trip detail must reach to be listed as a positive; any lower value lists it
     * as a negative.
     */
    private static final int MAX_SCORE_ACCELERATION = 2;
    private static final int MAX_SCORE_HARD_BRAKES = 2;
    private static final int MAX_SPEED1 = 1;
    private static final int MAX_MINIMUM_TRIP_DISTANCE = 5;
    
    /**
     * Built in onCreate; caches icons in memory and on disc, and shows the register-complete
     * drawable while loading or when the URL is empty.
     */
    private DisplayImageOptions mDisplayOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Absolute path of the last screenshot written by createImageUri, kept so deleteShareImage can
     * remove it.
     */
    private String mImageFilePath = null;
    private ShareActionProvider mShareActionSocialMedia = null;
    /**
     * Share intent reused by getDefaultShareIntent and replaced by the share listener each time a
     * target is picked.
     */
    private Intent socialIntent = null;
    private Uri mScreenshotUri = null;
    /**
     * Default quote address; fetchQuoteUrl replaces it and QUOTE_URI with the datastore's value
     * when one is stored.
     */
    private String quoteUrl = "https://m.carinsurer.example/NewBusiness/Quote/GetAQuote";
    /**
     * Parsed from quoteUrl at construction, which works because field initializers run in textual
     * order; it has to be parsed again whenever quoteUrl changes.
     */
    private Uri QUOTE_URI = Uri.parse(quoteUrl);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDisplayOptions = new DisplayImageOptions.Builder()
        .cacheOnDisc(true)
        .cacheInMemory(true)
        .showStubImage(R.drawable.icn_register_complete)
        .showImageForEmptyUri(R.drawable.icn_register_complete)
        .build();
        
        // Without this the fragment gets no onCreateOptionsMenu call, and the share item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.trip_results, container, false);
    }
    
    /**
     * Called on each quote click, so a URL stored after the fragment was created is still picked
     * up; with no stored URL the field defaults stay.
     */
    public void fetchQuoteUrl()
    {
    	if (mDatastore.getQuoteUrl() != null)
    	{
    		quoteUrl = mDatastore.getQuoteUrl();
    		QUOTE_URI = Uri.parse(quoteUrl);
    	}
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull scores from fragment arguments
        final ScoreWrapper scoreWrapper = mGson.fromJson(getArguments().getString(EXTRA_TRIP_SCORE), ScoreWrapper.class);
        // Both arguments are required: a missing score would leave scoreWrapper null and the
        // following lines would fail.
        final RewardsScore rewardsScore = mGson.fromJson(getArguments().getString(EXTRA_TRIP_REWARDS_SCORE), RewardsScore.class);

        // Display total score
        mPointsView.setText(Integer.toString(Math.round(scoreWrapper.score.getScore().floatValue())));

        view.findViewById(R.id.results_learn_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show list of points
                startActivity(new Intent(getActivity(), PointDetailsActivity.class));
            }
        });

        // Only the four named details are sorted, and any other detail name goes into neither
        // list. A detail is positive when its value is at least its threshold; for example, Smooth
        // Braking with value 1 is below 2 and goes to the negatives.
        List<String> plusList = new ArrayList<String>();
        List<String> minusList = new ArrayList<String>();
        // Sort trip details into positives and negatives by their thresholds.
        for (TripDetail detail : scoreWrapper.getTripDetails()) {
        	com.welvolin.directdrive.util.Log.d(TAG, "Trip Details " + detail.getName() + " detail value " + detail.getValue());
        	if (detail.getName().toString().equalsIgnoreCase("Smooth Acceleration")) {
        		if(detail.getValue() >= MAX_SCORE_ACCELERATION)
        		{
        			plusList.add(detail.getName());
        		}
        		else
        		{
        			minusList.add(detail.getName());
        		}
        	}
        	else if (detail.getName().toString().equalsIgnoreCase("Smooth Braking")) {
        		if (detail.getValue() >= MAX_SCORE_HARD_BRAKES)
        		{
        			plusList.add(detail.getName());
        		}
        		else
        		{
        			minusList.add(detail.getName());
        		}
        	}
        	else if (detail.getName().toString().equalsIgnoreCase("Miles Logged")) {
        		if (detail.getValue() >= MAX_MINIMUM_TRIP_DISTANCE)
        		{
        			plusList.add(detail.getName());
        		}
        		else
        		{
        			minusList.add(detail.getName());
        		}
        	}
        	else if (detail.getName().toString().equalsIgnoreCase("Driving at Lower Speeds")) {
        		if (detail.getValue() >= MAX_SPEED1)
        		{
        			plusList.add(detail.getName());
        		}
        		else
        		{
        			minusList.add(detail.getName());
        		}
        	}
        }

        // An empty list hides both its header and its text, which also keeps formatListAsString
        // from being called with no items.
        if (plusList.isEmpty()) {
            mPlusHeader.setVisibility(View.GONE);
            mPlusView.setVisibility(View.GONE);
        } else {
            mPlusView.setText(formatListAsString(plusList));
        }

        if (minusList.isEmpty()) {
            mMinusHeader.setVisibility(View.GONE);
            mMinusView.setVisibility(View.GONE);
        } else {
            mMinusView.setText(formatListAsString(minusList));
        }
        
        // Program id 20 hides the rewards header and value. Otherwise the label depends on whether
        // terms were accepted, and the rewards score is appended to it.
        if(mDatastore.getProgramId() != 20L)
        {
	        if (mDatastore.getTncAccepted())
	        {
	        	mRewardsScoreView.setText(getResources().getString(R.string.rew_value) + rewardsScore.score);
	        }
	        else
	        {
	        	mRewardsScoreView.setText(getResources().getString(R.string.rew_potential_value) + rewardsScore.score);
	        }
        }
        else
        {
        	mRewardsScoreView.setVisibility(View.GONE);
        	mRewardsScoreHeader.setVisibility(View.GONE);
        }

        // This is the same view as the injected mQuotePayBtn. Customers get a payment link and
        // others a quote link, and each click logs an analytics event first.
        TextView quotePayBtn = (TextView) view.findViewById(R.id.quote_pay_button);

        // isCustomer may return null, and null counts as not a customer.
        if (mDatastore.isCustomer() != null && mDatastore.isCustomer()) {
            quotePayBtn.setText(R.string.make_payment);
            quotePayBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApsalarHelper.getInstance(getActivity().getApplicationContext()).addApsalarEvent("Scoring_Pay_My_Bill");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://consumers.carinsurer.example/Payments/MobileViews/Pages/PolicySearch.aspx")));
                }
            });
        } else {
            quotePayBtn.setText(R.string.get_quote);
            quotePayBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApsalarHelper.getInstance(getActivity().getApplicationContext()).addApsalarEvent("Scoring_Get_A_Free_Quote");
                    FriendshipHelper.captureFacebookEvents(getActivity(), FacebookEvents.Quote);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.carinsurer.example/mobilegetquote.aspx")));
                }
            });
        }

        view.findViewById(R.id.start_trip_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new trip is refused within 300000 ms (five minutes) of the last trip
                // timestamp. For example, a trip that ended two minutes ago shows the cooldown
                // dialog instead of launching TripRunningActivity.
                if (System.currentTimeMillis() - mDatastore.getLastTripTimestamp() < 300000L) {
                    new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
                    .setTitle(R.string.dialog_trip_cooldown_title)
                    .setMessage(R.string.dialog_trip_cooldown_message)
                    .setPositiveButton(R.string.dialog_btn_ok, null)
                    .show();
                } else {
                    ApsalarHelper.getInstance(getActivity().getApplicationContext()).addApsalarEvent("Scoring_Start_New_Trip");
                    // Launched for a result so that onActivityResult can replace this screen when
                    // the trip ends.
                    startActivityForResult(new Intent(getActivity(), TripRunningActivity.class), REQUEST_CODE_LOG_TRIP);
                }
            }
        });

        // Create view for each achievement
        final Score score = scoreWrapper.score;
        // Adds one row per achievement to mAchievementsView, and does nothing when the list is
        // null or empty.
        inflateAchievements(score.getAchievements());

        // Each achievement is taken off the score before scaling, and a null list counts as zero.
        final int bonuses = score.getAchievements() == null ? 0 : score.getAchievements().size();
        // For example, a score of 8 with 2 achievements gives (8 - 2) / 10 = 0.6, and the
        // animation then lasts round(0.6 * 1000) + 500 = 1100 ms.
        final float meterValue = ((score.getScore() - bonuses) / METER_MAX);

        com.welvolin.directdrive.util.Log.d(TAG, "Score Values   bonuses  " + bonuses + " score.getScore()  " + score.getScore() +
        		" meter value  " + meterValue);

        // Animate score on meter and the marker beside it
        int  animTime = Math.round(meterValue * ANIM_RANGE) + ANIM_MIN;
        // The platform's long animation duration serves as the start delay for both the marker and
        // the meter, so the two begin together.
        int longAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);

        // The marker rises by the meter's content height times the fraction; with a content height
        // of 400 and 0.6 it moves up 240 pixels.
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                                                         Animation.ABSOLUTE, 0f,
                                                         Animation.ABSOLUTE, 0f,
                                                         Animation.ABSOLUTE, Math.round(mMeter.getContentHeight() * meterValue) * -1); // Negative to move the marker up
        anim.setInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator);
        anim.setDuration(animTime);
        // Keeps the marker at its end position after the animation instead of snapping back.
        anim.setFillAfter(true);
        anim.setStartOffset(longAnimTime);

        mYouMarker.startAnimation(anim);

        // Uses the same duration and start offset as the marker, so the meter fill and the marker
        // move in step.
        MeterAnimation ma = new MeterAnimation(meterValue, animTime);
        ma.setStartOffset(longAnimTime);
        mMeter.startAnimation(ma);
        // mHandler ignores the message value; it only rebuilds the options menu after
        // INTERVAL_SCREENSHOT, which produces a new screenshot and share intent.
        mHandler.sendEmptyMessageDelayed(2,INTERVAL_SCREENSHOT);
      
        // Sets a second listener on the same quote button for non-customers. A view keeps one
        // click listener, so this replaces the one set above, and the click opens QUOTE_URI as
        // refreshed by fetchQuoteUrl.
        if (mDatastore.isCustomer() == null || !mDatastore.isCustomer()) {
        mQuotePayBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				fetchQuoteUrl();
				FriendshipHelper.captureFacebookEvents(getActivity(), FacebookEvents.Quote);
				startActivity(new Intent(Intent.ACTION_VIEW, QUOTE_URI));
			}
        });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Runs when the menu is first created and again on every invalidateOptionsMenu, so each
        // run writes a fresh screenshot through getDefaultShareIntent.
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate menu resource file.
        inflater.inflate(R.menu.share_menu, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_item_share);

        // Fetch and store ShareActionProvider
        mShareActionSocialMedia = (ShareActionProvider) item.getActionProvider();
        mShareActionSocialMedia.setShareIntent(getDefaultShareIntent());
        mShareActionSocialMedia.setOnShareTargetSelectedListener(socialBtnListener);
    }
    
    /**
     * Reuses socialIntent when it exists and refreshes the screenshot. It picks the stored share
     * message, or the share_text resource when that message is empty, and passes it through
     * FriendshipHelper.getShareMessage. If the screenshot could not be written, EXTRA_STREAM
     * carries whatever mScreenshotUri held before, which may be null.
     */
    private Intent getDefaultShareIntent() {
    	if(socialIntent == null){
    		socialIntent = new Intent(Intent.ACTION_SEND);
    		}
    	createImageUri();
    	socialIntent.setType("image/*");
    	String shareMessage;
    	if (mDatastore.getShareMessageTwitter().isEmpty()) {
    		shareMessage = getResources().getString(R.string.share_text);	
    	}
    	else{
    		shareMessage = mDatastore.getShareMessageTwitter();
    	}
    	shareMessage = FriendshipHelper.getShareMessage(shareMessage, mDatastore);
    	socialIntent.putExtra(Intent.EXTRA_TEXT,shareMessage);
    	socialIntent.putExtra(Intent.EXTRA_STREAM, mScreenshotUri);
        return socialIntent;
    }

	/**
	 * Matches the chosen target by searching the intent's string form for known package or
	 * activity names, using the matching stored message and falling back to share_text. It
	 * rebuilds the provider's default intent, then adds the text and a fresh screenshot to the
	 * chosen intent and starts it.
	 */
	private ShareActionProvider.OnShareTargetSelectedListener socialBtnListener = new ShareActionProvider.OnShareTargetSelectedListener() {
        @Override
        public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
    
             Log.d(TAG, "onShareTargetSelected - intent: " +  intent.toString());
             String msgToPost = getResources().getString(R.string.share_text);

             if (intent.toString().contains("com.twitter.applib.PostActivity") || 
                 intent.toString().contains("com.twitter.android")) {
                 msgToPost = mDatastore.getShareMessageTwitter();
             }
             else if (intent.toString().contains("com.facebook.katana/.activity.composer.ImplicitShareIntentHandler")) {
                 msgToPost = mDatastore.getShareMessageFacebook();
             }
             else if (intent.toString().contains("com.google.android.apps.plus/.phone.SignOnActivity")) {
                 msgToPost = mDatastore.getShareMessageGooglePlus();
             }
                     createImageUri();
                     
                     socialIntent = new Intent(Intent.ACTION_SEND);
                     socialIntent.setType("image/*");

                     msgToPost = FriendshipHelper.getShareMessage(msgToPost, mDatastore);
                     
                     socialIntent.putExtra(Intent.EXTRA_TEXT, msgToPost);
                     socialIntent.putExtra(Intent.EXTRA_STREAM, mScreenshotUri);
                     mShareActionSocialMedia.setShareIntent(socialIntent);
                     
                     intent.putExtra(Intent.EXTRA_TEXT, msgToPost);
                     intent.putExtra(Intent.EXTRA_STREAM, mScreenshotUri);
                     startActivity(intent);
                     
       return true; // Return true since the intent has been started here.
        }
    };
    
    /**
     * Writes a screenshot of the activity to a fixed file name in the external storage root, so
     * each call overwrites the previous one. mImageFilePath and mScreenshotUri are set only after
     * compress returns; on a failure both keep their earlier values.
     */
    public void createImageUri(){
    	File path = Environment.getExternalStorageDirectory();
    	if(path != null && path.canWrite())
    	{
    		Bitmap bmpScreenshot = FriendshipHelper.takeScreenShot(getActivity());
    		File file = new File(path.toString(), "DirectDriveScreenshot.jpg");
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
    			if (outStream != null) {
    				try {
    					outStream.close();
    				} catch (Exception e) {
    					Log.d(TAG, "Exception: " + e.getMessage());
    				}
    			}
    		}
    	}
    	else
    	{
    		Log.d(TAG, "Can't write to storage for Social Sharing");
    	}	
    }
    
    /**
     * Check if screenshot image exists in external storage and delete it.
     */
    public void deleteShareImage(){
    	// There is nothing to delete until createImageUri has written a file.
    	if (mImageFilePath != null )
    	{
    		File image = new File(mImageFilePath);

    		if (image.exists()) {
    			com.welvolin.directdrive.util.Log.d(TAG, "deleteShareImage: "  + mImageFilePath);
    			image.delete();    
    		}
    	}
    }
    
    @Override 
    public void onDetach(){
 	    com.welvolin.directdrive.util.Log.d(TAG, "onDetach");
 	    super.onDetach ();
 	    // Removes the screenshot when the fragment leaves its activity, so the file exists only
 	    // while the results screen is attached.
 	    deleteShareImage();
    }

    /**
     * Fills the meter from 0 to the target fraction over the given duration. Animation calls
     * applyTransformation on each frame with an interpolated time from 0 to 1, eased by the
     * accelerate-decelerate interpolator.
     */
    private class MeterAnimation extends Animation {

        private final float mToValue;
        private final float mFromValue;

        public MeterAnimation(float toValue, int duration) {
            mToValue = toValue;
            mFromValue = 0f;
            setInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator);
            setDuration(duration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            try {
                // Linear blend between the two values: at an interpolated time of 0.5 with a
                // target of 0.6, the meter is set to 0.3.
                mMeter.setValue(mFromValue + ((mToValue - mFromValue) * interpolatedTime));
            }
            catch (IllegalArgumentException e) {
                // An IllegalArgumentException from setValue is logged and that frame is skipped,
                // rather than ending the animation.
                com.welvolin.directdrive.util.Log.d(TAG, "exception caught here is " + e.getMessage());
            }
        }
    }
    
    /**
     * Every message, whatever its value, rebuilds the options menu, but only while the fragment is
     * still attached to an activity.
     */
    private final Handler mHandler = new Handler() {
		
		@Override
        public void handleMessage(Message msg) {
			if (getSherlockActivity() != null) {
				getSherlockActivity().invalidateOptionsMenu();
			}
		  }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK shows the trip end fragment. Any other result shows the log-trip fragment,
        // preceded by the same dialog when the code is 1 or 2. In both branches the chosen tag is
        // recorded in MainActivity before the replace is committed.
        if (requestCode == REQUEST_CODE_LOG_TRIP) {
            if (resultCode == Activity.RESULT_OK) {
                // Navigate to trip end page.
                String fragmentTag = TripEndFragment.class.getName();
                Fragment f = Fragment.instantiate(getActivity(), fragmentTag);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ((MainActivity) getActivity()).setLastLoadedFragment(fragmentTag);
                ft.replace(R.id.fragment_container, f, fragmentTag).commit();
            } else {
                if(resultCode == 1)
                {
                    new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
                	       .setTitle(R.string.dialog_more_info_title)
                	       .setMessage(R.string.dialog_more_info_message)
                	       .setPositiveButton(R.string.dialog_btn_ok, null)
                	       .show();
                }
                else if(resultCode == 2)
                {
                	new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
                        .setTitle(R.string.dialog_more_info_title)
                        .setMessage(R.string.dialog_more_info_message)
                        .setPositiveButton(R.string.dialog_btn_ok, null)
                        .show();
                }
                String fragmentTag = LogTripFragment.class.getName();
                Fragment f = Fragment.instantiate(getActivity(), fragmentTag);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ((MainActivity) getActivity()).setLastLoadedFragment(fragmentTag);
                ft.replace(R.id.fragment_container, f, fragmentTag).commit();               
            }
        }
    }

    /**
     * Always returns true, so pressing back on this screen may go home.
     */
    public static boolean allowBackPressedToHome() {
        return true;
    }

    /**
     * Joins the items with newlines, so [A, B] gives A, a newline, then B. At least one item is
     * required because get(0) throws on an empty list, which is why callers check isEmpty first.
     */
    private String formatListAsString(List<String> plusList) {
        StringBuilder sb = new StringBuilder(plusList.get(0));

        for (int i = 1; i < plusList.size(); i++) {
            sb.append('\n').append(plusList.get(i));
        }

        return sb.toString();
    }

    private void inflateAchievements(List<Achievement> achievements) {
        if (achievements == null || achievements.isEmpty()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (Achievement achievement : achievements) {
            // attachToRoot is false so the row takes layout params from the container without
            // being attached; it is added explicitly below.
            final View v = inflater.inflate(R.layout.achievement_list_item, mAchievementsView, false);
            mImageLoader.displayImage(getAchievementUrl(achievement), (ImageView) v.findViewById(android.R.id.icon), mDisplayOptions);
            ((TextView) v.findViewById(android.R.id.text1)).setText(achievement.getDescription());
            mAchievementsView.addView(v);
        }
    }

    /**
     * Looks up the achievement's type id among the datastore's achievement types and returns that
     * type's hi-res complete image.
     */
    private String getAchievementUrl(Achievement achievement) {

        if (mDatastore != null && mDatastore.getAchievementTypes() != null)
        {
            for (AchievementType type : mDatastore.getAchievementTypes()) {
                if (achievement.getAchievementTypeId().equals(type.getId())) {
                    return type.getImageCompleteHiRes();
                }
            }
        }
        // Reached when there are no types or none matches; the display options then show the stub
        // drawable for this empty URL.
        return "";
    }
}
