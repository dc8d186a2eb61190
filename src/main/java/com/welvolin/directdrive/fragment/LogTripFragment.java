package com.welvolin.directdrive.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.IdCardViewPagerExampleActivity;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.activity.TripRunningActivity;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.tripservice.util.Log;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * Home screen for starting a trip. The start button is gated behind mock-location, cooldown and
 * GPS checks, banner ads rotate, and the trip result decides the next screen.
 */
public class LogTripFragment extends RoboSherlockFragment {
	private static final String TAG = LogTripFragment.class.getSimpleName();

	/**
	 * 5 * 60 * 1000 = 300000 ms. A new trip is refused until this long after the stored last-trip
	 * timestamp.
	 */
	public static final int TRIP_COOLDOWN_MILLIS = 5 * 60 * 1000; // 5 minutes

	private static final int REQUEST_CODE_LOG_TRIP = 1;

	private static final int MSG_CYCLE_AD = 1;
	/**
	 * Each banner stays up for 10000 ms (10 s) before the next one is shown.
	 */
	private static final int AD_INTERVAL_MS = 10000;

	private LocationManager locManager;

	private Handler mAdHandler;

	@InjectView(R.id.start_trip_btn) private View mStartTripButton;
	@InjectView(R.id.rewards_registration) private View mRewardsRegistrationButton;
	@InjectView(R.id.ad_banner) private ImageView mAdBanner;

	@Inject private Datastore mDatastore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		locManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

		// The handler is created here on the main thread, so handleMessage runs there and may
		// touch mAdBanner directly.
		mAdHandler = new Handler() {
			// The banner list is read once when the fragment is created, so later datastore
			// changes are not seen by this handler.
			private List<String> mUrls = mDatastore.getSlotOneBanners();
			private int mIndex = 0;
			private ImageLoader mImageLoader = ImageLoader.getInstance();

			@Override
			public void handleMessage(Message msg) {
				// With a null or empty list nothing is shown and no follow-up message is queued,
				// so the cycle stops.
				if (mUrls != null && mUrls.size() > 0) {
					mImageLoader.displayImage(mUrls.get(mIndex), mAdBanner);

					// Wraps around: with three URLs the order is 0, 1, 2, 0, ..., one every
					// AD_INTERVAL_MS.
					mIndex++;
					if (mIndex >= mUrls.size()) {
						mIndex = 0;
					}
					sendEmptyMessageDelayed(MSG_CYCLE_AD, AD_INTERVAL_MS);
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.log_trip, container, false);
	}
	
	/**
	 * Reset status of 'start trip' button for returning from other views
	 */
	@Override
	public void onResume() {
		super.onResume();

		// The click handler disables the button when it launches TripRunningActivity, so it is
		// turned back on here when the user returns.
		mStartTripButton.setEnabled(true);

		// Shows the first banner at once; each handled message queues the next.
		mAdHandler.sendEmptyMessage(MSG_CYCLE_AD);
		
		// Store and log program version
		try {
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			String verName = packageInfo.versionName;
			String verCode = packageInfo.versionCode + "";
			// Stored so the start-trip click can tell SNAPSHOT builds apart without asking the
			// package manager again.
			mDatastore.setCurrentVersionName(verName);
			mDatastore.setCurrentVersionCode(verCode);
			// A version name ending in "SNAPSHOT" logs as "b" plus the version code, e.g.
			// "1.0-SNAPSHOT" with code 45 logs "b45".
			String displayVer = verName.endsWith("SNAPSHOT") ? "b" + verCode : verName;
			Log.d(TAG, "Build Version: " + displayVer);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "Exception " + e.toString());
		}
		
		/* Default Apsalar event timer start for other events on LogTripFragment */
		ApsalarHelper.initializeApsalarEventTimer();

	}

	/**
	 * True when the rewards status equals INITIATED's name or is empty.
	 */
	public boolean checkUserNonPolicyStatus() {
		return (mDatastore.getRewardsEligibilityStatus().equals(MainActivity.NonPolicyRewardsStatus.INITIATED.name()))
				|| mDatastore.getRewardsEligibilityStatus().isEmpty();
	}
	/**
	 * Cancel handler queue commands for ad graphic cycle in this view
	 */
	@Override
	public void onPause() {
		super.onPause();

		// The ad cycle is stopped here; onResume starts it again.
		mAdHandler.removeMessages(MSG_CYCLE_AD);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// If the user has not met the requirements for the Rewards Application, allow them to start the registration process.
		if (!mDatastore.getTncAccepted() && mDatastore.getProgramId() != 20L) {
			mRewardsRegistrationButton.setVisibility(View.VISIBLE);
		} else {
			mRewardsRegistrationButton.setVisibility(View.GONE);
		}

		// Show the welcome message if this is the first time the app is launching
		if (mDatastore.isFirstLaunch()) {
			new AlertDialog.Builder(
					new ContextThemeWrapper(getActivity(),
							R.style.Theme_DirectDrive_Dialog))
							.setTitle(
									R.string.dialog_getting_started_title)
									.setMessage(
											R.string.dialog_getting_started_message)
											.setPositiveButton(R.string.dialog_btn_ok,
													null).show();

			IdCardViewPagerExampleActivity.removeAllImages();
			// The dialog does not block, so the flag is set right away and the welcome shows only
			// once, even if the user leaves before dismissing it.
			mDatastore.setHasLaunched();
		}

		mStartTripButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Block user from starting a trip if mock locations are enabled in the dev settings
				if (!mDatastore.getCurrentVersionName().endsWith("SNAPSHOT")
						&& !Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0")) {
					new AlertDialog.Builder(
							new ContextThemeWrapper(getActivity(),
									R.style.Theme_DirectDrive_Dialog))
									.setTitle(
											R.string.app_name)
											.setMessage(
													R.string.dialog_mock_location_error_message)
													.setPositiveButton(
															R.string.dialog_btn_settings,
															new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int which) {
																	Intent i = new Intent(
																			Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
																	getActivity().startActivity(i);
																}
															})
															.setNegativeButton(
																	R.string.dialog_btn_cancel,
																	null).show();
				}
				// Block user from starting another trip until the enforced trip cooldown timer expires 
				else if (System.currentTimeMillis() - mDatastore.getLastTripTimestamp() < TRIP_COOLDOWN_MILLIS) {
					new AlertDialog.Builder(
							new ContextThemeWrapper(getActivity(),
									R.style.Theme_DirectDrive_Dialog))
									.setTitle(
											R.string.dialog_trip_cooldown_title)
											.setMessage(
													R.string.dialog_trip_cooldown_message)
													.setPositiveButton(R.string.dialog_btn_ok,
															null).show();
				}
				// Check to make sure location services are enabled, and allow user to adjust settings from dialog
				else if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					new AlertDialog.Builder(
							new ContextThemeWrapper(getActivity(),
									R.style.Theme_DirectDrive_Dialog))
									.setTitle(
											R.string.dialog_gps_error_title)
											.setMessage(
													R.string.dialog_gps_error_message)
													.setPositiveButton(
															R.string.dialog_btn_settings,
															new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int which) {
																	Intent i = new Intent(
																			Settings.ACTION_LOCATION_SOURCE_SETTINGS);
																	getActivity().startActivity(i);
																}
															})
															.setNegativeButton(
																	R.string.dialog_btn_cancel,
																	null).show();
				}
				// All requirements met, so start trip
				else {
					ApsalarHelper.getInstance(getActivity().getApplicationContext()).addApsalarEvent("Log_Trip_Start_Trip");
					// Disabled before launching so repeat taps cannot start a second
					// TripRunningActivity; onResume turns it back on.
					mStartTripButton.setEnabled(false);
					final Intent intent = new Intent(getActivity(),
							TripRunningActivity.class);
					startActivityForResult(intent, REQUEST_CODE_LOG_TRIP);
				}
			}
		});

		mRewardsRegistrationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener goToAccount = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((MainActivity) getActivity()).loadAccountFragment();
					}
				};

				if (!mDatastore.hasFullAccount()) {
					// User either doesn't exist or doesn't have an account through the new app yet
					new AlertDialog.Builder(
							new ContextThemeWrapper(getActivity(),
									R.style.Theme_DirectDrive_Dialog))
									.setTitle(R.string.dialog_create_account_title)
									.setMessage(R.string.dialog_nonpolicy_rewards_account_message)
									.setPositiveButton(R.string.dialog_btn_ok, goToAccount)
									.setNegativeButton(R.string.dialog_btn_no, null).show();
				} else {
					// User is on track for rewards eligibility, so take them directly to the rewards page
					((MainActivity) getActivity()).hitRewards();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_LOG_TRIP) {
			// RESULT_OK is -1, so it never clashes with the codes 1 and 2 below. Any other code,
			// e.g. RESULT_CANCELED (0), shows nothing.
			if (resultCode == android.app.Activity.RESULT_OK) {
				// Trip successfully recorded, render TripEndFragment for the user
				// to enter the end-of-trip questionnaire
				final String name = TripEndFragment.class.getName();
				// TripEndFragment's class name serves as the fragment tag and as the last-loaded
				// marker, so all three must stay in step.
				final Fragment fragment = Fragment.instantiate(getActivity(), name);

				// Replace current fragment with result
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// Track that the current view is the questionnaire so the app will
				// reset it if the user goes to the menu
				((MainActivity) getActivity()).setLastLoadedFragment(name);
				ft.replace(R.id.fragment_container, fragment, name).commit();
			} else if (resultCode == 1) {
				new AlertDialog.Builder(
						new ContextThemeWrapper(getActivity(),
								R.style.Theme_DirectDrive_Dialog))
								.setTitle(R.string.dialog_more_info_title)
								.setMessage(R.string.dialog_more_info_message)
								.setPositiveButton(R.string.dialog_btn_ok, null).show();
			} else if (resultCode == 2) {
				new AlertDialog.Builder(
						new ContextThemeWrapper(getActivity(),
								R.style.Theme_DirectDrive_Dialog))
								.setTitle(R.string.dialog_no_signal_title)
								.setMessage(R.string.dialog_no_signal_message)
								.setPositiveButton(R.string.dialog_btn_ok, null).show();
			}
		}
	}
}
