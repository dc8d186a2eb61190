/*
 * Runs each requested backend operation on the IntentService worker thread. onHandleIntent reads
 * the integer EXTRA_REQUEST code and its EXTRA_* arguments, then calls one private handler. Each
 * handler except clearData builds a response object, fills its data field from the client that
 * onCreate obtains, stores any DFException (or JSONException) in its exception field, and posts
 * the object to the ServiceBus, so callers only learn results by subscribing to those response
 * types. Several handlers also copy returned account and device values into the Datastore, and
 * updateConfiguration maps a device's keyed configuration entries into it.
 */
package com.fenneria.android.sdk;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.util.Log;
import com.fenneria.android.sdk.domain.Account;
import com.fenneria.android.sdk.domain.Configuration;
import com.fenneria.android.sdk.domain.Device;
import com.fenneria.android.sdk.domain.InviteFriendRequest;
import com.fenneria.android.sdk.domain.TripSummary;
import com.fenneria.android.sdk.model.HeadToHeadChallenge;
import com.fenneria.android.sdk.model.HeadToHeadLeaderboard;
import com.fenneria.android.sdk.model.LeaderboardAccount;
import com.fenneria.android.sdk.model.LeaderboardEntry;
import com.fenneria.android.sdk.model.ScoreWrapper;
import com.fenneria.android.sdk.model.TripSummaryWrapper;
import com.fenneria.android.sdk.response.AcceptAllInviteResponse;
import com.fenneria.android.sdk.response.AcceptInviteResponse;
import com.fenneria.android.sdk.response.AchievementsResponse;
import com.fenneria.android.sdk.response.AuthenticateResponse;
import com.fenneria.android.sdk.response.BlockUnBlockResponse;
import com.fenneria.android.sdk.response.ChallengeFriendsResponse;
import com.fenneria.android.sdk.response.CreateNewLeaderboardResponse;
import com.fenneria.android.sdk.response.ForgotPasswordResponse;
import com.fenneria.android.sdk.response.FriendshipStatisticsResponse;
import com.fenneria.android.sdk.response.FriendshipStatusUpdatesResponse;
import com.fenneria.android.sdk.response.GetDeviceResponse;
import com.fenneria.android.sdk.response.GetFriendshipActivationResponse;
import com.fenneria.android.sdk.response.HeadToHeadNotOwnedLBResponse;
import com.fenneria.android.sdk.response.HeadToHeadOwnedLBResponse;
import com.fenneria.android.sdk.response.IdCardDetailsResponse;
import com.fenneria.android.sdk.response.IdCardSyncUpdate;
import com.fenneria.android.sdk.response.InviteFriendResponse;
import com.fenneria.android.sdk.response.LeaderboardAddFriendsResponse;
import com.fenneria.android.sdk.response.LeaderboardFriendsCountResponse;
import com.fenneria.android.sdk.response.LeaderboardFriendsResponse;
import com.fenneria.android.sdk.response.LeaderboardResponse;
import com.fenneria.android.sdk.response.LeaderboardTypesResponse;
import com.fenneria.android.sdk.response.ListAllLeaderboardsResponse;
import com.fenneria.android.sdk.response.RemoveFriendResponse;
import com.fenneria.android.sdk.response.RemoveLeaderboardFriendsResponse;
import com.fenneria.android.sdk.response.RemoveLeaderboardResponse;
import com.fenneria.android.sdk.response.RewardsAssociateDriverResponse;
import com.fenneria.android.sdk.response.RewardsBalanceResponse;
import com.fenneria.android.sdk.response.RewardsEligibilityResponse;
import com.fenneria.android.sdk.response.RewardsRedeemMarker;
import com.fenneria.android.sdk.response.RewardsRedeemResponse;
import com.fenneria.android.sdk.response.RewardsRedemptionHistoryResponse;
import com.fenneria.android.sdk.response.RewardsScoreResponse;
import com.fenneria.android.sdk.response.RewardsStatesResponse;
import com.fenneria.android.sdk.response.SetFriendshipActivationResponse;
import com.fenneria.android.sdk.response.SignInResponse;
import com.fenneria.android.sdk.response.TripCountResponse;
import com.fenneria.android.sdk.response.TripHistoryResponse;
import com.fenneria.android.sdk.response.TripPathResponse;
import com.fenneria.android.sdk.response.TripScoreResponse;
import com.fenneria.android.sdk.response.UpdateAccountResponse;
import com.fenneria.android.sdk.response.UpgradeAccountResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.RoboGuice;
import roboguice.service.RoboIntentService;

/**
 * The IntentService base queues intents and handles them one after another on a single worker
 * thread, so handlers never overlap while using mApi, mBus or the shared date format. onCreate
 * must have run before any handler, because it sets mApi and mBus.
 */
public class ApiService extends RoboIntentService {

	private static final String TAG = ApiService.class.getSimpleName();

	/**
	 * Request codes read from EXTRA_REQUEST. Each value is a case label in onHandleIntent, so two
	 * equal values would fail to compile. Codes 1 to 20 cover trips, account and rewards, 41 to 51
	 * cover friendships, and 61 to 78 cover leaderboards, ID cards and the redeem marker.
	 */
	public static final int REQUEST_AUTHENTICATE = 1;
	public static final int REQUEST_TRIP_SCORE = 2;
	public static final int REQUEST_TRIP_HISTORY = 3;
	public static final int REQUEST_TRIP_POINTS = 4;
	public static final int REQUEST_ACHIEVEMENTS = 5;
	public static final int REQUEST_UPGRADE_ACCT = 6;
	public static final int REQUEST_SIGN_IN = 7;
	public static final int REQUEST_UPDATE_ACCT = 8;
	public static final int REQUEST_LEADERBOARD = 9;
	public static final int REQUEST_FORGOT_PASSWORD = 10;
	public static final int REQUEST_GET_DEVICE = 11;
	public static final int REQUEST_TRIPCOUNT =12;
	public static final int REQUEST_REWARDS_STATES=13;
	public static final int REQUEST_REWARDS_BALANCE=14;
	public static final int REQUEST_REWARDS_ELIGIBILITY=15;
	public static final int REQUEST_REWARDS_ELIGIBILITY_STATUS=16;
	public static final int REQUEST_REWARDS_ASSOCIATE_DRIVER=17;
	public static final int REQUEST_REWARDS_REDEEM=18;
	public static final int REQUEST_REDEMPTION_HISTORY=19;
	public static final int REQUEST_REWARDS_SCORE=20;
	/**
	 * Declared among the friendship codes, but its value sits in the leaderboard range between
	 * REQUEST_LEADERBOARD_BY_ID (63) and REQUEST_ADD_FRIENDS_TO_LB (65).
	 */
	public static final int REQUEST_FRIENDS_IN_LEADERBOARD = 64;
	public static final int REQUEST_SEND_INVITE = 41;
	public static final int REQUEST_ACCEPT_INVITE = 42;
	public static final int REQUEST_ACCEPT_ALL_INVITE = 43;
	public static final int REQUEST_STATUS_UPDATES = 44;
	public static final int REQUEST_BLOCK_FRIEND = 45;
	public static final int REQUEST_UNBLOCK_FRIEND = 46;
	public static final int REQUEST_GET_ACTIVATION_STATUS = 47;
	public static final int REQUEST_SET_ACTIVATION_STATUS = 48;
	public static final int REQUEST_REMOVE_FRIEND = 49;
	/**
	 * Derived from REQUEST_GET_ACTIVATION_STATUS: 47 + 3 = 50, and the next constant is 47 + 4 =
	 * 51. Both therefore follow REQUEST_REMOVE_FRIEND (49) with no gap, and changing 47 moves all
	 * three codes.
	 */
	public static final int REQUEST_FRIEND_STATISTICS = REQUEST_GET_ACTIVATION_STATUS + 3;
	public static final int REQUEST_FRIEND_STATISTICS_BY_LOOKUP = REQUEST_GET_ACTIVATION_STATUS + 4;
	/**
	 * This is also the default onHandleIntent uses when EXTRA_REQUEST is missing, so an intent
	 * without a request code clears the client's preferences.
	 */
	public static final int REQUEST_CLEAR_DATA = -1;

	public static final int REQUEST_LEADERBOARD_TYPES_LIST = 61;
	public static final int REQUEST_CREATE_NEW_LEADERBOARD = 62;
	public static final int REQUEST_LEADERBOARD_BY_ID = 63;
	public static final int REQUEST_ADD_FRIENDS_TO_LB = 65;
	public static final int REQUEST_REMOVE_FRIENDS_FROM_LB = 66;
	public static final int REQUEST_REMOVE_LB = 67;
	public static final int REQUEST_HEADTOHEAD_OWNED_LB = 68;
	public static final int REQUEST_HEADTOHEAD_NOTOWNED_LB = 69;
	public static final int REQUEST_FAVORITE_LEADERBOARD_RANKING = 70;
	public static final int REQUEST_LIST_ALL_LEADERBOARDS = 71;
	public static final int REQUEST_LEADERBOARDS_FRIENDS_COUNT = 72;
	public static final int REQUEST_CHALLENGE_FRIENDS = 73;
	public static final int REQUEST_UPDATE_FBID_TOKEN = 74;
	public static final int REQUEST_ID_CARD_DETAILS = 75;
	public static final int REQUEST_ID_CARD_SYNC_TIME = 76;
	public static final int REQUEST_REWARDS_ELIGIBILITY_IDCARD = 77;
	public static final int REQUEST_REWARDS_REDEEM_MARKER = 78;

	/**
	 * Appended to the stored serial number when signIn adds the current device to an account that
	 * lacks it.
	 */
	private static final String DG_SUFFIX = ".WelvoLin";

	/**
	 * Sent through LocalBroadcastManager after signIn stores account data, so only receivers
	 * registered in this app process get it.
	 */
	public static final String ACTION_ACCT_UPGRADED = "com.fenneria.android.sdk.ApiService.action.ACCT_UPGRADED";

	/**
	 * Key of the integer request code. Every other EXTRA_* key carries an argument for one or more
	 * requests, read in onHandleIntent with a default when absent.
	 */
	public static final String EXTRA_REQUEST = "com.fenneria.android.sdk.ApiService.EXTRA.REQUEST";
	public static final String EXTRA_ZIP_CODE = "com.fenneria.android.sdk.ApiService.EXTRA.ZIP_CODE";
	public static final String EXTRA_IS_DG_CUSTOMER = "com.fenneria.android.sdk.ApiService.EXTRA.IS_DG_CUSTOMER";
	public static final String EXTRA_TRIP_ID = "com.fenneria.android.sdk.ApiService.EXTRA.TRIP_ID";
	public static final String EXTRA_PAGE_NUM = "com.fenneria.android.sdk.ApiService.EXTRA.PAGE_NUM";
	public static final String EXTRA_FIRST_NAME = "com.fenneria.android.sdk.ApiService.EXTRA.FIRST_NAME";
	public static final String EXTRA_LAST_NAME = "com.fenneria.android.sdk.ApiService.EXTRA.LAST_NAME";
	public static final String EXTRA_EMAIL = "com.fenneria.android.sdk.ApiService.EXTRA.EMAIL";
	public static final String EXTRA_PASSWORD = "com.fenneria.android.sdk.ApiService.EXTRA.PASSWORD";
	public static final String EXTRA_BIRTHDAY = "com.fenneria.android.sdk.ApiService.EXTRA.BIRTHDAY";
	public static final String EXTRA_PHONE = "com.fenneria.android.sdk.ApiService.EXTRA.PHONE";
	public static final String EXTRA_DEVICE_ID = "com.fenneria.android.sdk.ApiService.EXTRA.DEVICE_ID";
	public static final String EXTRA_ACCOUNT_ID = "com.fenneria.android.sdk.ApiService.EXTRA.ACCOUNT_ID";
	public static final String EXTRA_FB_ID = "com.fenneria.android.sdk.ApiService.EXTRA.FB_ID";
	public static final String EXTRA_FB_TOKEN = "com.fenneria.android.sdk.ApiService.EXTRA.FB_TOKEN";
	public static final String EXTRA_POLICY_NUMBER = "com.fenneria.android.sdk.ApiService.EXTRA.POLICY_NUMBER";
	public static final String EXTRA_EFFECTIVE_DATE = "com.fenneria.android.sdk.ApiService.EXTRA.EFFECTIVE_DATE";
	public static final String EXTRA_POLICY_STATE = "com.fenneria.android.sdk.ApiService.EXTRA.POLICY_STATE";
	public static final String EXTRA_DRIVER_ID = "com.fenneria.android.sdk.ApiService.EXTRA.DRIVER_ID";
	public static final String EXTRA_REDEEM_AMOUNT = "com.fenneria.android.sdk.ApiService.EXTRA.REDEEM_AMOUNT";
	public static final String EXTRA_DRIVER_TYPE = "com.fenneria.android.sdk.ApiService.EXTRA.DRIVER_TYPE";
	public static final String EXTRA_REDEMPTION_METHOD_ID = "com.fenneria.android.sdk.ApiService.EXTRA.REDEMPTION_METHOD_ID";
	public static final String EXTRA_REDEMPTION_HISTORY_MAX = "com.fenneria.android.sdk.ApiService.EXTRA.REDEMPTION_HISTORY_MAX";
	public static final String EXTRA_REDEMPTION_SORT_ORDER = "com.fenneria.android.sdk.ApiService.EXTRA.REDEMPTION_SORT_ORDER";
	public static final String EXTRA_LEADERBOARD_MAX = "com.fenneria.android.sdk.ApiService.EXTRA.LEADERBOARD_MAX";
	public static final String EXTRA_LEADERBOARD_SKIP = "com.fenneria.android.sdk.ApiService.EXTRA.LEADERBOARD_SKIP";
	public static final String EXTRA_LEADERBOARD_ORDERBY = "com.fenneria.android.sdk.ApiService.EXTRA.LEADERBOARD_ORDERBY";
	public static final String EXTRA_LEADERBOARD_ID = "com.fenneria.android.sdk.ApiService.EXTRA.LEADERBOARD_ID";
	public static final String EXTRA_LEADERBOARD_FRND_COUNT = "com.fenneria.android.sdk.ApiService";

	/**
	 * Friendship and invite arguments are mostly request bodies or lookup strings that the
	 * handlers pass to the client exactly as received, plus EXTRA_INVITES, a parcelable list of
	 * invitees.
	 */
	public static final String EXTRA_FRIENDSHIP_UPDATE_REQUEST_BODY = "com.fenneria.android.sdk.ApiService.EXTRA.FRIENDSHIP_UPDATE_REQUEST_BODY";
	public static final String EXTRA_FRIENDSHIP_ACTIVATION_STATUS = "com.fenneria.android.sdk.ApiService.EXTRA.FRIENDSHIP_ACTIVATION_STATUS";
	public static final String EXTRA_FRIENDSHIP_STATISTICS_BY_LOOKUP = "com.fenneria.android.sdk.ApiService.EXTRA.FRIENDSHIP_STATISTICS_BY_LOOKUP";
	public static final String EXTRA_ACCEPT_ALL_INVITE_BODY = "com.fenneria.android.sdk.ApiService.EXTRA.ACCEPT_ALL_INVITE_BODY";
	public static final String EXTRA_INVITES = "com.fenneria.android.sdk.ApiService.EXTRA.INVITES";
	public static final String EXTRA_INVITE_BODY = "com.fenneria.android.sdk.ApiService.EXTRA.INVITE_BODY";
	public static final String EXTRA_INVITE_LOOKUP_TYPE = "com.fenneria.android.sdk.ApiService.EXTRA.INVITE_LOOKUP_TYPE";
	public static final String EXTRA_INVITE_LOOKUP_VALUE = "com.fenneria.android.sdk.ApiService.EXTRA.INVITE_LOOKUP_VALUE";
	public static final String EXTRA_INVITE_ID = "com.fenneria.android.sdk.ApiService.EXTRA.INVITE_ID";
	public static final String EXTRA_INVITE_HASH = "com.fenneria.android.sdk.ApiService.EXTRA.INVITE_HASH";

	// LeaderBoard Extras
	public static final String EXTRA_LB_NAME = "com.fenneria.android.sdk.ApiService.EXTRA.LB_NAME";
	public static final String EXTRA_LB_TYPE = "com.fenneria.android.sdk.ApiService.EXTRA.LB_TYPE";
	public static final String EXTRA_LEADERBOARD_ID_LIST = "com.fenneria.android.sdk.ApiService.EXTRA_LEADERBOARD_ID_LIST";
	public static final String EXTRA_LEADERBOARD_TYPE = "com.fenneria.android.sdk.ApiService.EXTRA_LEADERBOARD_TYPE";
	public static final String EXTRA_LEADERBOARD_ACCOUNTID_LIST = "com.fenneria.android.sdk.ApiService.EXTRA.LEADERBOARD_ACCOUNTID_LIST";
	public static final String EXTRA_ID_CARD_DETAILS="com.fenneria.android.sdk.ApiService.EXTRA_ID_CARD_DETAILS";
	public static final String EXTRA_IDCARD_SYNC_TIME="com.fenneria.android.sdk.ApiService.EXTRA_IDCARD_SYNC_TIME";
	/**
	 * Its string equals the string of EXTRA_ID_CARD_DETAILS, so both constants address the same
	 * intent extra.
	 */
	public static final String EXTRA_REWARDS_TNC_ACCEPTED="com.fenneria.android.sdk.ApiService.EXTRA_ID_CARD_DETAILS";
	/**
	 * Read as booleans by the three eligibility requests. Reserve slot defaults to false and
	 * policy owner defaults to true when the intent lacks them.
	 */
	public static final String EXTRA_REWARDS_RESERVE_SLOT = "com.fenneria.android.sdk.ApiService.EXTRA_REWARDS_RESERVE_SLOT";
	public static final String EXTRA_REWARDS_IS_POLICY_OWNER = "com.fenneria.android.sdk.ApiService.EXTRA_REWARDS_IS_POLICY_OWNER";

	/**
	 * Pattern M/d/y. Formatting a birth date gives a string such as 3/7/1990, and parsing expects
	 * the same shape. One instance is shared by every handler, and all of them run on the single
	 * worker thread.
	 */
	private static final SimpleDateFormat BIRTHDAY_FORMAT = new SimpleDateFormat(
			"M/d/y");
	/**
	 * 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000. getTripHistory subtracts
	 * it from the current time to get its cutoff.
	 */
	private static final long ONE_MONTH_MILLIS = 2592000000L;
	/**
	 * Trip history page size. Page 0 fetches two pages' worth and later pages fetch one, as traced
	 * in getTripHistory.
	 */
	public static final int PAGE_SIZE = 5;

	/**
	 * Both fields are injected by RoboGuice during super.onCreate(). mApiClientProvider is only
	 * used to obtain mApi.
	 */
	@Inject private ApiClientProvider mApiClientProvider;
	@Inject private Datastore mDatastore;
	/**
	 * Set in onCreate and used by every handler. All network calls and the SDK preferences go
	 * through it.
	 */
	private DirectDriveApiClient mApi;
	/**
	 * Every response object is posted here. Subscribers receive results only through this bus.
	 */
	private ServiceBus mBus;
	/**
	 * Public static flag written by the leaderboard handlers: false just before the window request
	 * and true just before the top-20 request. The shown code only writes it. Being static, it
	 * keeps its last value between intents, and it stays false if the window request throws.
	 */
	public static boolean mIsTop20Requested=false;
	/**
	 * Converts the JSONArray results of the leaderboard and challenge calls into model lists,
	 * going through their string form.
	 */
	private Gson mGson = new Gson();

	public ApiService() {
		// Names the worker thread that the IntentService creates.
		super("DirectDriveApiService");
	}

	@Override
	public void onCreate() {
		// Must come first: RoboIntentService performs member injection here, and the next line
		// reads an injected field.
		super.onCreate();
		mApi = mApiClientProvider.getInstance();
		// Looked up from the application-wide injector instead of being field-injected.
		mBus = RoboGuice.getInjector(getApplicationContext()).getInstance(
				ServiceBus.class);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing EXTRA_REQUEST yields -1, which matches REQUEST_CLEAR_DATA. A code that has no
		// case is ignored and posts nothing.
		switch (intent.getIntExtra(EXTRA_REQUEST, -1)) {
		case REQUEST_TRIP_SCORE:
			getTripScore(intent.getIntExtra(EXTRA_TRIP_ID, -1));
			break;
		case REQUEST_TRIP_HISTORY:
			// A missing page number defaults to 0, the double-size first page.
			getTripHistory(intent.getIntExtra(EXTRA_PAGE_NUM, 0));
			break;
			case REQUEST_TRIPCOUNT:
				getTripCount();
			break;
		case REQUEST_TRIP_POINTS:
			getTripPoints(intent.getIntExtra(EXTRA_TRIP_ID, -1));
			break;
		case REQUEST_ACHIEVEMENTS:
			getAchievements();
			break;
		case REQUEST_UPGRADE_ACCT:
			// -1 marks an absent Facebook id and becomes null. The conditional's type is Long, so
			// a present id is boxed.
			long fbId = intent.getLongExtra(EXTRA_FB_ID, -1);
			upgradeAccount(intent.getStringExtra(EXTRA_FIRST_NAME),
					intent.getStringExtra(EXTRA_LAST_NAME),
					intent.getStringExtra(EXTRA_EMAIL),
					intent.getStringExtra(EXTRA_PASSWORD),
					intent.getStringExtra(EXTRA_BIRTHDAY),
					intent.getStringExtra(EXTRA_PHONE),
					fbId != -1 ? fbId : null,
					intent.getStringExtra(EXTRA_FB_TOKEN));
			break;
		case REQUEST_SIGN_IN:
			// Account and device ids of 0 mean "not supplied", and signIn then skips setting them
			// on the client.
			signIn(intent.getStringExtra(EXTRA_EMAIL),
					intent.getStringExtra(EXTRA_PASSWORD),
					intent.getIntExtra(EXTRA_ACCOUNT_ID, 0),
					intent.getIntExtra(EXTRA_DEVICE_ID, 0));
			break;
		case REQUEST_UPDATE_ACCT:
			updateAccount(intent.getStringExtra(EXTRA_FIRST_NAME),
					intent.getStringExtra(EXTRA_LAST_NAME),
					intent.getStringExtra(EXTRA_BIRTHDAY),
					intent.getStringExtra(EXTRA_ZIP_CODE),
					intent.getBooleanExtra(EXTRA_IS_DG_CUSTOMER,false));
			break;
		case REQUEST_LEADERBOARD:
			getLeaderboard();
			break;
		case REQUEST_AUTHENTICATE:
			// A null zip code selects the plain authentication path in authenticate.
			authenticate(intent.getStringExtra(EXTRA_ZIP_CODE),
                    intent.getBooleanExtra(EXTRA_IS_DG_CUSTOMER, false));
			break;
		case REQUEST_FORGOT_PASSWORD:
			forgotPassword(intent.getIntExtra(EXTRA_DEVICE_ID, 0));
			break;
		case REQUEST_GET_DEVICE:
			getDevice();
			break;
		case REQUEST_REWARDS_BALANCE:
			getRewardsBalance();
			break;
		case REQUEST_REWARDS_STATES:
			getRewardsStates();
			break;
		case REQUEST_REWARDS_ELIGIBILITY:
			// This request asks for full eligibility (isEligibilityOnly false) and sends
			// tnc_accepted true. REQUEST_REWARDS_ELIGIBILITY_IDCARD below differs only in sending
			// false.
			Map<String, Object> extraParams = new HashMap<String, Object>();
			extraParams.put("tnc_accepted", true);
			getRewardsEligibility(intent.getStringExtra(EXTRA_POLICY_NUMBER),
					intent.getStringExtra(EXTRA_EFFECTIVE_DATE),
					intent.getStringExtra(EXTRA_POLICY_STATE), false,
					intent.getBooleanExtra(EXTRA_REWARDS_IS_POLICY_OWNER, true),
					intent.getBooleanExtra(EXTRA_REWARDS_RESERVE_SLOT, false),extraParams);
			break;
		case REQUEST_REWARDS_ELIGIBILITY_STATUS:
			// Status-only variant: isEligibilityOnly is true and no extra parameters are sent.
			getRewardsEligibility(intent.getStringExtra(EXTRA_POLICY_NUMBER),
					intent.getStringExtra(EXTRA_EFFECTIVE_DATE),
					intent.getStringExtra(EXTRA_POLICY_STATE), true,
					intent.getBooleanExtra(EXTRA_REWARDS_IS_POLICY_OWNER, true),
					intent.getBooleanExtra(EXTRA_REWARDS_RESERVE_SLOT, false),
					null);
			break;
		case REQUEST_REWARDS_ASSOCIATE_DRIVER:
			associateDriverWithPolicy(intent.getIntExtra(EXTRA_DRIVER_ID, -1));
			break;
		case REQUEST_REWARDS_REDEEM:
			// The amount and driver type pass through as strings. A missing method id arrives as
			// -1.
			redeemRewards(intent.getStringExtra(EXTRA_REDEEM_AMOUNT),
					intent.getIntExtra(EXTRA_REDEMPTION_METHOD_ID, -1),
					intent.getStringExtra(EXTRA_DRIVER_TYPE));
			break;
			case REQUEST_REDEMPTION_HISTORY:
				// Without its extras, history is requested with max 1 and a null sort order.
				rewardsRedemptionHistory(intent.getIntExtra(EXTRA_REDEMPTION_HISTORY_MAX, 1), intent.getStringExtra(EXTRA_REDEMPTION_SORT_ORDER));
			break;
			case REQUEST_REWARDS_SCORE:
				getRewardsScore(intent.getIntExtra(EXTRA_TRIP_ID, -1));
				break;
			case REQUEST_SEND_INVITE:
				// The list must be present. The logging loop iterates it before inviteFriend is
				// called, so a missing extra throws a NullPointerException here and nothing is
				// posted.
				List<InviteFriendRequest.Invitees> listInv = intent.getParcelableArrayListExtra(EXTRA_INVITES);
				for(InviteFriendRequest.Invitees invReq : listInv){
					Log.d("fenneRia", "invitee : " + invReq.getInviteeLookupType() +" "+invReq.getInviteeLookupValue()+" "+invReq.isSendEmail());
				}
				inviteFriend(listInv);
				break;
            case REQUEST_ACCEPT_INVITE:
                // A missing invitation id arrives as -1. The hash is passed as received.
                acceptSingleRequest(intent.getIntExtra(EXTRA_INVITE_ID, -1), intent.getStringExtra(
                        EXTRA_INVITE_HASH));
                break;
            case REQUEST_ACCEPT_ALL_INVITE:
                acceptAllRequests(intent.getStringExtra(EXTRA_ACCEPT_ALL_INVITE_BODY));
                break;
			case REQUEST_GET_ACTIVATION_STATUS:
				getFriendshipActivationStatus(intent.getIntExtra(EXTRA_DEVICE_ID, 0));
				break;
			case REQUEST_SET_ACTIVATION_STATUS:
				setFriendshipActivationStatus(intent.getIntExtra(EXTRA_DEVICE_ID, 0),
						intent.getBooleanExtra(EXTRA_FRIENDSHIP_ACTIVATION_STATUS, false));
				break;
			case REQUEST_BLOCK_FRIEND:
				blockFriend(intent.getIntExtra(EXTRA_ACCOUNT_ID, 0));
				break;
			case REQUEST_UNBLOCK_FRIEND:
				unblockFriend(intent.getIntExtra(EXTRA_ACCOUNT_ID, 0));
				break;
			case REQUEST_STATUS_UPDATES:
				getFriendshipUpdates(intent.getStringExtra(EXTRA_FRIENDSHIP_UPDATE_REQUEST_BODY));
				break;
			case REQUEST_REMOVE_FRIEND:
				removeFriend(intent.getIntExtra(EXTRA_ACCOUNT_ID, 0));
				break;
			case REQUEST_FRIEND_STATISTICS:
				getFriendshipStatistics(intent.getIntExtra(EXTRA_ACCOUNT_ID, 0));
				break;
			case REQUEST_FRIEND_STATISTICS_BY_LOOKUP:
				getFriendshipStatisticsByLookup(intent.getStringExtra(EXTRA_FRIENDSHIP_STATISTICS_BY_LOOKUP));
				break;
			case REQUEST_LEADERBOARD_TYPES_LIST:
				getLeaderboardTypesList();
				break;
			case REQUEST_CREATE_NEW_LEADERBOARD:
				createLeaderBoard(intent.getStringExtra(EXTRA_LB_NAME), intent.getIntExtra(EXTRA_LB_TYPE, -1));
				break;
			case REQUEST_LEADERBOARD_BY_ID:
				// A missing friend count arrives as -1, which is below 50.
				// getLeaderboardRankingData therefore asks for a window of size 0 and then the top
				// 20.
				getLeaderboardRankingData(intent.getIntExtra(EXTRA_LEADERBOARD_ID, -1), intent.getIntExtra(EXTRA_LEADERBOARD_FRND_COUNT, -1));
				break;
			case REQUEST_FRIENDS_IN_LEADERBOARD:
				// The id list and order direction are strings that the handler passes on as
				// received. Max and skip default to 0.
				getFriendsInLeaderboard(intent.getStringExtra(EXTRA_LEADERBOARD_ID_LIST),
						intent.getIntExtra(EXTRA_LEADERBOARD_MAX, 0),
						intent.getIntExtra(EXTRA_LEADERBOARD_SKIP, 0),
						intent.getStringExtra(EXTRA_LEADERBOARD_ORDERBY),
						intent.getIntExtra(EXTRA_LEADERBOARD_TYPE, -1));
				break;
			case REQUEST_ADD_FRIENDS_TO_LB:
				addFriendToLeaderboard(intent.getIntExtra(EXTRA_LEADERBOARD_ID, -1), intent.getStringArrayListExtra(EXTRA_LEADERBOARD_ACCOUNTID_LIST));
				break;
			case REQUEST_REMOVE_FRIENDS_FROM_LB:
				removeFriendsFromLeaderboard(intent.getIntExtra(EXTRA_LEADERBOARD_ID, -1), intent.getStringArrayListExtra(EXTRA_LEADERBOARD_ACCOUNTID_LIST));
				break;
			case REQUEST_REMOVE_LB:
				removeLeaderboard(intent.getIntExtra(EXTRA_LEADERBOARD_ID, -1));
				break;
			case REQUEST_HEADTOHEAD_OWNED_LB:
				getOwned1To1Leaderboards();
				break;
			case REQUEST_HEADTOHEAD_NOTOWNED_LB:
				getNotOwned1To1Leaderboards();
				break;
			case REQUEST_FAVORITE_LEADERBOARD_RANKING:
				getFavoriteLeaderboardRanking(intent.getIntExtra(EXTRA_LEADERBOARD_ID, -1));
				break;
			case REQUEST_LIST_ALL_LEADERBOARDS:
				ListAllLeaderboards();
				break;
			case REQUEST_LEADERBOARDS_FRIENDS_COUNT:
				getFriendCountInLeaderboard();
				break;
			case REQUEST_CHALLENGE_FRIENDS:
				challengeFriends(intent.getStringArrayListExtra(EXTRA_LEADERBOARD_ACCOUNTID_LIST));
				break;
			case REQUEST_UPDATE_FBID_TOKEN:
				// Same -1-to-null rule for the Facebook id as REQUEST_UPGRADE_ACCT.
				long fbIdNew = intent.getLongExtra(EXTRA_FB_ID, -1);
				updateFbIdToken(fbIdNew != -1 ? fbIdNew : null,
						intent.getStringExtra(EXTRA_FB_TOKEN));
					break;
			case REQUEST_ID_CARD_DETAILS:
				getIDCardDetails();
					break;
			case REQUEST_ID_CARD_SYNC_TIME:
				// A missing timestamp arrives as 0.
				getIDCardSyncTime(intent.getLongExtra(EXTRA_IDCARD_SYNC_TIME,0));
					break;
			case REQUEST_REWARDS_ELIGIBILITY_IDCARD:
				// Same eligibility call as REQUEST_REWARDS_ELIGIBILITY, but tnc_accepted is false.
				Map<String, Object> extraParamsIdCard = new HashMap<String, Object>();
				extraParamsIdCard.put("tnc_accepted", false);
				getRewardsEligibility(intent.getStringExtra(EXTRA_POLICY_NUMBER),
						intent.getStringExtra(EXTRA_EFFECTIVE_DATE),
						intent.getStringExtra(EXTRA_POLICY_STATE), false,
						intent.getBooleanExtra(EXTRA_REWARDS_IS_POLICY_OWNER, true),
						intent.getBooleanExtra(EXTRA_REWARDS_RESERVE_SLOT, false),extraParamsIdCard);
					break;
			case REQUEST_REWARDS_REDEEM_MARKER:
				updateRedeemMarker();
					break;
			case REQUEST_CLEAR_DATA:
				// Clears preferences only. No response is posted, so the sender gets no
				// confirmation.
				clearData();
				break;
		}
	}

	/**
	 * Authenticates, then checks whether the stored token has not yet expired. If it is still
	 * valid, it fetches the device, stores the device id and applies the device configuration. The
	 * response is always posted. Its data stays null when the token has expired and no exception
	 * was thrown.
	 */
	private void authenticate(String zip, boolean isDG) {
		AuthenticateResponse res = new AuthenticateResponse();
		try {
			if (zip != null) {
				// With a zip code, the client gets two JSON objects: {"key":{"name":"Postal
				// Code"},"value":zip} and an IS_CUSTOMER entry from Configuration whose value is
				// "true" or "false" according to isDG.
				JSONObject primaryZip = new JSONObject();
				JSONObject key = new JSONObject();
				key.put("name", "Postal Code");
				primaryZip.put("value", zip);
				primaryZip.put("key", key);
				Configuration conf = new Configuration();
				JSONObject policyNumJson;
				if(isDG){
					policyNumJson = conf.createConfigurationJSON("IS_CUSTOMER", "true");
					}else{
						policyNumJson = conf.createConfigurationJSON("IS_CUSTOMER", "false");

				}

				mApi.authenticateUser(true, primaryZip, policyNumJson);
			} else {
				// Without a zip code, only the boolean flag is passed, and the customer flag is
				// not sent at all.
				mApi.authenticateUser(false);
			}
			// Validity is read from the stored ExpiresAt preference, not from a return value of
			// the authentication call.
			if (isTokenValid()) {
				// If the token is valid, then we will now fetch the device details
				res.data = mApi.fetchDeviceDetails();
				// The device id is narrowed with intValue() before it is stored in the Datastore.
				mDatastore.setDeviceID(res.data.getId().intValue());
				// Update local sdk preferences with configuration
				updateConfiguration(res.data);
			}
			
		} catch (DFException e) {
			res.exception = e;
		} catch (JSONException e) {
			res.exception = e;
		}

		mBus.post(res);
	}

	/**
	 * Gets a token for the email and password, copies the account into the Datastore and makes
	 * sure the current device is on the account. If the device is missing, updateAccount(Account)
	 * runs and posts its own UpdateAccountResponse before this method posts the SignInResponse, so
	 * subscribers can see both events.
	 */
	private void signIn(String email, String password, int acctId, int devId) {
		SignInResponse res = new SignInResponse();
		try {
			// Zero means the caller has no stored id, so no id is set on the client.
			if (acctId != 0) {
				mApi.setAccountId(acctId);
			}
			if (devId != 0) {
				mApi.setDeviceId(devId);
			}
			mApi.getAuthAccessToken(email, password);
			// The account id fetch comes right after the token request. Its return value is not
			// used here.
			mApi.getAccountId();
			// Only when a device id was supplied: mark the app as launched and apply that device's
			// configuration before the account is read.
			if (devId != 0) {
				mDatastore.setHasLaunched();
				Device dev = mApi.fetchDeviceDetails();
				updateConfiguration(dev);
			}

			boolean deviceExist = false;

			res.data = mApi.fetchAccountInformation();
			if (res.data != null) {
				mDatastore.setEmailAddress(res.data.getEmailAddress());
				mDatastore.setFirstName(res.data.getFirstName());
				mDatastore.setLastName(res.data.getLastName());
				// The birth date arrives as epoch milliseconds and is stored in M/d/y form, for
				// example 3/7/1990.
				mDatastore.setBirthday(BIRTHDAY_FORMAT.format(new Date(res.data
						.getBirthDate())));
				mDatastore.setAccountId(res.data.getId());
				// The id compared here comes from the SDK preferences, not from the devId
				// argument. The loop sets deviceExist as soon as one device on the account has
				// this id.
				long deviceID = mApi.dfSharedPreference.getInt("DeviceID");
				Log.d(TAG, "Current Device ID: " + deviceID);
				for (Device device : res.data.getDevices())
					if (device.getId() == deviceID) {
						deviceExist = true;
						break;
					}
				
				// The account is rewritten to hold only the current device. The returned device
				// list is cleared and replaced by one entry with the stored id and, if a
				// Serial_Number preference exists, that serial with DG_SUFFIX appended.
				if(!deviceExist){
					Log.d(TAG, "Update account with current device details.");
					Device device = new Device();
					device.setId(deviceID);
					if(mApi.dfSharedPreference.containsKey("Serial_Number")) {
						device.setSerialNumber(mApi.dfSharedPreference.getString("Serial_Number")+DG_SUFFIX);
					}
					else {
						Log.d(TAG,"***Serial number not present in preferences***");
					}
										
					res.data.getDevices().clear();
					res.data.getDevices().add(device);
					// Posts an UpdateAccountResponse and may reapply device configuration before
					// signIn continues.
					updateAccount(res.data);
				}
				
				// Read from preferences again after any account update above, then the upgrade
				// broadcast follows.
				mDatastore.setDeviceID(mApi.dfSharedPreference.getInt("DeviceID"));
				LocalBroadcastManager.getInstance(this).sendBroadcast(
						new Intent(ACTION_ACCT_UPGRADED));
			}
			// The Facebook id is stored only when the account has one. Otherwise any id already
			// stored is left alone.
			if(res.data != null && res.data.getFacebookId() != null)
			mDatastore.setFacebookId(res.data.getFacebookId());
			
		} catch (DFException e) {
			res.exception = e;
		}
		mBus.post(res);
	}

	/**
	 * ExpiresAt holds epoch milliseconds. A token that expires at exactly the current millisecond
	 * counts as invalid.
	 */
	private boolean isTokenValid() {
		return (mApi.getSharedPreferencesObject().getLong("ExpiresAt") > Calendar
				.getInstance().getTime().getTime());
	}

	private void getTripScore(int tripId) {
		Log.d(TAG, "Request Trip Score");
		TripScoreResponse res = new TripScoreResponse();
		try {
			// ScoreWrapper wraps the raw score before it is posted.
			res.data = new ScoreWrapper(mApi.getTripScore(tripId));
		} catch (DFException e) {
			res.exception = e;
		}
		mBus.post(res);
	}
	
	private void getTripCount() {
		Log.d(TAG, "Request Trip Count");
		TripCountResponse res = new TripCountResponse();
		try {
			res.data = mApi.getTripCount();
		} catch (DFException e) {
			res.exception = e;
		}
		mBus.post(res);
	}

	/**
	 * Fetches trip summaries in DESC order, with a toDate of 30 days before now, and wraps each
	 * one with the app Resources for display.
	 */
	private void getTripHistory(int page) {
		TripHistoryResponse res = new TripHistoryResponse();
		try {
			long toDate = System.currentTimeMillis() - ONE_MONTH_MILLIS;
			// Page 0 covers items 0 to 9 (skip 0, limit 10). Page n > 0 uses skip 5 × (n + 1) and
			// limit 5, so page 1 starts at item 10 and page 2 at item 15, and no page overlaps
			// another.
			int skip = PAGE_SIZE * (page + (page == 0 ? 0 : 1));
			int limit = page > 0 ? PAGE_SIZE : PAGE_SIZE * 2;
			List<TripSummary> dataLst = mApi.getPagedTripSummaryList(toDate,
					skip, limit, "DESC");
			// Wrap each trip summary in a trip summary wrapper
			res.data = new ArrayList<TripSummaryWrapper>();
			Resources resources = getResources();
			for (TripSummary sum : dataLst) {
				res.data.add(new TripSummaryWrapper(sum, resources));
			}
		} catch (DFException e) {
			res.exception = e;
		}
		mBus.post(res);
	}

	private void getTripPoints(int tripId) {
		TripPathResponse res = new TripPathResponse();
		try {
			res.data = mApi.getTripGPSData(tripId);
		} catch (DFException e) {
			res.exception = e;
		}
		mBus.post(res);
	}

	/**
	 * Achievement types are saved to the Datastore as a side effect. Only the achievements list is
	 * posted.
	 */
	private void getAchievements() {
		AchievementsResponse res = new AchievementsResponse();
		try {
			Device device = mApi.fetchDeviceDetails();
			mDatastore.setAchievementTypes(device.getAchievementTypes());
			res.data = device.getAchievements();
		} catch (DFException e) {
			res.exception = e;
		}
		mBus.post(res);
	}

	/**
	 * Public entry point reused by the authentication, sign-in, account and device handlers. It
	 * walks the device's configuration entries once, sends each recognized key id to a Datastore
	 * setter and ignores other ids. Banner values are collected in locals and handed to
	 * saveBannerAds once after the loop, with null for any banner key that was not present.
	 */
	public void updateConfiguration(Device device) {
		
		Log.d(TAG,"updateConfiguration");
		
			String baseUrl = null;
			String[] imageFormat = null;
			String[] smallImages = null;
			String[] largeImages = null;
			
			List<Configuration> lst = device.getConfiguration();

			// The program id is stored before any entry is processed.
			mDatastore.setProgramId(device.getProgramId());
			
			// Each configuration entry is matched by its key id
			for (Configuration config : lst) {
				// Matching uses the numeric key id only, unlike the name-based scan in the
				// five-argument updateAccount. If an id occurs twice, the later entry's value
				// wins.
				switch (config.getKeyID()) {

				case 3:
					Log.d(TAG,"Config Policy Num: "+config.getValue());
					mDatastore.setConfigRewardsPolicyNum(config.getValue());
					
				break;
					
					case 23:
					Log.d(TAG,"setting the zip code"+config.getValue());
					
					mDatastore.setZipCode(config.getValue());
					
					
					break;
				case 25:
					// Banner keys 25 to 28 only fill locals. Nothing is saved until the loop ends.
					baseUrl = config.getValue();
					break;
				case 26:
					// Split on commas without trimming, so "a, b" yields "a" and " b".
					imageFormat = config.getValue().split(",");
					break;
				case 27:
					smallImages = config.getValue().split(",");
					break;
				case 28:
					largeImages = config.getValue().split(",");
					break;
				case 29:
					mDatastore.setPartnerPhone(config.getValue());
					break;
				case 30:
					mDatastore.setQuoteUrl(config.getValue());
					break;
				case 31:
					// Equality with a fixed partner name sets three Datastore values: the raw
					// name, whether the leaderboard is shown, and the user flag. The last two
					// always hold the same boolean.
					boolean nameString = "Direct General".equals(config
							.getValue());
					mDatastore.setPartnerName(config.getValue());
					mDatastore.setShowLeaderboard(nameString);
					mDatastore.setIsDGUser(nameString);
					break;
				case 49:
					// Only the exact string "1" activates rewards. Values such as "true" or "01"
					// count as inactive.
					boolean isRewardsActive = "1".equals(config.getValue());
					mDatastore.setIsRewardsActive(isRewardsActive);
					break;
				case 51:
					mDatastore.setRewardsTermsConditionLink(config.getValue());
					break;
				case 56:
					mDatastore.setRewardsNews(config.getValue());
					break;
				case 57:
					mDatastore.setRewardsHelpdeskNumber(config.getValue());
					break;
				case 58:
					Log.d(TAG,"StateCodes obtained in createAnonymousAccount()");

					// Splits on commas and removes the whitespace around them, so "A, B ,C" gives
					// [A, B, C]. Arrays.asList returns a fixed-size list backed by the array.
					List<String> items = Arrays.asList(config.getValue().split("\\s*,\\s*"));
					mDatastore.setRewardsStateCodes(items);
					break;
				case 61:
					mDatastore.setRewardsCallDirectNumber(config.getValue());
					break;
				case 62:
					mDatastore.setRewardsFAQLink(config.getValue());
					break;
				case 47:
					// Parsed as a float. A non-numeric value throws NumberFormatException, which
					// leaves the loop, so saveBannerAds is not reached for that call.
					float monthlyCap = Float.parseFloat(config.getValue());
					mDatastore.setRewardsMonthlyCap(monthlyCap);
					break;
				case 64:
					Log.d(TAG ,"updateConfiguration: StateLeaderBoard Name - "+config.getValue()+" "+config.getKeyID());
					mDatastore.setStateLeaderBoardName(config.getValue());
					break;
					
				case 65:
					mDatastore.setFriendshipInviteMessageIosUrl(config.getValue());
					break;
				case 66:
					
					mDatastore.setFriendshipInviteMessageAndroidUrl(config.getValue());
					break;
				case 67:
					// Html.fromHtml renders the markup and toString keeps only its text, so
					// "<b>Hi</b>" is stored as "Hi".
					String msgBodyWithNoHTMLTags = Html.fromHtml(config.getValue()).toString();
					mDatastore.setFriendshipInviteMessageBody(msgBodyWithNoHTMLTags);
					break;
					
				case 84:
					mDatastore.setShareMessageFacebook(config.getValue());
					break;

				case 85:
					mDatastore.setShareMessageTwitter(config.getValue());					
				break;
				case 86:
					mDatastore.setShareMessageGooglePlus(config.getValue());
				break;
				case 133:
					Log.d(TAG,"case 134 ApiService.java");
					// Same float parsing and failure behaviour as key 47.
					float maxCap = Float.parseFloat(config.getValue());
					mDatastore.setRewardsMaxCap(maxCap);
					break;
				case 121:
					Log.d(TAG, "config value "+ config.getValue());
					// Case-insensitive: "TRUE" and "True" set the customer flag, and any other
					// value clears it.
					if (config.getValue().equalsIgnoreCase("true"))
						mDatastore.setIsCustomer(true);
					else {
						mDatastore.setIsCustomer(false);
					}
					break;

				case 131:
					Log.d(TAG, "131 config name " + config.getKey() + " config value " + config.getValue());
					mDatastore.setNonPolicyEnrollmentStatus(config.getValue());
					break;
				case 145:
					mDatastore.setNonPolicyRewardsNews(config.getValue());
					break;
				case 146:
					mDatastore.setNonPolicyTermsAndConditions(config.getValue());
					break;
                case 162:
                    Log.d(TAG, "162 config name "+config.getKey()+" config value "+config.getValue());
                    // Same case-insensitive rule: only "true" in any letter case sets the flag.
                    if (config.getValue().toString().equalsIgnoreCase("true"))
                        mDatastore.setTncAccepted(true);
                    else
                        mDatastore.setTncAccepted(false);
                    break;
				case 165:
					Log.d(TAG,"165 config name "+config.getKey()+" config value "+config.getValue());
					if (config.getValue().toString().equalsIgnoreCase("true"))
						mDatastore.setRewardsRedeemShareRequired(true);
					else
						mDatastore.setRewardsRedeemShareRequired(false);
					break;

				default:
					break;
				}
			}
			// Runs once after all entries, so banner pieces taken from separate entries are saved
			// together.
			mApi.saveBannerAds(baseUrl, imageFormat, smallImages, largeImages);
		

	}

	/**
	 * Sends an Account built from the arguments. If the server returns an account, it reapplies
	 * device configuration and copies the returned names, email and id into the Datastore. The
	 * posted data is the server's account, not the one built locally.
	 */
	private void upgradeAccount(String fName, String lName, String email,
			String password, String birthday, String phoneNumber, Long fbId,
			String fbToken) {
		Log.d(TAG, "inside upgrade Account");
		UpgradeAccountResponse res = new UpgradeAccountResponse();
		try {
			res.data = new Account();
			res.data.setFirstName(fName);
			res.data.setLastName(lName);
			res.data.setEmailAddress(email);
			res.data.setPhoneNumber(phoneNumber);
			try {
				// The string must match M/d/y, and a parse failure leaves the birth date unset. A
				// null birthday makes parse throw NullPointerException, which propagates out of
				// the method.
				res.data.setBirthDate(BIRTHDAY_FORMAT.parse(birthday).getTime());
			} catch (ParseException e) {
				// An unparseable birthday leaves the birth date unset
			}
			// A null password is left unset rather than sent.
			if (password != null) {
				res.data.setPassword(password);
			}
			res.data.setFacebookId(fbId);
			// A missing token is sent as an empty string, while a missing Facebook id stays null.
			res.data.setFacebookToken(fbToken == null ? "" : fbToken);
			res.data = mApi.upgradeAccount(res.data);
			if (res.data != null) {
				Device device = mApi.fetchDeviceDetails();
				updateConfiguration(device);
				Log.d(TAG, "upgrade account getting program id "+device.getProgramId());
				// Set again from the device fetched here, after updateConfiguration has already
				// stored it.
				mDatastore.setProgramId(device.getProgramId());
				mDatastore.setEmailAddress(res.data.getEmailAddress());
				mDatastore.setFirstName(res.data.getFirstName());
				mDatastore.setLastName(res.data.getLastName());
				// Stores the birthday string as the caller gave it, not reformatted from the
				// server value.
				mDatastore.setBirthday(birthday);
				mDatastore.setAccountId(res.data.getId());
				if(res.data.getFacebookId() != null)
				mDatastore.setFacebookId(res.data.getFacebookId());
			}

		} catch (DFException e) {
			res.exception = e;
		}
		mBus.post(res);
	}

	/**
	 * Rebuilds a minimal account from Datastore values (id, names, zip code and birthday) plus the
	 * new Facebook id and token, and sends it as an update. On success it stores the id and token
	 * the server returns and sets data to true. Otherwise data stays unset.
	 */
	private void updateFbIdToken(Long fbId, String fbToken) {
		UpdateAccountResponse res = new UpdateAccountResponse();
		Account act;
		JSONObject key;
		JSONObject param;
		try {
			act = new Account();
		act.setId(mDatastore.getAccountId());
		act.setFacebookId(fbId);
		act.setFacebookToken(fbToken);
		act.setFirstName(mDatastore.getFirstName());
		act.setLastName(mDatastore.getLastName());
		 // The zip code travels as a single Postal Code configuration on one device, built from
		 // JSON in the same {"key":{"name":...},"value":...} shape that authenticate uses.
		 key = new JSONObject();
		key.put("name", "Postal Code");
		 param = new JSONObject();
		param.put("value", mDatastore.getZipCode());
		param.put("key", key);
		List<Configuration> configList = new ArrayList<Configuration>();
		
			Configuration config = new Configuration(param);
			configList.add(config);
			
			List<Device> deviceList = new ArrayList<Device>();

			Device dev = new Device();
			dev.setConfiguration(configList);
			
			deviceList.add(dev);
			
			act.setDevices(deviceList);
		String birthday = mDatastore.getBirthday();
		try {
			// Same M/d/y parse as upgradeAccount, applied to the stored birthday.
			act.setBirthDate(BIRTHDAY_FORMAT.parse(birthday).getTime());
		} catch (ParseException e) {
			// An unparseable birthday leaves the birth date unset
		}
		Account newact = mApi.updateAccount(act);
		if (newact != null) {
			res.data = true;
			// Stores the server's values, which need not equal the arguments.
			mDatastore.setFacebookId(newact.getFacebookId());
			mDatastore.setFacebookToken(newact.getFacebookToken());
		}
		} catch (JSONException e1) {
			res.exception = e1;
		} catch (DFException e) {
			res.exception = e;
		}
		
		mBus.post(res);
	}
	
	
	
	/**
	 * Updates the names, birthday, zip code and customer flag, then refreshes Datastore fields
	 * from the server's account and device. It catches every Exception, so any failure, including
	 * a parse or lookup problem, reaches subscribers through res.exception.
	 */
	private void updateAccount(String fName, String lName, String birthday,String zipcode, boolean isCutomer) {
		Log.d(TAG,"isCutomer: "+isCutomer);
		UpdateAccountResponse res = new UpdateAccountResponse();
		try {
			Account act = new Account();
			act.setFirstName(fName);
			act.setLastName(lName);
			
			List<Device> lstDev = new ArrayList<Device>();
			
			Device device = new Device();
			// These configurations are identified by key name. The zip and IS_CUSTOMER entries go
			// on the same device.
			Configuration zipConfig = new Configuration();
			zipConfig.setKey("Postal Code");
	        zipConfig.setValue(zipcode);

	        Configuration isCustomerConfig = new Configuration();


	        // The flag is sent as the string "true" or "false".
	        if(isCutomer) {
	        	isCustomerConfig.setKey("IS_CUSTOMER");
	        	isCustomerConfig.setValue("true");
	        }
	        else
		    {
	        	isCustomerConfig.setKey("IS_CUSTOMER");
	        	isCustomerConfig.setValue("false");
	        }

			device.addConfiguration(zipConfig);
			device.addConfiguration(isCustomerConfig);
			lstDev.add(device);			
			act.setDevices(lstDev);
			
			try {
				act.setBirthDate(BIRTHDAY_FORMAT.parse(birthday).getTime());
			} catch (ParseException e) {
				// An unparseable birthday leaves the birth date unset
			}
			Account newact = mApi.updateAccount(act);
			if (newact != null) {

				res.data = true;

				// The device is fetched twice: once for updateConfiguration and again for the
				// name-based scan below.
				Device deviceaccount = mApi.fetchDeviceDetails();

				if (deviceaccount != null) {
					updateConfiguration(deviceaccount);
				}
				mDatastore.setEmailAddress(newact.getEmailAddress());
				mDatastore.setFirstName(newact.getFirstName());
				mDatastore.setLastName(newact.getLastName());
				mDatastore.setBirthday(BIRTHDAY_FORMAT.format(new Date(newact
						.getBirthDate())));
				
				Device fetchedDevice=mApi.fetchDeviceDetails();
				
				// Entries named Region or Postal Code override the values updateConfiguration has
				// just stored by key id, and other names are ignored. An entry with a null key
				// name throws, and the broad catch turns that into the response's exception.
				for(Configuration conf : fetchedDevice.getConfiguration()){
					
					if(conf.getKey().equals("Region")){
						Log.d(TAG, "update account response Region:"+conf.getValue());
					mDatastore.setStateLeaderBoardName(conf.getValue());
					}
					
				else if(conf.getKey().equals("Postal Code")){
					mDatastore.setZipCode(conf.getValue());
						}

				}
				
				Log.d(TAG, "update account getting program id "+fetchedDevice.getProgramId());
				mDatastore.setProgramId(fetchedDevice.getProgramId());

				
				
			}
		} catch (DFException e) {
			res.exception = e;
		}
		catch(Exception e){
			res.exception = e;
		}
		mBus.post(res);
	}
	/**
	 * Overload used by signIn with a prepared account. It posts its own UpdateAccountResponse and,
	 * on success, reapplies device configuration and copies the names, email and birthday. It does
	 * not run the region and zip scan or store the program id, as the other overload does.
	 */
	private void updateAccount(Account acct){
		{
			UpdateAccountResponse res = new UpdateAccountResponse();
			

				Account newact;
				try {
					newact = mApi.updateAccount(acct);
				
			
				
				if (newact != null) {

					res.data = true;

					Device deviceaccount = mApi.fetchDeviceDetails();

					if (deviceaccount != null) {
						updateConfiguration(deviceaccount);
					}
					mDatastore.setEmailAddress(newact.getEmailAddress());
					mDatastore.setFirstName(newact.getFirstName());
					mDatastore.setLastName(newact.getLastName());
					mDatastore.setBirthday(BIRTHDAY_FORMAT.format(new Date(newact
							.getBirthDate())));
				}
				} catch (DFException e) {
					res.exception = e;
				}
				mBus.post(res);
			}
			
		
	}
	
	private void getRewardsStates(){
		RewardsStatesResponse res = new RewardsStatesResponse();
		try{
			res.data = mApi.getRewardsState();
			
		}catch(DFException e){
			// The failure message is logged before the exception is posted.
			Log.e(TAG,"DFException: "+e.getMessage());
			res.exception = e;
		}
		mBus.post(res);
	}
	
	private void getRewardsBalance(){
		RewardsBalanceResponse res = new RewardsBalanceResponse();
		try{
			res.data = mApi.getRewardsBalance();
			
		}catch(DFException e){
			Log.e(TAG,"DFException: "+e.getMessage());
			res.exception = e;
		}
		mBus.post(res);
	}
	
	private void redeemRewards(String amount, int redeemMeth, String dInfo){
		RewardsRedeemResponse res = new RewardsRedeemResponse();
		try{
			res.data = mApi.redeemRewards(amount, redeemMeth, dInfo);
			
		}catch(DFException e){
			Log.e(TAG,"DFException: "+e.getMessage());
			res.exception = e;
		}
		mBus.post(res);
	}
	
	/**
	 * Shared by the full, status-only and ID card eligibility requests. The response echoes the
	 * policy number, effective date and status flag, so subscribers can match it to their request.
	 * On a non-null result the Datastore customer flag is set to isPolicyOwner. A null result or
	 * an exception leaves the flag unchanged.
	 */
	private void getRewardsEligibility(String policyNo,
			String policyEffectiveDate, String pState, boolean isEligibilityOnly,boolean isPolicyOwner,boolean isReservedSlot, Map<String, Object> extras){
		RewardsEligibilityResponse res = new RewardsEligibilityResponse();
		Log.d(TAG, "inside getRewardsEligibility");
		try{
			// Set before the call, so these values are present even when it throws.
			res.isStatusResponse = isEligibilityOnly;
			res.policyNo = policyNo;
			res.policyEffectiveDate = policyEffectiveDate;
			res.data = mApi.getRewardsEligibility(policyNo, policyEffectiveDate, pState, isEligibilityOnly,isPolicyOwner,isReservedSlot,extras);
			
			if(res.data != null && isPolicyOwner)
			{
			Log.d(TAG, "inside getRewardsEligibility..........setting is Cutomer true");
				mDatastore.setIsCustomer(true);
			}

			else if(res.data != null && !isPolicyOwner)
			{
			Log.d(TAG, "inside getRewardsEligibility..........setting is Cutomer false");
				mDatastore.setIsCustomer(false);
			}
		}catch(DFException e){
			res.exception = e;
		}
		mBus.post(res);
	}
	
	private void rewardsRedemptionHistory(int max, String sortDirection){
		RewardsRedemptionHistoryResponse rewardHisto = new RewardsRedemptionHistoryResponse();
		try{
			rewardHisto.data = mApi.getRewardsRedemptionHistory(max, sortDirection);
		}catch(DFException e){
			rewardHisto.exception = e;
		}
		mBus.post(rewardHisto);
	}
	
	private void associateDriverWithPolicy(int driverID){
		RewardsAssociateDriverResponse associateResp = new RewardsAssociateDriverResponse();
		try{
			associateResp.data = mApi.associateDriverWithPolicy(driverID);
		}catch(DFException e){
			associateResp.exception = e;
		}
		mBus.post(associateResp);
	}
	
	private void getRewardsScore(int tripID){
		RewardsScoreResponse rewardScore = new RewardsScoreResponse();
		try{
			rewardScore.data = mApi.getRewardsScore(tripID);
		}catch(DFException e){
			rewardScore.exception = e;
		}
		mBus.post(rewardScore);
	}
	
	/**
	 * Builds one list with up to two sections: a window of up to 11 entries around the user's
	 * rank, labelled current_ranking, followed by the top 20, labelled top_header. Entries are not
	 * deduplicated, so a user ranked within the top 20 can appear in both sections.
	 */
	private void getLeaderboard() {
		LeaderboardResponse res = new LeaderboardResponse();
		try {
			res.data = new ArrayList<LeaderboardEntry>();
			int rank = mApi.getLeaderboardRank();
			// A rank of 0 or less skips the window and yields only the top 20.
			if (rank > 0) {
				String header1 = getString(R.string.current_ranking);
				int max = 11;
				// Centers the window. Rank 10 gives skip 4 and max 11, so five entries sit on each
				// side. Rank 3 gives skip -3, so max becomes 8 and skip 0, covering the first
				// eight entries.
				int skip = rank - 6;
				if (skip < 0) {
					max += skip;
					skip = 0;
				}
				mIsTop20Requested=false;
				res.data.addAll(mApi.getLeaderboard(max, skip, rank));
				for (LeaderboardEntry entry : res.data) {
					entry.setSection(header1);
				}
			}
			mIsTop20Requested=true;
			// Records where the top-20 entries begin, so only they get the second header.
			int skipIndex=res.data.size();
			res.data.addAll(mApi.getLeaderboard(20, 0, rank));
			String header2 = getString(R.string.top_header);
			for(int i = skipIndex; i < res.data.size(); i++) {
				res.data.get(i).setSection(header2);
			}
		} catch (DFException e) {
			// Replaces any partial list, so subscribers get an empty list rather than half a
			// result.
			res.data = new ArrayList<LeaderboardEntry>();
			res.exception = e;
		}
		mBus.post(res);
	}

	private void forgotPassword(int devId) {
		ForgotPasswordResponse res = new ForgotPasswordResponse();
		try {
			// Device id 0 selects the overload without an id.
			if (devId != 0) {
				res.data = mApi.forgotPassword(devId);
			} else {
				res.data = mApi.forgotPassword();
			}
		} catch (DFException e) {
			// On failure, data is set to false explicitly instead of being left unset.
			res.data = false;
			res.exception = e;
		}
		mBus.post(res);
	}

	private void getDevice() {
		GetDeviceResponse res = new GetDeviceResponse();
		try {
			res.data = mApi.fetchDeviceDetails();
			// Applies the device's configuration to the Datastore before the device is posted.
			updateConfiguration(res.data);
		} catch (DFException e) {
			res.exception = e;
		}
		mBus.post(res);
	}

	private void clearData(){
		// Removes every entry in the client's preferences object and commits the change.
		mApi.getSharedPreferencesObject().dfEditor.clear().commit();
	}
	
    private void getFriendshipActivationStatus(int deviceID){
        GetFriendshipActivationResponse activationStatus = new GetFriendshipActivationResponse();
        try{
            activationStatus.data = mApi.getFriendshipActivationStatus(deviceID);
        }catch(DFException e){
            activationStatus.exception = e;
        }
        mBus.post(activationStatus);
    }
    private void setFriendshipActivationStatus(int deviceID, boolean status){
        SetFriendshipActivationResponse successResp = new SetFriendshipActivationResponse();
        try {
            successResp.data = mApi.setFriendshipActivationStatus(deviceID, status);
        }catch (DFException e){
            successResp.exception = e;
        }
        mBus.post(successResp);
    }
    
    /**
     * Like getLeaderboard, but for one leaderboard id, with rankings parsed from JSON by Gson and
     * two extra rules for the window size. Every entry from the first request is labelled
     * current_ranking, and every entry from the top-20 request is labelled top_header.
     */
    private void getLeaderboardRankingData(int leaderboardId,int frndCount){
		LeaderboardResponse res = new LeaderboardResponse();
		Log.d(TAG,	" getLeaderboardRankingData..frnd Count is "+frndCount);
		try {
			res.data = new ArrayList<LeaderboardEntry>();
			int rank =  mApi.getLeaderboardRank(leaderboardId);
			String header1 = getString(R.string.current_ranking);
			int skip = rank - 6;
			int max = 11;
			if (skip < 0) {
				max += skip;
				skip = 0;
			}
			
			mIsTop20Requested=false;
			// A negative rank replaces the centered window with the first five entries. For
			// example, rank -1 first gives skip -7 and max 4, and this step then sets max 5 and
			// skip 0.
			if(rank<0){
				max = 5;
				skip =0;
			}
			

			// A friend count below 50, including the -1 default, overrides both earlier rules and
			// asks for a window of size 0.
			if (frndCount<50){
 			max = 0;
			skip=0;
			
			}
			
			JSONArray data1 = mApi.getLeaderboardRanking(leaderboardId,max, skip, rank,false);
			// The anonymous TypeToken subclass keeps the generic list type at runtime, so Gson
			// builds LeaderboardEntry objects.
			List<LeaderboardEntry> list = mGson.fromJson(data1.toString(), new TypeToken<ArrayList<LeaderboardEntry>>(){}.getType());
			res.data.addAll(list);
		
			for (LeaderboardEntry entry : res.data) {
				entry.setSection(header1);
			}
			int skipIndex=res.data.size();
			mIsTop20Requested=true;
			// The top-20 call passes true where the window call passed false.
			JSONArray data2 = mApi.getLeaderboardRanking(leaderboardId,20, 0, rank, true);
			List<LeaderboardEntry> list2 = mGson.fromJson(data2.toString(), new TypeToken<ArrayList<LeaderboardEntry>>(){}.getType());
			res.data.addAll(list2);
			
			String header2 = getString(R.string.top_header);
			for(int i = skipIndex; i < res.data.size(); i++) {
				res.data.get(i).setSection(header2);
			}
		} catch (DFException e) {
			res.data = new ArrayList<LeaderboardEntry>();
			res.exception = e;
		}
		mBus.post(res);	  
	}
    
    private void inviteFriend(List<InviteFriendRequest.Invitees> frndNp){
    	InviteFriendResponse res = new InviteFriendResponse();
    	try {
			res.data=mApi.sendInvite(frndNp);
		} catch (DFException e) {
			res.exception=e;
		}
    	mBus.post(res);
    }

    private void acceptSingleRequest(int invitationid, String codeHash){
        AcceptInviteResponse res = new AcceptInviteResponse();
        try {
            res.data=mApi.acceptSingleRequest(invitationid, codeHash);
        } catch (DFException e) {
            res.exception=e;
        }
        mBus.post(res);
    }

    private void acceptAllRequests(String acceptAllInviteParams){
        AcceptAllInviteResponse res = new AcceptAllInviteResponse();
        try {
            res.data=mApi.acceptAllRequests(acceptAllInviteParams);
        } catch (DFException e) {
            res.exception=e;
        }
        mBus.post(res);
    }

    private void blockFriend(int accountID){
    	BlockUnBlockResponse res = new BlockUnBlockResponse();
    	try {
			res.data=mApi.blockFriend(accountID);
		} catch (DFException e) {
			res.exception=e;
		}
    	mBus.post(res);
    	
    }
    
    private void unblockFriend(int accountID){
    	BlockUnBlockResponse res = new BlockUnBlockResponse();
    	try {
			res.data=mApi.unblockFriend(accountID);
		} catch (DFException e) {
			res.exception=e;
		}
    	mBus.post(res);
    }
    
    private void getFriendshipUpdates(String responseBody){
    	FriendshipStatusUpdatesResponse res = new FriendshipStatusUpdatesResponse();
    	try {
			res.data=mApi.getFriendshipUpdates(responseBody);
		} catch (DFException e) {
			res.exception=e;
		}
    	mBus.post(res);
    }
    
    private void removeFriend(int accountID){

		RemoveFriendResponse res = new RemoveFriendResponse();
    	try {
			res.data=mApi.removeFriend(accountID);
		} catch (DFException e) {
			res.exception=e;
		}
    	mBus.post(res);
    }
    
    private void getFriendshipStatistics(int accountID){
    	FriendshipStatisticsResponse res = new FriendshipStatisticsResponse();
    	try {
			res.data=mApi.getFriendStatistics(accountID);
		} catch (DFException e) {
			res.exception=e;
		}
    	mBus.post(res);
    }
    
    private void getFriendshipStatisticsByLookup(String lookUpString){
    	FriendshipStatisticsResponse res = new FriendshipStatisticsResponse();
    	try {
			res.data=mApi.getFriendshipStatisticsByLookup(lookUpString);
		} catch (DFException e) {
			res.exception=e;
		}
    	mBus.post(res);    	
    }
    
    private void createLeaderBoard(String lbName, int lbType){
    	CreateNewLeaderboardResponse res = new CreateNewLeaderboardResponse();
    	try {
			res.data=mApi.createNewLeaderboard(lbName, lbType);
		} catch (DFException e) {
			res.exception=e;
		}
    	mBus.post(res); 
    }
    
    private void getFriendsInLeaderboard(String leaderboardIDList, int max, int skip, String orderByDirection, int leaderboardType){
    	LeaderboardFriendsResponse leaderboardFrndListResp = new LeaderboardFriendsResponse();
    	Log.d(TAG,"inside getFriendsInLeaderboard response ");
    	try{
    		Log.d(TAG,"getFriendsInLeaderboard hitting api");
    		leaderboardFrndListResp.data = mApi.getFriendsInLeaderboard(leaderboardIDList, max, skip, orderByDirection);
    		Log.d(TAG,"getFriendsInLeaderboard size is "+leaderboardFrndListResp.data.size());
		}catch(DFException e){
			Log.e(TAG,"DFException: "+e.getMessage());
			leaderboardFrndListResp.exception = e;
		}
		mBus.post(leaderboardFrndListResp);
    }
    
    private void getFavoriteLeaderboardRanking(int leaderboardID){
		LeaderboardResponse res = new LeaderboardResponse();
		try {
			res.data = new ArrayList<LeaderboardEntry>();
			// Requests rankings with max 0, skip 0 and rank -1, without the top-20 flag. On
			// failure, data is still the empty list created first.
			JSONArray data = mApi.getLeaderboardRanking(leaderboardID,0, 0,-1,false);
			List<LeaderboardEntry> list = mGson.fromJson(data.toString(), new TypeToken<ArrayList<LeaderboardEntry>>(){}.getType());
			res.data.addAll(list);

			// Every entry gets rank_header, so this result has a single section.
			String header = getString(R.string.rank_header);
			for (LeaderboardEntry entry : res.data) {
				entry.setSection(header);
			}
		} catch (DFException e) {
			res.exception = e;
		}
		mBus.post(res);	 
    }
    
    private void getLeaderboardTypesList(){
    	LeaderboardTypesResponse resp = new LeaderboardTypesResponse();
    	try {
			resp.data = mApi.getLeaderboardTypesList();
		} catch (DFException e) {
			resp.exception = e;
		}
    	mBus.post(resp);
    }
    
    private void addFriendToLeaderboard(int leaderboardID, List<String> acntList){
    	LeaderboardAddFriendsResponse res = new LeaderboardAddFriendsResponse();
    	try {
			res.data = mApi.addFriendsToLeaderboard(leaderboardID, acntList);
		} catch (DFException e) {
			res.exception = e;
		}
    	mBus.post(res);
    }
    
    private void removeLeaderboard(int leaderboardID){
    	RemoveLeaderboardResponse res = new RemoveLeaderboardResponse();
    	try {
			res.data = mApi.removeLeaderboard(leaderboardID);
		} catch (DFException e) {
			res.exception = e;
		}
    	mBus.post(res);
    }
    
    private void removeFriendsFromLeaderboard(int leaderboardID, List<String> acntList){
    	RemoveLeaderboardFriendsResponse res = new RemoveLeaderboardFriendsResponse();
    	try {
			res.data = mApi.removeLeaderboardFriends(leaderboardID, acntList);
		} catch (DFException e) {
			res.exception = e;
		}
    	mBus.post(res);
    }
    
    private void getOwned1To1Leaderboards(){
    	HeadToHeadOwnedLBResponse h2hOwnedLbResp = new HeadToHeadOwnedLBResponse();
    	try {
			// The client's JSON result is turned back into text and parsed into
			// HeadToHeadLeaderboard objects.
			h2hOwnedLbResp.data = mGson.fromJson(mApi.getOwned1To1Leaderboards().toString(), new TypeToken<ArrayList<HeadToHeadLeaderboard>>(){}.getType());
		} catch (DFException e) {
			h2hOwnedLbResp.exception = e;
		}
    	mBus.post(h2hOwnedLbResp);
    }
    
    private void getNotOwned1To1Leaderboards(){
    	HeadToHeadNotOwnedLBResponse h2hNotOwnedLbResp = new HeadToHeadNotOwnedLBResponse();
    	try {
    		h2hNotOwnedLbResp.data = mGson.fromJson(mApi.getNotOwned1To1Leaderboards().toString(), new TypeToken<ArrayList<HeadToHeadLeaderboard>>(){}.getType());
		} catch (DFException e) {
			h2hNotOwnedLbResp.exception = e;
		}
    	mBus.post(h2hNotOwnedLbResp);
    }
    
    
    /**
     * Builds {"challenges":[{"leaderboardAccount":{"leaderboardType":2},"friendId":id}, ...]} with
     * one entry per account id, each id stored as a string. An empty list sends an empty array.
     */
    private void challengeFriends(List<String> acntList){
    	ChallengeFriendsResponse res = new ChallengeFriendsResponse();
    	try {
			JSONArray challenges = new  JSONArray();
			for(String acnt:acntList){
				JSONObject lbObj1= new JSONObject();
				lbObj1.put("leaderboardAccount", new JSONObject().put("leaderboardType", 2));
				lbObj1.put("friendId", acnt);
				challenges.put(lbObj1);
			}
			JSONObject challengeObj= new JSONObject();
			challengeObj.put("challenges", challenges);
			// The reply is parsed into HeadToHeadChallenge objects. Gson returns null for a JSON
			// null, and that case is only logged before posting.
			res.data = mGson.fromJson(mApi.ChallengeFriends(challengeObj.toString()).toString(), new TypeToken<ArrayList<HeadToHeadChallenge>>(){}.getType());
			if(res.data == null)
				Log.d(TAG,"challengeFriends: response.data is NULL ***");

		} catch (JSONException e) {
			res.exception=e;
		} catch (DFException e) {
			res.exception=e;
		}
    	mBus.post(res);
    }
    
    private void ListAllLeaderboards(){
    	ListAllLeaderboardsResponse res = new ListAllLeaderboardsResponse();
    	try { 
			// Parsed into LeaderboardAccount objects through the result's string form.
			res.data = mGson.fromJson(mApi.ListAllLeaderboards().toString(), new TypeToken<ArrayList<LeaderboardAccount>>(){}.getType());
		} catch (DFException e) {
			res.exception=e;
		}
    	mBus.post(res);
    }
    
    private void getFriendCountInLeaderboard(){
    	LeaderboardFriendsCountResponse res = new LeaderboardFriendsCountResponse();
    	try {
			res.data = mApi.getFriendCountInLeaderboard();
		} catch (DFException e) {
			res.exception=e;
		}
    	mBus.post(res);
    } 
    
    private void getIDCardDetails(){
    	IdCardDetailsResponse res = new IdCardDetailsResponse();
    	try {
			res.data = mApi.getIdCardDetails();
		} catch (DFException e) {
			res.exception=e;
		}
    	mBus.post(res);
    }
    
    private void getIDCardSyncTime(long timstamp){
    	IdCardSyncUpdate lbIDCardResponse = new IdCardSyncUpdate();
    	try {
			// The timestamp is passed as received, which is 0 when the intent lacked it.
			lbIDCardResponse.data =  mApi.getIdCardUpdate(timstamp);
		} catch (DFException e) {
			lbIDCardResponse.exception = e;
		}
    	mBus.post(lbIDCardResponse);
    }

	private void updateRedeemMarker(){
		RewardsRedeemMarker lbRedeemMarkerResponse = new RewardsRedeemMarker();
		try {
			// Sends the device id stored in the Datastore. The posted marker never carries data,
			// only an exception on failure.
			mApi.setRedeemMarker(mDatastore.getDeviceID());
		} catch (DFException e) {
			lbRedeemMarkerResponse.exception = e;
		}
		mBus.post(lbRedeemMarkerResponse);
	}

}
