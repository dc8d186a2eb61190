/*
 * Wraps authenticated REST calls for leaderboard ranking, trip count, account lookup, password
 * reset and rewards on top of RESTAPIClient's URL building, request helper and shared preferences.
 * Each request method builds a JSON content-type header, calls authenticateUser(false), builds a
 * URL, sends it through restClientHelper and parses the body into JSON or Gson objects. Most URLs
 * embed the DeviceID read from dfSharedPreference at call time, so setDeviceId or
 * forgotPassword(int) must store it first. DFException passes through unchanged and any other
 * exception is wrapped in one. createAnonymousAccount also copies the new device's configuration
 * values into the injected Datastore, with banner URLs built by saveBannerAds.
 */
package com.fenneria.android.sdk;

import android.content.Context;

import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.util.Log;
import com.fenneria.android.sdk.model.LeaderboardEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.RoboGuice;

/**
 * API calls for leaderboard, trips, account and rewards
 */
public class DirectDriveApiClient extends RESTAPIClient {

	private static final String TAG = DirectDriveApiClient.class.getSimpleName();

	/**
	 * In the shown code this Gson is used only by getLeaderboard, to turn the ranking array into
	 * typed entries.
	 */
	protected final Gson mGson = new Gson();
	/**
	 * Resolved from the RoboGuice injector for the given context. createAnonymousAccount and
	 * saveBannerAds write configuration into it.
	 */
	private final Datastore mDatastore;

	public DirectDriveApiClient(final Context aCtx) {
		super(aCtx);
		mDatastore = RoboGuice.getInjector( aCtx ).getInstance( Datastore.class );
	}

	/**
	 * Passes an explicit base URL, app id and API key to the superclass. The Datastore is still
	 * resolved from the context, after super has run.
	 */
	public DirectDriveApiClient(final Context aCtx, final String aBaseUrl, final String aAppID, final String aApiKey) {
		super(aCtx, aBaseUrl, aAppID, aApiKey);
		mDatastore = RoboGuice.getInjector( aCtx ).getInstance( Datastore.class );
	}

	/**
	 * 
	 * Get full leader board
	 * 
	 * @param limit
	 * @param skip
	 * @param currentRank
	 * @return
	 * @throws DFException
	 */
	public List<LeaderboardEntry> getLeaderboard(final int limit, final int skip, final int currentRank)
			throws DFException
	{
		final ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
		headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
		try {
			// Authentication runs before the URL is built, as in every request method here, so a
			// failed login aborts the call before any request is sent.
			this.authenticateUser(false);
			final String url = getAbsoluteUrl("/v2/competition/ranking/list");
			final JSONObject payload = new JSONObject();
			final JSONObject params = new JSONObject();
			params.put("rankingAlgorithmBean", "calendarWeekScoreRankingAlgorithm");
			params.put("queryMethod", "rankAccountsBySumOfScore");
			// The device id goes in the POST body here, not in the path as in the other
			// device-scoped calls.
			params.put("deviceId", this.dfSharedPreference.getInt("DeviceID"));
			payload.put("parameters", params);
			// limit and skip are forwarded as max and skip without range checks, so zero or
			// negative values reach the server unchanged.
			payload.put("max", limit);
			payload.put("skip", skip);

			// ask for at least 50 competitors when the top 20 was requested
			// and the user already has a rank
			Log.d(TAG, "Top 20Requested" + ApiService.mIsTop20Requested + " currentRank " + currentRank);
			// Both conditions must hold. With the static flag set but currentRank 0, or -1
			// (getLeaderboardRank's value when no rank comes back), minimumCompetitors is left
			// out.
			if (ApiService.mIsTop20Requested && currentRank > 0)
				payload.put("minimumCompetitors", 50);

			Log.d(TAG, "JSON Request is" + payload.toString());
			final HttpResponse response = this.restClientHelper.httpPost(url, headerParams, payload.toString(), true);
			// The body is read before the status check, so the entity is consumed whether or not
			// the call succeeded.
			final String responseString = EntityUtils.toString(response.getEntity());

			// Any status other than HTTP_STATUS_OK gives the same message, without the code or
			// body.
			if (response.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
				throw new DFException("Server error.");
			}
			Log.d(TAG, "Responnse String is: " + responseString);

			// An empty body is rejected here, so the Gson step never sees an empty string.
			if (responseString.isEmpty()) {
				throw new DFException("Empty response received.");
			}

			// The anonymous TypeToken subclass captures the generic ArrayList<LeaderboardEntry>
			// type, so Gson builds LeaderboardEntry objects instead of untyped maps.
			final List<LeaderboardEntry> data = this.mGson.fromJson(responseString,
					new TypeToken<ArrayList<LeaderboardEntry>>() {
					}.getType());

			return data;
		}
		catch (final DFException e) {
			// DFException is rethrown as is so it is not wrapped twice. The next handler wraps
			// JSON, I/O and Gson failures.
			throw e;
		}
		catch (final Exception e) {
			throw new DFException(e);
		}
	}
	
	public int getLeaderboardRank() throws DFException {
		final ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
	    
		headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
		
		try {
			this.authenticateUser(false);
			String url = getAbsoluteUrl("/v2/competition/ranking/list/" + this.dfSharedPreference.getInt("DeviceID"));
			
			final HttpResponse response = this.restClientHelper.httpGet(url, headerParams, true);
			final JSONObject responseJson = new JSONObject( EntityUtils.toString( response.getEntity() ) );
			
			// optInt yields -1 when "rank" is absent or not numeric, so callers get -1 rather than
			// an exception. A body that is not a JSON object still throws and is wrapped.
			return responseJson.optInt( "rank", -1 );
		} catch (final DFException e) {
		    throw e;
		} catch (final Exception e) {
		    throw new DFException(e);
		}
	}
	

	public int getTripCount() throws DFException
	{
		final ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
		headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
		try {
			this.authenticateUser(false);
			final String url = getAbsoluteUrl("/v2/devices/" + this.dfSharedPreference.getInt("DeviceID") + "/trips/count");
			final HttpResponse response = this.restClientHelper.httpGet(url, headerParams, true);
			final JSONObject responseJson = new JSONObject( EntityUtils.toString( response.getEntity() ) );
			// Same fallback as the rank call: a missing or non-numeric "count" gives -1.
			return responseJson.optInt( "count", -1 );
		} catch (final DFException e) {
		    throw e;
		} catch (final Exception e) {
		    throw new DFException(e);
		}
	}

	/**
	 * Returns nothing; the id found is stored in shared preferences through setAccountId.
	 */
	public void getAccountId() throws DFException
	{
		final ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
		HttpResponse response;
		headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
		try {
			this.authenticateUser(false);
			final String url = getAbsoluteUrl("/v2/accounts/whoami");
			response = this.restClientHelper.httpGet(url, headerParams, true);
			final String responseString = EntityUtils.toString(response.getEntity());
			Log.d("fenneRiaApp", "responseString: " + responseString);
	        // The body is parsed before the status check, so a non-JSON error body surfaces as a
	        // wrapped JSONException rather than "Server error."
	        final JSONObject responseJson = new JSONObject(responseString);
	        
			if (response.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
				throw new DFException("Server error.");
			}			
			// getInt throws when accountId is missing, so nothing is stored and the caller gets a
			// wrapped DFException.
			final int accountId = responseJson.getInt("accountId");
			this.setAccountId(accountId);
		} catch (final DFException e) {
		    throw e;
		} catch (final Exception e) {
		    throw new DFException(e);
		}
	}

	public boolean forgotPassword() throws DFException
	{
		boolean success = false;
		final ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
		headerParams.add(new BasicNameValuePair("Content-type", "application/json"));

		try {
			this.authenticateUser(false);
			final String url = getAbsoluteUrl("/v2/devices/" + this.dfSharedPreference.getInt("DeviceID") + "/forgotpassword");
			final HttpResponse response = this.restClientHelper.httpGet(url, headerParams, true);
			final JSONObject responseJson = new JSONObject( EntityUtils.toString( response.getEntity() ) );
			// Returns false when the response has no "success" key.
			success = responseJson.optBoolean("success", false);
		} catch (final DFException e) {
		    throw e;
		}
		 catch (final Exception e) {
		    throw new DFException(e);
		}

		return success;

	}
	
	public boolean forgotPassword(int deviceId) throws DFException {
		// Stores the id for good, so every later device-scoped call also uses this DeviceID.
		dfSharedPreference.addInt("DeviceID", deviceId);
		return forgotPassword();
	}

	/**
	 * 
	 * @param configParams
	 * @return the created account
	 * @throws DFException
	 */

	@Override
	protected JSONObject createAnonymousAccount(final JSONObject... configParams) throws DFException {
		
		// The account comes from the superclass. The rest only reads its configuration, and the
		// same object is returned.
		final JSONObject acct = super.createAnonymousAccount(configParams);
		try {
			// Only the first device's configuration array is read.
			final JSONArray config = acct.getJSONArray("devices").getJSONObject(0).getJSONArray("configuration");
			String baseUrl = null;
			String[] formats = null;
			String[] images1 = null;
			String[] images2 = null;
			for (int index = 0 ; index < config.length() ; index++) {
				final JSONObject configItem = config.getJSONObject(index);
				// optInt gives 0 when keyId is missing, and 0 matches no case, so such items are
				// skipped.
				int keyId = configItem.optInt("keyId");
			    switch( keyId ) {
			        case 25:
			            baseUrl = configItem.getString("value");
			            break;
			        case 26:
			            // Plain comma split with no trimming, so "a, b" yields "a" and " b". Keys
			            // 27 and 28 split the same way.
			            formats = configItem.getString("value").split(",");
			            break;
			        case 27:
			            images1 = configItem.getString("value").split(",");
			            break;
			        case 28:
			            images2 = configItem.getString("value").split(",");
			            break;
			        case 29:
			            mDatastore.setPartnerPhone( configItem.getString("value") );
			            break;
			        case 30:
			            mDatastore.setQuoteUrl( configItem.getString("value") );
			            break;
			        case 31:
		                // Case-sensitive exact match. The one boolean sets both the leaderboard
		                // flag and the user flag.
		                boolean isDG = "Direct General".equals( configItem.getString("value") );
			            mDatastore.setShowLeaderboard(isDG);
			            mDatastore.setIsDGUser( isDG );
			            break;
			        case 47:
			            // A non-numeric value throws NumberFormatException, which the
			            // JSONException handler below does not catch, so it reaches the caller.
			            // Key 133 parses the same way.
			            mDatastore.setRewardsMonthlyCap(Float.parseFloat(configItem.getString("value")));
			            break;	
			        case 49:
		                // Only the exact string "1" marks rewards active. Any other value stores
		                // false.
		                boolean isRewardsActive = "1".equals(configItem.getString("value"));
		                mDatastore.setIsRewardsActive( isRewardsActive );
			            break;
			        case 51:
			            mDatastore.setRewardsTermsConditionLink(configItem.getString("value"));
			            break;
			        case 56:
			            mDatastore.setRewardsNews( configItem.getString("value") );
			            break;
			        case 57:
			            mDatastore.setRewardsHelpdeskNumber(configItem.getString("value"));
			            break;
			        case 58:
			            Log.d("fenneRiaApp","StateCodes obtained in createAnonymousAccount()");
			            // This regex also removes spaces around commas: "AL , GA,TX" becomes [AL,
			            // GA, TX]. Arrays.asList returns a fixed-size list.
			            List<String> list = Arrays.asList(configItem.getString("value").split("\\s*,\\s*"));
			            mDatastore.setRewardsStateCodes(list);
			            break;
			        case 61:
			            mDatastore.setRewardsCallDirectNumber(configItem.getString("value"));
			            break;
			        case 62:
			            mDatastore.setRewardsFAQLink(configItem.getString("value"));
			            break;
			        case 131:
			            mDatastore.setNonPolicyEnrollmentStatus(configItem.getString("value"));
			            break;
					case 133:
						Log.d(TAG, "case 134 DirectDriveApiClient.java");
						mDatastore.setRewardsMaxCap(Float.parseFloat( configItem.getString("value") ));
			            break;
			        case 145:
			            mDatastore.setNonPolicyRewardsNews(configItem.getString("value"));
			            break;
			        case 146:
			            mDatastore.setNonPolicyTermsAndConditions(configItem.getString("value"));
			            break;
			        case 162:
			        	Log.d(TAG, "162 config name " + configItem.getString("key") + " config value " + configItem.getString("value"));
			        	// equalsIgnoreCase accepts "TRUE" or "True". Any other value, including an
			        	// empty one, stores false.
			        	if(configItem.getString("value").equalsIgnoreCase("true")) {
			        		mDatastore.setTncAccepted(true);
			        	} else {
			        		mDatastore.setTncAccepted(false);
			        	}
			            break;
			        case 165:
			        	Log.d(TAG, "165 config name " + configItem.getString("key") + " config value " + configItem.getString("value"));
			        	if(configItem.getString("value").equalsIgnoreCase("true")) {
			        		mDatastore.setRewardsRedeemShareRequired(true);
			        	} else {
			        		mDatastore.setRewardsRedeemShareRequired(false);
			        	}
			            break;
			    }
			}
			// Runs after the loop so keys 25 to 28 may appear in any order before the banners are
			// built.
			saveBannerAds(baseUrl, formats, images1, images2);
		}
		catch (final JSONException e) {
		}
		// If a JSONException stops the loop early, settings already written stay in the Datastore
		// and the account is still returned.
		return acct;
	}
	
	
	
	public void setDeviceId(int deviceId) {
		this.dfSharedPreference.addInt("DeviceID", deviceId);
	}
	
	public void setAccountId(int accountId) {
		this.dfSharedPreference.addInt("AccountID", accountId);
	}
	
	
	/**
	 * Builds full banner URLs as baseUrl/format/image. With baseUrl "B", formats [std, retina] and
	 * images1 [a.png, b.png], slot one becomes [B/retina/a.png, B/retina/b.png].
	 */
	public void saveBannerAds(String baseUrl, String[] formats, String[] images1, String[] images2) {
		
		// A base URL and a format list are required. Either image list may be missing.
		if (baseUrl == null || formats == null) return ;

		String bannerFormat = null;
		
		for (String format: formats) {
			// Only the exact "retina" entry is used. If it is absent, nothing is stored.
			if (format.equals("retina")) {
				bannerFormat = format;
				break;
			}
		}
		
		if (bannerFormat == null) return;
		
		if (images1 != null) {
			List<String> banners1= new ArrayList<String>();
			for (String image: images1) {
				banners1.add(baseUrl+"/"+bannerFormat+"/"+image);
			}
			// A slot's stored list is replaced only when its image array exists. A missing array
			// leaves the previous list alone.
			mDatastore.setSlotOneBanners(banners1);
		}
		
		if (images2 != null) {
			List<String> banners2= new ArrayList<String>();
			for (String image: images2) {
				banners2.add(baseUrl+"/"+bannerFormat+"/"+image);
			}
			mDatastore.setSlotTwoBanners(banners2);
		}
	}
	
	public int deviceID() {
		// Reads whatever id is stored now, as the request methods do.
		return this.dfSharedPreference.getInt("DeviceID");
	}
	
	public JSONArray getRewardsState() throws DFException {
		final ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
		headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
		
		try {
            this.authenticateUser(false);
            // Rewards paths put the device id straight after /v2/, unlike the /v2/devices/{id}
            // form above.
            final String url = getAbsoluteUrl("/v2/"+this.dfSharedPreference.getInt("DeviceID")+"/reward/statecodes");
			final HttpResponse response = this.restClientHelper.httpGet(url, headerParams, true);
			// The body must be a JSON array. Parsing runs before the status check, so a non-array
			// error body throws a wrapped JSONException.
			final JSONArray responseJson = new JSONArray( EntityUtils.toString( response.getEntity() ) );
			
			if (response.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
            	throw new DFException("Server Error " + response.getStatusLine().getStatusCode());
            } else {
            	return responseJson;
            }
            
		} catch (final DFException e) {
			throw e;
		} catch (final Exception e) {
			throw new DFException(e);
		}
	}
	
public JSONObject getRewardsBalance() throws DFException {
		
		final ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
		headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
		
		try {
            this.authenticateUser(false);
            final String url = getAbsoluteUrl("/v2/"+this.dfSharedPreference.getInt("DeviceID")+
            		"/reward/balance");
			
			final HttpResponse response = this.restClientHelper.httpGet(url, headerParams, true);
			final JSONObject responseJson = new JSONObject( EntityUtils.toString( response.getEntity() ) );
			
			if (response.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
            	throw new DFException("Server Error " + response.getStatusLine().getStatusCode());
            } else {
            	Log.d("fenneRiaApp", "Response. RewardsBalance: " +  responseJson.toString());
            	return responseJson;
            }
            
		} catch (final DFException e) {
			throw e;
		}
		catch (final Exception e) {
			throw new DFException(e);
		}
	}

public JSONObject redeemRewards(String amount, int redeemBy, String driverType) throws DFException{
	
	final ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
	headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
	
	try {
		this.authenticateUser(false);
        final String url = getAbsoluteUrl("/v2/"+this.dfSharedPreference.getInt("DeviceID")+
        		"/reward/redeem");
        
        final JSONObject payload = new JSONObject();
   	 	// amount is sent as a string. redeemBy is sent as a number.
   	 	payload.put("amount", amount);
   	 	payload.put("redeemBy", redeemBy);
   	 // driverType is upper-cased, and it is left out when null or empty.
   	 if ( driverType != null && driverType.length() > 0 ) {
   		payload.put("driverType", driverType.toUpperCase() );
   	 }
		
		final HttpResponse response = this.restClientHelper.httpPost(url, headerParams, payload.toString(), true);
		
		// The body is parsed only on success. On failure the message holds just the status code.
		if (response.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
        	throw new DFException("Server Error " + response.getStatusLine().getStatusCode());
        } else {
        	final JSONObject redemptionResult = new JSONObject( EntityUtils.toString( response.getEntity() ) );
        	Log.d("fenneRiaApp", "Response. redemptionResult: " +  redemptionResult.toString());
        	return redemptionResult;
        }       
	} catch (final DFException e) {
		throw e;
	}
	catch (final Exception e) {
		throw new DFException(e);
	}		
}

public JSONObject getRewardsEligibility(String policyNum, String policyEffectiveDate, String policyStateCode, boolean isStatusCall, boolean isPolicyOwner, boolean isReserveSlot, Map<String, Object> userInfo) throws DFException{
	final ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
	headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
	
	try {
		this.authenticateUser(false);
		StringBuilder url = new StringBuilder()
			.append("/v2/")
			.append(this.dfSharedPreference.getInt("DeviceID"))
			.append("/reward/eligibility");
		// The status variant posts to the same path with /status appended.
		if ( isStatusCall ) {
			url.append("/status");
		}
        final String absoluteUrl = getAbsoluteUrl(url.toString());
        
        final JSONObject payload = new JSONObject();
        // A policy owner sends the three policy fields. Otherwise policy_owner is sent as the
        // string "false", and reserve_slot is sent only when isReserveSlot is set.
        if ( isPolicyOwner ) {
	   	 	payload.put("policy_number", policyNum);
	   	 	payload.put("policy_effective_date", policyEffectiveDate);
	   	 	payload.put("policy_state", policyStateCode);
        } else {
        	payload.put("policy_owner", "false");
        	if ( isReserveSlot ) {
        		payload.put("reserve_slot", "true");
        	}
        }
   	 	if ( userInfo != null ) {
   	 		// Each value is sent through toString. A key that matches a field above replaces it,
   	 		// and a null value throws a NullPointerException that is wrapped in DFException.
   	 		for ( final String key : userInfo.keySet() ) {
   	 		   	payload.put(key, userInfo.get(key).toString());
   	 		}
   	 	}
		
		final HttpResponse response = this.restClientHelper.httpPost(absoluteUrl, headerParams, payload.toString(), true);
		
		if (response.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
			throw new DFException("Server Error " + response.getStatusLine().getStatusCode());
        } else {
        	final JSONObject rewardsEligibility = new JSONObject( EntityUtils.toString( response.getEntity() ) );
        	Log.d("fenneRiaApp", "Response. RewardsEligibility: " +  rewardsEligibility.toString());
        	return rewardsEligibility;
        }
	}
	catch (final DFException e) {
		throw e;
	}
	catch (final Exception e) {
		throw new DFException(e);
	}	
}

	public JSONObject associateDriverWithPolicy(final int driverID) throws DFException {
		
		final ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
		headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
		
		try {
	            this.authenticateUser(false);
	            final String url = getAbsoluteUrl("/v2/"+
	            		this.dfSharedPreference.getInt("DeviceID")+"/reward/eligibility/users"
	            		+ "/driver/" + driverID);

				// The driver id is appended as the last path segment of a GET, with no body.
				final HttpResponse response = this.restClientHelper.httpGet(url, headerParams, true);
				final JSONObject responseJson = new JSONObject( EntityUtils.toString( response.getEntity() ) );
				
				if (response.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
		        	// The error body is logged before throwing. The exception carries only the
		        	// status code.
		        	Log.d("fenneRiaApp", "Error in associating Driver. "+ responseJson.toString());
		        	throw new DFException("Server Error " + response.getStatusLine().getStatusCode());
		        } else {
		        	return responseJson;
		        }
		} catch (final DFException e) {
			throw e;
		} catch (final Exception e) {
			throw new DFException(e);
		}	
	}

public JSONObject getRewardsRedemptionHistory(int max, String order) throws DFException{
	final ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
	headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
	
	try {
		this.authenticateUser(false);
		StringBuilder sb = new StringBuilder();
		// status=NEW and skip=0 are fixed. order follows the encoded space, so "desc" gives
		// order=insertdtime%20desc. order is appended without encoding.
		sb.append("/v2/").append(dfSharedPreference.getInt("DeviceID"))
			.append("/reward/redeem/list/bypolicy?")
			.append("status=NEW&skip=0&max=").append(max)
			.append("&order=insertdtime%20").append(order);
		final String url = getAbsoluteUrl( sb.toString() );
		final HttpResponse response = this.restClientHelper.httpGet(url, headerParams, true);
		final String responseString = EntityUtils.toString(response.getEntity());
    	Log.d("fenneRiaApp", "Response: " +  responseString );
    	
    	if (response.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
        	// The failure message includes the raw response body.
        	throw new DFException("Server Error. Response:  " + responseString );
        } else {
        	final JSONObject responseJson = new JSONObject( responseString );
        	return responseJson;
        }
	}
	catch (final DFException e) {
		throw e;
	}
	catch (final Exception e) {
		throw new DFException(e);
	}		
}

public JSONObject getRewardsScore(int tripId) throws DFException{
	final ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
	headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
	
	try {
		this.authenticateUser(false);
		StringBuilder sb = new StringBuilder();
		sb.append("/v2/").append(dfSharedPreference.getInt("DeviceID"))
			.append("/reward/").append(tripId);
		final String url = getAbsoluteUrl( sb.toString() );
		final HttpResponse response = this.restClientHelper.httpGet(url, headerParams, true);
		final String responseString = EntityUtils.toString(response.getEntity());
    	Log.d("fenneRiaApp", "Response: " +  responseString );
    	
    	// As in the history call, the body is logged and read as text before the status check and
    	// goes into the error message.
    	if (response.getStatusLine().getStatusCode() != HTTP_STATUS_OK) {
        	throw new DFException("Server Error. Response:  " + responseString );
        } else {
        	final JSONObject responseJson = new JSONObject( responseString );
        	return responseJson;
        }
	}
	catch (final DFException e) {
		throw e;
	}
	catch (final Exception e) {
		throw new DFException(e);
	}		
}
	
}
