/*
 * Client side of a Messenger link to DFService. The constructor starts a dedicated looper thread
 * for replies, waits until that thread's handler exists, then binds to DFService. Request methods
 * send Messages whose replyTo is the client Messenger, but only while connected. Replies arrive on
 * the looper thread and are passed to registered listeners according to the listener interfaces
 * they implement. Trip history and detail reads bypass the service and query DFContentProvider
 * through the ContentResolver. Closing goes through release(): while connected it notifies the
 * service, otherwise the own handler unbinds, optionally stops the service and quits the looper.
 */
package com.welvolin.directdrive.tripservice;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.welvolin.directdrive.tripservice.database.DFContentProvider;
import com.welvolin.directdrive.tripservice.database.ZTripDetails;
import com.welvolin.directdrive.tripservice.database.ZTripHistory;
import com.welvolin.directdrive.tripservice.listener.IDFBTDeviceListener;
import com.welvolin.directdrive.tripservice.listener.IDFListener;
import com.welvolin.directdrive.tripservice.listener.IDFTripDetailsListener;
import com.welvolin.directdrive.tripservice.util.Log;

import java.util.ArrayList;

public class DFClient {

    private static final String TAG = DFClient.class.getSimpleName();

    /**
     * Iterated by the connection callbacks and the handler under the DFClient instance lock, and
     * registration takes the same lock, so the list is not changed mid-iteration.
     */
    private final ArrayList<IDFListener> mListeners;
    private final String dfClientThreadName = "Thread_DFClient";
    /**
     * Assigned on the looper thread under the DFClient.class lock; init() treats a non-null value
     * as the signal that the thread is ready.
     */
    private Handler mHandler;
    /**
     * Kept so the closing message can quit this loop and end the thread.
     */
    private Looper mMyLooper;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected.
     */
    private Messenger mService;
    private Messenger mClient;
    /**
     * Every Message-sending request method checks this, so requests made before binding completes
     * or after release are silently dropped.
     */
    private boolean mConnected = false;
    private Context mContext = null;

    public DFClient(Context context) {
        mContext = context;  // keep a reference to the context for clean-up
        mListeners = new ArrayList<>();
        Log.i(TAG, "DFClient Constructor");

        // init() returns false when bindService fails; the constructor only logs it, and the
        // object stays usable for the ContentResolver queries.
        if (!init()) {
            Log.e(TAG, "Failed to bind to service");
        }
    }

    private synchronized boolean init() {
        Log.i(TAG, "init()");

        // A thread with its own Looper lets replies be handled off the caller's thread.
        new Thread(dfClientThreadName) {
            public void run() {
                Looper.prepare();
                // Locks the class object, the same monitor init() waits on below, so notifyAll
                // wakes that waiter.
                synchronized (DFClient.class) {
                    mHandler = new DFClientHandler();
                    mMyLooper = Looper.myLooper();
                    DFClient.class.notifyAll();
                }
                Looper.loop();
            }
        }.start();

        // wait for mHandler is initialized in another thread
        synchronized (DFClient.class) {
            try {
                // The loop skips waiting if the thread already set mHandler, and re-checks after
                // spurious wakeups.
                while (mHandler == null) {
                    DFClient.class.wait();
                }
            } catch (InterruptedException ie) {
                Log.e(TAG, ie);
            }
        }

        // mHandler is set; now create a Messenger for it
        mClient = new Messenger(mHandler);

        Log.i(TAG, "init() : " + mClient);

        // On the constructor's call mConnected is still false, so bindService runs;
        // BIND_AUTO_CREATE creates DFService if needed. The result is bindService's return value.
        return mConnected ? mConnected : mContext.bindService(new Intent(mContext, DFService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Also called from onServiceConnected, which has just set mConnected, so the INIT message goes
     * out as soon as the link exists.
     */
    public void sendInit() {
        Log.d(TAG, "sendInit() called");
        if (mConnected) {
            Message msg = Message.obtain(null, DFClientMessages.MESSAGE_INIT);
            sendMessageToService(msg);
        }
    }

    public Cursor getTripHistory() {
        Log.d(TAG, "getTripHistory() called");
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri = DFContentProvider.getUri("ZTRIPHISTORY");

        // Returns every ZTRIPHISTORY row with all columns; the caller receives the Cursor and is
        // responsible for closing it.
        return contentResolver.query(uri, ZTripHistory.getAllColumnsProjection(), null, null, null);

    }

    public Cursor getTripDetail(int tripId) {
        Log.d(TAG, "getTripDetail() called");
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri = DFContentProvider.getUri("ZTRIPDETAILS");
        // The selection is built from an int, e.g. tripId 7 gives "ZTRIPID = 7", and no selection
        // arguments are used.
        String selection = "ZTRIPID = " + tripId;
        return contentResolver.query(uri, ZTripDetails.getAllColumnsProjection(), selection, null, null);
    }

    public Cursor getAllTripsDetail() {
        Log.d(TAG, "getAllTripsDetail() called");
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri = DFContentProvider.getUri("ZTRIPDETAILS");
        String[] columns = {"ZDISTANCE", "ZENDTIME", "ZSTARTTIME"};
        // All rows are returned, but only these three columns.
        return contentResolver.query(uri, columns, null, null, null);
    }

    /**
     * Returns nothing; any MESSAGE_BT_CONNECTION_STATUS arriving on the client Messenger is
     * dispatched by the handler to IDFBTDeviceListener instances.
     */
    public void getBTConnectionStatus() {
        Log.d(TAG, "getBTConnectionStatus() called");
        if (mConnected) {
            Message msg = Message.obtain(null, DFClientMessages.MESSAGE_GET_BT_CONNECTION_STATUS);
            sendMessageToService(msg);
        }
    }

    /**
     * Incoming MESSAGE_DURATION messages are handed to onDuration of IDFTripDetailsListener
     * instances; distance and direction follow the same pattern below.
     */
    public void getDuration() {
        Log.d(TAG, "getDuration() called");
        if (mConnected) {
            Message msg = Message.obtain(null, DFClientMessages.MESSAGE_GET_DURATION);
            sendMessageToService(msg);
        }
    }

    public void getDistance() {
        Log.d(TAG, "getDistance() called");
        if (mConnected) {
            Message msg = Message.obtain(null, DFClientMessages.MESSAGE_GET_DISTANCE);
            sendMessageToService(msg);
        }
    }

    public void getDirection() {
        Log.d(TAG, "getDirection() called");
        if (mConnected) {
            Message msg = Message.obtain(null, DFClientMessages.MESSAGE_GET_DIRECTION);
            sendMessageToService(msg);
        }
    }

    public void startTrip() {
        Log.d(TAG, "startTrip() called");
        if (mConnected) {
            Message msg = Message.obtain(null, DFClientMessages.MESSAGE_START_TRIP);
            sendMessageToService(msg);
        }
    }

    public void endTrip() {
        Log.d(TAG, "endTrip() called");
        if (mConnected) {
            Message msg = Message.obtain(null, DFClientMessages.MESSAGE_END_TRIP);
            sendMessageToService(msg);
        }
    }

    public void resetTimeout() {
        if (mConnected) {
            Message msg = Message.obtain(null, DFClientMessages.MESSAGE_RESET_TIMEOUT);
            sendMessageToService(msg);
        }
    }

    /**
     * Android calls these callbacks on the main thread, so they lock the DFClient instance to
     * coordinate with the looper thread.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            synchronized (DFClient.this) {
                Log.i(TAG, "::onServiceConnected::");
                // mConnected must be true before sendInit(), which otherwise drops the message.
                mConnected = true;
                mService = new Messenger(binder);
                sendInit();
                for (IDFListener listener : mListeners) {
                    listener.onServiceConnectionReadinessChange(true);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            synchronized (DFClient.this) {
                Log.i(TAG, "::onServiceDisconnected::");
                // Cleared so request methods stop sending to a Messenger whose binder is gone.
                mConnected = false;
                mService = null;
                for (IDFListener listener : mListeners) {
                    listener.onServiceConnectionReadinessChange(false);
                }
            }

        }
    };

    private boolean sendMessageToService(Message msg) {
        boolean result;
        try {
            // replyTo tells the service which Messenger should receive its answers.
            msg.replyTo = mClient; // Set the Reply client
            mService.send(msg);
            result = true;
        } catch (RemoteException e) {
            Log.e(TAG, e);
            // A failed send is logged and reported as false.
            result = false;
        }

        return result;
    }

    /**
     * arg1 carries the flag as 1 (keep the service in the background) or 0. While connected, only
     * the service is told and mConnected is cleared. Otherwise the closing message goes to this
     * client's own handler, which unbinds and quits the looper.
     */
    public synchronized void release(boolean ifRunAppInBackground) {
        if (mConnected) {
            Message message = Message.obtain(null, DFClientMessages.MESSAGE_CLIENT_CLOSING);
            message.arg1 = ifRunAppInBackground ? 1 : 0;
            sendMessageToService(message);
            mConnected = false;
        } else {
            // obtainMessage(what, arg1, arg2) addresses the message to mHandler, so it is
            // processed on the looper thread.
            mHandler.obtainMessage(DFClientMessages.MESSAGE_CLIENT_CLOSING, ifRunAppInBackground ? 1 : 0, 0).sendToTarget();
        }
    }

    public void registerDFListener(IDFBTDeviceListener idfListener) {
        // The list holds IDFListener, and dispatch uses instanceof, so an object implementing both
        // listener interfaces receives both status and trip-detail callbacks.
        synchronized (this) { mListeners.add(idfListener); }
    }

    public void unregisterDFListener(IDFBTDeviceListener idfListener) {
        synchronized (this) { mListeners.remove(idfListener); }
    }

    /**
     * Runs on the looper thread from init(); the instance lock keeps registration from changing
     * mListeners during dispatch.
     */
    private class DFClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "::handleMessage:: " + msg);
            synchronized (DFClient.this) {
            switch (msg.what) {
                case DFClientMessages.MESSAGE_BT_CONNECTION_STATUS:
                    Bundle data = msg.getData();
                    // These Bundle keys must match the ones the sender uses, or the values come
                    // back as null or zero defaults.
                    String btStatus = data.getString("BUNDLE_BT_CONNECTION_STATUS");
                    BluetoothDevice connectedDevice = data.getParcelable("BUNDLE_CONNECTED_DEVICE");
                    for (IDFListener listener : mListeners) {
                        if (listener instanceof IDFBTDeviceListener) {
                            IDFBTDeviceListener tripDetailsListener = (IDFBTDeviceListener) listener;
                            tripDetailsListener.onBTStatus(btStatus, connectedDevice);
                        }
                    }
                    break;

                case DFClientMessages.MESSAGE_DISTANCE:
                    double distance = msg.getData().getDouble("BUNDLE_DISTANCE");
                    for (IDFListener listener : mListeners) {
                        if (listener instanceof IDFTripDetailsListener) {
                            IDFTripDetailsListener tripDetailsListener = (IDFTripDetailsListener) listener;
                            tripDetailsListener.onDistance(distance);
                        }
                    }
                    break;

                case DFClientMessages.MESSAGE_DIRECTION:
                    float bearing = msg.getData().getFloat("BUNDLE_DIRECTION");
                    for (IDFListener listener : mListeners) {
                        if (listener instanceof IDFTripDetailsListener) {
                            IDFTripDetailsListener tripDetailsListener = (IDFTripDetailsListener) listener;
                            tripDetailsListener.onDirection(bearing);
                        }
                    }
                    break;

                case DFClientMessages.MESSAGE_DURATION:
                    long duration = msg.getData().getLong("BUNDLE_DURATION");
                    for (IDFListener listener : mListeners) {
                        if (listener instanceof IDFTripDetailsListener) {
                            IDFTripDetailsListener tripDetailsListener = (IDFTripDetailsListener) listener;
                            tripDetailsListener.onDuration(duration);
                        }
                    }
                    break;

                case DFClientMessages.MESSAGE_TRIP_HISTORY:
                    String tripHistory = msg.getData().getString("BUNDLE_TRIP_HISTORY");
                    for (IDFListener listener : mListeners) {
                        if (listener instanceof IDFTripDetailsListener) {
                            IDFTripDetailsListener tripDetailsListener = (IDFTripDetailsListener) listener;
                            tripDetailsListener.onTripHistory(tripHistory);
                        }
                    }
                    break;

                case DFClientMessages.MESSAGE_TRIP_DETAIL:
                    String tripDetail = msg.getData().getString("BUNDLE_TRIP_DETAIL");
                    for (IDFListener listener : mListeners) {
                        if (listener instanceof IDFTripDetailsListener) {
                            IDFTripDetailsListener tripDetailsListener = (IDFTripDetailsListener) listener;
                            tripDetailsListener.onTripDetails(tripDetail);
                        }
                    }

                    break;

                case DFClientMessages.MESSAGE_CLIENT_CLOSING:
                    // Unbinds first, then stops the service only when arg1 is 0; e.g.
                    // release(false) posts arg1 = 0, so DFService is stopped as well.
                    mContext.unbindService(mConnection);
                    if (0 == msg.arg1) {
                        mContext.stopService(new Intent(mContext, DFService.class));
                    }
                    // Quitting ends Looper.loop(), so the thread finishes and later messages to
                    // mClient are no longer handled.
                    mMyLooper.quit();
                    break;
                default:
                    // Unknown codes are logged and passed to the base Handler.
                    Log.e(TAG, "Unhandled message: " + msg);
                    super.handleMessage(msg);
            }
            }
        }
    }
}
