/*
 * Carries one configuration entry. The JSON constructor reads the numeric key id, the key's name
 * from the nested key object, and the value. createConfigurationJSON builds the request form from
 * a name and value passed to it and reads none of this object's fields.
 */
package com.fenneria.android.sdk.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One device configuration entry. The server sends {"keyId":23,"key":{"id":23,"name":"Postal
 * Code"},"value":"12345"}; requests carry the key by name only.
 */
public class Configuration extends DomainObject {

    private final static String KEY_ID = "keyId";
    private final static String KEY = "key";
    private final static String NAME = "name";
    private final static String VALUE = "value";

    private int keyID;
    private String key;
    private String value;

    public Configuration() {
    }

    public Configuration(JSONObject aConfigurationJSON) {
        // A null object leaves keyID at 0, and key and value at null.
        if (aConfigurationJSON != null) {
            keyID = aConfigurationJSON.optInt(KEY_ID);
            JSONObject keyJSON = aConfigurationJSON.optJSONObject(KEY);
            if (keyJSON != null) {
                // The null fallback makes a missing name read as null rather than an empty string;
                // the value below is read the same way.
                key = keyJSON.optString(NAME, null);
            }
            value = aConfigurationJSON.optString(VALUE, null);
        }
    }

    /**
     * Builds the request form of an entry: {"key":{"name":aName},"value":aValue}.
     */
    public JSONObject createConfigurationJSON(String aName, String aValue) throws JSONException {
        JSONObject keyJSON = new JSONObject();
        keyJSON.put(NAME, aName);
        JSONObject configurationJSON = new JSONObject();
        configurationJSON.put(KEY, keyJSON);
        configurationJSON.put(VALUE, aValue);
        return configurationJSON;
    }

    public int getKeyID() {
        return keyID;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String aKey) {
        key = aKey;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String aValue) {
        value = aValue;
    }
}
