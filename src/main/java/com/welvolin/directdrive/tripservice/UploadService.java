/*
 * Turns a recorded trip's sensor events and GPS points, read from a content provider for a
 * start-to-end time window, into per-second JSON readings, gzips them to external storage and
 * uploads the file through the injected API client. ACTION_UPLOAD_NEW runs the merge and upload
 * directly; ACTION_UPLOAD_IF_FAILED only starts the retry scan. Failures are recorded as
 * ZTRIPHISTORY rows, and one class-wide Timer rescans that table every 15 minutes, rebuilding or
 * re-uploading trips until none are pending. A first upload that succeeds broadcasts the trip ID
 * locally and deletes the gzip file. Once gzipping succeeds, a separate thread removes the trip's
 * raw rows.
 */
package com.welvolin.directdrive.tripservice;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.tripservice.database.DFContentProvider;
import com.welvolin.directdrive.tripservice.database.ZEvent;
import com.welvolin.directdrive.tripservice.database.ZGPSPoint;
import com.welvolin.directdrive.tripservice.database.ZTripHistory;
import com.welvolin.directdrive.tripservice.util.BackupUtil;
import com.welvolin.directdrive.tripservice.util.GZipUtil;
import com.welvolin.directdrive.tripservice.util.JSONCreatorUtil;
import com.welvolin.directdrive.tripservice.util.Log;
import com.fenneria.android.sdk.ApiClientProvider;
import com.fenneria.android.sdk.DirectDriveApiClient;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import roboguice.service.RoboIntentService;

public class UploadService extends RoboIntentService {
    private static final String TAG = UploadService.class.getSimpleName();
    /**
     * Key read from the API client's shared preferences to get the int device ID that goes into
     * the upload JSON.
     */
    private static final String BUNDLE_BACKEND_DEVICEID = "DeviceID";

    /**
     * Only starts or re-arms the failed-trip scan, with null sample rates, so that scan retries
     * uploads of gzipped trips but never rebuilds a trip whose gzip failed.
     */
    public static final String ACTION_UPLOAD_IF_FAILED = "UploadService.action.UploadIfFailed";
    public static final String ACTION_UPLOAD_NEW = "UploadService.action.UploadNew";
    /**
     * Sent through LocalBroadcastManager after a first upload succeeds, with the server trip ID in
     * EXTRA_TRIP_ID; uploads retried by the scan send no broadcast.
     */
    public static final String ACTION_TRIP_UPLOADED = "UploadService.action.TripUploaded";

    /**
     * Trip window bounds in milliseconds, matched inclusively against ZDEVICETIMESTAMP and
     * Z_ZTIMESTAMP; a missing extra reads as 0 and the intent is ignored.
     */
    public static final String EXTRA_START_TIME = "UploadService.extra.StartTime";
    public static final String EXTRA_END_TIME = "UploadService.extra.EndTime";
    public static final String EXTRA_GPS_SAMPLE_RATE = "UploadService.extra.GpsSampleRate";
    public static final String EXTRA_SENSOR_OUTPUT_RATE = "UploadService.extra.SensorOutputRate";
    public static final String EXTRA_TRIP_ID = "UploadService.extra.TripId";

    /**
     * Period of the failed-trip scan; the timer receives 60000 * 15 = 900000 ms.
     */
    public static final int DATABASE_SYNC_TIME_MINUTES = 15;

    @Inject
    private ApiClientProvider mApiClientProvider;

    @Inject
    private Datastore mDatastore;

    /**
     * Set in onCreate, so it is only usable once the service has been created.
     */
    private DirectDriveApiClient mApiClient;
    private LocalBroadcastManager mBroadcastManager;
    // Shared by every instance: the timer outlives the service that started it.
    private static Timer scheduleFailedTripTimer = null;
    /**
     * Set when a scan is requested while the timer already exists. It is guarded by the class lock
     * and cleared at the start of each scan, so it keeps the timer alive for at least one more
     * pass.
     */
    private static boolean scheduleFailedTripRequested = false;

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public UploadService() {
        super("FenneRiaTripUploadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApiClient = mApiClientProvider.getInstance();
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so a long merge and upload
     * delays later intents.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        if (ACTION_UPLOAD_NEW.equals(action)) {
            final long startTime = intent.getLongExtra(EXTRA_START_TIME, 0);
            final long endTime = intent.getLongExtra(EXTRA_END_TIME, 0);
            final int gpsSampleRate = intent.getIntExtra(EXTRA_GPS_SAMPLE_RATE, -1);
            final int sensorOutputRate = intent.getIntExtra(EXTRA_SENSOR_OUTPUT_RATE, -1);
            // Both bounds must be nonzero. The last-trip timestamp is stored before the upload
            // starts, so it is recorded even if the upload does not succeed.
            if (startTime != 0 && endTime != 0) {
                mDatastore.setLastTripTimestamp(endTime);
                startUploadTrip(startTime, endTime, gpsSampleRate, sensorOutputRate);
            }
        } else if (ACTION_UPLOAD_IF_FAILED.equals(action)) {
            // Null rates make the scan skip history rows whose gzip failed, since rebuilding those
            // needs the rates.
            scheduleFailedTripUpload(null, null);
        }
    }

    /**
     * Merges the recorded events and GPS points of a trip into JSON readings and hands them on for upload.
     *
     * @param startTripTime  Start time
     * @param endTripTime    End time
     * @param gpsSampleRate  GPS sample rate used during this trip.
     * @param sensorOutputRate Sensor sample rate used during this trip.
     */
    private void startUploadTrip(long startTripTime, long endTripTime, int gpsSampleRate, int sensorOutputRate) {
        Log.i(TAG, "UploadTrip : Creating JSON");
        BackupUtil.exportDB("directdrivebtc.db");

        boolean ifGotGPSData, ifGotGPSEndTrip; // got gps data /got indication that trip has end
        boolean ifGotSensorAMGData, ifGotSensorAMGEndTrip; // same as ifGotGPSData/End but for the events table
        long gpsTimeStamp, eventTimeStamp;
        ArrayList<JSONObject> jsonObjects = new ArrayList<JSONObject>();

        // Both queries use the same inclusive window and order by Z_PK, and the merge below walks
        // rows in that order while comparing their timestamps.
        Cursor zEventDataCursor = getContentResolver().query(
                DFContentProvider.getUri("ZEVENT"),
                ZEvent.getAllColumnsProjection(),
                "ZDEVICETIMESTAMP >= ? AND ZDEVICETIMESTAMP <= ?",
                new String[] { String.valueOf(startTripTime), String.valueOf(endTripTime) },
                "Z_PK");

        Cursor zGPSDataCursor = getContentResolver().query(
                DFContentProvider.getUri("ZGPSPOINT"),
                ZGPSPoint.getAllColumnsProjection(),
                "Z_ZTIMESTAMP >= ? AND Z_ZTIMESTAMP <= ?",
                new String[] { String.valueOf(startTripTime), String.valueOf(endTripTime) },
                "Z_PK");
        ifGotGPSData = false;
        ifGotSensorAMGData = false;

        // moveToFirst puts each cursor on its first row; the flags then say whether each table has
        // any rows in this window.
        if (zGPSDataCursor != null && zGPSDataCursor.moveToFirst()) {
            ifGotGPSData = true;
            Log.i(TAG, "UploadTrip : Got GPS Data : Rows : " + zGPSDataCursor.getCount());

        }
        if (zEventDataCursor != null && zEventDataCursor.moveToFirst()) {
            ifGotSensorAMGData = true;
            Log.i(TAG, "UploadTrip : Got Events Data : Rows :" + zEventDataCursor.getCount());
        }

        // eventsValue and gpsValue are refilled each pass. emptyEventValue holds default sensor
        // readings, used when no event pairs with a GPS point, and emptyGPSValue stays empty.
        ContentValues eventsValue = new ContentValues();
        ContentValues gpsValue = new ContentValues();
        ContentValues emptyEventValue = new ContentValues();
        ContentValues emptyGPSValue = new ContentValues();

        addDefaults(emptyEventValue);
        ifGotSensorAMGEndTrip = false;
        ifGotGPSEndTrip = false;

        // Each pass advances both cursors together, and the loop ends only when both have run past
        // their last row. A cursor past its end leaves its ContentValues cleared and its timestamp
        // at 0.
        for (; ifGotSensorAMGData || ifGotGPSData;
                ifGotSensorAMGData = zEventDataCursor.moveToNext(), ifGotGPSData = zGPSDataCursor.moveToNext()) {

            // Zero means no row from that table for the matching below.
            gpsTimeStamp = eventTimeStamp = 0;
            gpsValue.clear();
            eventsValue.clear();

            // Check if events/gps cursor is not beyond end, if not assign the contents to byref eventsValue and gpsValue.
            // Retrieve timestamp from Sensor and AMG only when corresponding events and gps cursor has not reached end.
            if (ifGotSensorAMGData && !zEventDataCursor.isAfterLast()) {
                eventTimeStamp = zEventDataCursor.getLong(zEventDataCursor.getColumnIndex("ZDEVICETIMESTAMP"));
                DatabaseUtils.cursorRowToContentValues(zEventDataCursor, eventsValue);
            }
            if (ifGotGPSData && !zGPSDataCursor.isAfterLast()) {
                gpsTimeStamp = zGPSDataCursor.getLong(zGPSDataCursor.getColumnIndex("Z_ZTIMESTAMP"));
                DatabaseUtils.cursorRowToContentValues(zGPSDataCursor, gpsValue);
            }

            // Check if codes currently holds same pointer where events table has end trip indicator.
            if (!ifGotSensorAMGEndTrip && checkIfEndTripSensorAMG(eventsValue, endTripTime)) {
                Log.i(TAG, "UploadTrip : Got Events End Trip");
                ifGotSensorAMGEndTrip = true;
            }
            // Check if codes currently holds same pointer where gps table has end trip indicator.
            if (!ifGotGPSEndTrip && checkIfEndTripGPS(gpsValue, endTripTime)) {
                Log.i(TAG, "UploadTrip : Got GPS End Trip");
                ifGotGPSEndTrip = true;
            }

            // Check if codes has reached end trip indicator for both gps and events/sensor
            if (ifGotGPSEndTrip && ifGotSensorAMGEndTrip) {
                processEndTrip(startTripTime, endTripTime, jsonObjects, gpsSampleRate, sensorOutputRate);
            }

            // Assigning 0 to eventTimeStamp and gpsTimeStamp whoever already reach end of trip, to bypass matching sequence.
            if (ifGotSensorAMGEndTrip) {
                eventTimeStamp = 0;
            }
            if (ifGotGPSEndTrip) {
                gpsTimeStamp = 0;
            }

            // if events table timestamp = 0, populate with default values.
            if (eventTimeStamp == 0) {
                eventsValue.putAll(emptyEventValue);
            }

            // eventTimeStamp is the events table timestamp, gpsTimeStamp the gps table timestamp
            if (eventTimeStamp == 0 || gpsTimeStamp == 0 || eventTimeStamp / 1000 == gpsTimeStamp / 1000) {
                jsonObjects.add(JSONCreatorUtil.jsonPerReadingZEventsParser(eventsValue, gpsValue));
                continue;
            }

            // GPS is behind the events; advance the gps cursor until it catches up with the current event.
            if (eventTimeStamp / 1000 > gpsTimeStamp / 1000) {
                Log.i(TAG, "UploadTrip : eventTimeStamp / 1000 > gpsTimeStamp / 1000");
                do {
                    // The first pass re-reads the row already loaded; later passes read rows
                    // reached by moveToNext in the while condition.
                    gpsTimeStamp = zGPSDataCursor.getLong(zGPSDataCursor.getColumnIndex("Z_ZTIMESTAMP"));
                    DatabaseUtils.cursorRowToContentValues(zGPSDataCursor, gpsValue);
                    if (eventTimeStamp / 1000 > gpsTimeStamp / 1000) {
                        jsonObjects.add(JSONCreatorUtil.jsonPerReadingZEventsParser(emptyEventValue, gpsValue));

                        // append checkIfEndTripGPS to ensure all remaining gps entry is inserted.
                        if (checkIfEndTripGPS(gpsValue, endTripTime)) {
                            ifGotGPSEndTrip = true;
                            zGPSDataCursor.moveToPrevious();
                            Log.i(TAG, "UploadTrip : fixed event sync bug");
                            continue;
                        }
                        continue;

                    } else if (eventTimeStamp / 1000 == gpsTimeStamp / 1000) { // Synced up
                        jsonObjects.add(JSONCreatorUtil.jsonPerReadingZEventsParser(eventsValue, gpsValue));

                        // append checkIfEndTripGPS to ensure all remaining gps entry is inserted.
                        if (checkIfEndTripGPS(gpsValue, endTripTime)) {
                            ifGotGPSEndTrip = true;
                            zGPSDataCursor.moveToPrevious();
                            Log.i(TAG, "UploadTrip : fixed event sync bug");
                        }
                        break;

                    } else if (eventTimeStamp / 1000 < gpsTimeStamp / 1000) {
                        jsonObjects.add(JSONCreatorUtil.jsonPerReadingZEventsParser(eventsValue, emptyGPSValue));
                        // Stepping back leaves the overshooting GPS row for the outer loop's
                        // advance, so that row is read again rather than skipped.
                        zGPSDataCursor.moveToPrevious();
                        break;
                    }

                } while (zGPSDataCursor.moveToNext());
            }

            // Events are behind the GPS; advance the events cursor until it catches up with the current gps point.
            else if (eventTimeStamp / 1000 < gpsTimeStamp / 1000) {
                do {
                    eventTimeStamp = zEventDataCursor.getLong(zEventDataCursor.getColumnIndex("ZDEVICETIMESTAMP"));
                    DatabaseUtils.cursorRowToContentValues(zEventDataCursor, eventsValue);

                    if (eventTimeStamp / 1000 < gpsTimeStamp / 1000) {
                        jsonObjects.add(JSONCreatorUtil.jsonPerReadingZEventsParser(eventsValue, emptyGPSValue));

                        // append checkIfEndTripSensorAMG to ensure all remaining sensor/AMG entry is inserted.
                        if (checkIfEndTripSensorAMG(eventsValue, endTripTime)) {
                            ifGotSensorAMGEndTrip = true;
                            zEventDataCursor.moveToPrevious();
                            Log.i(TAG, "UploadTrip : fixed event sync bug");
                            continue;
                        }
                        continue;

                    } else if (eventTimeStamp / 1000 == gpsTimeStamp / 1000) { // Synced up
                        jsonObjects.add(JSONCreatorUtil.jsonPerReadingZEventsParser(eventsValue, gpsValue));

                        // append checkIfEndTripSensorAMG to ensure all remaining sensor/AMG entry is inserted.
                        if (checkIfEndTripSensorAMG(eventsValue, endTripTime)) {
                            ifGotSensorAMGEndTrip = true;
                            zEventDataCursor.moveToPrevious();
                            Log.i(TAG, "UploadTrip : fixed event sync bug");
                        }
                        break;

                    } else if (eventTimeStamp / 1000 > gpsTimeStamp / 1000) {
                        jsonObjects.add(JSONCreatorUtil.jsonPerReadingZEventsParser(emptyEventValue, gpsValue));
                        zEventDataCursor.moveToPrevious();
                        break;
                    }

                } while (zEventDataCursor.moveToNext());
            }
        }

        if (zEventDataCursor != null) {
            zEventDataCursor.close();
        }
        if (zGPSDataCursor != null) {
            zGPSDataCursor.close();
        }
        // Readings still here were never passed to processEndTrip and are discarded.
        jsonObjects.clear();
        BackupUtil.exportDB("directdrive.db");
        Log.i(TAG, "UploadTrip : Method startUploadTrip() Exited");
    }

    /**
     * Called only after an upload returns a nonzero trip ID; the result of File.delete is not
     * checked.
     */
    private void deleteGZipOnSuccess(String pathToDelete) {
        Log.d(TAG, "Deleting .gz files");
        File file = new File(pathToDelete);
        file.delete();
    }

    /**
     * Writes the default event readings: 256 on each accelerometer axis and 0 on each gyroscope
     * and magnetometer axis; applied once, to emptyEventValue.
     */
    private void addDefaults(ContentValues eventsValue) {
        eventsValue.put("ZACCELZ", 256);
        eventsValue.put("ZACCELX", 256);
        eventsValue.put("ZACCELY", 256);
        eventsValue.put("ZGYROX", 0);
        eventsValue.put("ZGYROY", 0);
        eventsValue.put("ZGYROZ", 0);
        eventsValue.put("ZMAGX", 0);
        eventsValue.put("ZMAGY", 0);
        eventsValue.put("ZMAGZ", 0);
    }

    /**
     * Builds the upload from the readings gathered so far and clears the caller's list. An empty
     * list means nothing came before the end markers, so the event row at endTripTime is deleted
     * and no file is written.
     */
    private void processEndTrip(long startTripTime, long endTripTime, ArrayList<JSONObject> jsonObjects,
                                            int gpsSampleRate, int sensorOutputRate) {
        Log.i(TAG, "UploadTrip : Got Engine Off - Marking Trip Complete");
        if (jsonObjects.isEmpty()) {
            Log.i(TAG, "UploadTrip : Engine Off With Empty Events - Dropping Event");
            getContentResolver().delete(DFContentProvider.getUri("ZEVENT"),
                    "ZDEVICETIMESTAMP = ?", new String[] {String.valueOf(endTripTime)});
        } else {
            // The device ID stored in the API client's preferences is placed in the upload JSON
            // together with the trip bounds and rates.
            final int deviceId = mApiClient.getSharedPreferencesObject().getInt(BUNDLE_BACKEND_DEVICEID);
            JSONObject uploadJSON = JSONCreatorUtil.jsonUploadTripDataCreator(jsonObjects, deviceId, startTripTime,
                    endTripTime, gpsSampleRate, sensorOutputRate);
            jsonObjects.clear();
            Log.i(TAG, "UploadTrip : JSON (might truncate, check /sdcard/directdriveLogs/events*.txt) : " + uploadJSON.toString());

            FileOutputStream outputstream = null;
            // The file name is keyed by start time. For example, start 1500 gives
            // directdriveLogs/trip1500.gz under external storage, and another trip with the same
            // start overwrites it.
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "directdriveLogs/trip" +
                    startTripTime + ".gz");
            // If the file cannot be opened, outputstream stays null and the trip is recorded as a
            // gzip failure below.
            try {
                outputstream = new FileOutputStream(file);
            } catch (FileNotFoundException e1) {
                Log.e(TAG, e1);
            }

            boolean isGzipSuccessful = false;
            Log.i(TAG, "UploadTrip : GZipping JSON");
            if (outputstream != null) {  // GZip JSON
                isGzipSuccessful = GZipUtil.convertStringToGZippedStream(outputstream, uploadJSON.toString());
            }
            if (outputstream != null) {
                try {
                    outputstream.close();
                } catch (IOException e) {
                    // An error on close also counts as a gzip failure, so the trip is rebuilt
                    // later rather than uploaded from a file that may be incomplete.
                    isGzipSuccessful = false;
                    Log.e(TAG, e);
                }
            }
            if (isGzipSuccessful) {
                Log.i(TAG, "UploadTrip : Gzip Success!! Upload new trip and database cleaup thread started");
                // Cleanup starts before the upload result is known. A failed upload is retried
                // from the gzip file, not from these rows.
                databaseCleaup(startTripTime, endTripTime);

                // Upload gzipped file
                Log.i(TAG, "UploadTrip : Attempting trip upload at " + System.currentTimeMillis());
                final int tripId = mApiClient.uploadTrip(file.getAbsolutePath());
                // uploadTrip returns 0 when the upload fails; any other value is the server trip
                // ID.
                if (tripId != 0) {
                    Log.i(TAG, "UploadTrip : Upload successful at " + System.currentTimeMillis() + " -  Waiting on score for trip " + tripId);
                    mBroadcastManager.sendBroadcast(new Intent(ACTION_TRIP_UPLOADED).putExtra(EXTRA_TRIP_ID, tripId));
                    deleteGZipOnSuccess(file.getAbsolutePath());
                } else {
                    Log.i(TAG, "UploadTrip : Upload failed; marking trip for retry");
                    // This history row holds no trip times; the scan finds it by the two flags and
                    // retries from ZGZIPPATH.
                    ContentValues zTripHistoryContentValues = new ContentValues(); // for failed upload trip
                    zTripHistoryContentValues.put("ZISTRIPGZIPSUCCESSFUL", true);
                    zTripHistoryContentValues.put("ZISTRIPUPLOADED", false);
                    zTripHistoryContentValues.put("ZGZIPPATH", file.getAbsolutePath());
                    getContentResolver().insert(DFContentProvider.getUri("ZTRIPHISTORY"),
                            zTripHistoryContentValues);

                    //Setup local scanning timer
                    scheduleFailedTripUpload(gpsSampleRate, sensorOutputRate);
                }
            } else {
                // The gzip failed, so the raw rows were not cleaned up and remain for a rebuild.
                BackupUtil.verifyDirectoryPath();
                gzipCreateFailedEntry(startTripTime, endTripTime, gpsSampleRate, sensorOutputRate);
            }
        }
    }

    /**
     * Records a trip whose gzip could not be written, with its start and end times, so the scan
     * can run startUploadTrip again over the same window.
     */
    private void gzipCreateFailedEntry(Long startTime, Long endTime, int mGpsSampleRate, int mSensorOutputRate) {
        final ContentValues zTripHistoryContentValues = new ContentValues();
        zTripHistoryContentValues.put("ZISTRIPGZIPSUCCESSFUL", false);
        zTripHistoryContentValues.put("ZISTRIPUPLOADED", false);
        zTripHistoryContentValues.put("ZIFGOTTRIPDETAILS", false);
        zTripHistoryContentValues.put("ZTRIPSTARTTIME", startTime);
        zTripHistoryContentValues.put("ZTRIPENDTIME", endTime);
        getContentResolver().insert(DFContentProvider.getUri("ZTRIPHISTORY"),
                zTripHistoryContentValues);

        //Setup local scanning timer
        scheduleFailedTripUpload(mGpsSampleRate, mSensorOutputRate);
    }

    private boolean checkIfEndTripSensorAMG(ContentValues sensorAMGValue, Long endTripTime) {
        // False when the key is missing, as in a ContentValues cleared after its cursor passed the
        // end; otherwise true only on an exact millisecond match.
        return sensorAMGValue.getAsLong("ZDEVICETIMESTAMP") != null &&
                sensorAMGValue.getAsLong("ZDEVICETIMESTAMP").compareTo(endTripTime) == 0;
    }

    private boolean checkIfEndTripGPS(ContentValues sensorGPSValue, Long endTripTime) {
        return sensorGPSValue.getAsLong("Z_ZTIMESTAMP") != null &&
                sensorGPSValue.getAsLong("Z_ZTIMESTAMP").compareTo(endTripTime) == 0;
    }

    /**
     * Cleans up the processed data.  Creates and executes a background thread that removes all data for the current trip
     * from the local database.
     */
    private void databaseCleaup(final Long startTime, final Long endTime) {
        // Runs off the service thread, so deletion can overlap the upload that follows. The
        // selection inlines both bounds inclusively, the same window startUploadTrip queried.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"Database Cleaup");
                //Delete events that were sent
                getContentResolver().delete(DFContentProvider.getUri("ZEVENT"),
                        String.format("%s >= %s and %s <= %s", "ZDEVICETIMESTAMP", startTime, "ZDEVICETIMESTAMP", endTime), null);

                //Delete GPSPoints that were sent
                getContentResolver().delete(DFContentProvider.getUri("ZGPSPOINT"),
                        String.format("%s >= %s and %s <= %s", "Z_ZTIMESTAMP", startTime, "Z_ZTIMESTAMP", endTime), null);
            }
        }, "Thread_DatabaseCleanUp").start();
    }

    /**
     * Only one timer exists at a time, across service instances. If one is already scheduled,
     * the rates passed here are ignored, and the running task keeps the rates it was created with.
     */
    private void scheduleFailedTripUpload(final Integer mGpsSampleRate, final Integer mSensorOutputRate) {
        // Every read and write of the two static fields happens under this class lock, which the
        // timer task also takes.
        synchronized (UploadService.class) {
        if (scheduleFailedTripTimer == null) {
            // The task runs on the Timer thread and calls back into the service instance that
            // created it.
            TimerTask scanDatabaseForFailedTrip = new FailedTripScanTimerTask(mGpsSampleRate, mSensorOutputRate) {
                @Override
                public void run() {
                    synchronized (UploadService.class) {
                        // Clearing first means any request made during this scan sets the flag
                        // again and blocks cancellation at the end.
                        scheduleFailedTripRequested = false;
                    }
                    final Cursor zTripHistoryCursor = getContentResolver().query(
                            DFContentProvider.getUri("ZTRIPHISTORY"),
                            ZTripHistory.getAllColumnsProjection(), null, null, null);
                    boolean doesItStillExist = false;

                    // Rows marked gzip-failed are rebuilt only when this task holds non-null
                    // rates; otherwise they are neither retried nor counted as pending.
                    if (zTripHistoryCursor != null && zTripHistoryCursor.moveToFirst()) {
                        do {
                            if (mSensorOutputRate != null && mGpsSampleRate != null &&
                                    zTripHistoryCursor.getInt(zTripHistoryCursor.getColumnIndex("ZISTRIPGZIPSUCCESSFUL")) == 0) {
                                // if zGZipSuccessful is false
                                doesItStillExist = true;
                                Log.i(TAG, "scheduleFailedTripUpload - GZip was unsuccessful (Re-attempting)");
                                // The history row is deleted before the rebuild. If gzip fails
                                // again, startUploadTrip inserts a fresh row through
                                // gzipCreateFailedEntry, and that call sets the requested flag.
                                getContentResolver().delete(DFContentProvider.getUri("ZTRIPHISTORY"),
                                        "_id = " + zTripHistoryCursor.getInt(zTripHistoryCursor.getColumnIndex("_id")), null);  //delete
                                UploadService.this.startUploadTrip(zTripHistoryCursor.getLong(zTripHistoryCursor.getColumnIndex("ZTRIPSTARTTIME")),
                                        zTripHistoryCursor.getLong(zTripHistoryCursor.getColumnIndex("ZTRIPENDTIME")), mGpsSampleRate, mSensorOutputRate);

                            } else if (zTripHistoryCursor.getInt(zTripHistoryCursor.getColumnIndex("ZISTRIPGZIPSUCCESSFUL")) != 0 &&
                                    zTripHistoryCursor.getInt(zTripHistoryCursor.getColumnIndex("ZISTRIPUPLOADED")) == 0) {
                                // upload was not successful, re-attempt to upload it.
                                doesItStillExist = true;
                                String tripPath = zTripHistoryCursor.getString(zTripHistoryCursor.getColumnIndex("ZGZIPPATH"));
                                Log.i(TAG, "scheduleFailedTripUpload - Trip Upload was unsuccessful (Re-attempting) : [TripPath] :" + tripPath);

                                // A failed retry leaves the row unchanged, so the next tick tries
                                // it again.
                                final int tripId = mApiClient.uploadTrip(tripPath);
                                if (tripId != 0) {
                                    Log.i(TAG, "scheduleFailedTripUpload - Re-attempt successful at " + System.currentTimeMillis() + " with trip ID " + tripId);
                                    getContentResolver().delete(DFContentProvider.getUri("ZTRIPHISTORY"),
                                            "_id = " + zTripHistoryCursor.getInt(zTripHistoryCursor.getColumnIndex("_id")), null);  // delete

                                    //Delete Gz files here
                                    deleteGZipOnSuccess(tripPath);
                                } else {
                                    Log.i(TAG, "scheduleFailedTripUpload - re-attempt failed at " + System.currentTimeMillis() + "; rescheduling attempt");
                                    //do nothing... the timer retries later
                                }
                            }
                        } while (zTripHistoryCursor.moveToNext());
                    }
                    synchronized (UploadService.class) {
                        // The timer stops only after a scan that found nothing pending and saw no
                        // new request; the next call then creates a fresh timer.
                        if (doesItStillExist == false && !scheduleFailedTripRequested) {
                            Log.i(TAG, "scheduleFailedTripUpload - Database Sync Complete");
                            scheduleFailedTripTimer.cancel();
                            scheduleFailedTripTimer = null;
                        }
                    }
                    if (zTripHistoryCursor != null) {
                        zTripHistoryCursor.close();
                    }
                }
            };
            scheduleFailedTripTimer = new Timer();
            // The first scan runs after 1000 ms, then every 900000 ms at a fixed rate.
            scheduleFailedTripTimer.scheduleAtFixedRate(scanDatabaseForFailedTrip, 1000, 60000 * DATABASE_SYNC_TIME_MINUTES);
        } else {
            // A timer already exists, so only the request is recorded and no second timer is
            // started.
            scheduleFailedTripRequested = true;
        }
        }
    }

    /**
     * Holds the sample rates for the anonymous scan task. Inside that task, these inherited fields
     * shadow the method parameters of the same names, and both hold the same values.
     */
    private static abstract class FailedTripScanTimerTask extends TimerTask {
        protected final Integer mGpsSampleRate;
        protected final Integer mSensorOutputRate;

        public FailedTripScanTimerTask(Integer mGpsTripSampleRate, Integer mSensorOutputRate) {
            this.mGpsSampleRate = mGpsTripSampleRate;
            this.mSensorOutputRate = mSensorOutputRate;
        }
    }
}
