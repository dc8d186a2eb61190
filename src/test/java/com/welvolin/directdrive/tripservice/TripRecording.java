package com.welvolin.directdrive.tripservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.fenneria.sensorsdk.sensors.SensorAMG;
import com.fenneria.sensorsdk.sensors.SensorGPS;
import com.welvolin.directdrive.activity.TripRunningActivity;
import com.welvolin.directdrive.tripservice.database.DFContentProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * A phone with motion sensors and GPS, on which TripRunningActivity is started as LogTripFragment
 * starts it and binds the real DFService. Tests using it run with ShadowLegacyLocationManager.
 */
public class TripRecording {

    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<TripRunningActivity> activity;
    private ServiceController<DFService> service;
    private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(SensorManager.class));
    private long sensorNanos = SystemClock.elapsedRealtimeNanos();
    private double latitude;

    public TripRecording() {
        // Android always has a default handler for uncaught exceptions, which DFService's
        // CrashHandlerUtil hands on to; the JVM has none.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
        // The sensor singletons keep the first service's context: an earlier test's.
        ReflectionHelpers.setStaticField(SensorGPS.class, "gpsSensor", null);
        ReflectionHelpers.setStaticField(SensorAMG.class, "amgSensor", null);
        // Mock locations off, as a phone comes
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD}) {
            sensors.addSensor(ShadowSensor.newInstance(type));
        }
        service = Robolectric.buildService(DFService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DFService.class),
                service.get().onBind(new Intent(app, DFService.class)));
    }

    /** Starts the screen; it asks the service for the trip's duration and, as none runs, starts one. */
    public TripRunningActivity start() {
        return start(new Intent(app, TripRunningActivity.class));
    }

    /** Starts the screen with the intent the app started it with. */
    public TripRunningActivity start(Intent intent) {
        activity = Robolectric.buildActivity(TripRunningActivity.class, intent).setup();
        settle();
        return activity.get();
    }

    /**
     * A GPS fix, two seconds after the last one (the rate the GPS is asked for), stamped with the
     * wall clock as the platform stamps it.
     */
    public void fix(double latitude, double longitude) {
        fix(latitude, longitude, 0);
    }

    private void fix(double latitude, double longitude, float speed) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setSpeed(speed);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
        settle();
    }

    /** Drives north at 25 m/s (56 mph) for the miles given, with a GPS fix and sensor readings every 2 s. */
    public void drive(double miles) {
        for (double meters = 0; meters <= miles * 1609.344; meters += 50) {
            latitude = 27.95 + meters / 111195.0;
            fix(latitude, -82.46, 25);
            readSensors();
        }
    }

    /** Brakes hard where the drive ended: stopped at the next fix. */
    public void brake() {
        fix(latitude, -82.46, 0);
    }

    /** Readings from each sensor over a little more than the one-second window they are averaged over. */
    public void readSensors() {
        for (long step : new long[] {0, 500_000_000L, 1_100_000_000L}) {
            for (Sensor sensor : sensors.getSensorList(Sensor.TYPE_ALL)) {
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                        .setTimestamp(sensorNanos + step).setValues(new float[] {0.5f, 9.8f, 0.2f}).build());
            }
        }
        sensorNanos += 2_000_000_000L;
        settle();
    }

    public int rows(String table) {
        try (Cursor c = app.getContentResolver().query(DFContentProvider.getUri(table), null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Ends a trip still running the way the user cancels one (back, then yes), and stops the service. */
    public void close() {
        if (activity != null && !activity.get().isFinishing()) {
            activity.get().onBackPressed();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
        }
        service.destroy();
    }

    /** Lets the service, client, sensor and main threads handle what they were sent. */
    public static void settle() {
        for (int i = 0; i < 6; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                try {
                    shadowOf(looper).idle();
                } catch (IllegalStateException quitting) {
                }
            }
        }
    }

    /** For what the service ticks in real time (the trip's duration, once a second). */
    public static void settleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            settle();
        }
    }
}
