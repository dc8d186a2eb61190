/*
 * Walks the trip screens: a trip recorded on a TripRecording phone that ends on its results, a
 * start refused while mock locations are allowed, the history list and one trip's detail, and the
 * achievements list. Before each test the clock is set to now, so that trips uploaded at times
 * relative to now fall on the dates the lists group them by. Any phone a test creates is closed
 * after it. rows, day and date turn list rows and times into the strings the lists are compared
 * with.
 */
package com.welvolin.directdrive.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneria.android.sdk.response.UpgradeAccountResponse;
import com.fenneria.sensorsdk.sensors.ShadowLegacyLocationManager;
import com.google.android.gms.maps.MapView;
import com.welvolin.directdrive.AppHost;
import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.PointDetailsActivity;
import com.welvolin.directdrive.activity.TripDetailActivity;
import com.welvolin.directdrive.activity.TripRunningActivity;
import com.welvolin.directdrive.tripservice.TripRecording;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The trip screens as the user goes through them: logging a trip, its score, history and achievements. */
@Config(shadows = ShadowLegacyLocationManager.class,
        instrumentedPackages = {"com.welvolin.directdrive.tripservice", "com.fenneria.sensorsdk"})
public class TripScreensTest extends AppHost {

    // Both are in milliseconds, matching System.currentTimeMillis.
    private static final long HOUR = 3600 * 1000L, DAY = 24 * HOUR;

    private TripRecording phone;

    @Before
    public void today() {
        // Robolectric's clock starts in 1970; the phone's reads today, as the backend's does.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
    }

    @After
    public void stopTrip() {
        // Only the first test creates a phone; in the other tests it stays null.
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void aTripLoggedFromLogTripShowsItsScore() {
        launch();
        // The phone is created before the start button is clicked, because its constructor sets
        // the service binding that the trip screen uses.
        phone = new TripRecording();
        main.get().findViewById(R.id.start_trip_btn).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The trip screen starts from the intent the start button sent, just as it would in the
        // app.
        TripRunningActivity trip = phone.start(started);
        // 1.2 miles is about 1931 m, so the loop gives 39 fixes at 50 m steps from 0 to 1900 m,
        // each 2 s apart and each followed by sensor readings.
        phone.drive(1.2);
        // One more fix at the same place with speed 0: a stop from 25 m/s within one 2 s interval.
        phone.brake();
        trip.findViewById(R.id.stop_trip_btn).performClick();
        TripRecording.settle();
        // The trip's result code is handed to the main activity for the intent that started the
        // trip, and the looper is then idled so that it reacts.
        shadowOf(main.get()).receiveResult(started, shadowOf(trip).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TripEndFragment.class, screen().getClass());

        // The end screen stays until runServices runs the upload and scoring; after that, the
        // results screen replaces it.
        runServices();

        assertEquals(TripResultsFragment.class, screen().getClass());
        // 2 + 1 for the hard brake + 1 + 1 for the mile, and the first trip's achievement.
        assertEquals("6", text(R.id.results_points));
        assertEquals("Smooth Acceleration\nDriving at Lower Speeds", text(R.id.results_plus));
        assertEquals("Smooth Braking\nMiles Logged", text(R.id.results_minus));
        assertEquals("Potential rewards: $0.25", text(R.id.results_rewards_score));
        ViewGroup achievements = (ViewGroup) main.get().findViewById(R.id.results_achievements);
        assertEquals("First trip", ((TextView) achievements.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        main.get().findViewById(R.id.results_learn_more).performClick();
        // The points page is built from the intent that the learn-more click started.
        PointDetailsActivity points = Robolectric.buildActivity(PointDetailsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        WebView page = (WebView) points.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/point_detail.html", shadowOf(page).getLastLoadedUrl());

        // Started again at once: refused for the cooldown.
        main.get().findViewById(R.id.start_trip_btn).performClick();
        assertEquals(app.getString(R.string.dialog_trip_cooldown_message), dialogMessage());
        // The cooldown refusal starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aTripIsRefusedWhileMockLocationsAreAllowed() {
        launch();
        // Set after launch, so the check made when the start button is clicked reads "1".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        main.get().findViewById(R.id.start_trip_btn).performClick();

        assertEquals(app.getString(R.string.dialog_mock_location_error_message), dialogMessage());
        // The refusal starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void historyListsTheUploadedTripsAndOpensOne() throws Exception {
        launch();
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);
        // Reads the clock that today() set, so "now" is the current date.
        long now = System.currentTimeMillis();
        // Two hours, three days and twelve days ago: the first two fall in the 7-day view, and all
        // three fall in the 30-day view.
        long[] starts = {now - 2 * HOUR, now - 3 * DAY, now - 12 * DAY};
        for (long start : starts) {
            uploadTrip(start, 120, 25f, 60);
        }
        tapDrawer(R.string.trip_history);

        assertEquals(TripHistoryFragment.class, screen().getClass());
        ListView list = (ListView) screen().getView().findViewById(android.R.id.list);
        // The week's trips, by weekday; then the month's, by date.
        assertEquals(Arrays.asList(day(starts[0]), day(starts[1])), rows(list, R.id.history_date_view));
        // Switches the list to 30 days, in which rows are headed by date instead of weekday.
        main.get().findViewById(R.id.history_toggle_30_day).performClick();
        assertEquals(Arrays.asList(date(starts[0]), date(starts[1]), date(starts[2])), rows(list, R.id.history_date_view));

        // Row 0 is the most recent trip; clicking it starts TripDetailActivity, whose detail loads
        // once runServices runs.
        list.performItemClick(null, 0, 0);
        TripDetailActivity detail = Robolectric.buildActivity(TripDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        runServices();
        assertEquals("Distance: 2 miles\nDuration: 2 minutes\nMax Speed: 56 mph", text(detail, R.id.trip_overview));
        assertEquals("+2 Smooth Acceleration\n+1 Smooth Braking\n+1 Driving at Lower Speeds\n+1 Miles Logged\n+1 First trip",
                text(detail, R.id.point_breakdown));
        // Every other point of the 120 the trip recorded.
        MapView map = (MapView) detail.findViewById(R.id.map_view);
        // The route is the first polyline on the detail's map.
        assertEquals(60, map.getMap().getPolylines().get(0).getPoints().size());
    }

    @Test
    public void achievementsShowTheBadgesEarnedAndNot() throws Exception {
        launch();
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);
        // A single trip an hour ago, so only the first-trip badge is earned.
        uploadTrip(System.currentTimeMillis() - HOUR, 120, 25f);
        tapDrawer(R.string.achievements);

        // A header shows only on the first row of a section, so the last two rows carry no prefix.
        assertEquals(Arrays.asList("Complete: First trip", "Incomplete: Perfect 10", "10 trips", "100 miles"),
                rows((ListView) screen().getView().findViewById(android.R.id.list), android.R.id.text1));
    }

    /** The list's rows: the section header where a row shows it, then the row's text. */
    private static List<String> rows(ListView list, int text) {
        // Every row is made fresh through getView with no view to reuse. Each row layout must
        // contain pinned_header, because its visibility decides whether the row gets the "header:
        // " prefix.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = (TextView) row.findViewById(R.id.pinned_header);
            rows.add((header.getVisibility() == View.VISIBLE ? header.getText() + ": " : "")
                    + ((TextView) row.findViewById(text)).getText());
        }
        return rows;
    }

    /** A 7-day row: its weekday heads it. */
    private static String day(long time) {
        // The weekday heads the row, followed by the M/dd/y date, both formatted in the default
        // locale and time zone.
        return new SimpleDateFormat("EEEE").format(new Date(time)) + ": " + new SimpleDateFormat("M/dd/y").format(new Date(time));
    }

    /** A 30-day row: its date heads it. */
    private static String date(long time) {
        // In the 30-day view the header and the row text are both the same M/dd/y date.
        String date = new SimpleDateFormat("M/dd/y").format(new Date(time));
        return date + ": " + date;
    }

    private String text(int id) {
        // Reads from the main activity, which holds the results screen.
        return text(main.get(), id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
