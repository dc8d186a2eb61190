/*
 * Runs calls to a backend REST client, obtained through RoboGuice injection, on one background
 * thread. The constructor seeds the device id from the client's cached preferences.
 * fetchOrCreateAnonymousAccount authenticates and refreshes that id. uploadTripToBackend uploads a
 * file and announces the returned trip id through a local broadcast. The executor is
 * single-threaded, so an authentication queued before an upload finishes first. Once release()
 * shuts the executor down, the queueing methods stop adding work.
 */
package com.welvolin.directdrive.tripservice;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.welvolin.directdrive.tripservice.util.Log;
import com.fenneria.android.sdk.ApiClientProvider;
import com.fenneria.android.sdk.DFException;
import com.fenneria.android.sdk.DFSharedPreferences;
import com.fenneria.android.sdk.RESTAPIClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import roboguice.RoboGuice;

public class DFBackendHelper {

    private static final String TAG = DFBackendHelper.class.getSimpleName();

    private static final String BUNDLE_BACKEND_DEVICEID = "DeviceID";

    public static final String ACTION_TRIP_UPLOADED = "com.welvolin.directdrive.tripservice.DFBackendHelper.TRIP_UPLOADED";
    public static final String EXTRA_TRIP_ID = "com.welvolin.directdrive.tripservice.DFBackendHelper.EXTRAS.TRIP_ID";

    private RESTAPIClient backEndClient = null;
    private LocalBroadcastManager mBroadcastManager;
    private ExecutorService executorService = null;
    /**
     * Volatile because it is written on the executor thread and read by getDeviceId on caller
     * threads.
     */
    private volatile int deviceId = 0;
    private Context mContext = null;

    public DFBackendHelper(Context context) {
        mContext = context;
        backEndClient = RoboGuice.getInjector(context).getInstance(ApiClientProvider.class).getInstance();
        // One worker thread makes every queued backend call run alone, in submission order.
        executorService = Executors.newSingleThreadExecutor();

        mBroadcastManager = LocalBroadcastManager.getInstance(context);

        DFSharedPreferences sharedPreferences = backEndClient.getSharedPreferencesObject();
        // Seeding from the cached preferences gives getDeviceId a value before any authentication
        // has run.
        deviceId = sharedPreferences.getInt(BUNDLE_BACKEND_DEVICEID);
    }

    void fetchOrCreateAnonymousAccount(final boolean ifForcefully) {

        // Submitting to a shut-down executor would throw RejectedExecutionException, so after
        // release() the request is dropped instead.
        if (!executorService.isShutdown()) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // On DFException the error is only logged and deviceId keeps its previous
                        // value.
                        backEndClient.authenticateUser(ifForcefully);
                        DFSharedPreferences sharedPreferencesObject = backEndClient.getSharedPreferencesObject();
                        if (null != sharedPreferencesObject) {
                            deviceId = sharedPreferencesObject.getInt(BUNDLE_BACKEND_DEVICEID);
                        }
                    } catch (DFException dfe) {
                        Log.e(TAG, dfe);
                    }

                }
            });
        }
    }

    void uploadTripToBackend(final String file) {

        if (!executorService.isShutdown()) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "Start Trip Upload - New Thread " + file);
                    int uploadTrip = backEndClient.uploadTrip(file);
                    Log.i(TAG, "Uploaded Trip Id : " + uploadTrip);
                    // Receivers registered for ACTION_TRIP_UPLOADED read the id back with
                    // EXTRA_TRIP_ID.
                    mBroadcastManager.sendBroadcast(new Intent(ACTION_TRIP_UPLOADED).putExtra(EXTRA_TRIP_ID, uploadTrip));
                }
            });
        }
    }

    void fetchTripDetailsFromBackEnd(final int tripId) {
        if (!executorService.isShutdown()) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // no-op
                }
            });
        }
    }

    int getDeviceId() {
        // Returns the last id loaded, which can be stale while an authentication is still queued.
        return deviceId;
    }

    void release() {

        // shutdown() still runs tasks already queued but refuses new ones.
        executorService.shutdown();
        mContext = null;
    }


}
