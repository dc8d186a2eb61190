package com.fenneria.android.sdk.domain;

import org.json.JSONObject;

/**
 * One recorded reading of a trip. Trips and analyzer outputs list them; the app reads none of
 * their fields, so nothing is kept.
 */
public class Event extends DomainObject {

    public Event(JSONObject aEventJSON) {
    }
}
