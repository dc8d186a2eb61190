/*
 * Keeps sign-in state in static fields shared by the whole process, so every Credentials instance
 * and the static setters read and write one copy. Tokens arrive either from a JSON response string
 * through the constructor or from setCredentialValues, and account details come from
 * setFinalCredentailValues.
 */
package com.fenneria.android.sdk.domain;

import com.fenneria.android.sdk.DFException;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Credentials {
	
	private static final int millisecondsToSecondsFactor = 1000;
	
    private static String accessToken = null;
    private static Integer deviceId = null;
    private static String refreshToken = null;
    private static String emailAddress = "";
    private static String password = "";
    private static Integer tokenExpiresIn = null;
    private static Integer accountId = null;
    
    Credentials(){}
    
	/**
	 * The access_token and refresh_token keys fall back to an empty string when absent, and text
	 * that is not a JSON object becomes a DFException. The other static fields keep whatever they
	 * held before.
	 */
	Credentials(String aCredentialData) throws DFException{

		try {
            JSONObject aJsonObject = new JSONObject(aCredentialData);
            accessToken = aJsonObject.optString("access_token");
            refreshToken = aJsonObject.optString("refresh_token");

        } catch (JSONException e) {
            throw new DFException("JSONException: No such mapping exists");
        }
		
	}

	public static void setCredentialValues(String aBearerAccessToken, String aBearerRefreshToken, int aTokenExpiresIn){
		
		accessToken = aBearerAccessToken;
		refreshToken = aBearerRefreshToken;
		tokenExpiresIn = aTokenExpiresIn;
		
	}
	
	public static void setFinalCredentailValues(String aEmailAddress, String aPassword, int aDeviceID, int aAccountID){
		
		emailAddress = aEmailAddress;
		password = aPassword;
		deviceId = aDeviceID;
		accountId = aAccountID;
		
	}
	
	/**
     * 
     * @return the accessToken
     */
    String getAccessToken() {
        return accessToken;
    }

    String getRefreshToken() {
        return refreshToken;
    }
    
    String getPassword(){
    	return password;
    }

    String getEmailAddress(){
    	return emailAddress;
    }
    
    /**
     * deviceId starts null, so this unboxing throws until setFinalCredentailValues has run.
     */
    int getDeviceId(){
    	return deviceId;
    }
    
    static Date getExpiresIn(long aExpiresInSeconds){

		Date now = Calendar.getInstance().getTime();			 
    	// Seconds become milliseconds added to the current time, so 3600 gives a Date one hour
    	// ahead. The multiplication is done in long.
    	long newDateinMillis = now.getTime() + (aExpiresInSeconds * millisecondsToSecondsFactor);
		Date expiresIn = new Date(newDateinMillis);
		return expiresIn;
	}
    
    boolean isAuthorizedAccount(){
		return false;
    	
    }

}
