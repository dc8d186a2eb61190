/*
 * Keeps one lazily created instance that starts an Apsalar analytics session and reports
 * navigation and score-timing events. It also mirrors counters, the device id and the last trip
 * time to the Parse installation record. The device id comes from the ApiClientProvider's client,
 * is cached in device_id and is written to Datastore. The timed events depend on call order: a
 * timer initializer must run before the matching add method, because intervals are measured from
 * static start times. onTripCounted stores trip counts and subscribes the user to the
 * Calls_Pending push channel at milestone counts. checkIfSubscriptionTimeIsOver drops that
 * subscription after a week; the subscription state lives only in instance fields.
 */
package com.welvolin.directdrive.util;

import android.content.Context;
import android.content.Intent;

import com.apsalar.sdk.Apsalar;
import com.welvolin.directdrive.MainApp;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.persistence.Datastore;
import com.fenneria.android.sdk.ApiClientProvider;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.DirectDriveApiClient;
import com.fenneria.android.sdk.response.TripCountResponse;
import com.google.inject.Inject;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.PushService;

import java.util.Date;

import roboguice.RoboGuice;

public class ApsalarHelper {

    private static final String TAG = ApsalarHelper.class.getSimpleName();

    /**
     * 0 means the id has not been fetched yet.
     */
    private int device_id = 0;
    /**
     * Created on the first getInstance; later calls ignore their context argument.
     */
    static ApsalarHelper apsalarHelper = null;
    /**
     * Epoch milliseconds; they stay 0 until the matching initializer runs.
     */
    private static Long eventStartTime = 0L, eventScoreRequestStartTime = 0L;
    private Long interval = 0L;
    private boolean isSubscribed = false;
    /**
     * One week: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    private long subscribedAt = 0, millisInAWeek = 7 * 24 * 60 * 60 * 1000;

    private Context mCtx = null;

    /**
     * These injected fields are overwritten in startApsalarSession by explicit injector lookups,
     * so they are set even when the object is not built by the injector.
     */
    @Inject
    private ApiClientProvider mApiClientProvider = null;
    @Inject
    private Datastore mDatastore = null;
    private DirectDriveApiClient mApiClient = null;

    private static final String APSALAR_API_KEY = "YOUR_APSALAR_API_KEY";
    private static final String APSALAR_SECRET = "YOUR_APSALAR_SECRET";
    private static final String BUNDLE_BACKEND_DEVICEID = "DeviceID";

    private ApsalarHelper(Context context) {
        startApsalarSession(context);
    }

    public static ApsalarHelper getInstance(Context context) {
        Log.d(TAG, "getInstance");
        if(apsalarHelper == null) {
            apsalarHelper = new ApsalarHelper(context);
        }
        return apsalarHelper;
    }

    public void startApsalarSession(Context context) {
        Log.d(TAG, "startApsalarSession");
        mCtx = context;
        mApiClientProvider = RoboGuice.getInjector(mCtx).getInstance(ApiClientProvider.class);
        mDatastore = RoboGuice.getInjector(mCtx).getInstance(Datastore.class);
        // Fetches the client only when the id or client is missing, and reads the id it keeps
        // under DeviceID.
        if((device_id == 0 || mApiClient == null) && mApiClientProvider != null) {
            mApiClient = mApiClientProvider.getInstance();
            device_id = mApiClient.getSharedPreferencesObject().getInt(BUNDLE_BACKEND_DEVICEID);
        }

        // Each call starts a session and records an Apsalar Initiated event.
        Apsalar.startSession(mCtx, APSALAR_API_KEY, APSALAR_SECRET);
        Apsalar.event("Apsalar Initiated");
    }

    public static void initializeApsalarEventTimer() {
        Log.d(TAG, "initializeApsalarEventTimer()");
        eventStartTime = System.currentTimeMillis();
    }

    public static void initializeApsalarScoreRequestEventTimer() {
        Log.d(TAG, "initializeApsalarScoreRequestEventTimer()");
        eventScoreRequestStartTime = System.currentTimeMillis();
    }

    //This is calculate the time a user is spending when he enters a particular section.
    public void addApsalarEvent(String eventName) {
        // If the timer was never initialized, the interval is the whole time since the epoch and
        // the event falls into the dropped branch.
        interval = System.currentTimeMillis() - eventStartTime;
        // interval / 1000 is whole-number long division, done before widening to double. Example:
        // 59,999 ms gives 59.0 and is kept; 60,000 ms gives 60.0 and is dropped.
        double intervalInSeconds = interval/1000;

        if(intervalInSeconds < 60) {
            // Fragment class names are mapped to Nav_ event names; any other name, including the
            // two Call Us names, is sent unchanged.
            if(eventName.endsWith("LogTripFragment")) {
                eventName = "Nav_Log_Trip";
            } else if(eventName.endsWith("LeaderboardFragment")) {
                eventName = "Nav_Leaderboard";
            } else if(eventName.endsWith("TripHistoryFragment")) {
                eventName = "Nav_Trip_History";
            } else if(eventName.endsWith("AboutFragment")) {
                eventName = "Nav_About";
            } else if(eventName.endsWith("QuotePayFragment")) {
                eventName = "Nav_Quote";
            } else if(eventName.endsWith("AchievementsFragment")) {
                eventName = "Nav_Achievements";
            } else if(eventName.endsWith("AccountFragment")) {
                eventName = "Nav_Account";
            } else if (eventName.equals("About_Call_Us") || eventName.equals("Quote_Call_Us")){
                updateApsalarCallsCount();
            }
            Log.d("fenneRiaApp", "Logged Event: " + eventName + ", duration: " + intervalInSeconds + " deviceID: " + getDeviceID());
            Apsalar.event(eventName, "duration", intervalInSeconds, "deviceID", getDeviceID());
            updateApsalarEventCount();
        } else {
            Log.i(MainApp.TAG, "Event received after one minute. " + eventName);
        }
    }

    //This is calculate the time taken to calculate and provide a score to the user.
    public void addApsalarScoreObtainedEvent() {
        // Has no one-minute cap; the interval counts from the last score-request timer start.
        interval = System.currentTimeMillis() - eventScoreRequestStartTime;
        double intervalInSeconds = interval/1000;
        Log.d("fenneRiaApp", "Logged Event: Score_Obtained, duration: " + intervalInSeconds + " deviceID: " + getDeviceID());
        Apsalar.event("Transition_Score_Processing_Time", "duration", intervalInSeconds, "deviceID", getDeviceID());
        updateApsalarEventCount();
    }

    /**
     * While the id is 0 it asks the client each time and stores the result in Datastore. Without a
     * provider it returns 0.
     */
    public int getDeviceID() {
        if(device_id == 0) {
            if(mApiClientProvider != null) {
                mApiClient = mApiClientProvider.getInstance();
                device_id = mApiClient.deviceID();
                mDatastore.setDeviceID(device_id);
            } else {
                Log.d("fenneRiaApp", "*** mApiClientProvider is NULL. ***");
            }
        } else {
            Log.d("fenneRiaApp", "Already have the required values.");
        }
        return device_id;
    }

    /**
     * Saves a Notification_Received row. "Message" fills the Message column and "alert" fills
     * Alert; any other key saves only Device_ID. The key must be non-null.
     */
    public void saveToParse(String msg, String key) {
        Log.d(TAG, "***saveToParse() : Key: " + key + " Msg: " + msg);
        ParseObject notification = new ParseObject("Notification_Received");
        if(mDatastore != null) {
            notification.put("Device_ID", mDatastore.getDeviceID());
        } else {
            Log.d("fenneRiaApp", "*** data store is null ");
        }
        if(key.equals("Message")) {
            notification.put("Message", msg);
        } else if(key.equals("alert")) {
            notification.put("Alert", msg);
        }

        notification.saveInBackground();
    }

    //Trip Counts
    public void obtainTripCount(Context ctx) {
        Log.d(TAG, "obtainTripCount");
        Intent i = new Intent(ctx, ApiService.class);
        i.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_TRIPCOUNT);
        ctx.startService(i);
    }

    /**
     * Returns the last stored count, or -1 when there is no Datastore.
     */
    public int getTripCount() {
        Log.d(TAG, "getTripCount");
        if(mDatastore != null) {
            return mDatastore.getTripCount();
        }
        return -1;
    }

    /**
     * Stamps the Parse installation with the current time as the last logged trip.
     */
    public void TripStopped(){
        Log.d(TAG, "TripStopped");
        Date d = new Date();
        ParseInstallation.getCurrentInstallation().put("lastTripLoggedAt", d);
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }

    public void saveDeviceIDToParse() {
        ParseInstallation.getCurrentInstallation().put("DeviceID", getDeviceID());
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }

    ///Apsalar Event count
    private void saveEventsCountToParse(int eventCount) {
        ParseInstallation.getCurrentInstallation().put("EventCount", eventCount);
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }

    //Apsalar Calls count
    private void saveCallsCountToParse(int callsCount) {
        ParseInstallation.getCurrentInstallation().put("CallsCount", callsCount);
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }

    //******Call Us Push Notification
    public void subscribeUserToChannel(String channelName) {
        Log.d("fenneRiaApp", "Subscribed to channel : " + channelName);
        // MainActivity is passed as the activity class for pushes on this channel.
        PushService.subscribe(mCtx, channelName, MainActivity.class);
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }

    public void unsubscribeUserFromChannel(String channelName) {
        Log.d("fenneRiaApp", "Unsubscribed from channel : " + channelName);
        PushService.unsubscribe(mCtx, channelName);
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }

    public void checkIfSubscriptionTimeIsOver() {
        // Example: subscribed at time T, the first call after T + 604,800,000 ms unsubscribes, but
        // only while isSubscribed is true.
        if(System.currentTimeMillis() > subscribedAt + millisInAWeek && isSubscribed) {
            Log.d("fenneRiaApp", "checkIfSubscriptionTimeIsOver(): Subscription time OVER.");
            unsubscribeUserFromChannel("Calls_Pending");
            isSubscribed = false;
        } else {
            Log.d("fenneRiaApp", "checkIfSubscriptionTimeIsOver(): subscription time PENDING. ");
        }
    }

    private void updateApsalarEventCount() {
        // Starts at 0, so without a Datastore Parse always receives a count of 1.
        int eventCount = 0;
        if(mDatastore != null) {
            eventCount = mDatastore.getApsalarEventCount();
            mDatastore.setApsalarEventCount(eventCount + 1);
        }
        saveEventsCountToParse(eventCount + 1);
    }

    /**
     * Needs a non-null Datastore; it is not checked here.
     */
    private void updateApsalarCallsCount() {
        int callsCount = mDatastore.getApsalarCallsCount();
        mDatastore.setApsalarCallsCount(callsCount + 1);
        saveCallsCountToParse(callsCount + 1);
    }

    public void onTripCounted(TripCountResponse result) {
        Log.d(TAG, "onTripCounted()");
        // Negative counts are ignored. A count of 2, 10 or 100 subscribes only when not already
        // subscribed, so subscribedAt is not reset during an active week.
        if(result.data > -1) {
            if(mDatastore != null) {
                mDatastore.setTripCount(result.data);
			}
            if((result.data == 2 || result.data == 10 || result.data == 100) && !isSubscribed) {
            	subscribeUserToChannel("Calls_Pending");
                subscribedAt = System.currentTimeMillis();
                isSubscribed = true;
            }

        }
    }

}
