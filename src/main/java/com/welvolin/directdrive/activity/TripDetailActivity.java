package com.welvolin.directdrive.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.welvolin.directdrive.R;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.Log;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.domain.Achievement;
import com.fenneria.android.sdk.domain.AnalyzerOutput;
import com.fenneria.android.sdk.domain.GPSPoint;
import com.fenneria.android.sdk.model.TripDetail;
import com.fenneria.android.sdk.model.TripSummaryWrapper;
import com.fenneria.android.sdk.response.TripPathResponse;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * Details for a single Trip. Includes a Map and Points information
 */
public class TripDetailActivity extends RoboSherlockActivity {
	public static final String TAG = TripDetailActivity.class.getSimpleName();

	/**
	 * Extra for the Intent which contains a JSON representation of a
	 * {@code TripSummaryWrapper} object
	 */
	public static final String EXTRA_TRIP_SUMMARY = "com.welvolin.directdrive.activity.TripDetailActivity.EXTRA.TRIP";

	// Only every n-th point of the trip path is drawn on the map
	private static final int PATH_RESOLUTION = 2;

	/**
	 * At a display density of 2.0 these 20 dp become 40 px, the padding kept clear around the path
	 * bounds when the camera moves.
	 */
	private static final int MAP_PADDING_DP = 20;

	/** Conversion factor from knots to mph */
	private static final float KNOTS_TO_MPH = 1.1507795f;

	@InjectView(R.id.trip_overview)
	private TextView mTripOverview;
	@InjectView(R.id.map_view)
	private MapView mMapView;
	@InjectView(R.id.point_breakdown)
	private TextView mPointBreakdown;
	@InjectView(R.id.map_error)
	private View mErrorView;
	@InjectView(R.id.map_progress)
	private View mProgress;
	@InjectView(R.id.rewards_score_view)
	private TextView mRewardsScoreView;
	@InjectView(R.id.rewards_header_title)
	private TextView mRewardsScoreHeader;

	/** Inject our datastore **/
	@Inject
	private Datastore mDatastore;

	private GoogleMap mMap;

	private Gson mGson = new Gson();

	@Inject
	private ServiceBus mBus;

	/** Map padding, converted from DP */
	private int mMapPaddingPx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_detail);

		mMapView.onCreate(savedInstanceState);
		// MapView needs its host's lifecycle forwarded as the Maps library requires: onCreate
		// here, then onResume, onPause and onDestroy below.
		mMapPaddingPx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, MAP_PADDING_DP, getResources()
						.getDisplayMetrics());
		// The extra is required: Gson returns null for a null JSON string, and the title line
		// below then throws.
		TripSummaryWrapper tripWrapper = mGson.fromJson(getIntent()
				.getStringExtra(EXTRA_TRIP_SUMMARY), TripSummaryWrapper.class);

		// Set the Action Bar title to something useful
		getSupportActionBar().setTitle(
				tripWrapper.getTimeDisplay() + " " + tripWrapper.getDateDisplay());
		mPointBreakdown.setText(generateBreakdownText(tripWrapper));
		mTripOverview.setText(getOverviewText(tripWrapper));

		mMap = mMapView.getMap();
		
		// Round to two decimal points for display
		float score = tripWrapper.getRewardsScoreValue();
		// Rounds half up to two places, so 3.456 shows as "3.46"; the decimal separator follows
		// the default locale.
		String scoreFormatted = String.format("%.2f", score);

		// Program id 20 hides the rewards header and value entirely; any other program shows the
		// score, labelled as actual or potential.
		if (mDatastore.getProgramId() != 20 ) {
		
			if (mDatastore.getTncAccepted()) {
				// Set rewards score
				mRewardsScoreView.setText(getResources().getString(R.string.rew_value) + scoreFormatted);
				// If T&C Accepted, use tripWrapper's score value
			} else {
				mRewardsScoreView.setText(getResources().getString(R.string.rew_potential_value) + scoreFormatted);
				// If T&C Not Accepted, show the score as a potential rewards score
			}
		} else {
			mRewardsScoreHeader.setVisibility(View.GONE);
			mRewardsScoreView.setVisibility(View.GONE);			
		}
		try {
			// This throws when Play services are missing; then only the error view is shown, the
			// progress view stays hidden and no path is requested.
			MapsInitializer.initialize(this);

			mProgress.setVisibility(View.VISIBLE);

			// Start API Service to deliver us the trip path for the map
			Intent intent = new Intent(this, ApiService.class);
			intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST",
					4);
			intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.TRIP_ID",
					tripWrapper.tripSummary.getTripId());
			startService(intent);
		} catch (GooglePlayServicesNotAvailableException e) {
			mErrorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Paired with the unregister in onPause; onPathResult receives no events while the
		// activity is paused.
		mBus.register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		mBus.unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The action bar's home item only closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Generate the text for the points breakdown view
	 * 
	 * @param tripWrapper
	 * @return filled out Spannable ready for display
	 */
	private CharSequence generateBreakdownText(TripSummaryWrapper tripWrapper) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();

		// Process the Trip details values
		if (tripWrapper.getTripDetails() != null) {
			for (TripDetail detail : tripWrapper.getTripDetails()) {
				int value = detail.getValue();
				// Add +- leader
				if (value > 0) {
					ssb.append('+');
				} else if (value < 0) {
					ssb.append('-');
				} else {
					// A zero-valued detail gets no line at all.
					continue;
				}
				// Add score
				ssb.append(Integer.toString(Math.abs(value)));
				ssb.append(' ');
				// Append description
				ssb.append(detail.getName());
				ssb.append('\n');
			}
		}

		// Process the achievements
		List<Achievement> achievements = tripWrapper.tripSummary.getScore()
				.getAchievements();
		if (achievements != null) {
			String prefix = "+1 ";
			// Get the width in pixels of the '+1 ' portion so we can use it
			// below for the Leading Margin Span
			int indention = Math.round(mPointBreakdown.getPaint().measureText(
					prefix));

			// Process each achievement
			for (Achievement achievement : achievements) {
				int start = ssb.length();
				// Add the +1
				ssb.append(prefix);
				ssb.append(achievement.getDescription());
				ssb.append('\n');

				int end = ssb.length();
				// The first line starts at margin 0 and wrapped lines are indented by the width of
				// "+1 ", so they line up under the description.
				ssb.setSpan(
						new LeadingMarginSpan.Standard(0, indention),
						start, end, 0);
			}
		}

		// Remove trailing newline
		int length = ssb.length();
		// Guarded so that an empty breakdown, with no nonzero details and no achievements, stays
		// empty.
		if (length > 0 && ssb.charAt(length - 1) == '\n') {
			ssb.replace(length - 1, length, "");
		}

		return ssb;
	}

	/**
	 * Builds three lines, each a bold label followed by its value: distance in miles, the duration
	 * display and max speed in mph.
	 */
	private CharSequence getOverviewText(TripSummaryWrapper tripWrapper) {
		// Read the values we need out of the analyzer outputs
		int distance = 1;
		// Both stay 1 when the matching output is absent. A distance of 12.6 rounds to 13, and a
		// max speed of 50 knots becomes 57.54 and then 58 mph.
		int speedMph = 1; // Max speed in mph

		for (AnalyzerOutput output : tripWrapper.tripSummary
				.getAnalyzerOutputs()) {
			// Set before the description is read, so a failure on this output is reported with the
			// trip ID.
			Crashlytics.setInt("TripID", tripWrapper.tripSummary.getTripId());
			// Outputs are matched by exact, case-sensitive description; a later output with the
			// same name overwrites an earlier value.
			if (output.getOutputDescription().equals("Distance")) {
				distance = Math.round(output.getOutputValue());
			} else if (output.getOutputDescription().equals("Max Speed")) {
				// The max speed is delivered in knots
				speedMph = Math.round(output.getOutputValue() * KNOTS_TO_MPH);
			}
		}

		int start;

		String distanceLabel = getString(R.string.distance_label);
		String durationLabel = getString(R.string.duration_label);
		String speedLabel = getString(R.string.max_speed_label);

		SpannableStringBuilder ssb = new SpannableStringBuilder(distanceLabel);
		// Only the label is bold; the value appended after it is not.
		ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), 0);
		ssb.append(Integer.toString(distance));
		ssb.append(" miles\n");

		start = ssb.length();
		ssb.append(durationLabel);
		ssb.setSpan(new StyleSpan(Typeface.BOLD), start, ssb.length(), 0);

		ssb.append(tripWrapper.getDurationDisplay());
		ssb.append('\n');

		start = ssb.length();
		ssb.append(speedLabel);
		ssb.setSpan(new StyleSpan(Typeface.BOLD), start, ssb.length(), 0);

		ssb.append(Integer.toString(speedMph));
		ssb.append(" mph");

		return ssb;
	}

	private String getDuration(long startTime, long endTime) {
		String displayedDuration;
		long seconds = (endTime - startTime) / 1000L;
		if (seconds < 60) {
			displayedDuration = seconds + " seconds";
		} else {
			long minutes = seconds / 60;
			if (minutes < 60) {
				displayedDuration = minutes + " minutes";
			} else {
				long hours = minutes / 60;
				displayedDuration = hours + " hours";
			}
		}

		return displayedDuration;
	}

	/**
	 * Subscriber method for receiving the trip path
	 * 
	 * @param response
	 */
	@Subscribe
	public void onPathResult(TripPathResponse response) {
		final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		final PolylineOptions polyline = new PolylineOptions()
				.color(getResources().getColor(R.color.map_path));
		LatLng lastLocation = null;

		if (response.data != null) {
			// Process the map path and add each point to the boundsBuilder and
			// polyline
			int i = 0;
			while (i < response.data.size()) {
				GPSPoint point = response.data.get(i);
				lastLocation = new LatLng(point.getLatitude().floatValue(),
						point.getLongitude().floatValue());
				boundsBuilder.include(lastLocation);
				polyline.add(lastLocation);
				// Only indices 0, 2, 4 … are drawn. With six points that means 0, 2 and 4, so an
				// even count leaves the final point out.
				i += PATH_RESOLUTION;
			}
		} else {
			Log.d(TAG, "TripPathResponse is null");
		}

		// Make sure at LEAST one point is included, or the app will crash
		// trying to build the map view
		if (lastLocation == null) {
			// With no path, the camera frames only latitude 0, longitude 0.
			lastLocation = new LatLng(0, 0);
			boundsBuilder.include(lastLocation);
			polyline.add(lastLocation);
		}

		// Move the camera to show the full map
		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
				boundsBuilder.build(), mMapPaddingPx));
		mMap.addPolyline(polyline);

		// Switch the progress view to showing the map view
		AnimationHelper.fadeIn(mMapView, this);
		AnimationHelper.fadeOut(mProgress, this);
	}

	public void showPointsInfo(View view) {
		Intent intent = new Intent(this, PointDetailsActivity.class);
		startActivity(intent);
	}
}
