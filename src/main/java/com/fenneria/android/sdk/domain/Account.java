/*
 * Holds one backend account record, filled either by Gson through its field names or by the JSON
 * constructor. That constructor copies the known keys through the setters and turns each element
 * of the devices array into a Device. String fields start as empty strings and devices as an empty
 * list, so they stay non-null unless a setter or the parser stores null. The Long fields start as
 * null.
 */
package com.fenneria.android.sdk.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An account as the backend returns it. Gson fills it by field name, and the JSON constructor
 * reads the /v2/accounts responses. Strings start empty, so callers may call length() on them.
 */
public class Account extends DomainObject {

    /**
     * Key names that the JSON constructor reads. The twitter fields and the password have no key
     * here, so that constructor leaves them at their initial values.
     */
    private final static String ID = "id";
    private final static String EMAIL_ADDRESS = "emailAddress";
    private final static String FIRST_NAME = "firstName";
    private final static String LAST_NAME = "lastName";
    private final static String PHONE_NUMBER = "phoneNumber";
    private final static String BIRTH_DATE = "birthDate";
    private final static String FACEBOOK_ID = "facebookId";
    private final static String FACEBOOK_TOKEN = "facebookToken";
    private final static String DEVICES = "devices";

    /**
     * Boxed, so an unset id, birth date or Facebook ID reads as null after Gson or the no-argument
     * constructor, while the JSON constructor stores 0 for a missing key.
     */
    private Long id;
    private String firstName = "";
    private String lastName = "";
    private String emailAddress = "";
    private String phoneNumber = "";
    /**
     * The JSON constructor never reads this field; only setPassword changes it.
     */
    private String password = "";
    private Long birthDate;
    private Long facebookId;
    private String facebookToken = "";
    private Long twitterId;
    private String twitterToken = "";
    private String twitterSecretKey = "";
    private List<Device> devices = new ArrayList<Device>();

    public Account() {
    }

    /**
     * Absent numbers read as 0 and absent devices as an empty list.
     */
    public Account(JSONObject aAccountJSON) {
        // optLong gives 0 when the key is missing or cannot be read as a number, so an account
        // without an id gets id 0, not null.
        setId(aAccountJSON.optLong(ID));
        // optString gives an empty string for a missing key, matching the empty-string defaults.
        setEmailAddress(aAccountJSON.optString(EMAIL_ADDRESS));
        setFirstName(aAccountJSON.optString(FIRST_NAME));
        setLastName(aAccountJSON.optString(LAST_NAME));
        setPhoneNumber(aAccountJSON.optString(PHONE_NUMBER));
        setBirthDate(aAccountJSON.optLong(BIRTH_DATE));
        setFacebookId(aAccountJSON.optLong(FACEBOOK_ID));
        setFacebookToken(aAccountJSON.optString(FACEBOOK_TOKEN));
        // optJSONArray returns null when the key is missing or is not an array, which leaves the
        // list empty; otherwise each element becomes one Device, in array order.
        JSONArray devicesArray = aAccountJSON.optJSONArray(DEVICES);
        if (devicesArray != null) {
            for (int i = 0; i < devicesArray.length(); i++) {
                devices.add(new Device(devicesArray.optJSONObject(i)));
            }
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long aId) {
        id = aId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String aFirstName) {
        firstName = aFirstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String aLastName) {
        lastName = aLastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String aEmailAddress) {
        emailAddress = aEmailAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String aPhoneNumber) {
        phoneNumber = aPhoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String aPassword) {
        password = aPassword;
    }

    public Long getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Long aBirthDate) {
        birthDate = aBirthDate;
    }

    public Long getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(Long aFacebookId) {
        facebookId = aFacebookId;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public void setFacebookToken(String aFacebookToken) {
        facebookToken = aFacebookToken;
    }

    public Long getTwitterId() {
        return twitterId;
    }

    public String getTwitterToken() {
        return twitterToken;
    }

    public void setTwitterToken(String aTwitterToken) {
        twitterToken = aTwitterToken;
    }

    public String getTwitterSecretKey() {
        return twitterSecretKey;
    }

    public void setTwitterSecretKey(String aTwitterSecretKey) {
        twitterSecretKey = aTwitterSecretKey;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public void setDevices(List<Device> aDevices) {
        // Stores the given list object itself rather than copying its elements, so later changes
        // to the passed list show through getDevices.
        devices = aDevices;
    }
}
