/*
 * Runs the screen shown while a trip is being recorded. It starts DFService and keeps one static
 * DFClient that recreated instances reuse, and it registers as that client's listener. Distance,
 * heading and duration come back through the listener callbacks and are posted to their views. A
 * duration of -1 makes the activity start a trip. The stop button, the back dialog, the
 * mock-location dialog and local timeout broadcasts are the ways out: each unregisters and drops
 * the shared client when one exists, sets a result code and finishes.
 */
package com.welvolin.directdrive.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.tripservice.DFClient;
import com.welvolin.directdrive.tripservice.DFService;
import com.welvolin.directdrive.tripservice.listener.IDFBTDeviceListener;
import com.welvolin.directdrive.tripservice.listener.IDFTripDetailsListener;
import com.welvolin.directdrive.tripservice.util.TimeUtil;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.welvolin.directdrive.util.Log;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.inject.Inject;

import java.text.DecimalFormat;

import roboguice.inject.InjectView;

public class TripRunningActivity extends RoboSherlockActivity implements IDFBTDeviceListener,
		IDFTripDetailsListener {
	public static final String TAG = TripRunningActivity.class.getSimpleName();

	/**
	 * Result codes for the caller: RESULT_NO_SIGNAL follows a GPS timeout broadcast, and
	 * RESULT_TOO_SHORT follows endTrip when the distance is below 1.
	 */
	public static final int RESULT_NO_SIGNAL = 2;
	public static final int RESULT_TOO_SHORT = 1;

	/**
	 * When a saved state comes back while this is true, onCreate finishes at once instead of
	 * rebuilding the screen; both branches of onCreate reset it to false.
	 */
	public static boolean DO_NOT_RESTART = false;

	/**
	 * When true, endTrip takes the saving branch whatever the distance.
	 */
	private boolean DEBUG_ALLOW_SHORT_TRIPS = false;

	/**
	 * Static, so a recreated activity finds the same client and does not start the service or bind
	 * a second time; every exit path sets it back to null.
	 */
	private static DFClient mTripServiceClient;

	@InjectView(R.id.log_trip_distance_display)
	private TextView mDistanceView;

	@InjectView(R.id.log_trip_duration_display)
	private TextView mDurationView;
	@InjectView(R.id.trip_running_anim_frame)
	private ImageView mAnimFrame;
	@InjectView(R.id.log_trip_heading_display)
	private TextView mHeadingView;

	/** Inject our datastore **/
	@Inject
	private Datastore mDatastore;

	private AlertDialog mMockLocationAlertDialog;
	private AlertDialog mTimeoutDialog;

	/**
	 * Holds the latest value from onDistance; endTrip compares it against 1 to choose between
	 * RESULT_OK and RESULT_TOO_SHORT.
	 */
	private double mDistance = 0d;

	private static final DecimalFormat DIST_FORMAT = new DecimalFormat("0.0");
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// A trip timeout dismisses any open timeout dialog and ends the trip with force set,
			// so endTrip skips client.endTrip(), and on a short trip it also skips release.
			if (action.equals("com.welvolin.directdrive.tripservice.DFService.ACTION.TRIP_TIMEOUT")) {
				if (mTimeoutDialog != null && mTimeoutDialog.isShowing()) {
					mTimeoutDialog.dismiss();
				}
				endTrip(true);
			} else if (action.equals("com.welvolin.directdrive.tripservice.DFService.ACTION.GPS_TIMEOUT")) {
				// On a GPS timeout the client is released without ending the trip, and the caller
				// receives RESULT_NO_SIGNAL.
				if (mTripServiceClient != null) {
					mTripServiceClient.unregisterDFListener(TripRunningActivity.this);
					mTripServiceClient.release(false);
					mTripServiceClient = null;
				}
				TripRunningActivity.this.setResult(RESULT_NO_SIGNAL);
				finish();
				// NOTE: Needs to be after finish

				if (Build.VERSION.SDK_INT >= 11) {
					overridePendingTransition(0, R.anim.fade_out);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Our activity can fly away at any time. Prevent us from resurrecting
		// until the start of the next trip
		if (savedInstanceState != null && DO_NOT_RESTART) {
			// The trip recording has ended, make sure the rest of the app also
			// shuts down
			DO_NOT_RESTART = false;
			// Clearing the static client here means the next fresh start creates a new client and
			// starts the service again.
			mTripServiceClient = null;
			finish();
		} else { // Normal behavior

			// If this new activity is starting while we are not being started
			// from SavedInstanceState, clear the do not restart flag
			DO_NOT_RESTART = false;

			if (Build.VERSION.SDK_INT >= 11) {
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out_stub);
			}
			setContentView(R.layout.trip_running);
	
			findViewById(R.id.stop_trip_btn).setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					Log.d(TAG, "On Click Trip End");
					endTrip(false);
				}
			});
	
			// Only the first instance starts DFService and creates the client; later instances
			// just register as listeners on the existing one.
			if (mTripServiceClient == null) {
				startService(new Intent(this, DFService.class));
				mTripServiceClient = new DFClient(getApplicationContext());
			}
			mTripServiceClient.registerDFListener(this);
			mHeadingView.setText(R.string.no_direction_symbol);
	
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction("com.welvolin.directdrive.tripservice.DFService.ACTION.CHECK_IF_DRIVING");
			mIntentFilter.addAction("com.welvolin.directdrive.tripservice.DFService.ACTION.TRIP_TIMEOUT");
			mIntentFilter.addAction("com.welvolin.directdrive.tripservice.DFService.ACTION.GPS_TIMEOUT");
	
			lbm.registerReceiver(mReceiver, mIntentFilter);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Request the current trip values if the client already exists
		if (mTripServiceClient != null) {
			// The values arrive asynchronously through onDistance, onDirection and onDuration.
			// When the client is not ready yet, onServiceConnectionReadinessChange makes the same
			// request once it is.
			onBindComplete();
		}
		// The dialog appears when mock locations are allowed and the version name does not end in
		// SNAPSHOT. It is created once and shown again on later resumes, and because it cannot be
		// cancelled the user must choose either settings or cancel.
		if (!mDatastore.getCurrentVersionName().endsWith("SNAPSHOT")
				&& !Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION)
						.equals("0")) {
			if (mMockLocationAlertDialog != null) {
				if (!mMockLocationAlertDialog.isShowing()) {
					mMockLocationAlertDialog.show();
				}
			} else {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this,
						R.style.Theme_DirectDrive_Dialog)).setTitle(R.string.app_name)
						.setMessage(R.string.dialog_mock_location_error_message)
						.setPositiveButton(R.string.dialog_btn_settings, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
								startActivity(i);
							}
						}).setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								if (mTripServiceClient != null) {
									mTripServiceClient.unregisterDFListener(TripRunningActivity.this);
									mTripServiceClient.release(false);
									mTripServiceClient = null;
								}
								setResult(RESULT_CANCELED);
								TripRunningActivity.super.onBackPressed();
							}
						}).setCancelable(false);
				mMockLocationAlertDialog = dialogBuilder.create();
				mMockLocationAlertDialog.show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mTripServiceClient != null) {
			mTripServiceClient.unregisterDFListener(this);
			mTripServiceClient.release(true);
			mTripServiceClient = null;
		}

		// If onCreate took the DO_NOT_RESTART branch the receiver was never registered, so
		// unregistering throws IllegalArgumentException, which is ignored here.
		try {
			LocalBroadcastManager.getInstance(TripRunningActivity.this)
					.unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException illegalArg) {
			// nothing, possibly registerReceiver threw an exception
		}
	}

	private void endTrip(boolean force) {
		Log.d(TAG, "End Trip**");
		// Example: a distance of 0.7 gives RESULT_TOO_SHORT and the client is released without
		// ending the trip. A distance of 1.2 asks the client to end the trip (unless forced),
		// stops DFService and gives RESULT_OK.
		if (mDistance >= 1 || DEBUG_ALLOW_SHORT_TRIPS) {
			Log.d(TAG, "End Trip** mDistance >= 1");
			if (mTripServiceClient != null) {
				if (!force) {
					Log.d(TAG, "Call mTripServiceClient End Trip**");
					mTripServiceClient.endTrip();
				}
				mTripServiceClient.unregisterDFListener(this);
				stopService(new Intent(TripRunningActivity.this, DFService.class));

				mTripServiceClient = null;

				setResult(RESULT_OK);

				// Inform Apsalar
				ApsalarHelper.getInstance(getApplicationContext()).TripStopped();
			}
		} else {
			setResult(RESULT_TOO_SHORT);
			if (mTripServiceClient != null) {
				mTripServiceClient.unregisterDFListener(this);
				if (!force) {
					mTripServiceClient.release(false);
				}
				mTripServiceClient = null;
			}
		}
		// finish runs on every path, and the exit transition is overridden after it.
		finish();
		if (Build.VERSION.SDK_INT >= 11) {
			overridePendingTransition(0, R.anim.fade_out);
		}
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		// The trip is discarded only on "yes", which releases the client and returns
		// RESULT_CANCELED; "no" leaves the recording running.
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_DirectDrive_Dialog))
				.setTitle(R.string.dialog_trip_running_title)
				.setMessage(R.string.dialog_trip_running_message)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if (mTripServiceClient != null) {
							mTripServiceClient.unregisterDFListener(TripRunningActivity.this);
							mTripServiceClient.release(false);
							mTripServiceClient = null;
						}
						setResult(RESULT_CANCELED);
						TripRunningActivity.super.onBackPressed();
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	/**
	 * Assumes mTripServiceClient is non-null; both callers guarantee this before calling.
	 */
	private void onBindComplete() {
		// Request the distance, heading and duration
		mTripServiceClient.getDistance();
		mTripServiceClient.getDirection();
		mTripServiceClient.getDuration();
	}

	/**
	 * Run the animation only while the window has focus
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The cast requires the image's drawable to be an AnimationDrawable. The animation runs
		// only while the window has focus.
		if (hasFocus) {
			((AnimationDrawable) mAnimFrame.getDrawable()).start();
		} else {
			((AnimationDrawable) mAnimFrame.getDrawable()).stop();
		}
	}

	/** DRIVING FACTOR LISTENERS **/

	@Override
	public void onBTStatus(String btStatus, BluetoothDevice device) {

	}

	@Override
	public void onDistance(final double distance) {
		mDistance = distance;
		// The text update is posted to the view so that it runs on the UI thread, while mDistance
		// is stored right away for endTrip.
		mDistanceView.post(new Runnable() {

			@Override
			public void run() {
				mDistanceView.setText(DIST_FORMAT.format(distance));
			}
		});

	}

	@Override
	public void onDuration(final long duration) {

		// A duration of -1 means no trip is running yet, so start one
		if (duration != -1) {
			mDurationView.post(new Runnable() {

				@Override
				public void run() {
					mDurationView
							.setText(TimeUtil.convertTimeInMillisecondsToHumanReadable(duration));
				}
			});
		} else {
			// Starting the trip here makes later duration callbacks carry real values, which are
			// shown through the branch above.
			mTripServiceClient.startTrip();

		}
	}

	@Override
	public void onDirection(final float direction) {
		mHeadingView.post(new Runnable() {

			@Override
			public void run() {
				mHeadingView.setText(degreesToDirection(direction));
			}
		});

	}

	@Override
	public void onTripHistory(String tripHistory) {

	}

	@Override
	public void onTripDetails(String tripDetails) {

	}

	@Override
	public void onServiceConnectionReadinessChange(boolean status) {
		if (status) {
			onBindComplete();
		}
	}

	/**
	 * An exact 0 means no heading and shows the placeholder symbol. Any other value is shifted by
	 * 22.5 so each compass point covers a 45-degree arc. Examples: 30 becomes 52.5, giving NE; 350
	 * becomes 372.5, which is above 360, giving N; 337 becomes 359.5, which falls through to NW.
	 */
	private String degreesToDirection(float deg) {
		String result;
		if (deg == 0f) {
			result = getString(R.string.no_direction_symbol);
		} else {
			// Add 22.5 degrees so that each quadrant gets a range of a rolling
			// 45 degree arc
			deg = deg + 22.5f;
			if (deg < 45 || deg > 360) {
				result = "N";
			} else if (deg < 90) {
				result = "NE";
			} else if (deg < 135) {
				result = "E";
			} else if (deg < 180) {
				result = "SE";
			} else if (deg < 225) {
				result = "S";
			} else if (deg < 270) {
				result = "SW";
			} else if (deg < 315) {
				result = "W";
			} else {
				result = "NW";
			}
		}
		return result;
	}
}
