package com.fenneria.android.sdk.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AnalyzerOutput class contains data returned from an analyzer.
 */
public class AnalyzerOutput extends DomainObject {

    private final static String EVENT_DATE_TIME = "eventDateTime";
    private final static String ANALYZER_OUTPUT_ID = "id";
    private final static String DESCRIPTION = "description";
    private final static String ANALYZER_OUTPUT_TYPE_ID = "analyzerOutputTypeId";
    private final static String VALUE = "value";
    private static final String MAX_SPEED = "Max Speed";
    private static final String MEAN_ACCELERATION = "Mean_Acceleration";
    private static final String MEAN_DECELERATION = "Mean Deceleration";
    private static final String EVENTS = "events";

    private static final String DISTANCE = "distanceTravelled";
    /**
     * This is event date and time in Epoch time.
     */
    private Long eventDateTime;

    /**
     * The description of this analyzer output.
     */
    private String outputDescription;

    /**
     * This is the OutputTypeId of the analyzer output.
     */
    private Integer outputTypeId;

    /**
     * This is the Id of the analyzer output.
     */

    private Integer Id;
    /**
     * This is the value of the analyzer output.
     */
    private Float outputValue;

    private Float maxSpeed;
    private Float distanceTravelled;
    private List<Event> events;

    /**
     * Expects a non-null object. Missing numbers default to 0, a missing description to an empty
     * string and a missing value to NaN.
     */
    public AnalyzerOutput(JSONObject aAnalyzerOutputJSON) {
        this.setEventDateTime(aAnalyzerOutputJSON.optLong(EVENT_DATE_TIME));
        this.setId(aAnalyzerOutputJSON.optInt(ANALYZER_OUTPUT_ID));
        this.setOutputDescription(aAnalyzerOutputJSON.optString(DESCRIPTION));
        this.setOutputTypeId(aAnalyzerOutputJSON.optInt(ANALYZER_OUTPUT_TYPE_ID));
        this.setOutputValue((float) aAnalyzerOutputJSON.optDouble(VALUE));
        // The description decides which extra field mirrors the value. "Max Speed" fills maxSpeed,
        // "distanceTravelled" fills distanceTravelled, and any other description leaves both null.
        // The match is exact and case-sensitive.
        if(aAnalyzerOutputJSON.optString(DESCRIPTION).equals(MAX_SPEED))
            this.setMaxSpeed((float)aAnalyzerOutputJSON.optDouble(VALUE));
        else if(aAnalyzerOutputJSON.optString(DESCRIPTION).equals(DISTANCE))
            this.setDistanceTravelled((float)aAnalyzerOutputJSON.optDouble(VALUE));
        try {

            // The events array is copied by reparsing its text, which is the only call here that
            // can throw JSONException. With no array, events stays null; an empty array gives an
            // empty list.
            if(aAnalyzerOutputJSON.optJSONArray(EVENTS) != null) {
                JSONArray eventsArray = new JSONArray(aAnalyzerOutputJSON.optJSONArray(EVENTS).toString());
                events = new ArrayList<>();

                for (int i = 0; i < eventsArray.length(); i++) {
                    // optJSONObject returns null for an entry that is not an object, and that null
                    // is passed on to Event.
                    events.add(new Event(eventsArray.optJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            // A parse failure is printed and swallowed, so the fields set above are kept.
            e.printStackTrace();
        }

    }


    /**
     * Leaves every field null.
     */
    public AnalyzerOutput() {

    }

    /**
     * This is event date and time in Epoch time.
     *
     * @return the eventDateTime
     */
    public Long getEventDateTime() {
        return eventDateTime;
    }

    public void setEventDateTime(Long aDate) {
        this.eventDateTime = aDate;
    }

    /**
     * The description of this analyzer output.
     *
     * @return the description
     */
    public String getOutputDescription() {
        return outputDescription;
    }

    public void setOutputDescription(String aOutputDescription) {
        this.outputDescription = aOutputDescription;
    }

    /**
     * This is the OutputTypeId of the analyzer output.
     *
     * @return the output type id
     */
    public Integer getOutputTypeId() {
        return outputTypeId;
    }

    public void setOutputTypeId(Integer aOutputTypeId) {
        this.outputTypeId = aOutputTypeId;
    }

    /**
     * This analyzer output value.
     *
     * @return the outputValue
     */
    public float getOutputValue() {
        return outputValue == null ? Float.NaN : outputValue;
    }

    public void setOutputValue(float aOutputValue) {
        this.outputValue = aOutputValue;
    }

    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        Id = id;
    }


    public Float getDistanceTravelled() {
        return distanceTravelled;
    }

    public void setDistanceTravelled(Float distanceTravelled) {
        this.distanceTravelled = distanceTravelled;
    }

    public Float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(Float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }
}
