/*
 * Holds the session's tokens and account identity in static fields, so every Credentials instance
 * reads whatever the static setters last wrote. The string constructor only checks that a JSON
 * payload carries both access_token and refresh_token, and turns a parse error or a missing key
 * into a logged DFException; it stores nothing. getExpiresIn turns a lifetime in seconds into an
 * absolute Date and logs it.
 */
package com.fenneria.android.sdk;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class Credentials {

	static final private int millisecondsToSecondsFactor = 1000;
	static private String accessToken = "";
	static private String refreshToken = "";
	static private int tokenExpiresIn = 0;

	static private String emailAddress = "";
	static private String password = "";
	static private int deviceId = 0;
	static private int accountId = 0;

	static private File logFile = null;

	Credentials() {

	}
	// Validates that the credential JSON contains both tokens.
	Credentials(String aCredentialData) throws DFException {

		try {
			JSONObject aJsonObject = new JSONObject(aCredentialData);
			aJsonObject.getString("access_token");
			aJsonObject.getString("refresh_token");
		} catch (JSONException e) {

			RESTAPIClientHelper.logToFile(DFProperties.fenneRiaLogTAG, "JSONException: No such mapping exists");
			throw new DFException("JSONException: No such mapping exists");
		}
	}

	/**
	 * Replaces both tokens for all instances at once and keeps the expiry exactly as passed in,
	 * without turning it into a Date.
	 */
	static void setCredentialValues(String aBearerAccessToken, String aBearerRefreshToken, int aTokenExpiresIn) {

		accessToken = aBearerAccessToken;
		refreshToken = aBearerRefreshToken;
		tokenExpiresIn = aTokenExpiresIn;
		RESTAPIClientHelper.logToFile(DFProperties.fenneRiaLogTAG, "AccessToken and refreshToken set, expiresIn: " + tokenExpiresIn);

	}

	/**
	 * Stores identity in the same shared statics; of these four values, email, password and device
	 * id are exposed through getters.
	 */
	static void setFinalCredentailValues(String aEmailAddress, String aPassword, int aDeviceID, int aAccountID) {

		emailAddress = aEmailAddress;
		password = aPassword;
		deviceId = aDeviceID;
		accountId = aAccountID;

	}

	String getAccessToken() {
		return accessToken;
	}

	String getRefreshToken() {
		return refreshToken;
	}

	String getPassword() {
		return password;
	}

	String getEmailAddress() {
		return emailAddress;
	}

	int getDeviceId() {
		return deviceId;
	}

	boolean isAuthorizedAccount() {
		return false;
	}

	// converting VM Expires_in time to milliseconds and adding the current
	// time. Then Creating a Date from that time.
	static Date getExpiresIn(long aExpiresInSeconds) {

		Calendar calendar = Calendar.getInstance();
		long currentTimeSinceEpoch = calendar.getTime().getTime();
		// The int factor widens to long, so large lifetimes do not overflow; for example, 3600
		// seconds becomes 3,600,000 ms, which gives a Date one hour after now.
		long aExpiresInMilliSeconds = aExpiresInSeconds * millisecondsToSecondsFactor;
		long newDateinMillis = currentTimeSinceEpoch + aExpiresInMilliSeconds;
		Date expiresIn = new Date(newDateinMillis);

		RESTAPIClientHelper.logToFile(DFProperties.fenneRiaLogTAG, "Expires On: " + expiresIn.toString());
		RESTAPIClientHelper.logToFile(DFProperties.fenneRiaLogTAG, "Current Time: " + Calendar.getInstance().getTime().toString());
		return expiresIn;

	}
}
