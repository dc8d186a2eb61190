/*
 * Waits for a finished trip to upload, then asks the API service for its trip score and its
 * rewards score and opens a results screen with both. The upload arrives as a local broadcast,
 * whose receiver passes the trip id to mHandler, which starts the trip-score request. Replies
 * reach onTripScored, which asks for the rewards score, and then onRewardsScore, which swaps in
 * TripResultsFragment. mInstanceSaved, set in onSaveInstanceState and cleared in onResume, holds
 * back that swap while state is saved, and onResume replays it once both results are kept. A
 * second handler rotates banner images while the fragment is resumed.
 */
package com.welvolin.directdrive.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolin.directdrive.MainApp;
import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.welvolin.directdrive.util.FriendshipHelper;
import com.welvolin.directdrive.util.Log;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.domain.RewardsScore;
import com.fenneria.android.sdk.model.ScoreWrapper;
import com.fenneria.android.sdk.response.RewardsScoreResponse;
import com.fenneria.android.sdk.response.TripScoreResponse;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.List;

import roboguice.inject.InjectView;

public class TripEndFragment extends RoboSherlockFragment {
	private static final String TAG = TripEndFragment.class.getSimpleName();

	/**
	 * Delay before asking again for a trip score the server has not produced yet: 10000 ms, or ten
	 * seconds.
	 */
	private static final int REFRESH_INTERVAL_MILLIS = 10000;
	private static final int AD_INTERVAL_MILLIS = 10000;
	private static final int REQUEST_CODE_LOG_TRIP = 1;

	/**
	 * This shares the value 1 with MSG_CYCLE_AD, but the two go to different handlers, so they
	 * never collide.
	 */
	private static final int MSG_GET_TRIP_SCORE = 1;

	private static final int MSG_CYCLE_AD = 1;

	@Inject
	private ServiceBus mBus;

	@Inject
	private Datastore mDatastore;

	@InjectView(R.id.ad_banner)
	private ImageView mAdBanner;

	/**
	 * The rewards score and the trip score are both kept so that onResume can show them if the
	 * results screen could not open while state was saved.
	 */
	private RewardsScore mRewardsScoreData;

	private ScoreWrapper mSavedInstance;

	private Handler mAdHandler;

	/**
	 * Trip id from the upload broadcast, sent with each rewards score request. It is -1 when the
	 * broadcast has no id extra.
	 */
	private int mTripID;

	private LocalBroadcastManager mBroadcastManager;

	private Gson mGson = new Gson();

	private final IntentFilter mTripUploadFilter = new IntentFilter("UploadService.action.TripUploaded");

	/**
	 * Handles the upload broadcast once: it marks the trip uploaded, unregisters itself, and hands
	 * the trip id to mHandler in arg1.
	 */
	private final BroadcastReceiver mTripUploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "Trip end on Receive**********");

			/** Set the isTripUploaded to true */
			if (mDatastore.getRewardsEligibilityStatus().equals(MainActivity.NonPolicyRewardsStatus.INACTIVE_TRIP.name())) {
				mDatastore.setNonPolicyRewardsIsTripUploaded(true);
			} else {
				mDatastore.setNonPolicyRewardsIsTripUploaded(true);
			}

			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. Ignoring it lets both this code and onDestroy try the call without
			// failing.
			try {
				mBroadcastManager.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {

			}
			mTripID = intent.getIntExtra("UploadService.extra.TripId", -1);
			Log.d(MainApp.TAG, "trip id = " + mTripID);

			Message m = new Message();
			m.what = MSG_GET_TRIP_SCORE;
			m.arg1 = mTripID;
			mHandler.sendMessage(m);

		}
	};

	/**
	 * Starts a trip-score request for the last non-zero trip id it was given. Retries carry arg1 0
	 * and so reuse the stored id: arg1 42 stores 42, and a later retry asks for trip 42 again.
	 */
	private final Handler mHandler = new Handler() {
		private int tripId;

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != 0) {
				tripId = msg.arg1;
			}
			Log.d(TAG, "Trip end on Receive**********");

			/** And now the trip score can be polled for */
			Intent intent = new Intent(getActivity(), ApiService.class);
			intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_TRIP_SCORE);
			intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.TRIP_ID", tripId);
			getActivity().startService(intent);
		}
	};

	private boolean mInstanceSaved = false;

	private String quoteUrl = "https://m.insurer.example/NewBusiness/Quote/GetAQuote";
	private Uri QUOTE_URI = Uri.parse(quoteUrl);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate has already run injection, so mBus and mDatastore are set here.
		// Registering now lets the bus replies arrive until onDestroy.
		mBus.register(this);

		mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		mBroadcastManager.registerReceiver(mTripUploadReceiver, mTripUploadFilter);

		// Reads the slot-two banner URLs once, then on each message shows the one at mIndex, wraps
		// the index and schedules itself again. With three URLs the order is 0, 1, 2, 0; with a
		// null or empty list nothing is shown and nothing is scheduled.
		mAdHandler = new Handler() {
			private List<String> mUrls = mDatastore.getSlotTwoBanners();

			private int mIndex = 0;

			private ImageLoader mImageLoader = ImageLoader.getInstance();

			@Override
			public void handleMessage(Message msg) {

				if (mUrls != null && mUrls.size() > 0) {

					mImageLoader.displayImage(mUrls.get(mIndex), mAdBanner);

					mIndex++;
					if (mIndex >= mUrls.size()) {
						mIndex = 0;
					}

					sendEmptyMessageDelayed(MSG_CYCLE_AD, AD_INTERVAL_MILLIS);
				}
			}
		};
	}

	/**
	 * The stored quote address and its Uri replace the field defaults only when the datastore has
	 * a value.
	 */
	public void fetchQuoteUrl() {
		if (mDatastore.getQuoteUrl() != null) {
			quoteUrl = mDatastore.getQuoteUrl();
			QUOTE_URI = Uri.parse(quoteUrl);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.trip_end, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView quotePayBtn = (TextView) view.findViewById(R.id.quote_pay_button);

		// isCustomer gives a Boolean that may be null, so it is checked before unboxing; null and
		// false both lead to the quote button.
		if (mDatastore.isCustomer() != null && mDatastore.isCustomer()) {
			quotePayBtn.setText(R.string.make_payment);
			quotePayBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ApsalarHelper.getInstance(getActivity().getApplicationContext())
							.addApsalarEvent("Transition_Pay_My_Bill");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://consumers.insurer.example/Payments/MobileViews/Pages/PolicySearch.aspx")));
				}
			});
		} else {
			quotePayBtn.setText(R.string.get_quote);
			quotePayBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ApsalarHelper.getInstance(getActivity().getApplicationContext()).addApsalarEvent("Transition_Get_A_Free_Quote");

					/** Fetch the quote url */
					fetchQuoteUrl();
					FriendshipHelper.captureFacebookEvents(getActivity(), FriendshipHelper.FacebookEvents.Quote);
					startActivity(new Intent(Intent.ACTION_VIEW, QUOTE_URI));
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mInstanceSaved = false;
		// Both results are needed. If they arrived while state was saved, the results screen opens
		// now instead.
		if (mSavedInstance != null && mRewardsScoreData != null) {
			showResults(mSavedInstance, mRewardsScoreData);
		}
		// Starts the banner cycle, which keeps going until onPause removes its pending message.
		mAdHandler.sendEmptyMessage(MSG_CYCLE_AD);

		ApsalarHelper.initializeApsalarEventTimer();

		ApsalarHelper.initializeApsalarScoreRequestEventTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		mAdHandler.removeMessages(MSG_CYCLE_AD);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBus.unregister(this);
		// Drops any pending trip-score retry so that mHandler does not start a request for a
		// destroyed fragment.
		mHandler.removeMessages(MSG_GET_TRIP_SCORE);
		try {
			mBroadcastManager.unregisterReceiver(mTripUploadReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful log-trip result re-registers the upload receiver to wait for that trip. Any
		// other result replaces this screen with LogTripFragment; codes 1 and 2 first show an
		// information dialog.
		if (requestCode == REQUEST_CODE_LOG_TRIP) {
			if (resultCode == Activity.RESULT_OK) {
				mBroadcastManager.registerReceiver(mTripUploadReceiver, mTripUploadFilter);
			} else {

				if (resultCode == 1) {
					new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog)).setTitle(R.string.dialog_more_info_title)
							.setMessage(R.string.dialog_more_info_message).setPositiveButton(R.string.dialog_btn_ok, null).show();
				} else if (resultCode == 2) {
					new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog)).setTitle(R.string.dialog_more_info_title)
					.setMessage(R.string.dialog_more_info_message).setPositiveButton(R.string.dialog_btn_ok, null).show();
				}

				String fragmentName = LogTripFragment.class.getName();

				Fragment fragment = Fragment.instantiate(getActivity(), fragmentName);
				FragmentTransaction ft = getFragmentManager().beginTransaction();

				// Save the last fragment inside MainActivity.
				((MainActivity) getActivity()).setLastLoadedFragment(fragment.getClass().getName());

				ft.replace(R.id.fragment_container, fragment, fragmentName).commit();
			}
		}
	}

	@Subscribe
	public void onTripScored(TripScoreResponse result) {
		// Missing data means the trip is not scored yet, and the request is retried after the
		// delay below.
		if (result.data != null) {
			Log.d(TAG, "onTripScored not null");
			// Once the instance state is saved, keep the result and still request the rewards score
			if (mInstanceSaved) {
				// The trip score is kept in both cases; the screen changes only when the rewards
				// score arrives.
				mSavedInstance = result.data;
				getRewardsScore();
			} else {
				mSavedInstance = result.data;

				getRewardsScore();
			}

			/** Mark as trip taker on FB if this is the first trip */
			if (!mDatastore.getFacebookEventsCaptureTripTaker()) {
				FriendshipHelper.captureFacebookEvents(getActivity(), FriendshipHelper.FacebookEvents.Trip_Taker);
				mDatastore.setFacebookEventsCaptureTripRTaker(true);

			}

			ApsalarHelper.getInstance(getActivity().getApplicationContext()).addApsalarScoreObtainedEvent();
			// Get the total trip count
			ApsalarHelper.getInstance(getActivity().getApplicationContext()).obtainTripCount(getActivity());

		} else {
			// Try again later
			Message m = new Message();
			m.what = MSG_GET_TRIP_SCORE;
			// The retry message has arg1 0, so mHandler reuses the trip id it stored earlier.
			mHandler.sendMessageDelayed(m, REFRESH_INTERVAL_MILLIS);
		}
	}

	@Subscribe
	public void onRewardsScore(RewardsScoreResponse response) {
		// Empty data sends a new request at once, with no delay between attempts.
		if (response.data != null) {
			// Once the instance state is saved, only keep the result
			if (mInstanceSaved) {
				mRewardsScoreData = mGson.fromJson(response.data.toString(), RewardsScore.class);
			} else {
				mRewardsScoreData = mGson.fromJson(response.data.toString(), RewardsScore.class);
				// mSavedInstance is already set here, because the rewards request is only ever
				// started after onTripScored stores it.
				showResults(mSavedInstance, mRewardsScoreData);
			}
		} else {
			// Try again
			getRewardsScore();
		}
	}

	/**
	 * Asks ApiService for the rewards score of mTripID; onRewardsScore handles the reply.
	 */
	private void getRewardsScore() {
		Intent intent = new Intent(getActivity(), ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_REWARDS_SCORE);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.TRIP_ID", mTripID);
		getActivity().startService(intent);
	}

	/**
	 * Passes both scores as JSON strings, records TripResultsFragment as the last loaded fragment,
	 * and swaps it in with the trip animations. A null activity skips everything. An
	 * IllegalStateException from a commit after state was saved is logged, and the kept results
	 * can be shown again from onResume.
	 */
	private void showResults(ScoreWrapper score, RewardsScore rewardsScore) {
		Activity context = getActivity();
		if (context != null) {
			try {
				Bundle args = new Bundle();
				args.putString("com.welvolin.directdrive.fragment.TripResultsFragment.EXTRA.TRIP_SCORE", mGson.toJson(score));
				args.putString("com.welvolin.directdrive.fragment.TripResultsFragment.EXTRA.TRIP_REWARDS_SCORE", mGson.toJson(rewardsScore));
				String fragmentName = TripResultsFragment.class.getName();

				Fragment fragment = Fragment.instantiate(context, fragmentName, args);
				FragmentTransaction ft = getFragmentManager().beginTransaction();

				// Save the last fragment inside MainActivity.
				((MainActivity) getActivity()).setLastLoadedFragment(fragmentName);

				ft.setCustomAnimations(R.anim.trip_fragment_enter, R.anim.trip_fragment_exit).replace(R.id.fragment_container, fragment, fragmentName).commit();
			} catch (IllegalStateException e) {
				Log.e(TAG, "Exception " + e.getMessage());
			} catch (NullPointerException e) {
				Log.e(TAG, "Exception " + e.getMessage());
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// From now until onResume, incoming results are only kept, since a fragment commit would
		// throw at this point.
		mInstanceSaved = true;
	}

	public static boolean allowBackPressedToHome() {
		return true;
	}
}
