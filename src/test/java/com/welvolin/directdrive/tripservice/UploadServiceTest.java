/*
 * Stops trips recorded on a TripRecording phone and checks what follows. A trip of a mile or more
 * ends with RESULT_OK, starts UploadService, broadcasts the trip id and gets a score. A shorter
 * trip ends with RESULT_TOO_SHORT and starts no upload. A further test checks that repeated retry
 * intents start at most one timer thread. setUp registers the device and a receiver that collects
 * uploaded trip ids before the trip screen starts; tearDown closes the phone.
 */
package com.welvolin.directdrive.tripservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.JobTestBase;
import com.fenneria.android.sdk.domain.Score;
import com.fenneria.android.sdk.response.GetDeviceResponse;
import com.fenneria.android.sdk.response.TripScoreResponse;
import com.fenneria.sensorsdk.sensors.ShadowLegacyLocationManager;
import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.TripRunningActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Stopping a recorded trip. The trip's code reads the wall clock, which here follows Robolectric's
 * clock, so that its GPS fixes two seconds apart fall inside the trip as they would on a phone.
 */
@Config(shadows = ShadowLegacyLocationManager.class,
        instrumentedPackages = {"com.welvolin.directdrive.tripservice", "com.fenneria.sensorsdk"})
public class UploadServiceTest extends JobTestBase {

    private TripRecording phone;
    // The receiver adds one trip id per ACTION_TRIP_UPLOADED broadcast, or 0 when the extra is
    // missing.
    private final List<Integer> uploaded = new ArrayList<Integer>();

    @Before
    public void setUp() {
        // The app started: its device is registered.
        send(job(ApiService.REQUEST_GET_DEVICE), GetDeviceResponse.class);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                uploaded.add(intent.getIntExtra(UploadService.EXTRA_TRIP_ID, 0));
            }
        }, new IntentFilter(UploadService.ACTION_TRIP_UPLOADED));
        // The phone starts only after the device and the receiver exist, so any upload has both in
        // place.
        phone = new TripRecording();
        phone.start();
    }

    @After
    public void tearDown() {
        phone.close();
    }

    private static long timerThreads() {
        // Counts the live threads named with the "Timer-" prefix, which is the default name
        // java.util.Timer gives its thread.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void oneTimerRetriesFailedTripsHoweverOftenTheServiceStarts() {
        // Counted first, so that timer threads left by earlier tests do not count; only the
        // increase after the two runs is bounded.
        long timers = timerThreads();
        Intent retry = new Intent(app, UploadService.class).setAction(UploadService.ACTION_UPLOAD_IF_FAILED);
        // Each buildIntentService call creates a new service instance, so a timer kept per
        // instance would give an increase of two.
        Robolectric.buildIntentService(UploadService.class, retry).create().handleIntent();
        Robolectric.buildIntentService(UploadService.class, retry).create().handleIntent();
        assertTrue(timerThreads() - timers <= 1);
    }

    @Test
    public void aTripOfAMileOrMoreIsUploadedAndScored() {
        // 39 fixes over about 1900 m, which is more than one mile of 1609 m.
        phone.drive(1.2);
        stop();

        // The stop only starts UploadService. The test finds that intent, handles it itself, and
        // idles the main looper so that the broadcast reaches the receiver.
        Intent upload = startedUpload();
        Robolectric.buildIntentService(UploadService.class, upload).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(TripRunningActivity.RESULT_OK, shadowOf(phone.activity.get()).getResultCode());
        assertEquals(1, uploaded.size());
        // Asks the server for the score of the trip id that the broadcast carried.
        Score score = send(job(ApiService.REQUEST_TRIP_SCORE).putExtra(ApiService.EXTRA_TRIP_ID, uploaded.get(0)),
                TripScoreResponse.class).data.score;
        // A point a mile: the stand-in measured the path the phone recorded.
        assertEquals(1, score.getMinTripDisctance().intValue());
        // Driven smoothly: it keeps both points for braking.
        assertEquals(2, score.getHardBrake().intValue());
    }

    @Test
    public void aTripUnderAMileIsNotUploaded() {
        // 0.8 miles is about 1287 m, so the fixes run from 0 to 1250 m, which is under a mile.
        phone.drive(0.8);
        stop();

        assertEquals(TripRunningActivity.RESULT_TOO_SHORT, shadowOf(phone.activity.get()).getResultCode());
        assertNull(startedUpload());
    }

    private void stop() {
        phone.activity.get().findViewById(R.id.stop_trip_btn).performClick();
        // Settles the loopers so that the service and the screen finish handling the stop before
        // the results are read.
        TripRecording.settle();
    }

    private Intent startedUpload() {
        // Drains the queue of started services up to the first UploadService intent, dropping the
        // others along the way; returns null when there is none.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (UploadService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }
}
