/*
 * Builds a trip from JSON: id, device id, start and end times, an event list, output and sample
 * rates, and a type id. Both constructors are package-private, so trips are created only from
 * within this package. With a null JSON object every field stays null; otherwise numeric fields
 * default to 0 for missing keys. The events list exists only when the JSON supplied at least one
 * event or setEvents was called, and addEvent depends on that.
 */
package com.fenneria.android.sdk.domain;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trip extends DomainObject {

	private static final String END_DATE_TIME = "endDateTime";
	private static final String START_DATE_TIME = "startDateTime";
	private static final String DEVICE_ID = "deviceId";

	/**
	 * The trip type id is read from the key eventGroupTypeId.
	 */
	private static final String TYPE_ID = "eventGroupTypeId";
	private static final String EVENTS = "events";
	private static final String ID = "id";
	private static final String OUTPUT_RATE_MILLIS = "outputRateMillis";

	private static final String SAMPLE_RATE_MILLIS = "sampleRateMillis";
	private static final String TAG = "Trip";

	private Long tripId;
	private Integer tripTypeID;
	private Long deviceId;
	private Long startDateTime;
	private Long endDateTime;
	private Integer sampleRateMillis;
	private Integer outputRateMillis;
	private List<Event> events;

	/**
	 * Leaves every field null, including events, so addEvent has no effect until setEvents
	 * supplies a list.
	 */
	Trip() {
	}

	Trip(JSONObject aTrip) {
		if (aTrip != null) {
			// optLong and optInt give 0 for missing keys, so these fields are 0 rather than null
			// once the JSON is non-null.
			setId(aTrip.optLong(ID));
			setDeviceId(aTrip.optLong(DEVICE_ID));
			setStartDateTime(aTrip.optLong(START_DATE_TIME));
			setEndDateTime(aTrip.optLong(END_DATE_TIME));

			JSONArray eventsArray;
			try {
				if (aTrip.optJSONArray(EVENTS) != null) {
					// Re-parses the array's text into a separate JSONArray; that constructor can
					// throw JSONException, hence the catch below.
					eventsArray = new JSONArray(aTrip.optJSONArray(EVENTS).toString());

					// An empty array leaves events null, the same as a missing one.
					if (eventsArray != null & eventsArray.length() > 0) {
						events = new ArrayList<Event>();

						for (int i = 0; i < eventsArray.length(); i++) {
							// optJSONObject returns null for an element that is not an object, and
							// that null is passed to Event.
							events.add(new Event(eventsArray.optJSONObject(i)));
						}
					}

				} else {

					Log.d(TAG, "events is NULL.");
				}
			} catch (JSONException e) {
				// A parse failure prints the stack trace and construction continues, so the rates
				// and type id below are still set.
				e.printStackTrace();
			}

			setOutputRateMillis(aTrip.optInt(OUTPUT_RATE_MILLIS));
			setSampleRateMillis(aTrip.optInt(SAMPLE_RATE_MILLIS));
			setTripTypeID(aTrip.optInt(TYPE_ID));
		}

	}

	public Long getId() {
		return tripId;
	}

	public void setId(Long id) {
		this.tripId = id;
	}

	public Integer getTripTypeID() {
		return tripTypeID;
	}

	public void setTripTypeID(Integer tripTypeID) {
		this.tripTypeID = tripTypeID;
	}

	public Long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}

	public Long getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Long startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Long getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(Long endDateTime) {
		this.endDateTime = endDateTime;
	}

	public Integer getSampleRateMillis() {
		return sampleRateMillis;
	}

	public void setSampleRateMillis(Integer sampleRateMillis) {
		this.sampleRateMillis = sampleRateMillis;
	}

	public Integer getOutputRateMillis() {
		return outputRateMillis;
	}

	public void setOutputRateMillis(Integer outputRateMillis) {
		this.outputRateMillis = outputRateMillis;
	}

	public List<Event> getEvents() {
		return events;
	}

	public void setEvents(List<Event> events) {
		this.events = events;
	}

	/***
	 * Adds the event from the parameter to the trips's list of events.
	 * 
	 * @param tripEvent
	 */
	public void addEvent(Event tripEvent) {
		// Appends only when a list already exists; on a trip built without events the call has no
		// effect.
		if (events != null)
			events.add(tripEvent);
	}

}
