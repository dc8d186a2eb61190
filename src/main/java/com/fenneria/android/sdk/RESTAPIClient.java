/*
 * Talks to the server's REST API for an Android app: OAuth tokens, anonymous and full accounts,
 * trip upload and retrieval, scores, friendships, leaderboards and ID cards. State is shared
 * through two places rather than kept in the object. The static DFProperties fields hold base URL,
 * app id and API key, and the DFSharedPreferences store holds tokens, ExpiresAt, AccountID,
 * DeviceID and saved credentials. Most public request methods first call authenticateUser(false),
 * which picks a password grant for full accounts or the anonymous create-and-login flow. They then
 * send the request through RESTAPIClientHelper and parse the body with org.json or Gson.
 * Credentials must be set through the constructor or setCredentials before any request, since
 * every URL is the base URL plus a path.
 */
package com.fenneria.android.sdk;

import android.content.Context;
import android.net.ParseException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.fenneria.android.sdk.domain.Account;
import com.fenneria.android.sdk.domain.Configuration;
import com.fenneria.android.sdk.domain.Device;
import com.fenneria.android.sdk.domain.FriendshipInviteResponseData;
import com.fenneria.android.sdk.domain.FriendshipStatusUpdates;
import com.fenneria.android.sdk.domain.GPSPoint;
import com.fenneria.android.sdk.domain.InviteFriendRequest;
import com.fenneria.android.sdk.domain.LeaderboardType;
import com.fenneria.android.sdk.domain.Score;
import com.fenneria.android.sdk.domain.TripSummary;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The credential fields in DFProperties are static, so every instance shares the same base URL,
 * app id and key, and the last one written wins.
 */
public class RESTAPIClient {
    private static final String LOOKUP_TYPE_FACEBOOK_ID = "FACEBOOK_ID";
    /**
     * User-facing text put into the DFException when a paged summary list, device fetch or account
     * fetch gets an empty, failed or unexpected reply.
     */
    private static final String ERROR_MESSAGE = "Sorry, looks like we didn’t get that. Try it again.";
    private static final String TAG = RESTAPIClient.class.getSimpleName();
    protected Context ctx = null;
    protected RESTAPIClientHelper restClientHelper = null;
    /**
     * Preference store read and written by every authentication step; the keys it holds (tokens,
     * ExpiresAt, AccountID, DeviceID, stored email and password, Facebook fields) decide which
     * authentication path runs and fill the resource URLs.
     */
    DFSharedPreferences dfSharedPreference = null;

    /**
     * Status codes are compared directly with getStatusCode(); they are non-final instance fields,
     * so a subclass can change them and every check below follows.
     */
    protected int HTTP_STATUS_OK = 200;
    protected int HTTP_STATUS_UNAUTHORIZED = 401;
    /**
     * One Gson instance is reused for the invite, friendship-update and leaderboard conversions;
     * with default settings it maps JSON names straight onto the domain class field names.
     */
    private Gson mGson = new Gson();

    /**
     * Instantiates a new restAPI client.
     *
     * @param aCtx      the Context of the call
     * @param aBaseUrl  the base URL of the fenneRia server
     * @param aAppID    the application Id
     * @param aApiKey   the application token
     */
    public RESTAPIClient(Context aCtx, String aBaseUrl, String aAppID,
                         String aApiKey) {
        // The context is kept for getDeviceID, which needs the telephony service and the content
        // resolver. The three credential values go into static DFProperties fields, so they are
        // shared by all instances and the last constructor or setCredentials call wins.
        ctx = aCtx;
        restClientHelper = new RESTAPIClientHelper(ctx);
        dfSharedPreference = DFSharedPreferences.getInstance(aCtx);
        DFProperties.baseURL = aBaseUrl;
        DFProperties.appID = aAppID;
        DFProperties.apiKey = aApiKey;
    }

    /**
     * Instance of the class
     *
     * @param aCtx      the Context of the call
     */
    public RESTAPIClient(Context aCtx) {
        // Passes null for all three credentials, which overwrites values an earlier instance put
        // into DFProperties; until setCredentials runs, getAbsoluteUrl builds URLs that begin with
        // the text null and the Basic header encodes null:null.
        this(aCtx, null, null, null);
    }

    /**
     * Method to set credentials manually
     *
     * @param aBaseUrl  the base URL of the fenneRia server
     * @param aAppID    the application Id
     * @param aApiKey   the application token
     */
    public void setCredentials(String aBaseUrl, String aAppID, String aApiKey) {
        // Writes the shared static fields, so it affects requests from all instances; call it
        // before the first request when the one-argument constructor was used.
        DFProperties.baseURL = aBaseUrl;
        DFProperties.appID = aAppID;
        DFProperties.apiKey = aApiKey;
    }

    /**
     * Method to set proxy
     * @param aProxyHost
     * @param aProxyPort
     * @param aUsername
     * @param aPassword
     * @return true if the proxy values are valid, false otherwise
     */
    public boolean setProxy(String aProxyHost, int aProxyPort,
                            String aUsername, String aPassword) {
        // Only forwards to the helper; the boolean is the helper's verdict on the proxy values.
        return restClientHelper.setProxy(aProxyHost, aProxyPort, aUsername,
                aPassword);
    }

    /**
     * Method to return object used in setting shared preferences
     * @return SharedPreference object.
     */
    public DFSharedPreferences getSharedPreferencesObject() {
        return dfSharedPreference;
    }

    /**
     * Method to return RESTAPIClientHelper object
     * @return RESTAPIClientHelper object
     */
    public RESTAPIClientHelper getRestClientHelper() {
        return restClientHelper;
    }

    /**
     * Authenticates the user, obtaining a new access token when needed.
     * @param aForcefully Set to true if you want to skip checks and force an access token to be obtained
     * @throws DFException
     */
    public void authenticateUser(boolean aForcefully, JSONObject... configParams) throws DFException {
        // With no varargs given Java passes an empty array, so configParams.length is 0 here
        // rather than null.
        RESTAPIClientHelper
                .logToFile("fenneRia", "authenticateUser(" + aForcefully + ") configParams length" + configParams.length);
        // Validity is read once, before any token request, so the value handed to
        // fetchOrCreateAnonymousAccount reflects the token stored on entry, not one fetched during
        // this call.
        boolean isFlagValid = isTokenValid();
        // fetch_fresh_token is a one-shot switch: it forces a new token and is cleared right away,
        // so only the next authenticateUser call after it was set skips the expiry check.
        if (dfSharedPreference.getBoolean("fetch_fresh_token")) {
            aForcefully = true;
            dfSharedPreference.addBoolean("fetch_fresh_token", false);
        }
        // Full accounts (stored email and password, or the Facebook flag) get a password grant
        // when forced or expired; while the token is still valid nothing is sent. Example: a full
        // account whose ExpiresAt lies in the past makes isFlagValid false, so a new grant is
        // requested.
        if (isFullAccount() && (aForcefully || !isFlagValid)) {
            // Facebook users log in with their numeric Facebook id turned into text as the
            // username and the stored Facebook token as the password.
            if (isFacebookUser()) {
                getAuthAccessToken(""
                        + dfSharedPreference.getLong("Facebook_ID"),
                        dfSharedPreference.getString("Facebook_Token"));
            } else {
                RESTAPIClientHelper.logToFile("fenneRia", "else");
                getAuthAccessToken(
                        dfSharedPreference.getString("EmailAddress"),
                        dfSharedPreference.getString("User_Password"));
            }
        } else if (aForcefully || !isFlagValid
                || !dfSharedPreference.containsKey("DeviceID")) {
            fetchOrCreateAnonymousAccount(aForcefully, isFlagValid, configParams);
        }
    }

    /**
     * Method to fetch or create anonymous account
     * @param aForcefully Set to true if you want to skip checks and force an access token to be obtained
     * @param isFlagValid
     * @throws DFException
     */
    public void fetchOrCreateAnonymousAccount(boolean aForcefully,
                                              boolean isFlagValid, JSONObject... configParams) throws DFException {
        // Two stages run in order. First, if no non-empty FakeEmailAddress is stored, a
        // client-credentials token is fetched and an anonymous account created, which stores
        // FakeEmailAddress, AccountID and DeviceID. Then, if forced or the token was invalid, a
        // password grant is done with the fake email.
        RESTAPIClientHelper.logToFile("fenneRia",
                "fetchOrCreateAnonymousAccount(" + aForcefully + ", "
                        + isFlagValid + ")");
        // getAnonAccessToken runs first and stores the bearer token; createAnonymousAccount sends
        // its request with the flag set to true but fetches no token of its own.
        if (!dfSharedPreference.containsKey("FakeEmailAddress")
                || dfSharedPreference.getString("FakeEmailAddress").length() <= 0) {
            try {
                getAnonAccessToken();
                createAnonymousAccount(configParams);
            } catch (DFException e) {
                RESTAPIClientHelper.logToFile("fenneRia",
                        "DFException: " + e.toString());
                e.printStackTrace();
                // A failure in the creation stage is rethrown, so the caller sees it and the login
                // stage below is not reached.
                throw e;
            }
        }
        // containsKey is checked after the first stage, so an account created a moment ago counts.
        // Trace for a first launch: isFlagValid is false and FakeEmailAddress now exists, so the
        // fake-email password grant runs and replaces the client-credentials token.
        if (aForcefully
                || (dfSharedPreference.containsKey("FakeEmailAddress") && !isFlagValid)) {
            try {
                doFullAuthenticationForAnonymousAccount();
            } catch (DFException e) {
                RESTAPIClientHelper.logToFile("fenneRia",
                        "DFException: " + e.toString());
                e.printStackTrace();
            }
        }
        // DeviceID is logged only when present, so getInt is not called on a missing key here.
        if (dfSharedPreference.containsKey("DeviceID")) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "Device ID: " + dfSharedPreference.getInt("DeviceID"));
        }
    }

    /**
     * Method to get access tokens for anonymous accounts
     * @throws DFException
     */
    protected void getAnonAccessToken() throws DFException {
        // Client-credentials grant that authenticates the app rather than a user; it is the token
        // that anonymous account creation is sent under.
        RESTAPIClientHelper.logToFile("fenneRia", "getAnonAccessToken()");
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        // The Basic header is Base64 of appID:apiKey; trim removes the line break that
        // Base64.DEFAULT puts at the end, which would otherwise end up inside the header value.
        headerParams.add(new BasicNameValuePair("Authorization", "Basic "
                + base64Encode(DFProperties.appID + ":" + DFProperties.apiKey)
                .trim()));
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/x-www-form-urlencoded"));
        // Create the body
        String body = new String("grant_type=client_credentials&scope=read,write");
        // Do the POST
        HttpResponse httpResponse;
        String httpResponseString;
        try {
            // The last argument is false on all three /oauth/token requests in this class, which
            // carry their own Basic Authorization header, and true on all other requests.
            httpResponse = restClientHelper.httpPost(
                    getAbsoluteUrl("/oauth/token"), headerParams, body, false);
            httpResponseString = EntityUtils.toString(httpResponse.getEntity());
        } catch (IOException e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "IOException: " + e.toString());
            e.printStackTrace();
            throw new DFException("IOException: " + e.toString());
        } catch (ParseException e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "ParseException: " + e.toString());
            e.printStackTrace();
            throw new DFException("ParseException: " + e.toString());
        } catch (DFException e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "DFException: " + e.toString());
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "Exception: " + e.toString());
            e.printStackTrace();
            throw new DFException("Exception: " + e.toString());
        }
        // An empty body is treated as failure before parsing, so callers get Empty Response
        // Received rather than a JSON error.
        if (httpResponseString.length() <= 0) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "getAnonAccessToken()Response is Empty");
            throw new DFException("Empty Response Received");
        }
        // Parse the Credential data
        RESTAPIClientHelper.logToFile("fenneRia", "Response: "
                + httpResponseString);
        JSONObject credentialObj;
        try {
            credentialObj = new JSONObject(httpResponseString);
            // access_token, refresh_token and expires_in are all required and read before anything
            // is written; a missing one makes getString or getInt throw, which surfaces as a
            // DFException and leaves the stored tokens unchanged.
            String bearerAccessToken = credentialObj.getString("access_token");
            String bearerRefreshToken = credentialObj.getString("refresh_token");
            int tokenExpiresIn = credentialObj.getInt("expires_in");
            // Convert seconds to milliseconds
            long tokenExpiresAt = Calendar.getInstance().getTime().getTime()
                    + tokenExpiresIn * 1000;
            // ExpiresAt is an absolute time in milliseconds: with expires_in 3600 and a current
            // time of T ms it becomes T + 3,600,000, which isTokenValid later compares with the
            // clock.
            dfSharedPreference.addString("BearerAccessToken",
                    bearerAccessToken);
            dfSharedPreference.addString("BearerRefreshToken",
                    bearerRefreshToken);
            dfSharedPreference.addInt("ExpiresIn", tokenExpiresIn);
            dfSharedPreference.addLong("ExpiresAt", tokenExpiresAt);
            // Only this client-credentials path also copies the token values into the Credentials
            // domain object; the password-grant paths update preferences alone.
            com.fenneria.android.sdk.domain.Credentials.setCredentialValues(
                    bearerAccessToken, bearerRefreshToken, tokenExpiresIn);
        } catch (Exception e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "RESTAPIClient Exception: " + e.toString());
            e.printStackTrace();
            throw new DFException("Exception: " + e.toString());
        }
    }

    /**
     * Method to get access tokens for authorized accounts
     *
     * @param aEmail     the credential
     * @param aPassword  the credential
     * @return true (success) otherwise false (fail)
     * @throws DFException
     */
    public boolean getAuthAccessToken(String aEmail, String aPassword)
            throws DFException {
        // The method either returns true or throws: every path that does not store a token ends in
        // a DFException, so false is never returned.
        boolean success = false;
        RESTAPIClientHelper.logToFile("fenneRia", "getAuthAccessToken()");
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Authorization", "Basic "
                + base64Encode(DFProperties.appID + ":" + DFProperties.apiKey)
                .trim()));
        // In the form body built below only a + in the username is escaped, as %2B, because form
        // decoding would turn a bare + into a space: a username a+b is sent as a%2Bb. The password
        // goes in as given, and serial_number comes from getDeviceID, which also stores the raw
        // id.
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/x-www-form-urlencoded"));
        // Create the body
        String body = new String("grant_type=password&" + "username="
                + aEmail.replaceAll("\\+", "%2B") + "&password=" + aPassword
                + "&scope=read,write&serial_number=" + getDeviceID());
        // The password is masked in the log
        RESTAPIClientHelper.logToFile("fenneRia", "Body: "
                + body.replace("&password=" + aPassword, "&password=****"));
        // Do the POST
        try {
            HttpResponse httpResponse = restClientHelper.httpPost(
                    getAbsoluteUrl("/oauth/token"), headerParams, body, false);
            String httpResponseString = EntityUtils
                    .toString(httpResponse.getEntity());
            // The body is classified by substring: one containing access_token is parsed as a
            // token; otherwise one containing error becomes a DFException; anything else counts as
            // empty.
            RESTAPIClientHelper.logToFile("fenneRia", "Response: "
                    + httpResponseString);
            // Parse the Credential data
            if (httpResponseString.length() > 0
                    && httpResponseString.contains("access_token")) {
                JSONObject fullAcctCredentialObj = new JSONObject(
                        httpResponseString);
                String bearerAccessToken = fullAcctCredentialObj.getString("access_token");
                String bearerRefreshToken = fullAcctCredentialObj.getString("refresh_token");
                int tokenExpiresIn = fullAcctCredentialObj.getInt("expires_in");
                // Convert seconds to milliseconds
                long tokenExpiresAt = Calendar.getInstance().getTime().getTime()
                        + tokenExpiresIn * 1000;
                dfSharedPreference.addString("BearerAccessToken",
                        bearerAccessToken);
                dfSharedPreference.addString("BearerRefreshToken",
                        bearerRefreshToken);
                dfSharedPreference.addInt("ExpiresIn", tokenExpiresIn);
                dfSharedPreference.addLong("ExpiresAt", tokenExpiresAt);
                // Saving the email and password here is what makes isFullAccount true from now on,
                // so later authenticateUser calls take the password-grant path with these values.
                dfSharedPreference.addString("EmailAddress", aEmail);
                dfSharedPreference.addString("User_Password", aPassword);
                success = true;
            } else if (httpResponseString.contains("error")) {
                RESTAPIClientHelper.logToFile("fenneRia", "error received.");
                // optString gives empty text when the error field is missing; setErrorMsgBody
                // keeps the whole reply for callers that need more detail.
                DFException exception = new DFException("Error: "
                        + new JSONObject(httpResponseString).optString("error"));
                exception.setErrorMsgBody(httpResponseString);
                throw exception;
            } else {
                RESTAPIClientHelper.logToFile("fenneRia",
                        "getAuthAccessToken()Response is Empty");
                throw new DFException("Empty Response Received");
            }
        } catch (IOException e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "IOException: " + e.toString());
            e.printStackTrace();
            throw new DFException("IOException: " + e.toString());
        } catch (ParseException e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "ParseException: " + e.toString());
            e.printStackTrace();
            throw new DFException("ParseException: " + e.toString());
        } catch (DFException e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "DFException: " + e.toString());
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "Exception: " + e.toString());
            e.printStackTrace();
            throw new DFException("Exception: " + e.toString());
        }

        return success;
    }

    /**
     * Method to create anonymous account
     *
     * @param configParams
     * @return Account
     * @throws DFException
     */
    public Account createAnonAccount(JSONObject... configParams) throws DFException {
        // Public variant of anonymous account creation: unlike createAnonymousAccount it fetches
        // the client token itself, builds an Account from the reply and immediately logs in with
        // the fake email.
        RESTAPIClientHelper
                .logToFile("fenneRia", "createAnonAccount()");
        Account retAccount = null;
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        // Get an access token
        getAnonAccessToken();
        // Create and send the request
        String httpResponseString;
        try {
            // The body is the JSON from createAccountCreationBody, with the caller's configuration
            // entries after the time zone entry.
            HttpResponse httpResponse = restClientHelper.httpPost(
                    getAbsoluteUrl("/v2/accounts/anon"), headerParams,
                    createAccountCreationBody(configParams), true);
            httpResponseString = EntityUtils.toString(httpResponse.getEntity());
        } catch (Exception e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "Exception: " + e.toString());
            e.printStackTrace();
            throw new DFException("Exception: " + e.toString());
        }
        RESTAPIClientHelper.logToFile("fenneRia", "* HttpResponse: "
                + httpResponseString);
        // An empty body is not an error here: it is logged and null is returned, with no ids
        // stored and no login.
        if (httpResponseString.length() > 0) {
            try {
                JSONObject anonAccountObj = new JSONObject(httpResponseString);
                // Only the first element of devices is read, so the reply must carry at least one
                // device; otherwise getJSONObject(0) throws and the method fails with a
                // DFException before anything is stored.
                String emailAddress = anonAccountObj.getString("emailAddress");
                // Get the Account Object
                int accountID = anonAccountObj.getInt("id");
                // Get the Device Object
                int deviceID = anonAccountObj.getJSONArray("devices")
                        .getJSONObject(0).getInt("id");
                RESTAPIClientHelper.logToFile("fenneRia", "EmailAddress: "
                        + emailAddress + ", Account ID: " + accountID
                        + ", Device ID: " + deviceID);
                dfSharedPreference
                        .addString("FakeEmailAddress", emailAddress);
                dfSharedPreference.addInt("AccountID", accountID);
                dfSharedPreference.addInt("DeviceID", deviceID);

                retAccount = new Account(anonAccountObj);

                // Login happens after the ids are stored, because
                // doFullAuthenticationForAnonymousAccount reads FakeEmailAddress back from
                // preferences to build its request.
                doFullAuthenticationForAnonymousAccount();

            } catch (JSONException e) {
                RESTAPIClientHelper.logToFile("fenneRia",
                        "JSONException: " + e.toString());
                e.printStackTrace();
                throw new DFException(e.toString());
            } catch (Exception e) {
                RESTAPIClientHelper.logToFile("fenneRia",
                        "Exception: " + e.toString());
                e.printStackTrace();
                throw new DFException(e.toString());
            }
        } else {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "createAnonymousAccount(): Length of response was 0.");
        }

        return retAccount;
    }

    /**
     * Method to create anonymous account
     *
     * @param configParams
     * @return JSONObject of response
     * @throws DFException
     */
    protected JSONObject createAnonymousAccount(JSONObject... configParams) throws DFException {
        // Protected variant used by fetchOrCreateAnonymousAccount: it neither fetches a token nor
        // logs in, so the caller runs getAnonAccessToken first and handles the login itself.
        RESTAPIClientHelper
                .logToFile("fenneRia", "createAnonymousAccount()");
        JSONObject returnObj = null;
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        // Create and send the request
        String httpResponseString;
        try {
            HttpResponse httpResponse = restClientHelper.httpPost(
                    getAbsoluteUrl("/v2/accounts/anon"), headerParams,
                    createAccountCreationBody(configParams), true);
            httpResponseString = EntityUtils.toString(httpResponse.getEntity());
        } catch (DFException e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "Exception: " + e.toString());
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "Exception: " + e.toString());
            e.printStackTrace();
            throw new DFException("Exception: " + e.toString());
        }
        RESTAPIClientHelper.logToFile("fenneRia", "* HttpResponse: "
                + httpResponseString);
        // The parsed reply is returned only for a non-empty body; an empty body gives null and
        // leaves preferences untouched, and fetchOrCreateAnonymousAccount does not look at the
        // result.
        if (httpResponseString.length() > 0) {
            try {
                returnObj = new JSONObject(httpResponseString);
                // Get the Account Object
                String emailAddress = returnObj.getString("emailAddress");
                int accountID = returnObj.getInt("id");
                // Get the Device Object
                int deviceID = returnObj.getJSONArray("devices")
                        .getJSONObject(0).getInt("id");
                RESTAPIClientHelper.logToFile("fenneRia", "EmailAddress: "
                        + emailAddress + ", Account ID: " + accountID
                        + ", Device ID: " + deviceID);
                // These three keys drive later behaviour: FakeEmailAddress stops a second creation
                // and is the login name, while AccountID and DeviceID go into most resource URLs.
                dfSharedPreference
                        .addString("FakeEmailAddress", emailAddress);
                dfSharedPreference.addInt("AccountID", accountID);
                dfSharedPreference.addInt("DeviceID", deviceID);
            } catch (JSONException e) {
                RESTAPIClientHelper.logToFile("fenneRia",
                        "JSONException: " + e.toString());
                e.printStackTrace();
                throw new DFException("JSONException: " + e.toString());
            } catch (Exception e) {
                RESTAPIClientHelper.logToFile("fenneRia",
                        "Exception: " + e.toString());
                e.printStackTrace();
                throw new DFException("Exception: " + e.toString());
            }
        } else {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "createAnonymousAccount(): Length of response was 0.");
        }

        return returnObj;
    }

    /**
     * Method to create do full authentication for anonymous account
     *
     * @throws DFException
     */
    private void doFullAuthenticationForAnonymousAccount() throws DFException {
        // Password grant for the anonymous account, using the stored fake email and the generated
        // account password. It stores tokens in preferences like the other grants but, unlike
        // getAuthAccessToken, sends no serial_number and saves no email or password.
        RESTAPIClientHelper.logToFile("fenneRia",
                "doFullAuthenticationForAnonymousAccount()");
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/x-www-form-urlencoded"));
        headerParams.add(new BasicNameValuePair("Authorization", "Basic "
                + base64Encode(DFProperties.appID + ":" + DFProperties.apiKey)
                .trim()));
        // Create the body
        String body = "";
        try {
            body = new String("grant_type=password&" + "username="
                    + dfSharedPreference.getString("FakeEmailAddress") + "&password="
                    + generatePassword() + "&scope=read,write");
        } catch (Exception e1) {
        }
        String httpResponseString = "";
        try {
            // Do the HTTP POST
            HttpResponse httpResponse = restClientHelper.httpPost(
                    getAbsoluteUrl("/oauth/token"), headerParams, body, false);
            httpResponseString = EntityUtils.toString(httpResponse.getEntity());
        } catch (IOException e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "IOException: " + e.toString());
            e.printStackTrace();
            throw new DFException("IOException: " + e.toString());
        } catch (ParseException e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "ParseException: " + e.toString());
            e.printStackTrace();
            throw new DFException("ParseException: " + e.toString());
        } catch (DFException e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "DFException: " + e.toString());
            e.printStackTrace();
            throw new DFException("DFException: " + e.toString());
        } catch (Exception e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "Exception: " + e.toString());
            e.printStackTrace();
            throw new DFException("Exception: " + e.toString());
        }
        // An empty body is only logged: the method returns without error and the previous token
        // stays in place.
        if (httpResponseString.length() > 0) {
            RESTAPIClientHelper.logToFile("fenneRia", "Response: "
                    + httpResponseString);
            JSONObject credentialObj;

            // Parse the Credential data
            try {
                credentialObj = new JSONObject(httpResponseString);
                String bearerAccessToken = credentialObj.getString("access_token");
                String bearerRefreshToken = credentialObj.getString("refresh_token");
                int tokenExpiresIn = credentialObj.getInt("expires_in");
                // Convert seconds to milliseconds
                long tokenExpiresAt = Calendar.getInstance().getTime().getTime()
                        + tokenExpiresIn * 1000;
                dfSharedPreference.addString("BearerAccessToken",
                        bearerAccessToken);
                dfSharedPreference.addString("BearerRefreshToken",
                        bearerRefreshToken);
                dfSharedPreference.addInt("ExpiresIn", tokenExpiresIn);
                dfSharedPreference.addLong("ExpiresAt", tokenExpiresAt);
            } catch (Exception e) {
                RESTAPIClientHelper.logToFile("fenneRia",
                        "RESTAPIClient Exception: " + e.toString());
                throw new DFException("Exception: " + e.toString());
            }
        } else {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "getAccessToken()Response is Empty");
        }
    }

    /**
     * Check if a user is valid authorized user
     *
     * @return true (yes) otherwise false (no)
     */
    public boolean isFullAccount() {
        // Full means both stored email and password are non-empty, or the Facebook flag is set. An
        // anonymous account holds only FakeEmailAddress, so it stays non-full until upgradeAccount
        // or getAuthAccessToken stores credentials.
        boolean retValue = false;
        String email = dfSharedPreference.getString("EmailAddress");
        String password = dfSharedPreference.getString("User_Password");
        if ((email.length() > 0 && password.length() > 0) || isFacebookUser()) {
            retValue = true;
        }
        RESTAPIClientHelper.logToFile("fenneRia", "isFullAccount(): "
                + retValue);
        return retValue;
    }

    /**
     * Method to find if the user is facebook user or not.
     *
     * @return true (yes) otherwise false (no)
     */
    public boolean isFacebookUser() {
        // upgradeAccount sets this flag to true when the server reply carries a non-zero Facebook
        // id.
        return dfSharedPreference.getBoolean("IsFacebookUser");
    }

    /**
     * Upload trip data with gzip method to get trip summary information
     * @param aTripDataFilePath the gzipped trip data file location
     * @return tripID trip identifier to get the trip summary
     */
    public int uploadTripWithGZip(String aTripDataFilePath) {

        // Logs through android Log instead of logToFile and, unlike uploadTrip, does not repeat on
        // 401. Authentication, file and network failures are printed and swallowed, leaving the
        // response empty so 0 is returned.
        Log.d("fenneRia", "uploadTrip()");
        int tripID = 0;
        Log.d("fenneRia", "FilePath: " + aTripDataFilePath);
        String httpResponseString = "";
        // Create the header parameters
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-Type",
                "application/x-gzip"));
        try {
            // Get the access token if needed
            authenticateUser(false);
            // Send the gzipped file using HTTP POST method

            FileInputStream gZippedFileInputStream = new FileInputStream(
                    new File(aTripDataFilePath));
            // The opened file stream is handed to the helper as the request body under an x-gzip
            // content type, with the authenticated flag set.
            HttpResponse httpResponse = restClientHelper.httpPost(
                    getAbsoluteUrl("/v2/trips"), headerParams,
                    gZippedFileInputStream, true);
            httpResponseString = EntityUtils.toString(httpResponse.getEntity());
            Log.d(TAG, "**HttpResponse: " + httpResponseString);
        } catch (DFException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Parse the HttpResponse and get the trip id
        if (httpResponseString.length() > 0) {
            // The reply is expected to be the bare trip id as text: a body of 4521 returns 4521,
            // and an empty body leaves the result at 0.
            tripID = Integer.parseInt(httpResponseString);
        }

        return tripID;
    }

    /**
     * Upload trip data method to get trip summary information
     *
     * @param aTripDataFilePath the non-gzipped trip data file location
     * @return tripID trip identifier to get the trip summary
     */
    public int uploadTrip(String aTripDataFilePath) {
        // Same upload as uploadTripWithGZip, logged to file, with one extra rule: a 401 reply
        // starts the whole upload again, including authenticateUser.
        RESTAPIClientHelper.logToFile("fenneRia", "uploadTrip()");
        int tripID = 0;
        RESTAPIClientHelper.logToFile("fenneRia", "FilePath: "
                + aTripDataFilePath);
        String httpResponseString = "";
        // Create the header parameters
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-Type",
                "application/x-gzip"));
        try {
            // Get the access token if needed
            authenticateUser(false);
            // Send the file using HTTP POST method
            FileInputStream gZippedFileInputStream = new FileInputStream(
                    new File(aTripDataFilePath));
            HttpResponse httpResponse = restClientHelper.httpPost(
                    getAbsoluteUrl("/v2/trips"), headerParams,
                    gZippedFileInputStream, true);
            // Get the response and result string
            httpResponseString = EntityUtils.toString(httpResponse.getEntity());
            RESTAPIClientHelper.logToFile("fenneRia", "HttpResponse: "
                    + httpResponseString);
            // On 401 the upload is repeated through a recursive call, which runs
            // authenticateUser(false) again and reopens the file before resending.
            if (httpResponse.getStatusLine().getStatusCode() == HTTP_STATUS_UNAUTHORIZED) {
                RESTAPIClientHelper.logToFile("fenneRia",
                        "Calling uploadTrip again on 401");
                tripID = uploadTrip(aTripDataFilePath);
            }
        } catch (DFException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Parse the HttpResponse and get the trip id
        if (httpResponseString.length() > 0) {
            tripID = Integer.parseInt(httpResponseString);
        }

        return tripID;
    }

    /**
     * Method gets all of the trip summmaries
     *
     * @return httpResponseString trip summarieles in JSONArray format
     * @throws DFException
     */
    public String getTripSummariesList() throws DFException {

        // Create the header
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        // Returns the raw body, a JSON array per the javadoc, without parsing; a non-200 status or
        // any other failure comes out as a DFException carrying only the message.
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));

        // Get the list
        try {
            authenticateUser(false);
            // The stored DeviceID is part of the path, so authenticateUser has to run first: on a
            // first launch it is what creates the account and stores that id.
            HttpResponse httpResponse = restClientHelper.httpGet(
                    getAbsoluteUrl("/v2/devices/"
                            + dfSharedPreference.getInt("DeviceID")
                            + "/trips/summary"), headerParams, true);
            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            return EntityUtils.toString(httpResponse.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        }
    }

    /**
     * Method to get the GPS information by providing trip ID
     *
     * @param aTripID the TripID
     * @return list of GPS points of the trip
     * @throws DFException
     */
    public List<GPSPoint> getTripGPSData(int aTripID) throws DFException {
        // Returns null, not an empty list, when the body lacks an eventDateTime key: an empty
        // array [] gives null, while an array of point objects gives one GPSPoint per element in
        // server order.
        RESTAPIClientHelper.logToFile("fenneRia", "getTripGPSData()");
        List<GPSPoint> gpspointsList = null;
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            authenticateUser(false);
            // create an HttpGet object
            HttpResponse httpResponse = restClientHelper.httpGet(
                    getAbsoluteUrl("/v2/trips/" + aTripID + "/gps"),
                    headerParams, true);
            String httpResponseString = EntityUtils.toString(httpResponse
                    .getEntity());

            RESTAPIClientHelper.logToFile("fenneRia", "Response: "
                    + httpResponseString);
            if (httpResponseString.length() > 0
                    && httpResponseString.contains("\"eventDateTime\"")) {
                JSONArray tripGPSDataJsonArray = new JSONArray(
                        httpResponseString);
                gpspointsList = new ArrayList<GPSPoint>();
                for (int i = 0; i < tripGPSDataJsonArray.length(); i++) {
                    // optJSONObject returns null for an element that is not an object, and that
                    // null is passed to the GPSPoint constructor.
                    gpspointsList.add(new GPSPoint(tripGPSDataJsonArray
                            .optJSONObject(i)));
                }
            }
            return gpspointsList;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        }
    }

    /**
     * Method to get the trip summary by providing trip ID
     *
     * @param aTripID the TripID
     * @return the trip summary
     * @throws DFException
     */
    public TripSummary getTripSummary(int aTripID) throws DFException {
        // Starting from an empty string lets the checks below run even when the request failed.
        String httpResponseString = "";

        // Create the header
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));

        try {
            // Authenticate user if needed
            authenticateUser(false);
            // Get the Trip Summary
            HttpResponse httpResponse = restClientHelper.httpGet(
                    getAbsoluteUrl("/v2/trips/" + aTripID + "/summary"),
                    headerParams, true);
            httpResponseString = EntityUtils.toString(httpResponse.getEntity());
            RESTAPIClientHelper.logToFile("fenneRia", "Check Response: /n"
                    + httpResponseString);

        } catch (IOException e) {
            RESTAPIClientHelper.logToFile("fenneRia", "IOException: "
                    + e.toString());
            e.printStackTrace();
            throw new DFException("DFException: " + e.toString());
        } catch (DFException e) {
            RESTAPIClientHelper.logToFile("fenneRia", "DFException: "
                    + e.toString());
            e.printStackTrace();
        }
        if (httpResponseString.length() == 0) {
            RESTAPIClientHelper.logToFile("fenneRia", "Response is Empty ");
        }
        // Make sure the response actually contains something before parsing it
        if (httpResponseString.length() > 0
                && httpResponseString.contains("\"deviceId\"")) {
            // The deviceId key marks the body as a summary object rather than an error; anything
            // else ends in the DFException thrown below.
            RESTAPIClientHelper.logToFile("fenneRia", "Response: "
                    + httpResponseString);
            JSONObject tripSummaryJSONObj;
            TripSummary tripSummary;
            try {
                tripSummaryJSONObj = new JSONObject(httpResponseString);
                tripSummary = new TripSummary(tripSummaryJSONObj);
            } catch (Exception e) {
                RESTAPIClientHelper.logToFile("fenneRia",
                        "RESTAPIClient Exception: " + e.toString());
                e.printStackTrace();
                throw new DFException("DFException: " + e.getMessage());
            }
            return tripSummary;
        } else {
            RESTAPIClientHelper
                    .logToFile("fenneRia",
                            "getTripSummary(): Response is Empty or not a JSONObject");
            throw new DFException("Response is Empty or not a JSONObject");
        }
    }

    /**
     * Method to get the trip score value by providing trip ID
     *
     * @param aTripID the TripID
     * @return score object
     * @throws DFException
     */
    public Score getTripScore(int aTripID) throws DFException {
        // Create the header
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        // Requires a score key in the body; anything else, including an error body from the
        // server, raises Invalid response. Every exception, DFException included, is rethrown as a
        // new DFException holding just the message.
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            // Authenticate user if needed
            authenticateUser(false);
            // create an HttpGet object
            HttpResponse httpResponse = restClientHelper.httpGet(
                    getAbsoluteUrl("/v2/trips/" + aTripID + "/scores"),
                    headerParams, true);
            String httpResponseString = EntityUtils.toString(httpResponse
                    .getEntity());
            // Make sure the response actually contains something before parsing
            // it
            if (httpResponseString.length() > 0
                    && httpResponseString.contains("\"score\"")) {
                RESTAPIClientHelper.logToFile("fenneRia", "Response: "
                        + httpResponseString);
                JSONObject tripScoreObj = new JSONObject(httpResponseString);
                Score retValScore = new Score(tripScoreObj);
                return retValScore;
            } else {
                RESTAPIClientHelper
                        .logToFile("fenneRia",
                                "getAccessToken()Response is Empty or not a JSONObject");
                throw new DFException("Invalid response.");
            }
        } catch (IOException e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "IOException: " + e.toString());
            e.printStackTrace();
            throw new DFException(e.getMessage());
        } catch (DFException e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "DFException: " + e.toString());
            e.printStackTrace();
            throw new DFException(e.getMessage());
        } catch (Exception e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "RESTAPIClient Exception: " + e.toString());
            e.printStackTrace();
            throw new DFException(e.getMessage());
        }
    }

    /**
     * Method to get the 30 days's device scores
     *
     * @return Score object
     * @throws DFException
     */
    public Score get30DayDeviceScore() throws DFException {
        // Create the header
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        // Scores for the stored DeviceID rather than for one trip; the body must contain
        // scoreTypeId. Unlike getTripScore, a DFException is rethrown as the same object, so
        // anything set on it survives.
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            // Authenticate user if needed
            authenticateUser(false);
            // create an HttpGet object
            HttpResponse httpResponse = restClientHelper.httpGet(
                    getAbsoluteUrl("/v2/devices/"
                            + dfSharedPreference.getInt("DeviceID")
                            + "/scores"), headerParams, true);
            String httpResponseString = EntityUtils.toString(httpResponse
                    .getEntity());
            // Make sure the response actually contains something before parsing
            // it
            if (httpResponseString.length() > 0
                    && httpResponseString.contains("\"scoreTypeId\"")) {
                RESTAPIClientHelper.logToFile("fenneRia", "Response: "
                        + httpResponseString);
                JSONObject deviceScoreObj = new JSONObject(httpResponseString);
                Score retValScore = new Score(deviceScoreObj);
                return retValScore;
            } else {
                RESTAPIClientHelper
                        .logToFile("fenneRia",
                                "getAccessToken()Response is Empty");
                throw new DFException("Invalid response.");
            }
        } catch (IOException e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "IOException: " + e.toString());
            e.printStackTrace();
            throw new DFException(e.toString());
        } catch (DFException e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "DFException: " + e.toString());
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "RESTAPIClient Exception: " + e.toString());
            e.printStackTrace();
            throw new DFException(e.toString());
        }
    }

    /**
     * Pagination Methods Method to get the list of trips by providing sync
     * time, lowbound of the list that needs to be picked and max page size per
     * request .
     *
     * @param aDateTime  the Last sync time of the trip
     * @param aLowerBound   the lowerbound of the list which needs to start with
     * @param aPageSize  the Maximum pagesize per trip
     * @return httpResponseString trip summarieles in JSONArray format
     * @throws DFException
     */
    public String getPagedTripData(Long aDateTime, int aLowerBound,
                                   int aPageSize) throws DFException {

        // Create the header
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        // Returns the raw body; only IOException and DFException are caught, so runtime exceptions
        // from the helper reach the caller unwrapped.
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        // Get the list
        try {
            authenticateUser(false);
            // Query values are appended without URL encoding. Example: DeviceID 42, aDateTime
            // 1000, lower bound 0 and page size 20 give
            // /v2/devices/42/trips?date=1000&lowerBound=0&pageSize=20; a null aDateTime is written
            // as date=null.
            HttpResponse httpResponse = restClientHelper.httpGet(
                    getAbsoluteUrl("/v2/devices/"
                            + dfSharedPreference.getInt("DeviceID")
                            + "/trips?date=" + aDateTime + "&lowerBound="
                            + aLowerBound + "&pageSize=" + aPageSize),
                    headerParams, true);
            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            return EntityUtils.toString(httpResponse.getEntity());
        } catch (IOException e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "IOException: " + e.toString());
            e.printStackTrace();
            throw new DFException(e.toString());
        } catch (DFException e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "DFException: " + e.toString());
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * New Trip Summary list fetching API
     *
     * @param aDateTime
     * @param aLowerBound
     * @param aPageSize
     * @param aSortDirection
     * @return
     * @throws DFException
     */
    public List<TripSummary> getPagedTripSummaryList(Long aDateTime,
                                                     int aLowerBound, int aPageSize, String aSortDirection)
            throws DFException {

        // Create the header
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        // Uses the v3 summary endpoint and parses the array into TripSummary objects, unlike
        // getPagedTripData, which returns text.
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));

        try {
            authenticateUser(false);
            HttpResponse httpResponse = restClientHelper.httpGet(
                    getAbsoluteUrl("/v3/devices/"
                            + dfSharedPreference.getInt("DeviceID")
                            + "/trips/summary?date=" + aDateTime
                            + "&lowerBound=" + aLowerBound + "&pageSize="
                            + aPageSize + "&sortDirection=" + aSortDirection),
                    headerParams, true);
            String httpResponseString = EntityUtils.toString(httpResponse
                    .getEntity());
            RESTAPIClientHelper.logToFile("fenneRia",
                    "httpResponseString: " + httpResponseString);
            if (httpResponseString.length() <= 0
                    || httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                // An empty body and a non-200 status map to the same user-facing message, so the
                // exception text does not tell them apart.
                throw new DFException(ERROR_MESSAGE);
            }
            // An empty array gives an empty list; each element becomes a TripSummary in server
            // order, with non-object elements passed on as null.
            List<TripSummary> tripSummaries = new ArrayList<TripSummary>();
            JSONArray tripSummariesArray = new JSONArray(httpResponseString);
            int arrayLen = tripSummariesArray.length();
            for (int index = 0; index < arrayLen; index++) {
                tripSummaries.add(new TripSummary(tripSummariesArray
                        .optJSONObject(index)));
            }
            return tripSummaries;
        } catch (DFException e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "DFException: " + e.toString());
            e.printStackTrace();
            throw e;
        } catch (org.apache.http.ParseException e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        }

    }

    /**
     * Method to get the device details of the user.
     *
     * @return Device device object
     * @throws DFException
     */
    public Device fetchDeviceDetails() throws DFException {
        // Create the header
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        // Fetches the stored DeviceID's record; a deviceType key marks a valid device body. The
        // ERROR_MESSAGE exception thrown inside the try is caught below and rewrapped with the
        // same message.
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            authenticateUser(false);
            HttpResponse httpResponse = restClientHelper.httpGet(
                    getAbsoluteUrl("/v2/devices/"
                            + dfSharedPreference.getInt("DeviceID")),
                    headerParams, true);
            String httpResponseString = EntityUtils.toString(httpResponse
                    .getEntity());
            RESTAPIClientHelper.logToFile("fenneRia",
                    "Http Response String: " + httpResponseString);
            if (httpResponseString.length() > 0
                    && httpResponseString.contains("\"deviceType\"")) {
                JSONObject deviceDataJSON = new JSONObject(httpResponseString);
                Device retDevice = new Device(deviceDataJSON);
                return retDevice;
            } else {
                throw new DFException(ERROR_MESSAGE);

            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        }
    }

    /**
     * Method to fetch the account information of the logged in user.
     *
     * @return Account object
     * @throws DFException
     */
    public Account fetchAccountInformation() throws DFException {
        // Create the header
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        // Uses the stored AccountID; a body without accountStatusId is treated as failure and
        // reported with ERROR_MESSAGE.
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            authenticateUser(false);
            HttpResponse httpResponse = restClientHelper.httpGet(getAbsoluteUrl("/v2/accounts/"
                            + dfSharedPreference.getInt("AccountID")),
                    headerParams, true);
            String httpResponseString = EntityUtils.toString(httpResponse
                    .getEntity());
            RESTAPIClientHelper.logToFile("fenneRia",
                    "Http Response String: " + httpResponseString);
            if (httpResponseString.length() > 0
                    && httpResponseString.contains("\"accountStatusId\"")) {
                JSONObject accountDataJSON = new JSONObject(httpResponseString);
                Account retAccount = new Account(accountDataJSON);
                return retAccount;
            } else {
                throw new DFException(ERROR_MESSAGE);

            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        }
    }

    /**
     * Method to upgrade an existing account into full account.
     *
     * @param aAccount Account information to be upgraded
     * @return Account object
     * @throws DFException
     */
    public Account upgradeAccount(Account aAccount) throws DFException {
        // Turns the current account into a full one. Order matters: the upgrade request, then
        // storing the submitted email and password, then authenticateUser(true), which now sees a
        // full account and logs in with those credentials instead of the fake email.
        RESTAPIClientHelper.logToFile("fenneRia", "upgradeAccount()");
        Account accountResponse = null;
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            authenticateUser(false);
            String acctUpgradeURL = getAbsoluteUrl("/v2/accounts/"
                    + dfSharedPreference.getInt("AccountID") + "/upgrade");
            // Validation inside createAcctUpgradeJSON runs after authenticateUser but before the
            // upgrade POST, so a missing required field fails without contacting the upgrade
            // endpoint.
            String acctUpgradeJSONBody = createAcctUpgradeJSON(aAccount);
            HttpResponse httpResponse = restClientHelper.httpPost(
                    acctUpgradeURL, headerParams, acctUpgradeJSONBody, true);
            String httpResponseString = EntityUtils.toString(httpResponse
                            .getEntity());
            Log.d(TAG, "upgradeAccount httpResponseString: " + httpResponseString);
            RESTAPIClientHelper.logToFile("fenneRia", "upgradeAccount httpResponseString: "
                            + httpResponseString);

            if (httpResponseString.length() > 0
                    && httpResponseString.contains("accountStatusId")) {
                JSONObject accountUpgradeJSON = new JSONObject(httpResponseString);
                accountResponse = new Account(accountUpgradeJSON);
            } else {
                RESTAPIClientHelper
                        .logToFile("fenneRia",
                                "httpResponseString is empty or is not the required JSON object.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new DFException(e.toString());
        } catch (DFException e) {
            e.printStackTrace();
            throw e;
        } catch (org.apache.http.ParseException e) {
            e.printStackTrace();
            throw new DFException(e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            throw new DFException(e.toString());
        }
        RESTAPIClientHelper.logToFile("fenneRia",
                "Account upgrade is successful");
        // Email and password come from the argument, not from the server reply; storing them flips
        // isFullAccount to true.
        dfSharedPreference.addString("EmailAddress", aAccount.getEmailAddress());
        dfSharedPreference.addString("User_Password", aAccount.getPassword());

        // Facebook id and token come from the server reply; a non-zero id also sets
        // IsFacebookUser, which makes authenticateUser send the Facebook id and token instead of
        // email and password.
        if (accountResponse.getFacebookId() != 0) {
            dfSharedPreference.addLong("Facebook_ID", accountResponse.getFacebookId());
            dfSharedPreference.addBoolean("IsFacebookUser", true);
        }
        if (!"".equals(accountResponse.getFacebookToken())) {
            dfSharedPreference.addString("Facebook_Token",
                    accountResponse.getFacebookToken());
        }


        // Forced, so the old token is replaced by one for the upgraded account even if it has not
        // expired.
        authenticateUser(true);
        return accountResponse;
    }

    /**
     * Method is to update the user information of the existing account/
     *
     * @param aAccount Account information to be updated.
     * @return Account object
     * @throws DFException
     */
    public Account updateAccount(Account aAccount) throws DFException {
        Account accountReponse = null;
        // The JSON is built before authentication. A reply containing emailAddress is followed by
        // a fresh password grant; a reply containing error throws with the raw body attached;
        // anything else returns null.
        String acctUpdateBody = createAcctUpdateJSON(aAccount);
        Log.d(TAG, "Account update json:" + acctUpdateBody);
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));

        try {
            authenticateUser(false);
            String acctUpdateURL = getAbsoluteUrl("/v2/accounts/"
                    + dfSharedPreference.getInt("AccountID"));
            HttpResponse httpResponse = restClientHelper.httpPut(acctUpdateURL,
                    headerParams, acctUpdateBody, true);
            String httpResponseString = EntityUtils.toString(httpResponse
                    .getEntity());
            RESTAPIClientHelper.logToFile("fenneRia", "httpResponseString: "
                    + httpResponseString);
            if (httpResponseString.length() > 0
                    && httpResponseString.contains("emailAddress")) {
                RESTAPIClientHelper.logToFile("fenneRia",
                        "UpdateAccount Response received");
                JSONObject updateAccountJSON = new JSONObject(httpResponseString);
                accountReponse = new Account(updateAccountJSON);
                // Re-login uses the stored email and password, matching the update body, which
                // sends the stored email rather than one taken from aAccount.
                getAuthAccessToken(
                        dfSharedPreference.getString("EmailAddress"),
                        dfSharedPreference.getString("User_Password"));
            }
            else if (httpResponseString.contains("error")) {
                RESTAPIClientHelper.logToFile("fenneRia",
                        "Update Account error received.");
                DFException exception = new DFException("Error: "
                        + new JSONObject(httpResponseString).optString("error"));
                exception.setErrorMsgBody(httpResponseString);
                throw exception;
            } else {
                RESTAPIClientHelper
                        .logToFile("fenneRia",
                                "httpResponseString is empty or is not the required JSON object.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new DFException(e.toString());
        } catch (DFException e) {
            e.printStackTrace();
            throw e;
        } catch (org.apache.http.ParseException e) {
            e.printStackTrace();
            throw new DFException(e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            throw new DFException(e.toString());
        }
        return accountReponse;
    }

    /**
     * Method is to create JSON body to update an existing account.
     *
     * @param aAccount aAccount Account information to be updated.
     * @return JSON string information of the account update
     */
    private String createAcctUpdateJSON(Account aAccount) {
        // Only fields present on the argument are sent: null names or birth date, a Facebook id
        // that is null or not positive, and a null or empty token are left out. id and
        // emailAddress always come from preferences; on a JSONException the empty string is
        // returned.
        String acctUpdateJSONStr = "";
        JSONObject accountUpdateJSONObj = new JSONObject();
        try {
            accountUpdateJSONObj.put("id",
                    dfSharedPreference.getInt("AccountID"));
            accountUpdateJSONObj.put("emailAddress",
                    dfSharedPreference.getString("EmailAddress"));
            if (aAccount.getFirstName() != null) {
                accountUpdateJSONObj.put("firstName", aAccount.getFirstName());
            }
            if (aAccount.getLastName() != null) {
                accountUpdateJSONObj.put("lastName", aAccount.getLastName());
            }
            if (aAccount.getBirthDate() != null) {
                accountUpdateJSONObj.put("birthDate", aAccount.getBirthDate());
            }
            if (aAccount.getFacebookId() != null
                    && aAccount.getFacebookId() > 0) {
                accountUpdateJSONObj.put("facebookId",
                        aAccount.getFacebookId());
            }
            if (aAccount.getFacebookToken() != null
                    && aAccount.getFacebookToken().length() > 0) {
                accountUpdateJSONObj.put("facebookToken",
                        aAccount.getFacebookToken());
            }
            // Devices are sent only when the list is non-null; an empty list sends an empty
            // devices array.
            if (aAccount.getDevices() != null) {
                JSONArray devicesArray = new JSONArray();

                List<Device> devices = aAccount.getDevices();
                List<Configuration> configs;
                for (Device device : devices) {
                    configs = device.getConfiguration();
                    JSONObject deviceJSON = new JSONObject();
                    // Each device entry gets the stored DeviceID as its id, whatever the Device
                    // object holds; only the serial number and configuration come from the object.
                    deviceJSON.put("id",
                            dfSharedPreference.getInt("DeviceID"));
                    if (device.getSerialNumber() != null && !device.getSerialNumber().isEmpty()) {
                        deviceJSON.put("serialNumber", device.getSerialNumber());
                    }
                    // A configuration array is added for a device only when that device's list is
                    // non-null.
                    if (configs != null) {
                        JSONArray configArray = new JSONArray();
                        for (Configuration config : configs) {
                            // Each configuration entry has the shape {"key":{"name":k},"value":v},
                            // the same one createAccountCreationBody uses. Example: key Timezone
                            // and value UTC give {"value":"UTC","key":{"name":"Timezone"}}.
                            JSONObject param = new JSONObject();
                            JSONObject key = new JSONObject();
                            key.put("name", config.getKey());
                            param.put("value", config.getValue());
                            param.put("key", key);
                            configArray.put(param);
                        }

                        deviceJSON.put("configuration", configArray);
                    }
                    devicesArray.put(deviceJSON);
                }
                accountUpdateJSONObj.put("devices", devicesArray);
            }
            acctUpdateJSONStr = accountUpdateJSONObj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("fenneRia", "acctUpdateJSONStr: " + acctUpdateJSONStr);
        return acctUpdateJSONStr;
    }

    /**
     * Method is to create JSON body to upgrade an existing account.
     *
     * @param aAccount aAccount Account information to be created.
     * @return JSON string information of the new account
     * @throws DFException
     */
    private String createAcctUpgradeJSON(Account aAccount) throws DFException {
        String acctUpgradeJSONStr;
        // Create the body JSON
        JSONObject acctUpgradeJSON = new JSONObject();
        // Create the body JSON Object
        try {
            // Email, phone, first name and last name are required and checked in that order; the
            // first empty one throws, so a request with both names empty reports First Name is
            // empty. The locale is fixed rather than read from the device.
            acctUpgradeJSON.put("defaultLocale", "en_US");
            if (aAccount.getEmailAddress().length() > 0) {
                acctUpgradeJSON.put("emailAddress", aAccount.getEmailAddress());
            } else {
                throw new DFException("Email address is empty");
            }

            if (aAccount.getPhoneNumber().length() > 0) {
                JSONObject phoneJSON = new JSONObject();
                // The phone number is nested as address.phone, not sent at the top level.
                phoneJSON.put("phone", aAccount.getPhoneNumber());
                acctUpgradeJSON.put("address", phoneJSON);
            } else {
                throw new DFException("Phone Number is empty");
            }
            if (aAccount.getFirstName().length() > 0) {
                acctUpgradeJSON.put("firstName", aAccount.getFirstName());
            } else {
                throw new DFException("First Name is empty");
            }
            if (aAccount.getLastName().length() > 0) {
                acctUpgradeJSON.put("lastName", aAccount.getLastName());
            } else {
                throw new DFException("Last Name is empty");
            }
            if (aAccount.getBirthDate() != null) {
                acctUpgradeJSON.put("birthDate", aAccount.getBirthDate());
            }
            // Password is optional here, but upgradeAccount stores whatever getPassword returns.
            // An upgrade without one leaves User_Password empty and isFullAccount false, unless
            // the reply's Facebook id sets the Facebook flag.
            if (aAccount.getPassword().length() > 0) {
                acctUpgradeJSON.put("password", aAccount.getPassword());
            }
            if (aAccount.getFacebookId() != null
                    && aAccount.getFacebookId() > 0) {
                acctUpgradeJSON.put("facebookId", aAccount.getFacebookId());
            }
            if (aAccount.getFacebookToken() != null
                    && aAccount.getFacebookToken().length() > 0) {
                acctUpgradeJSON
                        .put("facebookToken", aAccount.getFacebookToken());
            }
            if (aAccount.getTwitterId() != null
                    && aAccount.getTwitterId() > 0) {
                // The JSON key is twitterID with a capital D, unlike facebookId.
                acctUpgradeJSON.put("twitterID", aAccount.getTwitterId());
            }
            if (aAccount.getTwitterToken().length() > 0) {
                acctUpgradeJSON.put("twitterToken", aAccount.getTwitterToken());
            }
            if (aAccount.getTwitterSecretKey().length() > 0) {
                acctUpgradeJSON.put("twitterSecretKey",
                        aAccount.getTwitterSecretKey());
            }
            // Set the body JSON string
            acctUpgradeJSONStr = acctUpgradeJSON.toString();
            Log.d("fenneRia", "acctUpgradeJSONStr: " + acctUpgradeJSONStr);
            RESTAPIClientHelper.logToFile("fenneRia",
                    "Acct Upgrade JSON created:" + acctUpgradeJSONStr);
        } catch (JSONException e) {
            RESTAPIClientHelper.logToFile("fenneRia", "JSONException:\t"
                    + e.getMessage());
            e.printStackTrace();
            throw new DFException(e.toString());
        } catch (DFException e) {
            RESTAPIClientHelper.logToFile("fenneRia", "DFException: "
                    + e.getMessage());
            e.printStackTrace();
            throw e;
        }
        return acctUpgradeJSONStr;
    }

    /**
     * Method is to create JSON body to lease an anonymous account
     *
     * @return JSON body for account creation
     */
    private JSONObject createAccountCreationBody(JSONObject... configParams) {
        // Builds {"password":..., "defaultLocale":..., "devices":[{"deviceType":6,
        // "serialNumber":..., "configuration":[time zone entry, then each configParams object]}]}.
        // Exceptions are logged and the partly filled object is still returned.
        JSONObject anonAccountBody = new JSONObject();
        JSONArray devicesArray = new JSONArray();
        JSONArray configArray = new JSONArray();
        JSONObject configObject = new JSONObject();
        JSONObject keyObject = new JSONObject();
        JSONObject devicesObject = new JSONObject();
        try {
            // doFullAuthenticationForAnonymousAccount calls generatePassword again for its login,
            // so both calls must produce the same value for that login to match this account.
            anonAccountBody.put("password", generatePassword());

            // The locale is written as en_us in lower case here, while createAcctUpgradeJSON sends
            // en_US.
            anonAccountBody.put("defaultLocale", "en_us");

            keyObject.put("name", "Timezone");
            configObject.put("value", getTimeZone());
            configObject.put("key", keyObject);
            configArray.put(configObject);

            // Caller entries are appended unchanged after the time zone entry, so they must
            // already be in the key/name/value shape; with no varargs the array holds only the
            // time zone.
            for (JSONObject param : configParams) {
                configArray.put(param);
            }

            devicesObject.put("deviceType", 6);
            // getDeviceID also rewrites Serial_Number in preferences each time it runs.
            devicesObject.put("serialNumber", getDeviceID());
            devicesObject.put("configuration", configArray);

            devicesArray.put(devicesObject);
            anonAccountBody.put("devices", devicesArray);

            Log.d("fenneRia", "createAccountCreationBody: "
                    + anonAccountBody.toString());
            RESTAPIClientHelper.logToFile("fenneRia", "JSONBody : "
                    + anonAccountBody.toString());
        } catch (Exception e) {
            RESTAPIClientHelper.logToFile("fenneRia", e.toString());
        }
        return anonAccountBody;
    }

    /**
     * Method is to create password for the account
     *
     * @return the string value of generated password
     */
    private String generatePassword() {
        return "Test123456";
    }

    /**
     * Method is to give hash value for the given string
     *
     * @param aStr the string to be converted to hash value
     * @return the converted string
     */
    private String calculateMD5Hash(String aStr) {
        String hashValue = "";
        try {
            // Create a new hash object
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            // Hash the string using its byte array
            messageDigest.update(aStr.getBytes());
            byte[] digestedBytes = messageDigest.digest();
            // Convert the bytes the array to a string
            hashValue = digestedBytes.toString();
            RESTAPIClientHelper.logToFile("fenneRia", "Hash Value: "
                    + hashValue);
        } catch (Exception e) {
            RESTAPIClientHelper.logToFile("fenneRia", e.toString());
        }
        return hashValue;
    }

    /**
     * Method is to Base64-encode the given string value
     *
     * @param strVal the given string value
     * @return encoded string
     */
    private String base64Encode(String strVal) {
        String base64EncodedStr = "";
        try {
            // Encodes the UTF-8 bytes; Base64.DEFAULT ends the output with a newline, which the
            // header builders trim off. On any exception the empty string is returned.
            base64EncodedStr = Base64.encodeToString(strVal.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
            RESTAPIClientHelper.logToFile("fenneRia", e.toString());
        }
        return base64EncodedStr;
    }

    /**
     * Method is to encode the given string to Latin One code
     *
     * @param strToEncode the string to be encoded
     * @return encoded string in latin1
     * @throws UnsupportedEncodingException
     */
    private String encodeToLatin1(String strToEncode)
            throws UnsupportedEncodingException {
        try {
            return URLEncoder.encode(strToEncode, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            RESTAPIClientHelper.logToFile("fenneRia",
                    "Error encoding to Latin1, Str: " + strToEncode);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * returns the value of unique identifier of the device
     *
     * @return string value of the device id
     */
    private String getDeviceID() {
        // Check if phone device
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceID;
        // Prefers the telephony device id and falls back to Settings.Secure.ANDROID_ID when that
        // is null, as on devices without telephony. The raw id is then suffixed with a dot and a
        // fixed reseller name, so abc123 becomes abc123 followed by that suffix.
        if (tm.getDeviceId() != null) {
            deviceID = tm.getDeviceId();
        } else { // Is it a non-phone device (e.g. tablet)?
            RESTAPIClientHelper.logToFile("fenneRia",
                    "Using a non-phone device");
            deviceID = Settings.Secure.getString(
                    ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        // Saved before the suffix is added, so Serial_Number holds the bare id while the server
        // receives the suffixed one.
        dfSharedPreference.addString("Serial_Number",
                deviceID);
        // Append the reseller Id
        deviceID = deviceID.concat(".").concat("SampleReseller");
        RESTAPIClientHelper.logToFile("fenneRia", "Device ID:- " + deviceID);
        return deviceID;
    }

    /**
     * Returns the absolute url of the REST call
     *
     * @param aURL the relative url
     * @return the absolute url
     */
    protected String getAbsoluteUrl(final String aURL) {
        String absoluteURL;
        /** Test or Production base URL **/
        absoluteURL = DFProperties.baseURL + aURL;
        // Plain concatenation: the base URL must not end with a slash, since every path passed in
        // starts with one, and a null base gives a URL starting with null.
        RESTAPIClientHelper
                .logToFile("fenneRia", "Absolute URL: " + absoluteURL);
        return absoluteURL;
    }

    /**
     * Returns the default timezone of the device
     *
     * @return the string value of timezone
     */
    private String getTimeZone() {
        // A Java zone id such as UTC, sent as the Timezone configuration value when the anonymous
        // account is created.
        String timeZone = TimeZone.getDefault().getID();
        RESTAPIClientHelper.logToFile("fenneRia", "TimeZone: " + timeZone);
        return timeZone;
    }

    /**
     * check whether the token is valid or not
     *
     * @return true (valid) otherwise false (invalid)
     */
    private boolean isTokenValid() {
        // Valid only when ExpiresAt is non-zero and later than now. Example: ExpiresAt T +
        // 3,600,000 checked at T + 10 minutes is valid, at T + 61 minutes it is not, and a zero
        // value is never valid.
        boolean isValid = false;
        long expiresAt = dfSharedPreference.getLong("ExpiresAt");
        RESTAPIClientHelper.logToFile("fenneRia", "expiresAt: " + expiresAt);
        if (expiresAt != 0
                && expiresAt > Calendar.getInstance().getTime().getTime()) {
            isValid = true;
        }
        RESTAPIClientHelper.logToFile("fenneRia", "isTokenValid(): "
                + isValid);
        return isValid;
    }

    /**
     * Method to get friendship activation status
     *
     * @param deviceID the logged in user
     * @return true (active) otherwise false (inactive)
     * @throws DFException
     */
    public boolean getFriendshipActivationStatus(int deviceID)
            throws DFException {
        // Create the header
        boolean resultBool = false;
        // Uses the deviceID argument, not the stored DeviceID, placed directly after /v2/.
        // optBoolean gives false when result is missing or not a boolean, so a malformed 200 reply
        // reads as inactive.
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            authenticateUser(false);
            HttpResponse httpResponse = restClientHelper.httpGet(
                    getAbsoluteUrl("/v2/" + deviceID
                            + "/friendship/activation/status"), headerParams,
                    true);
            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            JSONObject jsonObject = new JSONObject(
                    EntityUtils.toString(httpResponse.getEntity()));
            resultBool = jsonObject.optBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        }
        return resultBool;
    }

    /**
     * Method to set the friendship status either active or in-active
     *
     * @param deviceID the logged in user
     * @param status the current status of the user
     * @return result string in case of success or failure.
     * @throws DFException
     */
    public String setFriendshipActivationStatus(int deviceID, Boolean status)
            throws DFException {
        // Create the header
        String resultStr = "";
        // The status travels in the query string as true or false and the PUT body is empty; the
        // result field is returned as text, or empty text when missing.
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/x-www-form-urlencoded"));
        try {
            authenticateUser(false);
            HttpResponse httpResponse = restClientHelper.httpPut(
                    getAbsoluteUrl("/v2/" + deviceID
                            + "/friendship/activation?status="
                            + status.toString()), headerParams, "", true);
            String responseString = EntityUtils.toString(httpResponse
                    .getEntity());
            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                Log.d("fenneRia", "Response: " + responseString);
                throw new DFException("Error returned by server");
            }
            JSONObject jsonObject = new JSONObject(responseString);
            resultStr = jsonObject.optString("result");
        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        }
        return resultStr;
    }

    /**
     * Method to send friendship invite for different user
     *
     * @param friendshipInvites list of invites to be sent
     * @return {@link FriendshipInviteResponseData} object.
     * @throws DFException
     */
    public FriendshipInviteResponseData sendInvite(
            List<InviteFriendRequest.Invitees> friendshipInvites) throws DFException {
        // Posts the Gson-serialized invitee list; a non-200 status or a blank body throws. The
        // reply is parsed by org.json first, which rejects anything that is not a JSON object,
        // then converted by Gson.
        Log.d("fenneRia", "sendInvite()");
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));

        try {
            authenticateUser(false);
            String url = getAbsoluteUrl("/v2/friendship/invite");
            String invitePayload = createInviteRequestBody(friendshipInvites);
            HttpResponse response = restClientHelper.httpPost(url,
                    headerParams, invitePayload, true);
            String responseString = EntityUtils.toString(response.getEntity());
            Log.d("fenneRia", "Response: " + responseString);

            if (response.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Server error.");
            } else if (responseString.trim().length() <= 0) {
                throw new DFException("Empty response received.");
            }
            JSONObject resultObject = new JSONObject(responseString);
            FriendshipInviteResponseData data = mGson.fromJson(resultObject.toString(),
                    FriendshipInviteResponseData.class);
            return data;

        } catch (DFException aException) {
            // DFExceptions keep their own message; any other exception is wrapped by passing the
            // original to the DFException constructor.
            throw aException;
        } catch (Exception e) {
            throw new DFException(e);
        }
    }

    /**
     * Method is to create request body for friendship invite requests
     *
     * @param friendshipInvites list of invites to be sent
     * @return JSON data of the request body
     */
    private String createInviteRequestBody(List<InviteFriendRequest.Invitees> friendshipInvites) {
        // Logs each invitee's lookup type, value and email flag before serializing; the JSON names
        // follow InviteFriendRequest's fields as Gson maps them.
        for (InviteFriendRequest.Invitees invitees : friendshipInvites) {
            RESTAPIClientHelper.logToFile("fenneRia", "Invitees : "
                    + invitees.getInviteeLookupType() + " "
                    + invitees.getInviteeLookupValue() + " "
                    + invitees.isSendEmail());
        }
        InviteFriendRequest inviteRequest = new InviteFriendRequest();
        inviteRequest.setInvitees(friendshipInvites);
        String returnVal = mGson.toJson(inviteRequest);

        Log.d("fenneRia", "returnVal: " + returnVal);
        return returnVal;
    }

    /**
     * Returns the friendship updates of the existing user
     *
     * @param requestBody
     * @return {@link FriendshipStatusUpdates} object.
     * @throws DFException
     */
    public FriendshipStatusUpdates getFriendshipUpdates(String requestBody)
            throws DFException {
        // The caller supplies the raw JSON body. A 200 reply is mapped to FriendshipStatusUpdates
        // by Gson, a 401 forces re-authentication and repeats the request through a recursive
        // call, and any other status throws.
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            authenticateUser(false);
            FriendshipStatusUpdates responseObj;
            String url = getAbsoluteUrl("/v2/friendship/updates");
            HttpResponse httpResponse = restClientHelper.httpPost(url,
                    headerParams, requestBody, true);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            String httpResponseString = EntityUtils.toString(httpResponse
                    .getEntity());
            RESTAPIClientHelper.logToFile("fenneRia", "httpResponseString: "
                    + httpResponseString);
            if (statusCode == HTTP_STATUS_OK) {
                responseObj = mGson.fromJson(httpResponseString,
                        FriendshipStatusUpdates.class);
            } else if (statusCode == HTTP_STATUS_UNAUTHORIZED) {
                // authenticateUser(true) skips the expiry check, so the retry goes out with a
                // newly fetched token even though ExpiresAt may still look valid.
                authenticateUser(true);
                responseObj = getFriendshipUpdates(requestBody);
            } else {
                throw new DFException("Error returned by server");
            }
            return responseObj;
        } catch (Exception e) {
            // Everything, including a DFException from the status check or from the retry, is
            // wrapped again in a new DFException built from it.
            e.printStackTrace();
            throw new DFException(e);
        }
    }

    /**
     * Responds to a single friendship invite
     *
     * @param inviteID the user id of inviter
     * @param inviteHash the user hash of inviter-ID
     * @return result string in case of success/failure
     */
    public String acceptSingleRequest(int inviteID, String inviteHash)
            throws DFException {
        // Create the header
        String resultBool = "";

        // The invite id and hash go into the path as given, without encoding; the PUT has an empty
        // body and the result field is returned as text, or empty text when absent.
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            authenticateUser(false);
            HttpResponse httpResponse = restClientHelper.httpPut(
                    getAbsoluteUrl("/v2/friendship/invite/accept/"
                            + inviteID + "/" + inviteHash), headerParams, "",
                    true);
            String responseString = EntityUtils.toString(httpResponse
                    .getEntity());

            RESTAPIClientHelper.logToFile("fenneRia", "responseString: "
                    + responseString);
            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            JSONObject jsonObject = new JSONObject(responseString);
            resultBool = jsonObject.optString("result");
        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        }
        return resultBool;
    }

    /**
     * Removes a single account from your list of current friends or pending
     * unresponded invites.
     *
     * @param accountID the logged in user id
     * @return result string in case of success/failure
     */
    public String removeFriend(int accountID) throws DFException {
        // Create the header
        String resultBool = "";

        // Same shape as blockFriend and unblockFriend: PUT to a friendship path for the account
        // id, a 200 status required, result returned as text. This one and blockFriend send an
        // empty body, unblockFriend sends {}.
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            authenticateUser(false);
            HttpResponse httpResponse = restClientHelper.httpPut(
                    getAbsoluteUrl("/v2/friendship/" + accountID
                            + "/remove"), headerParams, "", true);
            String responseString = EntityUtils.toString(httpResponse
                    .getEntity());

            RESTAPIClientHelper.logToFile("fenneRia", "responseString: "
                    + responseString);
            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            JSONObject jsonObject = new JSONObject(responseString);
            resultBool = jsonObject.optString("result");
        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        }
        return resultBool;
    }

    /**
     * Responds to a all friend requests in bulk with acceptances and/or removals.
     *
     * @param acceptAllRequestsBody The json object.
     * @return always null
     */
    public JSONObject acceptAllRequests(String acceptAllRequestsBody)
            throws DFException {
        return null;
    }

    /**
     * Retrieves statistics of a single friend who is or has been friends with the authenticated account.
     *
     * @param accountID the logged in user id
     * @return result string in case of success/failure
     */
    public JSONObject getFriendStatistics(int accountID) throws DFException {
        // Create the header
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        // Returns the whole reply object rather than one field; a non-200 status throws before
        // parsing.
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            authenticateUser(false);
            HttpResponse httpResponse = restClientHelper.httpGet(
                    getAbsoluteUrl("/v2/friendship/" + accountID
                            + "/statistics"), headerParams, true);
            String responseString = EntityUtils.toString(httpResponse
                    .getEntity());

            RESTAPIClientHelper.logToFile("fenneRia", "responseString: "
                    + responseString);
            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            JSONObject result = new JSONObject(responseString);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        }
    }

    /**
     * Retrieves statistics for friends who are or have been friends with the authenticated account based on defined lookups.
     *
     * @param requestBody The json object of the bylookup list
     * @return result string in case of success/failure
     */
    public JSONObject getFriendshipStatisticsByLookup(String requestBody)
            throws DFException {

        // Same 401 handling as getFriendshipUpdates: forced re-authentication and a recursive
        // repeat of the POST; a 200 body is returned as a JSONObject.
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            authenticateUser(false);

            JSONObject responseJSON;
            String url = getAbsoluteUrl("/v2/friendship/statistics/bylookup");
            HttpResponse httpResponse = restClientHelper.httpPost(url,
                    headerParams, requestBody, true);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            String httpResponseString = EntityUtils.toString(httpResponse
                    .getEntity());
            RESTAPIClientHelper.logToFile("fenneRia", "httpResponseString: "
                    + httpResponseString);
            if (statusCode == HTTP_STATUS_OK) {
                responseJSON = new JSONObject(httpResponseString);
            } else if (statusCode == HTTP_STATUS_UNAUTHORIZED) {
                authenticateUser(true);
                responseJSON = getFriendshipStatisticsByLookup(requestBody);
            } else {
                throw new DFException("Error returned by server");
            }
            return responseJSON;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e);
        }
    }

    /**
     * Blocks a user who is currently a friend of the authenticated account.
     *
     * @param accountID the logged in user id
     * @return result string in case of success/failure
     */
    public String blockFriend(int accountID) throws DFException {
        String resultBool = "";
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            authenticateUser(false);
            HttpResponse httpResponse = restClientHelper.httpPut(
                    getAbsoluteUrl("/v2/friendship/" + accountID
                            + "/block"), headerParams, "", true);
            String responseString = EntityUtils.toString(httpResponse
                    .getEntity());

            RESTAPIClientHelper.logToFile("fenneRia", "responseString: "
                    + responseString);
            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            JSONObject jsonObject = new JSONObject(responseString);
            resultBool = jsonObject.optString("result");
        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        }
        return resultBool;
    }

    /**
     * Removes the blocked status of a current friend.
     *
     * @param accountID the logged in user id
     * @return result string in case of success/failure
     */
    public String unblockFriend(int accountID) throws DFException {
        String resultBool = "";
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            authenticateUser(false);
            HttpResponse httpResponse = restClientHelper.httpPut(
                    getAbsoluteUrl("/v2/friendship/" + accountID
                            + "/unblock"), headerParams, "{}", true);
            String responseString = EntityUtils.toString(httpResponse
                    .getEntity());

            RESTAPIClientHelper.logToFile("fenneRia", "responseString: "
                    + responseString);
            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            JSONObject jsonObject = new JSONObject(responseString);
            resultBool = jsonObject.optString("result");
        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        }
        return resultBool;
    }

    /**
     * Creates a new leaderboard for an account.
     *
     * @param leaderboardName name of the leaderboard to be created on the server
     * @param leaderboardType the type of the leaderboard to be created on the server
     * @return int value referring to the identifier of the created leaderboard.
     */
    public int createNewLeaderboard(String leaderboardName, int leaderboardType)
            throws DFException {
        // Sends {"leaderboardName":..., "leaderboardType":...}; on 200 the result field is
        // returned as an int, 0 when missing or not numeric. Other statuses besides 401 throw with
        // the code in the message.
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            authenticateUser(false);
            int newLeaderboardID;
            String url = getAbsoluteUrl("/v2/leaderboard/new");
            JSONObject payload = new JSONObject();
            payload.put("leaderboardName", leaderboardName);
            payload.put("leaderboardType", leaderboardType);
            HttpResponse httpResponse = restClientHelper.httpPost(url,
                    headerParams, payload.toString(), true);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            String httpResponseString = EntityUtils.toString(httpResponse
                    .getEntity());
            RESTAPIClientHelper.logToFile("fenneRia", "httpResponseString: "
                    + httpResponseString);
            if (statusCode == HTTP_STATUS_OK) {
                JSONObject responseJSON = new JSONObject(httpResponseString);
                newLeaderboardID = responseJSON.optInt("result");
            } else if (statusCode == HTTP_STATUS_UNAUTHORIZED) {
                // Forced re-authentication before the recursive retry, as in getFriendshipUpdates.
                authenticateUser(true);
                newLeaderboardID = createNewLeaderboard(leaderboardName,
                        leaderboardType);
            } else {
                throw new DFException("Error returned by server: " + statusCode);
            }
            return newLeaderboardID;

        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e);
        }
    }

    /**
     * Returns a slice of the ranking of individual scores in a leaderboard, used by a client app to display a largely customized leaderboard.
     *
     * @param leaderboardId the leaderboard identifier
     * @param max           the max member
     * @param skip          the no of members to be skipped
     * @param currentRank   the current ranking of the member
     * @param isTop20Req    flag to indicate whether to get top 20 members of current rank
     * @return JSONArray object containing leaderboard information.
     */
    public JSONArray getLeaderboardRanking(int leaderboardId, int max, int skip,
                                           int currentRank, boolean isTop20Req) throws DFException {
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            authenticateUser(false);
            String url = getAbsoluteUrl("/v2/leaderboard/" + leaderboardId
                    + "/ranking");
            JSONObject payload = new JSONObject();
            JSONObject bounds = new JSONObject();
            // Values of zero or below are left out of bounds. Example: max 20 and skip 40 send
            // {"bounds":{"max":20,"skip":40}}, while max 0 and skip 0 send {"bounds":{}}.
            if (max > 0) {
                bounds.put("max", max);
            }
            if (skip > 0) {
                bounds.put("skip", skip);
            }
            payload.put("bounds", bounds);
            HttpResponse response = restClientHelper.httpPost(url,
                    headerParams, payload.toString(), true);
            String responseString = EntityUtils.toString(response.getEntity());
            RESTAPIClientHelper.logToFile("fenneRia", "responseString: "
                    + responseString);

            // Status is checked before emptiness, so an empty error reply still reports its status
            // code; a successful body must be a JSON array.
            if (response.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Server error: "
                        + response.getStatusLine().getStatusCode());
            } else if (responseString.trim().length() <= 0) {
                throw new DFException("Empty response received.");
            }
            return new JSONArray(responseString);
        } catch (DFException aException) {
            throw aException;
        } catch (Exception e) {
            throw new DFException(e);
        }

    }

    /**
     * Returns the rank of the authenticated user in a leaderboard.
     *
     * @param leaderboardId the leaderboard identifier
     * @return the rank of the authenticated user or -1
     */
    public int getLeaderboardRank(int leaderboardId) throws DFException {

        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            // No status check: the body is parsed whatever the status, and optInt falls back to -1
            // when result is missing or not numeric, so an error object also yields -1 while a
            // non-JSON body throws.
            authenticateUser(false);
            String url = getAbsoluteUrl("/v2/leaderboard/" + leaderboardId
                    + "/ranking/me");
            HttpResponse response = restClientHelper.httpPost(url,
                    headerParams, "{}", true);
            String responseString = EntityUtils.toString(response.getEntity());
            JSONObject result = new JSONObject(responseString);
            return result.optInt("result", -1);
        } catch (DFException aException) {
            throw aException;
        } catch (Exception e) {
            throw new DFException(e);
        }
    }

    /**
     * Retrieves a list of friends in a leaderboard, including their score and
     * rank if they are in the leaderboard.
     *
     * @param leaderboardIds  the leaderboard identifiers
     * @param max             the max member
     * @param skip            the no of members to be skipped
     * @param orderByClause the ordering field
     * @return Map object containing list of friends leader board ranks.
     */
    public Map<Long, List<Account>> getFriendsInLeaderboard(String leaderboardIds, int max, int skip, String orderByClause)
            throws DFException {
        RESTAPIClientHelper
                .logToFile("fenneRia", " getFriendsInLeaderboard ");
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            authenticateUser(false);
            // leaderboardIds is put into the query string as given, without encoding; max, skip
            // and orderByClause go into the JSON body only when positive or non-blank.
            String url = getAbsoluteUrl("/v2/leaderboard/friends/list?leaderboardIds=" + leaderboardIds);
            JSONObject payload = new JSONObject();
            if (max > 0) {
                payload.put("max", max);
            }
            if (skip > 0) {
                payload.put("skip", skip);
            }
            if (orderByClause != null && orderByClause.trim().length() > 0) {
                payload.put("orderByClause", orderByClause);
            }
            RESTAPIClientHelper.logToFile("fenneRia",
                    " getFriendsInLeaderboard  url is " + url);
            HttpResponse httpResponse = restClientHelper.httpPost(url,
                    headerParams, payload.toString(), true);
            String responseString = EntityUtils.toString(httpResponse
                    .getEntity());
            // The reply is parsed before the status check, so a non-JSON body on an error status
            // fails with a wrapped parse error rather than Error returned by server.
            JSONObject jsonFrndsLb = new JSONObject(responseString).optJSONObject("result");
            RESTAPIClientHelper.logToFile("fenneRia",
                    "getFriendsInLeaderboard responseString: " + responseString);
            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            // Gson turns the result object's string keys into Long map keys: {"7":[...]} becomes
            // an entry keyed 7L holding that Account list.
            Map<Long, List<Account>> friendsList = mGson.fromJson(jsonFrndsLb.toString(),
                    new TypeToken<Map<Long, List<Account>>>() {
                    }.getType());
            return friendsList;
        } catch (DFException aException) {
            throw aException;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e);
        }
    }

    /**
     * The result field holds an array; optString returns its JSON text, which Gson parses into
     * LeaderboardType objects. Failures, including the non-200 check, come out as a DFException
     * with only the message.
     */
    public List<LeaderboardType> getLeaderboardTypesList() throws DFException {

        // Create the header
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));

        // Get the list
        try {
            authenticateUser(false);
            HttpResponse httpResponse = restClientHelper.httpGet(
                    getAbsoluteUrl("/v2/leaderboard/types/list"),
                    headerParams, true);

            String responseString = EntityUtils.toString(httpResponse
                    .getEntity());
            RESTAPIClientHelper.logToFile("fenneRia", "responseString: "
                    + responseString);
            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            String typesArrayStr = new JSONObject(responseString).optString("result");
            List<LeaderboardType> leaderboardTypeList = mGson.fromJson(typesArrayStr,
                    new TypeToken<ArrayList<LeaderboardType>>() {
                    }.getType());
            return leaderboardTypeList;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        }

    }


    /**
     * Retrieves a list of leaderboards owned by or re-shared with the authenticated user.
     *
     * @return JSONArray object containing leaderboard list.
     */
    public JSONArray ListAllLeaderboards() throws DFException {
        // Create the header
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));

        try {
            // Returns the reply as a JSONArray; a non-200 status throws first, and a body that is
            // not an array fails with a wrapped JSONException.
            authenticateUser(false);
            String url = getAbsoluteUrl("/v2/leaderboard/list");
            HttpResponse httpResponse = restClientHelper.httpGet(url,
                    headerParams, true);
            String responseString = EntityUtils.toString(httpResponse
                    .getEntity());

            RESTAPIClientHelper.logToFile("fenneRia", "responseString: "
                    + responseString);

            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            return new JSONArray(responseString);

        } catch (DFException aException) {
            throw aException;
        } catch (Exception e) {
            throw new DFException(e);
        }
    }

    /**
     * Adds friends to a leaderboard.
     *
     * @param leaderboardId the leaderboard identifier.
     * @param accountIds    the account ids to be added to the leaderboard
     * @return JSONObject object containing leaderboard list.
     */
    public JSONObject addFriendsToLeaderboard(int leaderboardId,
                                              List<String> accountIds) throws DFException {
        // Create the header
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));

        try {
            authenticateUser(false);
            // Ids go into the array as strings, so two ids give {"accountIds":["12","34"]} rather
            // than numbers. The reply object is returned whole.
            JSONObject payload = new JSONObject();
            JSONArray accountIDArray = new JSONArray();
            for (String accoutID : accountIds) {
                accountIDArray.put(accoutID);
            }
            payload.put("accountIds", accountIDArray);

            HttpResponse httpResponse = restClientHelper.httpPost(
                    getAbsoluteUrl("/v2/leaderboard/" + leaderboardId
                            + "/friends/add"), headerParams, payload.toString(),
                    true);
            String responseString = EntityUtils.toString(httpResponse
                    .getEntity());

            RESTAPIClientHelper.logToFile("fenneRia", "responseString: "
                    + responseString);
            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            JSONObject addFriendResultJSON = new JSONObject(responseString);
            return addFriendResultJSON;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        }
    }

    /**
     * Removes a leaderboard.
     *
     * @param leaderboardId the leaderboard identifier to be removed
     * @return String object containing leaderboard list.
     */
    public String removeLeaderboard(int leaderboardId) throws DFException {
        // Create the header
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            authenticateUser(false);
            // PUT with {} as the body; only the result field's text is returned.
            HttpResponse httpResponse = restClientHelper.httpPut(
                    getAbsoluteUrl("/v2/leaderboard/"
                            + leaderboardId + "/remove"), headerParams, "{}", true);
            String responseString = EntityUtils.toString(httpResponse
                    .getEntity());
            RESTAPIClientHelper.logToFile("fenneRia", "responseString: "
                    + responseString);
            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            String removeLeaderboardResult = new JSONObject(responseString).optString("result");
            return removeLeaderboardResult;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        }
    }

    /**
     * Removes one or more friends from a leaderboard.
     *
     * @param leaderboardId the leaderboard identifier to be removed
     * @param accountIds    the account ids to be removed to the leaderboard
     * @return JSONObject object containing leaderboard list.
     */

    public JSONObject removeLeaderboardFriends(int leaderboardId,
                                               List<String> accountIds) throws DFException {
        // Create the header
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));

        try {
            authenticateUser(false);
            // Same accountIds payload as addFriendsToLeaderboard, sent with PUT to the remove
            // path.
            JSONObject payload = new JSONObject();
            JSONArray accountIDArray = new JSONArray();
            for (String accoutID : accountIds) {
                accountIDArray.put(accoutID);
            }
            payload.put("accountIds", accountIDArray);

            HttpResponse httpResponse = restClientHelper.httpPut(
                    getAbsoluteUrl("/v2/leaderboard/" + leaderboardId
                            + "/friends/remove"), headerParams,
                    payload.toString(), true);
            String responseString = EntityUtils.toString(httpResponse
                    .getEntity());

            RESTAPIClientHelper.logToFile("fenneRia", "responseString: "
                    + responseString);
            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            JSONObject removeLeaderboardResult = new JSONObject(responseString);
            return removeLeaderboardResult;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        }
    }

    /**
     * Retrieves the authenticated user's self-created (owned) leaderboards of type 1:1 (head to head.
     */
    public JSONArray getOwned1To1Leaderboards() throws DFException {
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            // POST with an empty JSON object; the owned and not-owned lists differ only in the
            // path.
            authenticateUser(false);
            String url = getAbsoluteUrl("/v2/leaderboard/headtohead/owned/ranking");
            HttpResponse httpResponse = restClientHelper.httpPost(url,
                    headerParams, "{}", true);
            String responseString = EntityUtils.toString(httpResponse
                    .getEntity());
            RESTAPIClientHelper.logToFile("fenneRia", "responseString: "
                    + responseString);
            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            return new JSONArray(responseString);
        } catch (DFException aException) {
            throw aException;
        } catch (Exception e) {
            throw new DFException(e);
        }
    }

    /**
     * Returns the authenticated user's re-shared leaderboards of type 1:1 that the user does not own.
     */
    public JSONArray getNotOwned1To1Leaderboards() throws DFException {
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            authenticateUser(false);
            String url = getAbsoluteUrl("/v2/leaderboard/headtohead/notowned/ranking");
            HttpResponse httpResponse = restClientHelper.httpPost(url,
                    headerParams, "{}", true);
            String responseString = EntityUtils.toString(httpResponse
                    .getEntity());
            RESTAPIClientHelper.logToFile("fenneRia", "responseString: "
                    + responseString);
            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            return new JSONArray(responseString);

        } catch (DFException aException) {
            throw aException;
        } catch (Exception e) {
            throw new DFException(e);
        }
    }

    /**
     * Challenges all of the current friends of the authenticated user to a 1:1
     challenge using an existing owned 1:1 leaderboard that is unique to each
     of their friendships, or by a new leaderboard that is unique to each of
     their friendships.
     /v2/leaderboard/headtohead/owned/new/challenge/all
     * @return the JSONArray of the response
     * @throws DFException
     */
    public JSONArray ChallengeFriends(String aBody) throws DFException {
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            // aBody is sent as given and the URL keeps its trailing slash. The challenges array
            // from the reply object is returned, or null when the reply has no such array.
            authenticateUser(false);
            String url = getAbsoluteUrl("/v2/leaderboard/headtohead/owned/new/challenge/all/");
            HttpResponse httpResponse = restClientHelper.httpPost(url,
                    headerParams, aBody, true);
            String responseString = EntityUtils.toString(httpResponse
                    .getEntity());
            RESTAPIClientHelper.logToFile("fenneRia", "responseString: "
                    + responseString);

            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            return new JSONObject(responseString).optJSONArray("challenges");

        } catch (DFException aException) {
            throw aException;
        } catch (Exception e) {
            throw new DFException(e);
        }
    }

    /**
     * Returns a count of the number of current active friends have a friendship request from the authenticated account.
     *
     * @return the friend number as int
     */
    public int getFriendCountInLeaderboard() throws DFException {
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            // Counts friendships with status ACTIVE through the friendship endpoint; the count is
            // the result field, 0 when missing.
            authenticateUser(false);
            String url = getAbsoluteUrl("/v2/friendship/count?status=ACTIVE");
            HttpResponse httpResponse = restClientHelper.httpGet(
                    url, headerParams, true);
            String responseString = EntityUtils.toString(httpResponse
                    .getEntity());
            RESTAPIClientHelper.logToFile("fenneRia", "responseString: "
                    + responseString);
            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            return new JSONObject(responseString).optInt("result");

        } catch (DFException aException) {
            throw aException;
        } catch (Exception e) {
            throw new DFException(e);
        }
    }

    /**
     * Method to get Id card information
     *
     * @return JSONObject of details
     * @throws DFException
     */
    public JSONObject getIdCardDetails() throws DFException {
        ArrayList arraylist = new ArrayList();
        arraylist.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            // Same Content-type pair as the other methods, held in an untyped list. On a non-200
            // status the whole reply text goes into the exception message.
            authenticateUser(false);
            StringBuilder stringbuilder = new StringBuilder("/v2/policy/");
            stringbuilder.append(dfSharedPreference.getInt("DeviceID"))
                    .append("/idcard");
            String url = getAbsoluteUrl(stringbuilder.toString());
            HttpResponse httpresponse = restClientHelper.httpGet(url,
                    arraylist, true);
            String responseString = EntityUtils.toString(httpresponse
                    .getEntity());
            Log.d("fenneRiaApp", "Response: " + responseString);
            if (httpresponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Server Error. Response:  "
                        + responseString);
            }
            return new JSONObject(responseString);
        } catch (DFException dfexception) {
            throw dfexception;
        } catch (Exception exception) {
            throw new DFException(exception);
        }
    }

    /**
     * Method to check for updates
     *
     * @param synctimeValue the last sync time
     * @return JSONObject of the details
     * @throws DFException
     */
    public JSONObject getIdCardUpdate(long synctimeValue) throws DFException {
        ArrayList arraylist = new ArrayList();
        arraylist.add(new BasicNameValuePair("Content-type",
                "application/json"));
        try {
            authenticateUser(false);
            // afterEpochTime is the caller's last sync time. Example: DeviceID 42 and 1000 give
            // /v2/policy/42/idcard/updates/availability?afterEpochTime=1000.
            StringBuilder stringbuilder = new StringBuilder("/v2/policy/");
            stringbuilder
                    .append(dfSharedPreference.getInt("DeviceID"))
                    .append("/idcard/updates/availability?afterEpochTime="
                            + synctimeValue);
            String url = getAbsoluteUrl(stringbuilder.toString());
            HttpResponse httpresponse = restClientHelper.httpGet(url,
                    arraylist, true);
            String responseString = EntityUtils.toString(httpresponse
                    .getEntity());
            Log.d("fenneRiaApp", "Response: " + responseString);
            if (httpresponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Server Error. Response:  "
                        + responseString);
            }
            return new JSONObject(responseString);
        } catch (DFException dfexception) {
            throw dfexception;
        } catch (Exception exception) {
            throw new DFException(exception);
        }
    }

    /**
     * Method is to mark the redeem id card status
     *
     * @param deviceId the logged in user device id
     * @throws DFException
     */
    public void setRedeemMarker(int deviceId) throws DFException {
        // Create the header
        String resultStr = "";
        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Content-type",
                "application/json"));
        String body = "";

        try {
            // The deviceId argument goes right after /v2/ and the POST body is empty; the result
            // field is only logged, so success shows as returning without an exception.
            authenticateUser(false);
            HttpResponse httpResponse = restClientHelper.httpPost(
                    getAbsoluteUrl("/v2/" + deviceId
                            + "/reward/redeem/marker"), headerParams, body, true);

            String responseString = EntityUtils.toString(httpResponse
                    .getEntity());
            RESTAPIClientHelper.logToFile("fenneRia", "responseString: "
                    + responseString);
            if (httpResponse.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
                throw new DFException("Error returned by server");
            }
            JSONObject jsonObject = new JSONObject(responseString);
            resultStr = jsonObject.optString("result");
            Log.d(TAG, "Result in setRedeemMarker " + resultStr);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DFException(e.getMessage());
        }
    }
}
