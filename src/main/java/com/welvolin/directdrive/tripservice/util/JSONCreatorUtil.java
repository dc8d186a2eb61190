/*
 * Builds the org.json payload for a trip upload. jsonPerReadingZEventsParser turns one stored
 * sensor row and one GPS row, both ContentValues keyed by Z-prefixed columns, into a single event
 * object by passing the same JSONObject through jsonEventCreator and then
 * jsonEventWithGPSDataCreator. jsonUploadTripDataCreator then wraps a list of such events with the
 * device id, trip times and rates. JSON exceptions are logged and the partly filled object is
 * still returned.
 */
package com.welvolin.directdrive.tripservice.util;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the JSON objects in order to send to the server.
 *
 */
public class JSONCreatorUtil {

    /**
     * Fills event in place and returns it; each sensor value is added only when it is non-null and
     * differs from DEFAULT_SENSOR_VALUE, while the timestamp is always put.
     */
    public static JSONObject jsonEventCreator(JSONObject event, Float accelX, Float accelY, Float accelZ, Float magX, 
            Float magY, Float magZ, Float gyroX, Float gyroY, Float gyroZ, Long timeStamp) {
        
        final String commaSeperator = ", ";
        final StringBuilder sb = new StringBuilder();
        sb.append("jsonEventCreator: values: ")
            .append("accelX:" + accelX).append(commaSeperator)
            .append("accelY:" + accelY).append(commaSeperator)
            .append("accelZ:" + accelZ).append(commaSeperator)
            .append("magX:" + magX).append(commaSeperator)
            .append("magY:" + magY).append(commaSeperator)
            .append("magZ:" + magZ).append(commaSeperator)
            .append("gyroX:" + gyroX).append(commaSeperator)
            .append("gyroY:" + gyroY).append(commaSeperator)
            .append("gyroZ:" + gyroZ);
        // The log line prints every value, including nulls and sentinel 1000.0 values that are
        // left out of the JSON.
        Log.d(JSONCreatorUtil.class.getSimpleName(), sb.toString());
        
        // A NaN or infinite value makes put throw; the catch then skips every later field,
        // including the timestamp.
        try {
            // After the null check the Float is unboxed and compared numerically with the int
            // 1000, so 1000.0f is skipped and 999.5f is put as accelX.
            if (accelX != null && accelX != DEFAULT_SENSOR_VALUE) {
                event.put(JSONEvent.ACCELX, accelX);
            }
            if (accelY != null && accelY != DEFAULT_SENSOR_VALUE) {
                event.put(JSONEvent.ACCELY, accelY);
            }
            if (accelZ != null && accelZ != DEFAULT_SENSOR_VALUE) {
                event.put(JSONEvent.ACCELZ, accelZ);
            }
            if (magX != null && magX != DEFAULT_SENSOR_VALUE) {
                event.put(JSONEvent.MAGX, magX);
            }
            if (magY != null && magY != DEFAULT_SENSOR_VALUE) {
                event.put(JSONEvent.MAGY, magY);
            }
            if (magZ != null && magZ != DEFAULT_SENSOR_VALUE) {
                event.put(JSONEvent.MAGZ, magZ);
            }
            if (gyroX != null && gyroX != DEFAULT_SENSOR_VALUE) {
                event.put(JSONEvent.GYROX, gyroX);
            }
            if (gyroY != null && gyroY != DEFAULT_SENSOR_VALUE) {
                event.put(JSONEvent.GYROY, gyroY);
            }
            if (gyroZ != null && gyroZ != DEFAULT_SENSOR_VALUE) {
                event.put(JSONEvent.GYROZ, gyroZ);
            }
            // A null timeStamp leaves no eventDateTime key, since Android's JSONObject.put with a
            // null value removes the mapping.
            event.put(JSONEvent.TIMESTAMP, timeStamp);
        } catch (JSONException exception) {
            Log.e(JSONCreatorUtil.class.getSimpleName(), exception);
        }

        return event;

    }

    /**
     * Unlike jsonEventCreator, a null event is rejected with an explicit NullPointerException.
     */
    public static JSONObject jsonEventWithGPSDataCreator(JSONObject event, Float lat, Float longitude, Float speed, Float bearing, Long timeStamp) {
        if (event == null) {
            throw new NullPointerException("JSONCreatorUtil -> JSON Object can't be null");
        }
        
        try {
            // GPS values are put without the sentinel filter; a null one removes or omits its key.
            event.put(JSONEventWithGPSData.LAT, lat);
            event.put(JSONEventWithGPSData.LON, longitude);
            event.put(JSONEventWithGPSData.GPSSPEED, speed);
            event.put(JSONEventWithGPSData.GPSBEARING, bearing);
            event.put(JSONEventWithGPSData.TIMESTAMP, timeStamp);
        } catch (JSONException exception) {
            Log.e(JSONCreatorUtil.class.getSimpleName(), exception);
        }
        
        return event;
        
    }

    /**
     * Events keep their list order in the array; a null list throws before any object is created.
     */
    public static JSONObject jsonUploadTripDataCreator(ArrayList<JSONObject> events, int deviceId, long startDateTime, 
    		long endDateTime, long sampleRateMillis, long outputRateMillis) {
        if (events == null) {
            throw new NullPointerException("JSONCreatorUtil -> JSON Object can't be null");
        }
        final JSONObject trip = new JSONObject();
        
        try {
            trip.put(DEVICEID, deviceId);
            trip.put(STARTDATETIME, startDateTime);
            trip.put(ENDDATETIME, endDateTime);
            trip.put(SAMPLERATEMILLIS, sampleRateMillis);
            trip.put(OUTPUTRATEMILLIS, outputRateMillis);
            final JSONArray eventsArray = new JSONArray();
            for (final JSONObject event : events) {
            	eventsArray.put(event);
			}
            trip.put(EVENTS, eventsArray);
        } catch (JSONException exception) {
            Log.e(JSONCreatorUtil.class.getSimpleName(), exception);
        }
        
        return trip;
        
    }

    public static JSONObject jsonPerReadingZEventsParser(ContentValues zEventContentValues, ContentValues zGPSContentValues) {
        JSONObject event = new JSONObject();
        // With both rows null or empty the result is an empty JSONObject.
        if (zEventContentValues != null && zEventContentValues.size() != 0) {
            event = jsonEventCreator(event, 
                    zEventContentValues.getAsFloat("ZACCELX"), zEventContentValues.getAsFloat("ZACCELY"), 
                    zEventContentValues.getAsFloat("ZACCELZ"), zEventContentValues.getAsFloat("ZMAGX"), 
                    zEventContentValues.getAsFloat("ZMAGY"), zEventContentValues.getAsFloat("ZMAGZ"), 
                    zEventContentValues.getAsFloat("ZGYROX"), zEventContentValues.getAsFloat("ZGYROY"), 
                    zEventContentValues.getAsFloat("ZGYROZ"), zEventContentValues.getAsLong("ZDEVICETIMESTAMP"));
        }
        
        if (zGPSContentValues != null && zGPSContentValues.size() != 0) {

            // Both creators write the same eventDateTime key, so when both rows are present the
            // GPS Z_ZTIMESTAMP overwrites the sensor ZDEVICETIMESTAMP.
            event = jsonEventWithGPSDataCreator(event, 
                    zGPSContentValues.getAsFloat("ZLATITUDE"), zGPSContentValues.getAsFloat("ZLONGITUDE"), 
                    zGPSContentValues.getAsFloat("ZSPEED"), zGPSContentValues.getAsFloat("ZBEARING"),
                    zGPSContentValues.getAsLong("Z_ZTIMESTAMP"));

        }
        return event;
    }
    
    static class JSONEvent {
        static final String ACCELX = "accelX", ACCELY = "accelY", ACCELZ = "accelZ",
                            MAGX = "magX", MAGY = "magY", MAGZ = "magZ", 
                            GYROX = "gyroX", GYROY = "gyroY", GYROZ = "gyroZ",
                            TIMESTAMP = "eventDateTime";
    }

    /**
     * Extending JSONEvent makes JSONEventWithGPSData.TIMESTAMP the same eventDateTime key.
     */
    static class JSONEventWithGPSData extends JSONEvent {
        static final String LAT = "lat", LON = "lon", GPSSPEED = "gpsSpeed", GPSBEARING = "gpsBearing";
    }
    
    /**
     * Sentinel meaning no reading; compared against the Float sensor values after promotion to
     * float.
     */
    final private static int DEFAULT_SENSOR_VALUE = 1000;
    
    /**
     * Top-level keys of the trip object built by jsonUploadTripDataCreator.
     */
    final static String  DEVICEID = "deviceId", STARTDATETIME = "startDateTime", ENDDATETIME = "endDateTime", 
                         SAMPLERATEMILLIS = "sampleRateMillis", OUTPUTRATEMILLIS = "outputRateMillis",
                         EVENTS = "events";
    
}
