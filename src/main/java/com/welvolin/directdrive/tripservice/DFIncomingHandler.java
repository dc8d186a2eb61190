/*
 * Runs the trip-logging logic of the background service on one looper thread. Client messages
 * start and end trips, ask for duration, distance, direction and status, and sensor and location
 * callbacks are written as rows through the content provider. Trip state sits in static volatile
 * fields that a one-second ticker thread also reads; each tick posts a duration request back to
 * this handler. Starting a trip registers both sensors and arms a 30-second GPS watchdog and a
 * 10-minute stop check, and a stop check that finds less than a mile of progress prompts the user
 * and later auto-stops an idle trip. Ending a trip writes end rows, starts an upload and queues a
 * closing message that resets state and drops the client messenger.
 */
package com.welvolin.directdrive.tripservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.TripRunningActivity;
import com.welvolin.directdrive.tripservice.database.DFContentProvider;
import com.welvolin.directdrive.tripservice.util.BackupUtil;
import com.welvolin.directdrive.tripservice.util.Log;
import com.fenneria.sensorsdk.sensors.SensorAMG;
import com.fenneria.sensorsdk.sensors.SensorGPS;

import java.util.Calendar;

public class DFIncomingHandler extends Handler {

    private static final String TAG = DFIncomingHandler.class.getSimpleName();
    private Context mContext = null;
    private SensorGPS sensorGPS = null;
    private SensorAMG sensorAMG = null;
    private final String ongoingTripTimeThreadName = "Thread_OngoingTripTime";
    /**
     * Instance copies of the trip bounds feed the end rows and the upload extras; unlike the
     * static trip state, the closing reset does not clear them.
     */
    private long startTripTime = 0;
    private long endTripTime = 0;
    /**
     * Total distance in miles recorded at the last stop check, prompt or reset; progress over each
     * 10-minute interval is currentTripDistance minus this value.
     */
    private static volatile double distanceSnapshot = 0;

    public DFIncomingHandler(Context context) {
        mContext = context;
        sensorGPS = SensorGPS.getInstance(mContext);
        sensorAMG = SensorAMG.getInstance(mContext);
        BackupUtil.verifyDirectoryPath();


        // Used only for the stop-check and auto-stop prompts, whose ids differ from the foreground
        // notification id 1, so they never replace the service's status notification.
        mNotifManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.i(TAG, " ***************************************************** DFIncomingHandler Constructor");
    }

    /**
     * CONNECTED from trip start until the trip ends or is reset; the ticker thread stops once it
     * leaves CONNECTED, and volatile lets that thread see the handler thread's writes.
     */
    private static volatile DFServiceNotification.DFNotification connectionStatus = DFServiceNotification.DFNotification.DISCONNECTED;
    /**
     * -1 means no trip is running; otherwise it holds the wall-clock start in milliseconds, which
     * both computeOngoingTripTime and the ticker loop test.
     */
    private static volatile long currentTripStartTime = -1;
    private static String lastCurrentTriptime = "0:00:00";    // Trip Duration
    /**
     * Miles accumulated from consecutive fixes; it is zeroed on trip end and on a full closing
     * reset.
     */
    private static volatile double currentTripDistance = 0.0; //Trip Distance
    /**
     * Previous fix, or null before the first fix of a trip, so that first fix adds no distance and
     * direction queries answer 0.
     */
    private static Location currentTripLastLocation = null;
    /**
     * Registered client; while it is null every reply is logged and discarded.
     */
    private static Messenger clientReplyToMessenger = null;

    /**
     * Reused for every trip end; each put overwrites the single timestamp key, so the end row
     * carries only the end time.
     */
    private ContentValues sensorAMGEndTripContentValues = new ContentValues();
    private ContentValues gpsEndTripContentValues = new ContentValues();

    /**
     * Private codes for the delayed messages the handler posts to itself; removeMessages with
     * these codes cancels a pending timer.
     */
    private static final int MESSAGE_CHECK_IF_STOPPED = 101;
    private static final int MESSAGE_TRIP_TIMEOUT = 102;
    private static final int MESSAGE_GPS_TIMEOUT = 103;

    /**
     * 30,000 ms is 30 seconds for the first fix to arrive after a trip starts.
     */
    private static final int GPS_TIMEOUT_DELAY = 30000;
    /**
     * 600,000 ms is 10 minutes, used both between stop checks and between the prompt and the
     * auto-stop.
     */
    private static final int STOP_CHECK_INTERVAL = 600000;

    /**
     * Converts meters to statute miles; for example, 1000 m × 0.000621371 ≈ 0.621 mi.
     */
    private static final double METERS_TO_MILES = 0.000621371;
    /**
     * Separate ids let the prompt and the auto-stop notice be cancelled independently.
     */
    private static final int NOTIF_ID_CHECK = 489371296;
    private static final int NOTIF_ID_END = 242059232;

    private final NotificationManager mNotifManager;

    @Override
    public void handleMessage(Message msg) {
        Log.d(TAG, "handleMessage() : " + msg.what);

        switch (msg.what) {
            /**********************************************************************
             * Register the client messenger
             *********************************************************************/
            case DFClientMessages.MESSAGE_INIT: {
                // The stored client is replaced only when this message carries a replyTo, so an
                // empty INIT keeps the current client.
                DFServiceNotification.updateNotification(connectionStatus, mContext);	//Update Notification
                if (msg.replyTo != null)
                    clientReplyToMessenger = msg.replyTo;

                break;
            }

            /**************************************************************************************
             * Unregister the client; arg1 == 0 also resets the trip state
             *************************************************************************************/
            case DFClientMessages.MESSAGE_CLIENT_CLOSING: {
                // Unregister the callback from activity
                if(msg.arg1 == 0){
                    // With arg1 0, sensor and GPS callbacks stop and the trip fields return to
                    // their no-trip values, so later queries answer duration -1 and distance 0.
                    sensorAMG.unregisterListener(this);
                    sensorAMG.release();
                    connectionStatus = DFServiceNotification.DFNotification.DISCONNECTED;
                    DFServiceNotification.updateNotification(connectionStatus, mContext);	//Update Notification

                    currentTripStartTime = -1;
                    lastCurrentTriptime = "0:00:00";
                    currentTripDistance = 0.0;
                    currentTripLastLocation = null;
                    sensorGPS.unregisterForLocationUpdates(this);

                    // Dropping pending timers stops a stale check, timeout or watchdog from firing
                    // into a later trip.
                    removeMessages(MESSAGE_CHECK_IF_STOPPED);
                    removeMessages(MESSAGE_TRIP_TIMEOUT);
                    removeMessages(MESSAGE_GPS_TIMEOUT);

                    mNotifManager.cancel(NOTIF_ID_CHECK);
                } //:~End of IF CONDITION

                Log.i(TAG, "Message Client Closing : " + connectionStatus);
                Log.i(TAG, "Message Client Closing : " + clientReplyToMessenger);

                // The reply echoes arg1 so the client can tell a full reset from a plain
                // unregister. It goes out before the messenger is cleared, because afterwards
                // replies are dropped until a message brings a new replyTo.
                Message msgToSend = Message.obtain(null, DFClientMessages.MESSAGE_CLIENT_CLOSING);
                msgToSend.arg1 = msg.arg1;
                sendMessageToClient(clientReplyToMessenger, msgToSend);

                Log.i(TAG, "Message Client Closing : " + msg.arg1);
                clientReplyToMessenger = null;
                break;
            }

            /**************************************************************************************
             * Request for the connection status, either on connect / disconnect
             *************************************************************************************/
            case DFClientMessages.MESSAGE_GET_BT_CONNECTION_STATUS: {
                Log.i(TAG, "BT Status Requested or Changed : " + connectionStatus.message);
                // The sender is adopted only when no client is registered. Requests the handler
                // posts to itself have a null replyTo, so their replies reach the registered
                // client.
                if(clientReplyToMessenger == null)
                    clientReplyToMessenger = msg.replyTo;

                DFServiceNotification.updateNotification(connectionStatus, mContext);	//Update Notification

                Message msgToSend = Message.obtain(null, DFClientMessages.MESSAGE_BT_CONNECTION_STATUS);
                Bundle bundle = new Bundle();
                // The status text is the enum message, for example "Ongoing Trip" while a trip is
                // running.
                bundle.putString(DFServiceBundleDataStrings.BUNDLE_BT_CONNECTION_STATUS, connectionStatus.getMessage());
                msgToSend.setData(bundle);
                sendMessageToClient(clientReplyToMessenger, msgToSend);
                break;
            }


            /**************************************************************************************
             * Request for the Duration of current trip in milliseconds
             *************************************************************************************/
            case DFClientMessages.MESSAGE_GET_DURATION: {
                if(clientReplyToMessenger == null)
                    clientReplyToMessenger = msg.replyTo;

                Message msgToSend = Message.obtain(null, DFClientMessages.MESSAGE_DURATION);
                Bundle bundle = new Bundle();
                // -1 when no trip is running, otherwise elapsed milliseconds; a trip started 90
                // seconds ago reports 90000.
                bundle.putLong(DFServiceBundleDataStrings.BUNDLE_DURATION, computeOngoingTripTime());
                msgToSend.setData(bundle);
                sendMessageToClient(clientReplyToMessenger, msgToSend);
                break;
            }


            /**************************************************************************************
             * Request for the Distance of current trip in miles
             * > should return 0 when there is no trip going on or trip has just started
             *************************************************************************************/
            case DFClientMessages.MESSAGE_GET_DISTANCE: {
                if(clientReplyToMessenger == null)
                    clientReplyToMessenger = msg.replyTo;

                Message msgToSend = Message.obtain(null, DFClientMessages.MESSAGE_DISTANCE);
                Bundle bundle = new Bundle();
                bundle.putDouble(DFServiceBundleDataStrings.BUNDLE_DISTANCE, currentTripDistance);
                msgToSend.setData(bundle);
                sendMessageToClient(clientReplyToMessenger, msgToSend);
                break;
            }

            /**************************************************************************************
             * Request for the Direction of current trip in degrees from true north
             * -Service returns 0 if there is no last location.
             *************************************************************************************/
            case DFClientMessages.MESSAGE_GET_DIRECTION: {
                if(clientReplyToMessenger == null)
                    clientReplyToMessenger = msg.replyTo;

                Message msgToSend = Message.obtain(null, DFClientMessages.MESSAGE_DIRECTION);
                Bundle bundle = new Bundle();
                // Bearing of the latest fix, or 0 before the first fix or after a reset.
                bundle.putFloat(DFServiceBundleDataStrings.BUNDLE_DIRECTION, currentTripLastLocation == null ? 0 : currentTripLastLocation.getBearing());
                msgToSend.setData(bundle);
                sendMessageToClient(clientReplyToMessenger, msgToSend);
                break;
            }

            /**************************************************************************************
             * A message to start the trip ...
             * --1. Register for sensor updates,
             * --2. Register for location updates,
             * --3. Start ticking seconds,
             * --4. Update UI, if activity is listening
             * --5. Update Notification
             *
             *************************************************************************************/
            case DFClientMessages.MESSAGE_START_TRIP: {
                // Sensor callbacks are delivered to this handler as messages.
                sensorAMG.registerListener(this);


                // Unlike the query cases, a start request with a replyTo always replaces the
                // registered client.
                if(msg.replyTo != null)
                    clientReplyToMessenger = msg.replyTo;

                connectionStatus = DFServiceNotification.DFNotification.CONNECTED;
                DFServiceNotification.updateNotification(connectionStatus, mContext);	//Update Notification
                sensorGPS.registerForLocationUpdates(this);
                currentTripStartTime = System.currentTimeMillis();
                // Kept separately because END_TRIP sets currentTripStartTime to -1 before the
                // upload intent needs the start time.
                startTripTime = currentTripStartTime;
                lastCurrentTriptime = "0";
                // Posted to self, so it runs after this case returns and gives the client an
                // initial distance.
                android.os.Message.obtain(this, DFClientMessages.MESSAGE_GET_DISTANCE).sendToTarget();	//Start ticking distance
                startOnGoingTripTimeThread();	//This should start ticking ....
                // Baseline for the first stop check 10 minutes from now.
                distanceSnapshot = 0;
                sendEmptyMessageDelayed(MESSAGE_CHECK_IF_STOPPED, STOP_CHECK_INTERVAL);
                // If no fix arrives within 30 seconds, MESSAGE_GPS_TIMEOUT abandons the trip;
                // processGPSData cancels the watchdog on the first fix.
                sendEmptyMessageDelayed(MESSAGE_GPS_TIMEOUT, GPS_TIMEOUT_DELAY);


                android.os.Message.obtain(this, DFClientMessages.MESSAGE_GET_BT_CONNECTION_STATUS).sendToTarget();	//Notify Activity

                break;
            }

            /**************************************************************************************
             *  A message to stop the trip ...
             *  -- 1. Stop registering for location updates
             *  -- 2. Stop registering for sensor updates
             *  -- 3. set the currentTripStartTime to -1
             *  -- 4. resetting distance in miles to ZERO
             *
             *************************************************************************************/
            case DFClientMessages.MESSAGE_END_TRIP: {

                // Timers are cleared first so a pending check or auto-stop cannot run against a
                // trip that has already ended.
                removeMessages(MESSAGE_CHECK_IF_STOPPED);
                removeMessages(MESSAGE_TRIP_TIMEOUT);
                removeMessages(MESSAGE_GPS_TIMEOUT);

                connectionStatus = DFServiceNotification.DFNotification.DISCONNECTED;
                DFServiceNotification.updateNotification(connectionStatus, mContext);	//Disconnected notification update here.
                sensorGPS.unregisterForLocationUpdates(this);
                android.os.Message.obtain(this, DFClientMessages.MESSAGE_GET_BT_CONNECTION_STATUS).sendToTarget();	//Notify Activity
                currentTripDistance = 0.0;			//Reset....
                // A start time of -1 together with DISCONNECTED ends the ticker loop within about
                // one second.
                currentTripStartTime = -1;			//Reset....
                endTripTime = System.currentTimeMillis();

                sensorAMG.unregisterListener(this);

                // End markers carrying the end time go into both the event table and the GPS point
                // table.
                sensorAMGEndTripContentValues.put("ZDEVICETIMESTAMP", endTripTime);
                mContext.getContentResolver().insert(DFContentProvider.getUri("ZEVENT"), sensorAMGEndTripContentValues);

                gpsEndTripContentValues.put("Z_ZTIMESTAMP", endTripTime);
                mContext.getContentResolver().insert(DFContentProvider.getUri("ZGPSPOINT"), gpsEndTripContentValues);

                // The upload service receives the trip's start and end times and the GPS and
                // sensor rates in milliseconds.
                Intent i = new Intent(mContext, UploadService.class)
                    .setAction("UploadService.action.UploadNew")
                    .putExtra("UploadService.extra.StartTime", startTripTime)
                    .putExtra("UploadService.extra.EndTime", endTripTime)
                    .putExtra("UploadService.extra.GpsSampleRate", sensorGPS.getSampleRateMillis())
                    .putExtra("UploadService.extra.SensorOutputRate", sensorAMG.getOutputRateMillis());

                mContext.startService(i);

                // Unregister the client
                Message message = new Message();
                message.what = DFClientMessages.MESSAGE_CLIENT_CLOSING;

                // arg1 0: reset the trip state as well
                message.arg1 = 0;
                // sendMessage only queues this closing message; the full reset runs after the
                // status reply and unregisters GPS a second time.
                sendMessage(message);

                break;
            }

            /***********************************************************************
             * Process the incoming GPS Data, parse them and write it to DB and also
             * compute the distance and update in Activity (if it is registered)
             ***********************************************************************/
            case SensorGPS.MESSAGE_LOCATION_UPDATES: {
                // processGPSData ignores any object that is not a Location.
                processGPSData(msg.obj);
                break;
            }
            /***********************************************************************
             * 880 -- Device GPS is off
             ***********************************************************************/
            case SensorGPS.MESSAGE_GPS_OFF: {
                Log.d(TAG, "Device GPS is off");
                break;
            }
            /***********************************************************************
             * 881 -- Device GPS is on
             ***********************************************************************/
            case SensorGPS.MESSAGE_GPS_ON: {
                Log.d(TAG, "Device GPS is on");
                break;
            }
            /***********************************************************************
             * 882 -- GPS not available on the device
             ***********************************************************************/
            case SensorGPS.MESSAGE_GPS_NOT_AVAILABLE: {
                Log.d(TAG, "GPS not available on the device");
                break;
            }
            /***********************************************************************
             * 5551 -- No valid Sensors
             ***********************************************************************/
            case 5551: {
                Log.d(TAG, "No valid Sensors");
                break;
            }
            /***********************************************************************
             * 5552 -- Got a valid Sensor data
             ***********************************************************************/
            case 5552: {
                // A row is written only when the bundle holds ContentValues under this key;
                // otherwise the message is ignored.
                if(msg.getData() != null) {
                    ContentValues cv = msg.getData().getParcelable("BUNDLE_SENSOR_AMG_DATA");

                    if(cv != null) {
                        Log.d(TAG, "Got Sensor Data : " + cv);
                        mContext.getContentResolver().insert(DFContentProvider.getUri("ZEVENT"), cv);
                    }
                }
                break;
            }

            // Scheduled when the trip starts; asks the user if the distance barely grew
            case MESSAGE_CHECK_IF_STOPPED:
                // Example: a distance of 3.4 against a snapshot of 3.0 gives 0.4 < 1, so the
                // prompt is shown and the auto-stop is armed. At 4.6 the difference is 1.6, and
                // the next check is simply scheduled.
                if(currentTripDistance - distanceSnapshot < 1.0) {
                    String notificationMsg = mContext.getString(R.string.are_you_still_driving);

                    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                            new Intent(mContext, TripRunningActivity.class), 0);

                    NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(mContext)
                            .setSmallIcon(R.drawable.icon)
                            .setContentTitle(mContext.getString(R.string.app_name))
                            .setContentText(notificationMsg)
                            .setWhen(System.currentTimeMillis())
                            .setTicker(notificationMsg)
                            .setAutoCancel(true)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentIntent(contentIntent)
                            .setOngoing(true)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg));

                    Notification n = mBuilder.build();

                    // Both ids are cleared before posting so that only the prompt is visible.
                    mNotifManager.cancel(NOTIF_ID_CHECK);
                    mNotifManager.cancel(NOTIF_ID_END);
                    mNotifManager.notify(NOTIF_ID_CHECK, n);

                    // No further check is scheduled on this path; case 68 or the trip timeout re-arms it.
                    sendEmptyMessageDelayed(MESSAGE_TRIP_TIMEOUT, STOP_CHECK_INTERVAL);
                }
                else {
                    sendEmptyMessageDelayed(MESSAGE_CHECK_IF_STOPPED, STOP_CHECK_INTERVAL);
                }
                // The snapshot is taken on both branches, so the auto-stop measures from the
                // prompt and the next check measures from this check.
                distanceSnapshot = currentTripDistance;
                break;

            case MESSAGE_TRIP_TIMEOUT:
                // Distance is again compared with the snapshot taken at the prompt. Covering 1
                // mile or more since then leaves the trip running and arms the next stop check.
                if(currentTripDistance - distanceSnapshot < 1.0) {
                    // Receivers in the same process learn of the auto-stop through a local
                    // broadcast.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(DFService.ACTION_TRIP_TIMEOUT));

                    String notificationMsg = mContext.getString(R.string.trip_auto_stopped);

                    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                            new Intent(), 0);

                    NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(mContext)
                            .setSmallIcon(R.drawable.icon)
                            .setContentTitle(mContext.getString(R.string.app_name))
                            .setContentText(notificationMsg)
                            .setWhen(System.currentTimeMillis())
                            .setTicker(notificationMsg)
                            .setAutoCancel(true)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentIntent(contentIntent)
                            .setOngoing(true)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg));

                    Notification n = mBuilder.build();

                    mNotifManager.cancel(NOTIF_ID_CHECK);
                    mNotifManager.cancel(NOTIF_ID_END);
                    mNotifManager.notify(NOTIF_ID_END, n);

                    // A trip totalling at least 1 mile goes through END_TRIP and is stored and
                    // uploaded. A shorter one, such as 0.7 mi, is only reset, with no end rows and
                    // no upload.
                    if(currentTripDistance >= 1.0) {
                        // Actual trip event
                        sendEmptyMessage(DFClientMessages.MESSAGE_END_TRIP);
                    }
                    else {
                        // Unregister the client
                        Message message = new Message();
                        message.what = DFClientMessages.MESSAGE_CLIENT_CLOSING;

                        // arg1 0: reset the trip state as well
                        message.arg1 = 0;
                        sendMessage(message);
                    }

                    // This flag is set on every auto-stop, whichever of the two branches ran.
                    TripRunningActivity.DO_NOT_RESTART = true;
                }
                else {
                    // Moving at least 1 mile since the prompt keeps the trip running and restarts
                    // checking from the current distance.
                    distanceSnapshot = currentTripDistance;
                    sendEmptyMessageDelayed(MESSAGE_CHECK_IF_STOPPED, STOP_CHECK_INTERVAL);
                }
                break;

            // Restart the stop check from the current distance
            case DFClientMessages.MESSAGE_RESET_TIMEOUT: {
                // A pending auto-stop is cancelled too, so resetting after a prompt keeps the trip
                // alive for at least another 10 minutes.
                removeMessages(MESSAGE_CHECK_IF_STOPPED);
                removeMessages(MESSAGE_TRIP_TIMEOUT);
                distanceSnapshot = currentTripDistance;
                sendEmptyMessageDelayed(MESSAGE_CHECK_IF_STOPPED, STOP_CHECK_INTERVAL);
                break;
            }

            case MESSAGE_GPS_TIMEOUT: {
                // Reached only when no fix arrived within 30 seconds of the start; the trip is
                // reset without END_TRIP, so nothing is written or uploaded.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(DFService.ACTION_GPS_TIMEOUT));

                Message message = new Message();
                message.what = DFClientMessages.MESSAGE_CLIENT_CLOSING;

                // arg1 0: reset the trip state as well
                message.arg1 = 0;
                sendMessage(message);

                TripRunningActivity.DO_NOT_RESTART = true;
                break;
            }

            default:
                super.handleMessage(msg);
        }
    }

    /**
     * A null client gets a log line, and a RemoteException, such as from a dead client process, is
     * logged and not rethrown, so a failed send never breaks the handler loop.
     */
    private void sendMessageToClient(Messenger client, Message msg) {

        try {
            if(client != null)
                client.send(msg);
            else
                Log.d(TAG, "Null client messenger. Discarding message.");
        } catch(RemoteException e) {
            Log.e(TAG, e);
        }
    }

    private void processGPSData(Object obj) {
        if(obj instanceof Location) {

            // Any fix cancels the watchdog, and nothing rearms it, so later gaps in fixes do not
            // end the trip.
            removeMessages(MESSAGE_GPS_TIMEOUT);

            Location l = (Location)obj;

            ContentValues cv = new ContentValues();

            cv.put("ZLATITUDE", l.getLatitude());
            cv.put("ZLONGITUDE", l.getLongitude());
            cv.put("ZSPEED", l.getSpeed());
            cv.put("ZBEARING", l.getBearing());

            if(currentTripLastLocation!=null)
            {
                // Example: a fix 500 m from the previous one adds 500 × 0.000621371 ≈ 0.311 mi.
                currentTripDistance+=l.distanceTo(currentTripLastLocation) * METERS_TO_MILES; // Compute Miles
            }

            currentTripLastLocation=l;	//swap...
            // Distance and direction requests are posted after the fix is applied, so the client
            // sees the updated values.
            Message message = Message.obtain(this, DFClientMessages.MESSAGE_GET_DISTANCE);
            message.sendToTarget();			//Update Distance in Activity

            android.os.Message.obtain(this, DFClientMessages.MESSAGE_GET_DIRECTION).sendToTarget();

            // The row uses the fix's own time, not the time the handler processed it.
            cv.put("Z_ZTIMESTAMP", l.getTime());

            mContext.getContentResolver().insert(DFContentProvider.getUri("ZGPSPOINT"), cv);
        }
    }

    /**
     * Returns elapsed milliseconds since the start, or -1 when no trip is running.
     */
    private long computeOngoingTripTime(){
        long tripTime=-1;
        if(currentTripStartTime != -1){
            long differnce = Calendar.getInstance().getTimeInMillis() - currentTripStartTime;
            tripTime = differnce;
        }

        return tripTime;
    }

    // Requests the trip duration once a second while a trip is running
    private void startOnGoingTripTimeThread(){
        // A new ticker thread starts on each trip start. It locks the Runnable itself, and because
        // nothing else can notify it, each wait(1000) simply times out, pacing one duration
        // request per second.
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (this) {
                    // The volatile fields are re-read on every pass, so the handler thread's reset
                    // ends the loop.
                    while(currentTripStartTime != -1 && (connectionStatus == DFServiceNotification.DFNotification.CONNECTED)){

                        android.os.Message msgToSend = Message.obtain(DFIncomingHandler.this, DFClientMessages.MESSAGE_GET_DURATION);
                        msgToSend.sendToTarget();
                        try {
                            wait(1000);
                        } catch (InterruptedException e) {
                            Log.e(TAG, e);
                        }
                    }
                }
            }
        }, ongoingTripTimeThreadName).start();
    }

}
