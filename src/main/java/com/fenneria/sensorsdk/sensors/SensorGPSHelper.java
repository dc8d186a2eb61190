/*
 * Tracks device location for a set of client Handlers, drawing on the platform GPS provider, the
 * network provider and a Play services LocationClient. Registering the first handler attaches the
 * GPS status listener, connects the client and calls requestLocationUpdates. That method starts
 * GPS updates, then tries to answer at once from a recent cached GPS fix or a recent Play services
 * location, and otherwise starts NetworkGPSListener as a stopgap. GPS fixes and provider on/off
 * changes are sent to every handler as messages. Removing the last handler stops all updates. The
 * volatile flags are written by callbacks and read by getGPSTime.
 */
package com.fenneria.sensorsdk.sensors;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One instance is the GPS status listener, the GPS location listener and the Play services
 * callback, so removeUpdates(this) and removeGpsStatusListener(this) detach what
 * requestLocationUpdates and registration attached.
 */
class SensorGPSHelper implements android.location.GpsStatus.Listener, LocationListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    private static final String TAG = SensorGPSHelper.class.getSimpleName();
    private Context mContext;
    private LocationManager mLocationManager;
    private NetworkGPSListener mNetworkListner;
    private Location mGMSLocation;
    /**
     * Seeded from the provider state in the constructor; after that, only the provider
     * enable/disable callbacks change it.
     */
    private volatile boolean isGPSSwitchON = false;
    private volatile boolean isGPSFixAvailable = false;
    /**
     * -1 means no GPS fix has arrived yet; onLocationChanged sets it to the fix time in epoch
     * milliseconds.
     */
    private volatile long gpsTime = -1;
    /**
     * The copy-on-write set ignores duplicate handlers, and loops over it see a snapshot, so
     * adding or removing a handler during a broadcast does not throw.
     */
    private Set<Handler> clientHandlers = new CopyOnWriteArraySet<Handler>();
    private static final int DEFAULT_SAMPLERATE_MILLIS = 2000;
    /**
     * Zero is passed as the minimum distance, so updates are limited only by sampleRateMillis.
     */
    private static final int LOCATION_UPDATE_DISTANCE = 0;
    private int sampleRateMillis = DEFAULT_SAMPLERATE_MILLIS;
    private LocationClient mLocationClient;
    /**
     * Re-read from the GPS provider on every requestLocationUpdates call; NetworkGPSListener
     * compares network fixes against it.
     */
    private Location mLastKnownGPSLocation;

    /**
     * Connects the client at once, so mGMSLocation may be filled before any handler registers.
     */
    SensorGPSHelper(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        isGPSSwitchON = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        mLocationManager.addGpsStatusListener(this);
        mNetworkListner = new NetworkGPSListener();
        mLocationClient = new LocationClient(context, this, this);
        mLocationClient.connect();
	}

	/**
	 * Sets no fields, so the location manager and the location client stay null.
	 */
	SensorGPSHelper() {

	}

    /**
     * Returns null unless GPS is switched on, a fix time is recorded and a fix is current. A
     * non-null pattern formats the time with SimpleDateFormat in the default time zone, and a bad
     * pattern throws IllegalArgumentException. A null pattern returns the raw milliseconds, e.g.
     * gpsTime 123456 gives "123456".
     */
    String getGPSTime(String timeFormat) throws IllegalArgumentException {
        String locationTime = null;
        if (isGPSSwitchON && (gpsTime != -1) && isGPSFixAvailable) {
            if (timeFormat != null) {
                SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
                locationTime = sdf.format(new Date(gpsTime));
            } else {
                locationTime = "" + gpsTime;
            }
        }
        return locationTime;
    }

    void registerForLocationUpdates(Handler handler) {

        if (isGpsAvailable()) {
            // Emptiness is checked before the add, so setup runs only when the set goes from zero
            // handlers to one; later handlers join the running updates.
            boolean isEmpty = clientHandlers.isEmpty();
            clientHandlers.add(handler);
            if (isEmpty) {
                mLocationManager.addGpsStatusListener(this);
                mLocationClient.connect();
                requestLocationUpdates();
            }
        } else {
            // No GPS provider on this device: notify the caller directly
            Message msg = Message.obtain();
            msg.what = SensorGPS.MESSAGE_GPS_NOT_AVAILABLE;
            msg.setTarget(handler);
            msg.sendToTarget();
        }
    }

    /**
     * Reports whether the device has a GPS provider at all, not whether the user has it switched
     * on.
     */
    public boolean isGpsAvailable() {
        LocationProvider provider = mLocationManager.getProvider(LocationManager.GPS_PROVIDER);
        if (provider == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Removing an unknown handler changes nothing. Teardown runs only when the set becomes empty.
     */
    void unregisterForLocationUpdates(Handler handler) {
        clientHandlers.remove(handler);
        if (clientHandlers.isEmpty()) {
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(this);
                mLocationManager.removeGpsStatusListener(this);
                // Cleared so that getGPSTime returns null until the next first-fix event.
                isGPSFixAvailable = false;
                mLocationClient.disconnect();
                if (mNetworkListner != null) {
                    // The listener object is kept, so a later requestLocationUpdates reuses it.
                    mLocationManager.removeUpdates(mNetworkListner);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            Log.d(TAG, "Using GPS Provider, Accuracy: " + location.getAccuracy());
            gpsTime = location.getTime();

            if (mNetworkListner != null) {
                mLocationManager.removeUpdates(mNetworkListner);
                // Nulling the listener after the first GPS fix also stops later provider and
                // first-fix events from removing it again; requestLocationUpdates creates a new
                // one when needed.
                mNetworkListner = null;
            }

            for (Handler handler : clientHandlers) {
                handler.obtainMessage(SensorGPS.MESSAGE_LOCATION_UPDATES, location).sendToTarget();
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, "onProviderDisabled()");
        // The flag starts from the provider state at construction; afterwards only these
        // callbacks change it.
        isGPSSwitchON = false;

        Log.d(TAG, "GPS Provider: " + isGPSSwitchON);

        Message msg = Message.obtain();
        msg.what = SensorGPS.MESSAGE_GPS_OFF;
        sendMessageToRegisteredClients(msg);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, "onProviderEnabled()");
        isGPSSwitchON = true;
        Log.d(TAG, "GPS Provider: " + isGPSSwitchON);

        Message msg = Message.obtain();
        msg.what = SensorGPS.MESSAGE_GPS_ON;
        sendMessageToRegisteredClients(msg);
        if (mNetworkListner != null) {
            mLocationManager.removeUpdates(mNetworkListner);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        switch (status) {
            case LocationProvider.AVAILABLE:
                Log.d(TAG, "onStatusChanged(): LocationProvider.AVAILABLE");
                break;
            case LocationProvider.OUT_OF_SERVICE:
                Log.d(TAG, "onStatusChanged(): LocationProvider.OUT_OF_SERVICE");
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                Log.d(TAG, "onStatusChanged(): LocationProvider.TEMPORARILY_UNAVAILABLE");
                break;
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        Log.d(TAG, "onGpsStatusChanged()");

        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                Log.d(TAG, "onGpsStatusChanged() : GPS_EVENT_STARTED");
                break;

            case GpsStatus.GPS_EVENT_STOPPED:
                Log.d(TAG, "onGpsStatusChanged() : GPS_EVENT_STOPPED");
                isGPSFixAvailable = false;
                break;

            case GpsStatus.GPS_EVENT_FIRST_FIX:
                Log.d(TAG, "onGpsStatusChanged() : GPS_EVENT_FIRST_FIX");
                isGPSFixAvailable = true;
                if (mNetworkListner != null) {
                    mLocationManager.removeUpdates(mNetworkListner);
                }
                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                break;
        }
    }

    /**
     * The given message is only used as a template for the copies and is never sent itself.
     */
    private void sendMessageToRegisteredClients(Message message) {
        for (Handler handler : clientHandlers) {
            // A Message can only be queued once, so each client gets its own copy
            Message copy = Message.obtain(message);
            copy.setTarget(handler);
            copy.sendToTarget();
        }
    }

    /**
     * With no handlers the rate is only stored for the next first registration. Otherwise both
     * listeners are re-registered so the new interval applies, and a recent cached location may be
     * pushed to the handlers again.
     */
    public void setSampleRateMillis(int sampleRateMillis) {
        this.sampleRateMillis = sampleRateMillis;
        if (!clientHandlers.isEmpty()) {
            mLocationManager.removeUpdates(this);
            if (mNetworkListner != null) {
                mLocationManager.removeUpdates(mNetworkListner);
            }
            requestLocationUpdates();
        }
    }

    public int getSampleRateMillis() {
        return this.sampleRateMillis;
    }

    /**
     * Stopgap source used only until a GPS or cached location can be sent; it removes itself once
     * it has sent a location.
     */
    private class NetworkGPSListener implements LocationListener {
        @Override
        public void onLocationChanged(Location networkLocation) {
            Log.d(TAG, "Network Provider: onLocationChanged(), Lat: " + networkLocation.getLatitude() + " Long: " + networkLocation.getLongitude() + "Accuracy: " + networkLocation.getAccuracy());
            if (mLastKnownGPSLocation != null) {
                Log.d(TAG, "Distance of GPS last known from n/w location: " + networkLocation.distanceTo(mLastKnownGPSLocation));
            }

            if (mGMSLocation != null) {
                Log.d(TAG, "Distance of GMS last known from n/w location: " + networkLocation.distanceTo(mGMSLocation));
            }

            // A coarse network fix near the last GPS location sends the older GPS location
            // instead. Example: accuracy 500 m and distance 150 m send mLastKnownGPSLocation.
            if (mLastKnownGPSLocation != null && networkLocation.getAccuracy() > 300 && networkLocation.distanceTo(mLastKnownGPSLocation) < 200) {
                Log.d(TAG, "Using Last known location:  Network Accuracy > 300 && distance < 200");
                for (Handler handler : clientHandlers) {
                    handler.obtainMessage(SensorGPS.MESSAGE_LOCATION_UPDATES, mLastKnownGPSLocation).sendToTarget();
                }

                Log.d(TAG, "Removing Network provider.");
                mLocationManager.removeUpdates(mNetworkListner);
            } else {
                Log.d(TAG, "networkLocation Time: " + networkLocation.getTime() + "\nCurrent time: " + System.currentTimeMillis());
                // Otherwise a network fix is sent only if it is under 180000 ms (three minutes)
                // old, under 300 m accurate, and no GPS fix is current. Example: 60 s old at 250 m
                // is sent. An accuracy of exactly 300 m passes neither test, so nothing is sent
                // and the listener keeps running.
                if ((System.currentTimeMillis() - networkLocation.getTime()) < 180000 &&
                        networkLocation != null && networkLocation.getAccuracy() < 300
                        && !isGPSFixAvailable) {
                    Log.d(TAG, "Using NetworkGPSListener");
                    for (Handler handler : clientHandlers) {
                        handler.obtainMessage(SensorGPS.MESSAGE_LOCATION_UPDATES, networkLocation).sendToTarget();
                    }

                    Log.d(TAG, "Removing Network provider as we have got the first fix.");
                    mLocationManager.removeUpdates(mNetworkListner);
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                switch (status) {
                    case LocationProvider.AVAILABLE:
                        break;

                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        break;

                    case LocationProvider.OUT_OF_SERVICE:
                        break;
                }
            }
        }

    }

    /**
     * GPS updates always start first; the steps after that only choose a source for an immediate
     * answer. Example: a cached GPS fix 5 minutes old fails the age check, then a Play services
     * location 1 minute old at 50 m is sent, and no network listener starts.
     */
    private void requestLocationUpdates() {
        Log.d(TAG, "requestLocationUpdates()");
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, sampleRateMillis, LOCATION_UPDATE_DISTANCE, this);
        mLastKnownGPSLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (mLastKnownGPSLocation != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ssz");
            Log.d(TAG, "GPS lastKnownLocation Lat: " + mLastKnownGPSLocation.getLatitude() + " Long: " + mLastKnownGPSLocation.getLongitude() +
                    " Accuracy: " + mLastKnownGPSLocation.getAccuracy() + " time: " + sdf.format(new Date(mLastKnownGPSLocation.getTime())));

            // A last known GPS fix younger than three minutes is used directly
            if ((System.currentTimeMillis() - mLastKnownGPSLocation.getTime()) < 180000) {
                Log.d(TAG, "Using mLastKnownGPSLocation");
                for (Handler handler : clientHandlers) {
                    handler.obtainMessage(SensorGPS.MESSAGE_LOCATION_UPDATES, mLastKnownGPSLocation).sendToTarget();
                }
                return;
            }
        }

        // A Play services location must be under three minutes old and under 200 m accurate;
        // otherwise the network provider is used.
        if (mGMSLocation != null && (System.currentTimeMillis() - mGMSLocation.getTime()) < 180000 &&
                mGMSLocation.getAccuracy() < 200) {

            Log.d(TAG, "Using mGMSLocation");
            for (Handler handler : clientHandlers) {
                Log.d(TAG, "Sending to Handler : " + Handler.class.getSimpleName());
                handler.obtainMessage(SensorGPS.MESSAGE_LOCATION_UPDATES, mGMSLocation).sendToTarget();
            }
        } else {
            Log.d(TAG, "Requesting Network Listener");
            // Recreated here if onLocationChanged discarded it after a GPS fix.
            if (mNetworkListner == null) {
                mNetworkListner = new NetworkGPSListener();
            }
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, sampleRateMillis, LOCATION_UPDATE_DISTANCE, mNetworkListner);
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected()");
        mLocationClient.getLastLocation();
        mGMSLocation = mLocationClient.getLastLocation();
        if (mGMSLocation != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ssz");
            Log.d(TAG, "GMS loc Lat: " + mGMSLocation.getLatitude() + " Long: " + mGMSLocation.getLongitude() +
                    " Accuracy: " + mGMSLocation.getAccuracy() + " time: " + sdf.format(new Date(mGMSLocation.getTime())));
        } else
            Log.d(TAG, "loc is NULL");
    }

    @Override
    public void onDisconnected() {

    }
}
