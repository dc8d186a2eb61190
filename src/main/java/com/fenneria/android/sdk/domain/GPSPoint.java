package com.fenneria.android.sdk.domain;

import org.json.JSONObject;

/**
 * The class GPSPoint contains all relevant GPS point data for a trip.
 */
public class GPSPoint extends DomainObject {
    private final static String LATITUDE = "lat";
    private final static String LONGITUDE = "lon";
    private final static String EVENT_DATE_TIME = "eventDateTime";
    private final static String ID = "id";
    private final static String GPS_SPEED = "gpsSpeed";
    private final static String GPS_BEARING = "gpsBearing";


    /**
     * This is the latitude value for the GPS point being represented.
     */
    private Float latitude;

    /**
     * This is the longitude value for the GPS point being represented.
     */
    private Float longitude;

    /**
     * This is the event date and time in Epoch time (UTC).
     */
    private Long eventDateTime;

    /**
     * This is the ID of the trip that the GPS point is associated with.
     */
    private Integer tripId;

    private Float gpsSpeed;
    private Float gpsBearing;

    /**
     * Expects a non-null object. Missing coordinates, speed and bearing become NaN rather than
     * null; a missing id or time becomes 0.
     */
    public GPSPoint(JSONObject aGPSPointJSON) {
        // The "id" value is stored as tripId and returned by getTripID.
        this.tripId = aGPSPointJSON.optInt(ID);
        // Narrowing to float keeps about seven significant digits, so a latitude of 51.5073509 is
        // stored as about 51.50735.
        this.latitude = (float) aGPSPointJSON.optDouble(LATITUDE);
        this.longitude = (float) aGPSPointJSON.optDouble(LONGITUDE);
        this.eventDateTime = aGPSPointJSON.optLong(EVENT_DATE_TIME);
        this.gpsSpeed = (float) aGPSPointJSON.optDouble(GPS_SPEED);
        this.gpsBearing = (float) aGPSPointJSON.optDouble(GPS_BEARING);
    }

    /**
     * @return the latitude
     */
    public Float getLatitude() {
        return latitude;
    }

    /**
     * Unlike the constructor, the setters accept null.
     */
    public void setLatitude(Float aLatitude) {
        this.latitude = aLatitude;
    }

    /**
     * @return the longitude
     */
    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float aLongitude) {
        this.longitude = aLongitude;
    }

    /**
     * This is the event date and time in Epoch time (UTC).
     *
     * @return the eventDateTime
     */
    public Long getEventDateTime() {
        return eventDateTime;
    }

    public void setEventDateTime(Long aEventDateTime) {
        this.eventDateTime = aEventDateTime;
    }

    /**
     * This is the ID of the trip that the GPS point is associated with.
     *
     * @return the tripId
     */
    public Integer getTripID() {
        return tripId;
    }

    public void setTripID(Integer aTripId) {
        this.tripId = aTripId;
    }

    /**
     * @return gpsSpeed
     */
    public Float getGPSSpeed() {
        return gpsSpeed;
    }

    public void setGPSSpeed(Float aGPSSpeed) {
        this.gpsSpeed = aGPSSpeed;
    }

    public Float getGPSBearing() {
        return gpsBearing;
    }

    public void setGPSBearing(Float aGPSBearing) {
        this.gpsBearing = aGPSBearing;
    }
}
