/*
 * Collects the REST path fragments, string keys and log tags used across the SDK as static strings
 * that callers join into request paths. Paths built on API_INIT carry its version segment, while
 * others, such as FETCH_TOKEN_URL and FETCH_DEVICE_SCORE_INITIAL_V3, are fixed on their own.
 * baseURL, appID and apiKey are the only non-final fields, so they are the only values here that
 * can change at runtime.
 */
package com.fenneria.android.sdk;

/**
 * This class can be used to change the fenneria base URL, static URL.
 * 
 * 
 */
public class DFProperties {

	public DFProperties() {
		
	}
	
	

	/**
	 * These are public and mutable, and nothing in this class assigns them, so any value they hold
	 * is set from outside.
	 */
	public static String baseURL = "";
	public static String appID = "";
	public static String apiKey = "";
	
	/**
	 * Carries both slashes, so fragments append directly: CREATE_ANON_ACCT_REG_DEV_URL resolves to
	 * "/v2/accounts/anon".
	 */
	public static final String API_INIT = "/v2/";
	
	// Reg Anon URL
	public static final String CREATE_ANON_ACCT_REG_DEV_URL = API_INIT + "accounts/anon"; 
	
	// URLs
	public static final String TRIP_UPLOAD = API_INIT + "trips"; 
	/**
	 * Has no trailing slash, so the relative leaderboard fragments below need SEPERATOR in
	 * between; for example, LEADERBOARD_INIT + SEPERATOR + LEADERBOARD_COUNT gives
	 * "/v2/leaderboard/count".
	 */
	public static final String LEADERBOARD_INIT = API_INIT + "leaderboard";

	
	//AUTHENTICATION
    public static final String FETCH_TOKEN_URL = "/oauth/token";
	/**
	 * This constant and the security keys further down are package-private and visible only inside
	 * this package, unlike the public path constants.
	 */
	static final String FETCH_FRESH_TOKEN = "fetch_fresh_token";   
	
	static final String GENERATED_PASSWORD = "Generated_Password";   

	//NAME FOR THE APPLICATION CALLING THE SDK
	public static final String APP_NAME = "WelvoLin";
	
	//Constants
	public static final String SEPERATOR = "/";
	/**
	 * This has the same value as fenneRiaLogTAG.
	 */
	public static final String TAG = "fenneRia";
	public static final String LEADERBOARD_LIST = "list";
	public static final String LEADERBOARD_COUNT = "count";
	/**
	 * Resolves to "types/list".
	 */
	public static final String LEADERBOARD_TYPES = "types" + SEPERATOR + LEADERBOARD_LIST;
	public static final String LEADERBOARD_NEW = "new";
	public static final String LEADERBOARD_HEADTOHEAD_OWNED = "headtohead/owned/ranking"; 
	public static final String LEADERBOARD_HEADTOHEAD_NOTOWNED = "headtohead/notowned/ranking";
	public static final String LEADERBOARD_CHALLENGE = "headtohead/owned/new/challenge/all/";
	public static final String LEADERBOARD_REMOVE = "remove";
	/**
	 * Ends at the query parameter's equals sign, so the leaderboard ids are appended straight
	 * after it.
	 */
	public static final String LEADERBOARD_FRIENDS_LIST = "friends/list?leaderboardIds=";
	public static final String LEADERBOARD_ADD_FRIEND = "friends/add";
	public static final String LEADERBOARD_REMOVE_FRIENDS = "friends/remove";

	
	/**
	 * Device score paths wrap an id: FETCH_DEVICE_SCORE_INITIAL + "42" + FETCH_DEVICE_SCORE_END
	 * gives "/v2/devices/42/scores", and the V3 prefix pairs with the same suffix.
	 */
	public static final String FETCH_DEVICE_SCORE_END = SEPERATOR + "scores";
	public static final String FETCH_DEVICE_SCORE_INITIAL = API_INIT + "devices/";	
	public static final String FETCH_DEVICE_SCORE_INITIAL_V3 = "/v3/devices/";	
	
	public static final String TRIPS = SEPERATOR + "trips";
	public static final String FETCH_TRIP_SUMMARY_INITIAL = API_INIT + "trips" + SEPERATOR;
	public static final String FETCH_TRIP_SUMMARY_END = SEPERATOR + "summary";
	/**
	 * A suffix that resolves to "/trips/summary", unlike FETCH_TRIP_SUMMARY_INITIAL, which is the
	 * prefix "/v2/trips/" ending in a slash.
	 */
	public static final String TRIP_SUMMARIES_END = TRIPS + SEPERATOR + "summary";
	public static final String TRIP_GPS_DATA_END = SEPERATOR + "gps";
	public static final String FETCH_TRIP_SCORE_END = SEPERATOR + "scores";   
	public static final String UPGRADE_ACCOUNT_INIT = API_INIT + "accounts" + SEPERATOR;
	public static final String UPGRADE_ACCOUNT_END = SEPERATOR + "upgrade";
	public static final String REWARDS_REDEEM_MARKER = SEPERATOR + "reward/redeem/marker";
	public static final String FRIENDSHIP_INIT = API_INIT + "friendship" + SEPERATOR;
	
	public static final String FRIEND_INVITE =  FRIENDSHIP_INIT+ "invite";
	/**
	 * Ends with a slash so an id can follow directly after "/v2/friendship/invite/accept/".
	 */
	public static final String FRIENDSHIP_ACCEPT_INVITE =  FRIENDSHIP_INIT + "invite" + SEPERATOR + "accept" + SEPERATOR;
	public static final String FRIENDSHIP_ACCEPT_ALL_INVITE =  FRIENDSHIP_INIT + "invite" + SEPERATOR + "acceptall";
	public static final String FRIENDSHIP_ACTIVATION_STATUS =  SEPERATOR + "friendship" + SEPERATOR + "activation" + SEPERATOR + "status";
	/**
	 * Ends at "status=", so the status value is appended as the query value.
	 */
	public static final String FRIENDSHIP_SET_ACTIVATION_STATUS =  SEPERATOR + "friendship" + SEPERATOR + "activation?status=" ;
	public static final String FRIENDSHIP_BY_LOOKUP =  "bylookup";
	public static final String FRIENDSHIP_REMOVE_END =  "remove";	
	public static final String FRIENDSHIP_UPDATES = FRIENDSHIP_INIT + "updates";	
	public static final String FRIENDSHIP_STATISTICS = "statistics";
	public static final String FRIENDSHIP_ACTIVE_FRIENDS = "count?status=ACTIVE";
	public static final String FRIEND_BLOCK = SEPERATOR + "block";
	public static final String FRIEND_UNBLOCK = SEPERATOR + "unblock";
	
	public static final String fenneRiaLogTAG = "fenneRia";

	//security constants:
		
	static  final String EXPIRES_AT= "ExpiresAt";   
	static  final String EXPIRES_IN = "ExpiresIn"; 
	static  final String BEARER_ACCESS_TOKEN = "BearerAccessToken";   
	static  final String BEARER_REFRESH_TOKEN = "BearerRefreshToken";   
	static  final String FACEBOOK_ID = "Facebook_ID";   
	static  final String FACEBOOK_TOKEN = "Facebook_Token";   
	static  final String SERIAL_NUMBER = "Serial_Number";   
	static  final String EMAIL_ADDRESS = "EmailAddress";   
	static  final String FAKE_EMAIL_ADDRESS = "FakeEmailAddress";   
	static  final String IS_FACEBOOK_USER = "IsFacebookUser";   
	static  final String DEVICE_ID = "DeviceID";   
	static  final String ACCOUNT_ID = "AccountID"; 

    static  final String USER_PASSWORD = "User_Password";   
	
}
