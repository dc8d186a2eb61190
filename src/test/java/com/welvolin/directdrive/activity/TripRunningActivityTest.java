/*
 * Drives TripRunningActivity on a simulated phone from TripRecording: setUp starts the screen, and
 * tearDown cancels any trip still running and stops the service. One test feeds GPS fixes and
 * sensor readings, then checks the distance shown, the stored rows and the ticking duration. The
 * other lets thirty seconds pass with no fix and checks that the screen finishes with the
 * no-signal result.
 */
package com.welvolin.directdrive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.fenneria.sensorsdk.sensors.ShadowLegacyLocationManager;
import com.welvolin.directdrive.R;
import com.welvolin.directdrive.tripservice.TripRecording;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLegacyLocationManager.class)
public class TripRunningActivityTest {

    /**
     * A new TripRecording per test, whose constructor clears the sensor singletons so that a
     * service from an earlier test is not reused.
     */
    private TripRecording phone;
    private TripRunningActivity activity;

    @Before
    public void setUp() {
        phone = new TripRecording();
        activity = phone.start();
    }

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void recordsSensorsAndGpsAndShowsTheTripGrowing() throws Exception {
        assertEquals("00:00", text(R.id.log_trip_duration_display));
        // Three fixes, two seconds apart on one latitude, each 0.02 degrees of longitude further
        // east, so the distance shown grows with each later fix. The test expects one event row
        // for each readSensors call between them.
        phone.fix(40.0, -75.0);
        phone.readSensors();
        phone.fix(40.0, -74.98);
        assertEquals("1.1", text(R.id.log_trip_distance_display));
        phone.readSensors();
        phone.fix(40.0, -74.96);
        assertEquals("2.1", text(R.id.log_trip_distance_display));

        assertEquals(3, phone.rows("ZGPSPOINT"));
        assertEquals(2, phone.rows("ZEVENT"));
        // The service ticks the duration in real time, so settleUntil sleeps 50 ms and idles the
        // loopers, for at most 60 rounds, until the display leaves 00:00.
        TripRecording.settleUntil(() -> !text(R.id.log_trip_duration_display).equals("00:00"));
        assertEquals("00:01", text(R.id.log_trip_duration_display));
    }

    @Test
    public void noFixInThirtySecondsEndsWithNoSignal() {
        // Only the clock moves and no fix is ever simulated, so the activity's no-signal timeout
        // is what finishes it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        TripRecording.settle();

        assertTrue(activity.isFinishing());
        assertEquals(TripRunningActivity.RESULT_NO_SIGNAL, shadowOf(activity).getResultCode());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
