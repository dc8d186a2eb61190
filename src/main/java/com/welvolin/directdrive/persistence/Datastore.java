/*
 * Keeps the app's settings and cached server values as key/value entries in one injected
 * EncryptedSharedPreferences instance, with a typed getter and setter for each key. Every setter
 * opens a fresh editor through getEditor and commits its change synchronously, while getters read
 * through getPrefs and supply a per-key default when the entry is absent. Three lists are stored
 * as JSON with one shared Gson and also held in memory fields, which a getter fills on first read
 * and a setter replaces; the banner lists are parsed again on every read. A few flags are stored
 * as strings, so a value that was never set can come back as null.
 */
package com.welvolin.directdrive.persistence;

import android.content.SharedPreferences;

import com.welvolin.directdrive.util.Log;
import com.fenneria.android.sdk.domain.AchievementType;
import com.fenneria.android.sdk.model.RewardsDriverDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

/**
 * Guice binds a single instance per injector, so the in-memory list caches below are shared by
 * every class that injects this store.
 */
@Singleton
public class Datastore {

	/**
	 * Log tag used by some of the rewards methods; other methods pass their own literal tag to
	 * Log.d instead.
	 */
	private static final String TAG = Datastore.class.getSimpleName();
	/**
	 * Each constant is the preference key for one stored value. Changing a key string leaves any
	 * value already saved on a device under the old key unreachable.
	 */
	private static final String PARTNER_NAME = "Partner Name";
	private static final String PARTNER_PHONE = "Partner Phone";
	private static final String ZIP_CODE = "ZipCode";
	private static final String FIRST_LAUNCH = "FirstLaunch";
	private static final String IS_CUSTOMER = "IsCustomer";
	private static final String ACHIEVEMENTS = "Achievements";
	private static final String ACCT_BIRTHDAY = "Birthday";
	private static final String ACCT_EMAIL = "Email";
	private static final String ACCT_FIRST_NAME = "FirstName";
	private static final String ACCT_LAST_NAME = "LastName";
	private static final String ACCT_ID = "Id";
	private static final String IS_DG_USER = "IsDGUser";

	private static final String TRIP_COUNT = "TripCount";
	private static final String DEVICE_ID = "DeviceID";

	private static final String DEVICE_VERSION = "DeviceVersion";

	private static final String SLOT_ONE_BANNERS = "SlotOneBanners";
	private static final String SLOT_TWO_BANNERS = "SlotTwoBanners";
	private static final String LAST_TRIP_TIMESTAMP = "LastTrip";
	private static final String SHOW_LEADERBOARD = "ShowLeaderboard";
	private static final String QUOTE_URL= "QuoteUrl";

	private static final String APSALAR_EVENT_COUNT = "EventCount";
	private static final String APSALAR_CALLS_COUNT = "CallsCount";

	private static final String CURRENTVERSIONNAME = "CurrentVersionName";
	private static final String CURRENTVERSIONCODE = "CurrentVersionCode";

	private static final String FRIENDSHIP_ACTIVATION_STATUS = "FriendshipActivationStatus";
	private static final String FRIENDSHIP_LAST_REQUEST_TIME = "FriendshipLastUpdateRequestTime";
	private static final String FRIENDSHIP_INVITE_MESSAGE_BODY = "FriendshipInviteMessageBody";
	private static final String FRIENDSHIP_INVITE_MESSAGE_ANDROID_URL = "FriendshipInviteMessageAndroidURL";
	private static final String FRIENDSHIP_INVITE_MESSAGE_IOS_URL = "FriendshipInviteMessageIOSURL";
	private static final String FRIENDSHIP_SYNC_COMPLETED = "FriendshipSyncCompleted";

	private static final String IS_PHONECONTACTS_LOADED = "ISPHONECONTACTSLOADED";

	private static final String STATE_LEADERBOARD = "State Leaderboard";
	private static final String HIDE_ACTIVE_HEADTOHEAD = "HideActiveHeadToHead";
	private static final String LEADERBOARD_FAV_COUNT = "LeaderboatdFavCount";

	private static final String FB_TOKEN = "FB_TOKEN";
	private static final String FB_ID = "Fb_Id";

	private static final String NON_POLICY_REWARD_INACTIVITY_WARN_DAY = "NonPolicyRewardInactivityWarnDay";
	private static final String NON_POLICY_REWARDS_AVAILABLE_BALANCE = "NonPolicyRewardsAvailableBalance";

	private static final String IDCARD_SYNC_TIME = "IdCardSyncTime";
	private static final String IDCARD_UPDATED = "IdCardUpdated";

	private static final String IDCARD_REGISTRATION_FIRSTLAUNCH = "IdCardUpdated";

	//Rewards Service Values
	private static final String REWARDS_EFFECTIVE_DATE = "RewardsEffectiveDate";
	private static final String NONPOLICY_ENROLLMENT_STATUS = "NonPolicyEnrollmentStatus";
	private static final String REWARDS_STATE_CODES = "RewardsStateCodes";
	private static final String REWARDS_ELIGIBILITY_STATUS = "RewardsEligibilityStatus";
	private static final String REWARDS_CONFIG_POLICY_NUMBER = "RewardsConfigPolicyNumber";
	private static final String REWARDS_POLICY_NUMBER = "RewardsPolicyNumber";
	private static final String REWARDS_POLICY_STATE = "RewardsPolicyState";
	private static final String REWARDS_IS_POLICY_VALIDATION_REQUESTED = "RewardsIsPolicyValidationRequested";
	private static final String REWARDS_ACTIVATION_TIME = "RewardsActivationAttemptTime";
	private static final String REWARDS_DRIVER_DETAILS_LIST = "RewardsDriverDetailsList";
	private static final String REWARDS_SELECTED_DRIVER_ID = "RewardsSelectedDriverID";
	private static final String REWARDS_IS_MULTI_USER_POLICY = "RewardsIsMultiUserPolicy";
	private static final String REWARDS_TERMS_CONDITION = "RewardsTermsCondition";
	private static final String REWARDS_NEWS = "RewardsNews";
	private static final String REWARDS_HELPDESK_NUMBER = "RewardsHelpdeskNumber";
	private static final String REWARDS_FAQ_LINK = "RewardsFAQLink";
	private static final String REWARDS_CALL_DIRECT_NUMBER = "RewardsCallDirectNumber";
	private static final String REWARDS_AVAILABLE_BALANCE = "RewardsAvailableBalance";
	private static final String REWARDS_LAST_REDEMPTION_DATE = "RewardsLastRedemptionDate";
	private static final String REWARDS_DRIVER_TYPE_ID = "RewardsDriverTypeID";
	private static final String REWARDS_POLICY_MONTH_END_DATE = "RewardsPolicyMonthEndDate";
	private static final String REWARDS_POLICY_MONTH_START_DATE = "RewardsPolicyMonthStartDate";
	private static final String IS_REWARDS_ACTIVE = "RewardsIsActive";
	private static final String REWARDS_LAST_SCORE_VALUE = "RewardsLastScoreValue";
	private static final String REWARDS_IS_ANIMATION_HIDDEN = "RewardsIsAnimationHidden";
	private static final String REWARDS_IS_WAITING_INACTIVE = "RewardsIsWaitingInactive";

	private static final String PROGRAM_ID = "programId";

	private static final String SHARE_MESSAGE_FACEBOOK = "ShareMessageFacebook";
	private static final String SHARE_MESSAGE_TWITTER = "ShareMessageTwitter";
	private static final String SHARE_MESSAGE_GOOGLE_PLUS = "ShareMessageGooglePlus";

	// Rewards MonthlyCap Features
	private static final String NONPOLICY_REWARDS_MONTHLY_CAP = "NonPolicyRewardsMonthlyCap";
	private static final String NONPOLICY_REWARDS_MAX_CAP = "NonPolicyRewardsMaxCap";
	private static final String NONPOLICY_REWARDS_LAST_TRIP_AMOUNT = "NonPolicyRewardsLastTripAmount";
	private static final String NONPOLICY_REWARDS_IS_TRIP_UPLOADED = "NonPolicyRewardsIsTripUploaded";

	private static final String REWARD_REDEEM_SHARE_REQUIRED = "RewardRedeemShareRequired";

	private static final String NONPOLICY_REWARDS_NEWS = "NonPolicyRewardsNews";

	private static final String NONPOLICY_TERMS_AND_CONDITIONS = "NonPolicyTermsAndConditions";
	private static final String TNC_ACCEPTED = "TncAccepted";

	private static final String FACEBOOK_EVENTS_CAPTURE_REWARDS = "FacebookEventsCaptureRewards";
	private static final String FACEBOOK_EVENTS_CAPTURE_TRIP_TAKER = "FacebookEventsCaptureTripTaker";

	/**
	 * Filled by field injection after construction, and every accessor goes through it, so none of
	 * the methods may be called on an instance that Guice did not build.
	 */
	@Inject EncryptedSharedPreferences encryptedSharedPreferences;

	/**
	 * One Gson instance serves all JSON writes and reads of the list-valued entries.
	 */
	private final Gson mGson = new Gson();
	/**
	 * In-memory copy of the last list set or parsed. Null means it has not been loaded yet, which
	 * makes the getter read and parse the stored JSON.
	 */
	private List<AchievementType> mAchievementTypes;
	private List<RewardsDriverDetails> mDriverDetailsList;
	private List<String> mStateCodes;

	/**
	 * Returns a new editor on each call. Every setter chains one put with commit on it, so each
	 * change is written synchronously and separately from the others.
	 */
	private SharedPreferences.Editor getEditor() {
		return encryptedSharedPreferences.edit();
	}

	/**
	 * All getters read through this, so a value committed by a setter is visible to the very next
	 * getter call.
	 */
	private SharedPreferences getPrefs() {
		return encryptedSharedPreferences;
	}

	/**
	 * The version code for the most recently installed version of the app.
	 * 
	 * @return int value of the last used version of the application.
	 */
	public int getVersion() {
		// Returns 0 when no version was ever persisted, for example on a fresh install before
		// persistVersion has run.
		return getPrefs().getInt(DEVICE_VERSION, 0);
	}

	/**
	 * Stores the latest version of the application to the persistent store.
	 * 
	 * @param version
	 */
	public void persistVersion(int version) {
		getEditor().putInt(DEVICE_VERSION, version).commit();
	}


	/**
	 * Used to determine if the app is being launched for the first time
	 * 
	 * @return true until {@link #setHasLaunched()} has been called
	 */
	public boolean isFirstLaunch() {
		// Defaults to true, so a missing key counts as a first launch; debugClearData removes the
		// key and makes this true again.
		return getPrefs().getBoolean(FIRST_LAUNCH, true);
	}

	/**
	 * Call this into order to mark the app as having launched once
	 */
	public void setHasLaunched() {
		getEditor().putBoolean(FIRST_LAUNCH, false).commit();
	}

	/**
	 * Determines whether this device is marked as a customer
	 * 
	 * @return the stored customer flag, or null if it was never set
	 */
	public Boolean isCustomer() {
		// Tri-state result: null when nothing is stored, otherwise the parsed flag.
		Boolean ret = null;
		String val = getPrefs().getString(IS_CUSTOMER, null);

		if (val == null) {
			Log.d("fenneRiaApp", "isCustomer() returned NULL");
		} else {
			// Only the exact string "y" yields true; "n", or any other stored string, yields
			// false.
			ret = val.equals("y");
			Log.d("fenneRiaApp", "isCustomer() : value: " + (ret ? "true" : "false"));
		}

		return ret;
	}

	public void setIsCustomer(boolean value) {
		Log.d("fenneRiaApp", "setIsCustomer() : " + (value ? "y" : "n")); 
		// Stored as the string "y" or "n" rather than as a boolean, so that isCustomer can tell a
		// value never set (null) apart from false.
		getEditor().putString(IS_CUSTOMER, (value ? "y" : "n")).commit();

	}

	public String getZipCode() {
		// Null when no zip code has been stored.
		return getPrefs().getString(ZIP_CODE, null);
	}

	/**
	 * Persists the zip code for future use
	 * 
	 * @param value
	 */
	public void setZipCode(String value) {
		getEditor().putString(ZIP_CODE, value).commit();
	}

	/**
	 * Caches the achievement types in memory and persists them as JSON
	 * 
	 * @param list
	 */
	public void setAchievementTypes(List<AchievementType> list) {
		// Keeps the caller's own list reference as the cache. Later changes to that list alter
		// what getAchievementTypes returns but not the stored JSON, which is written only here.
		mAchievementTypes = list;
		getEditor().putString(ACHIEVEMENTS, mGson.toJson(list)).commit();
	}

	/**
	 * Used to expose Achievement data to the rest of the application. This has a
	 * shortcut in it to lazy-load the data from the Android persistent storage
	 * if it is needed, but not already cached in memory.
	 * 
	 * @return the cached or persisted achievement types
	 */
	public List<AchievementType> getAchievementTypes() {
		// Parses only while the cache is null. If the parse yields null, the field stays null and
		// the next call reads and parses the preference again.
		if (mAchievementTypes == null) {
			mAchievementTypes = mGson.fromJson(getPrefs().getString(ACHIEVEMENTS, ""),
					new TypeToken<List<AchievementType>>() {
					}.getType());
		}
		return mAchievementTypes;
	}

	public void setEmailAddress(String value) {
		getEditor().putString(ACCT_EMAIL, value).commit();
	}

	public String getEmailAddress() {
		// Null when no email has been stored; hasFullAccount depends on this same key.
		return getPrefs().getString(ACCT_EMAIL, null);
	}

	public String getFirstName() {
		return getPrefs().getString(ACCT_FIRST_NAME, null);
	}

	public void setFirstName(String value) {
		getEditor().putString(ACCT_FIRST_NAME, value).commit();
	}

	public String getLastName() {
		return getPrefs().getString(ACCT_LAST_NAME, null);
	}

	public void setLastName(String value) {
		getEditor().putString(ACCT_LAST_NAME, value).commit();
	}

	public String getBirthday() {
		return getPrefs().getString(ACCT_BIRTHDAY, null);
	}

	public void setBirthday(String value) {
		getEditor().putString(ACCT_BIRTHDAY, value).commit();
	}

	public boolean hasFullAccount() {
		// The account counts as full as soon as an email entry exists; the name, birthday and
		// account id entries are not consulted.
		return getPrefs().getString(ACCT_EMAIL, null) != null;
	}

	public long getAccountId() {
		// -1 marks an account id that was never stored, distinct from any real id of 0 or above.
		return getPrefs().getLong(ACCT_ID, -1);
	}

	public void setAccountId(long value) {
		getEditor().putLong(ACCT_ID, value).commit();
	}

	public Boolean getIsDGUser() {
		Boolean ret = null;
		String val = getPrefs().getString(IS_DG_USER, null);

		// Exact, case-sensitive match: "true" gives true and "false" gives false, while a missing
		// entry or any other string gives null.
		if ("true".equals(val)) {
			ret = true;
		} else if ("false".equals(val)) {
			ret = false;
		}

		return ret;
	}

	public void setIsDGUser(boolean value) {
		getEditor().putString(IS_DG_USER, (value ? "true" : "false")).commit();
	}

	public void debugClearData() {
		// Removes four keys in a single commit. Afterwards isFirstLaunch returns true, isCustomer
		// returns null and hasFullAccount returns false. Other keys and the in-memory list caches
		// keep their values.
		getEditor().remove(ZIP_CODE).remove(FIRST_LAUNCH).remove(IS_CUSTOMER).remove(ACCT_EMAIL).commit();
	}

	public void setPartnerPhone(String value) {
		getEditor().putString(PARTNER_PHONE, value).commit();

	}


	public String getPartnerPhone() {
		return getPrefs().getString(PARTNER_PHONE, null);

	}

	public void setDeviceID(int value) {
		getEditor().putInt(DEVICE_ID, value).commit();

	}

	public int getDeviceID() {
		// Returns 0 when no device id has been stored.
		return getPrefs().getInt(DEVICE_ID, 0);
	}

	public void setTripCount(int value) {
		getEditor().putInt(TRIP_COUNT, value).commit();

	}

	public int getTripCount() {
		// -1 separates a count that was never stored from a stored count of zero trips.
		return getPrefs().getInt(TRIP_COUNT, -1);
	}

	public void setApsalarEventCount(int value) {
		getEditor().putInt(APSALAR_EVENT_COUNT, value).commit();

	}

	public int getApsalarEventCount() {
		// Same -1 sentinel for an event count that was never stored.
		return getPrefs().getInt(APSALAR_EVENT_COUNT, -1);
	}

	public void setApsalarCallsCount(int value) {
		getEditor().putInt(APSALAR_CALLS_COUNT, value).commit();

	}

	public int getApsalarCallsCount() {
		// Same -1 sentinel for a calls count that was never stored.
		return getPrefs().getInt(APSALAR_CALLS_COUNT, -1);
	}


	// Rewards Service functions
	public void setRewardsStateCodes(List<String> list) {
		// Same caching as setAchievementTypes: the passed reference becomes the in-memory copy and
		// a JSON snapshot is committed.
		mStateCodes = list;
		getEditor().putString(REWARDS_STATE_CODES, mGson.toJson(list)).commit();
	}

	public List<String> getRewardsStateCodes() {
		// Lazily parsed the first time and then served from memory until setRewardsStateCodes
		// replaces it.
		if (mStateCodes == null) {
			mStateCodes = mGson.fromJson(getPrefs().getString(REWARDS_STATE_CODES, ""),
					new TypeToken<List<String>>() {
					}.getType());
		}
		return mStateCodes;
	}

	public void setRewardsEligibilityStatus(String value) {
		Log.d(TAG,"Setting rewards status:>>>>>>>>>>>>>>> " + value);
		// An empty status triggers a reset: the policy number, policy state and effective date are
		// each overwritten with "" in their own commit before the status itself is written. The
		// config policy number is left alone. Writing the constant first means a null value does
		// not throw here and skips the reset.
		if("".equals(value)){
			setRewardsPolicyNum("");
			setRewardsPolicyState("");
			setRewardsEffectiveDate("");
		}
		getEditor().putString(REWARDS_ELIGIBILITY_STATUS, value).commit();
	}
	//cache rewards status
	public String getRewardsEligibilityStatus() {

		// Returns "" when nothing is stored, which is the same value the reset writes, so callers
		// cannot tell a never-fetched status from a cleared one.
		return getPrefs().getString(REWARDS_ELIGIBILITY_STATUS, "");
	}

	public void setRewardsActivationStartTime(Long startTime) {
		// The Long argument is unboxed for putLong, so passing null throws NullPointerException.
		getEditor().putLong(REWARDS_ACTIVATION_TIME, startTime).commit();
	}
	public Long getRewardsActivationStartTime() {
		// The primitive result is boxed, so this never returns null; 0 means no start time was
		// stored.
		return getPrefs().getLong(REWARDS_ACTIVATION_TIME, 0);
	}

	public void setRewardsPolicyNum(String policyNum) {
		Log.d("fenneRiaApp", "policyNum: " + policyNum);
		// Cleared to "" by setRewardsEligibilityStatus whenever the status is set to "".
		getEditor().putString(REWARDS_POLICY_NUMBER, policyNum).commit();
	}
	//cache rewards status
	public String getRewardsPolicyNum() {
		// Returns "" both when nothing was stored and after an eligibility reset.
		return getPrefs().getString(REWARDS_POLICY_NUMBER, "");
	}


	/*
	 * Unlike the rewards policy number, this one is not cleared when the
	 * eligibility status is reset.
	 */
	public void setConfigRewardsPolicyNum(String policyNum) {
		Log.d("fenneRiaApp", "policyNum: " + policyNum);
		// Stored under its own key, so the eligibility reset, which clears only
		// REWARDS_POLICY_NUMBER, does not touch it.
		getEditor().putString(REWARDS_CONFIG_POLICY_NUMBER, policyNum).commit();
	}
	//cache rewards status
	public String getConfigRewardsPolicyNum() {
		return getPrefs().getString(REWARDS_CONFIG_POLICY_NUMBER, "");
	}

	public void setRewardsEffectiveDate(String date) {
		Log.d(TAG, "Policy Efffective Date is " + date);
		// Also written as "" by the eligibility reset.
		getEditor().putString(REWARDS_EFFECTIVE_DATE, date).commit();
	}
	//cache rewards status
	public String getRewardsEffectiveDate() {
		return getPrefs().getString(REWARDS_EFFECTIVE_DATE, "");

	}

	public void setRewardsPolicyState(String value) {
		// Also written as "" by the eligibility reset.
		getEditor().putString(REWARDS_POLICY_STATE, value).commit();
	}
	//cache rewards status
	public String getRewardsPolicyState() {
		return getPrefs().getString(REWARDS_POLICY_STATE, "");
	}

	public void setRewardsPolicyValidationRequested(boolean value) {
		getEditor().putBoolean(REWARDS_IS_POLICY_VALIDATION_REQUESTED, value).commit();
	}
	//cache rewards
	public boolean getRewardsPolicyValidataionRequested() {
		// False until a validation request has been recorded.
		return getPrefs().getBoolean(REWARDS_IS_POLICY_VALIDATION_REQUESTED, false);
	}

	public void setRewardsDriverDetailsList(List<RewardsDriverDetails> list) {
		// Same reference-keeping cache and JSON snapshot as the other list setters.
		mDriverDetailsList = list;
		getEditor().putString(REWARDS_DRIVER_DETAILS_LIST, mGson.toJson(list)).commit();
	}
	public List<RewardsDriverDetails> getRewardsDriverDetailsList() {
		// Parsed once per process while the cache is null, then served from memory.
		if (mDriverDetailsList == null) {
			mDriverDetailsList = mGson.fromJson(getPrefs().getString(REWARDS_DRIVER_DETAILS_LIST, ""),
					new TypeToken<List<RewardsDriverDetails>>() {
					}.getType());
		}
		return mDriverDetailsList;
	}

	public void setSelectedDriverID(int driverID) {
		getEditor().putInt(REWARDS_SELECTED_DRIVER_ID, driverID).commit();
	}
	public int getSelectedDriverID() {
		// -1 means no driver has been selected yet.
		return getPrefs().getInt(REWARDS_SELECTED_DRIVER_ID, -1);
	}

	public void setRewardsIsMultiUserPolicy(boolean value) {
		getEditor().putBoolean(REWARDS_IS_MULTI_USER_POLICY, value).commit();
	}
	public boolean getRewardsIsMultiUserPolicy() {
		// False when the policy type was never stored.
		return getPrefs().getBoolean(REWARDS_IS_MULTI_USER_POLICY, false);
	}

	public void setRewardsTermsConditionLink(String value) {
		getEditor().putString(REWARDS_TERMS_CONDITION, value).commit();
	}
	//cache rewards
	public String getRewardsTermsConditionLink() {
		// Returns "" when no link has been stored.
		return getPrefs().getString(REWARDS_TERMS_CONDITION, "");
	}

	public String getRewardsNews() {
		// Returns "" when no news has been stored.
		return getPrefs().getString(REWARDS_NEWS, "");
	}
	public void setRewardsNews(String news) {
		getEditor().putString(REWARDS_NEWS, news).commit();
	}

	public void setRewardsHelpdeskNumber(String value) {
		getEditor().putString(REWARDS_HELPDESK_NUMBER, value).commit();
	}
	//cache rewards
	public String getRewardsHelpdeskNumber() {
		// Returns "" when no helpdesk number has been stored.
		return getPrefs().getString(REWARDS_HELPDESK_NUMBER, "");
	}

	public void setRewardsFAQLink(String value) {
		getEditor().putString(REWARDS_FAQ_LINK, value).commit();
	}
	public String getRewardsFAQLink() {
		// Returns "" when no FAQ link has been stored.
		return getPrefs().getString(REWARDS_FAQ_LINK, "");
	}

	public void setRewardsCallDirectNumber(String value) {
		getEditor().putString(REWARDS_CALL_DIRECT_NUMBER, value).commit();
	}
	public String getRewardsCallDirectNumber() {
		// Returns "" when no direct number has been stored.
		return getPrefs().getString(REWARDS_CALL_DIRECT_NUMBER, "");
	}

	public void setRewardsAvailableBalance(float value) {
		// The balance is kept as a float, so an amount such as 0.1 is stored only approximately.
		getEditor().putFloat(REWARDS_AVAILABLE_BALANCE, value).commit();
	}
	public float getRewardsAvailableBalance() {
		// Returns 0 when no balance has been stored.
		return getPrefs().getFloat(REWARDS_AVAILABLE_BALANCE, 0);
	}

	public void setNonPolicyRewardsTotalAvailableBalance(float nonPolicyTotalAvailableBalance) {
		getEditor().putFloat(NON_POLICY_REWARDS_AVAILABLE_BALANCE, nonPolicyTotalAvailableBalance).commit();
	}
	public float getNonPolicyRewardsTotalAvailableBalance() {
		// Kept under its own key, separate from the balance stored by setRewardsAvailableBalance.
		return getPrefs().getFloat(NON_POLICY_REWARDS_AVAILABLE_BALANCE, 0);
	}

	public void setLastRedemptionTime(long value) {
		getEditor().putLong(REWARDS_LAST_REDEMPTION_DATE, value).commit();
	}
	public long getLastRedemptionTime() {
		// Returns 0 when no redemption time was stored.
		return getPrefs().getLong(REWARDS_LAST_REDEMPTION_DATE, 0);
	}

	public void setDriverTypeID(String value) {
		getEditor().putString(REWARDS_DRIVER_TYPE_ID, value).commit();
	}
	public String getDriverTypeID() {
		// Returns "" when no driver type has been stored.
		return getPrefs().getString(REWARDS_DRIVER_TYPE_ID, "");
	}

	public void setPolicyMonthEnd(long value) {
		getEditor().putLong(REWARDS_POLICY_MONTH_END_DATE, value).commit();
	}
	public long getPolicyMonthEnd() {
		// Returns 0 when the month end was never stored.
		return getPrefs().getLong(REWARDS_POLICY_MONTH_END_DATE, 0);
	}

	public void setPolicyMonthStart(long value) {
		getEditor().putLong(REWARDS_POLICY_MONTH_START_DATE, value).commit();
	}
	public long getPolicyMonthStart() {
		// Returns 0 when the month start was never stored.
		return getPrefs().getLong(REWARDS_POLICY_MONTH_START_DATE, 0);
	}

	public void setIsRewardsActive(boolean value) {
		Log.d("fenneRiaApp","setIsRewardsActive()");
		getEditor().putBoolean(IS_REWARDS_ACTIVE, value).commit();
	}
	public boolean getIsRewardsActive() {
		// Defaults to false, and the value read is logged before it is returned.
		boolean val=getPrefs().getBoolean(IS_REWARDS_ACTIVE, false);
		Log.d("fenneRiaApp","getIsRewardsActive() : " + (val?"true":"false"));
		return val;
	}
	public void setRewardsLastScoreValue(float value) {
		Log.d("fenneRiaApp", "setRewardsLastScoreValue: " + value);
		getEditor().putFloat(REWARDS_LAST_SCORE_VALUE, value).commit();
	}
	public float getRewardsLastScoreValue() {
		// Returns 0 when no score has been stored.
		return getPrefs().getFloat(REWARDS_LAST_SCORE_VALUE, 0);
	}

	public void setHideRewardsAnimation(boolean value) {
		getEditor().putBoolean(REWARDS_IS_ANIMATION_HIDDEN, value).commit();
	}
	public boolean getRewardsIsAnimationHidden() {
		return getPrefs().getBoolean(REWARDS_IS_ANIMATION_HIDDEN, false);
	}

	/*
	 * Non-rewards values
	 */
	public long getProgramId() {
		// -1 means no program id has been stored.
		return getPrefs().getLong(PROGRAM_ID, -1);
	}

	public void setProgramId(long value) {
		getEditor().putLong(PROGRAM_ID, value).commit();
	}

	public List<String> getSlotOneBanners() {
		// Not cached: each call reads the entry and parses a new list from the stored JSON.
		return mGson.fromJson(getPrefs().getString(SLOT_ONE_BANNERS, ""), new TypeToken<List<String>>() {
		}.getType());
	}

	public void setSlotOneBanners(List<String> list) {
		// Only the JSON form is kept; there is no in-memory copy to update.
		getEditor().putString(SLOT_ONE_BANNERS, mGson.toJson(list)).commit();
	}

	public List<String> getSlotTwoBanners() {
		// Parsed on every call, in the same way as getSlotOneBanners.
		return mGson.fromJson(getPrefs().getString(SLOT_TWO_BANNERS, ""), new TypeToken<List<String>>() {
		}.getType());
	}

	public void setSlotTwoBanners(List<String> list) {
		getEditor().putString(SLOT_TWO_BANNERS, mGson.toJson(list)).commit();
	}

	/**
	 * Stores the timestamp of the last processed trip (by timestamp, in
	 * milliseconds)
	 *
	 * @param value
	 */
	public void setLastTripTimestamp(long value) {
		// Overwrites the previous timestamp outright; no check is made that the new value is later
		// than the old one.
		getEditor().putLong(LAST_TRIP_TIMESTAMP, value).commit();
	}

	/**
	 * Returns the timestamp of the most recently processed trip on this device
	 * (milliseconds)
	 *
	 * @return 0 if no trips have been processed yet (this is the default)
	 */
	public long getLastTripTimestamp() {
		return getPrefs().getLong(LAST_TRIP_TIMESTAMP, 0);
	}

	/**
	 * Returns the persisted leaderboard flag
	 *
	 * @return null if the flag was never set
	 */
	public Boolean getShowLeaderboard() {
		Boolean ret = null;
		// Tri-state: null until setShowLeaderboard has written "true" or "false".
		String val = getPrefs().getString(SHOW_LEADERBOARD, null);

		if ("true".equals(val)) {
			ret = true;
		} else if ("false".equals(val)) {
			ret = false;
		}

		return ret;
	}

	/**
	 * Sets the value of the leaderboard flag
	 * 
	 * @param value
	 */
	public void setShowLeaderboard(boolean value) {
		// Written as a string rather than a boolean so that getShowLeaderboard can return null
		// before the first set.
		getEditor().putString(SHOW_LEADERBOARD, (value ? "true" : "false")).commit();
	}
	/**
	 * Sets the value of the State Leader Board
	 * 
	 * @param value
	 */
	public void setStateLeaderBoardName(String value){
		getEditor().putString(STATE_LEADERBOARD, value).commit();
	}
	/**
	 * GetState Leader Board
	 * 
	 * @return empty string if not set
	 */
	public String getStateLeaderBoardName(){
		// Returns "" when no leaderboard name is stored.
		return getPrefs().getString(STATE_LEADERBOARD, "");
	}

	/**
	 * Set the Partner Name
	 * 
	 * @param value
	 */
	public void setPartnerName(String value) {
		getEditor().putString(PARTNER_NAME, value).commit();
	}

	/**
	 * Get the Partner Name
	 * 
	 * @return null if not set
	 */
	public String getPartnerName() {
		// Null when no partner name has been stored.
		return getPrefs().getString(PARTNER_NAME, null);
	}
	/**
	 * Setting FriendShip Activation Status
	 * 
	 * @param value
	 */
	public void setFriendshipActivationStatus(boolean value) {
		getEditor().putBoolean(FRIENDSHIP_ACTIVATION_STATUS, value).commit();
	}
	/**
	 * Getting FriendShip Activation Status
	 * 
	 * @return null by default.
	 */
	public Boolean getFriendshipActivationStatus() {
		Boolean ret = null;
		String val = getPrefs().getString(FRIENDSHIP_ACTIVATION_STATUS, null);

		if ("true".equals(val)) {
			ret = true;
		} else if ("false".equals(val)) {
			ret = false;
		}

		return ret;
	}
	/**
	 * Setting the headtohead flag in leaderboard
	 * 
	 * @param value
	 */
	public void setHideActiveHeadToHeadLeaderboard(boolean value) {
		getEditor().putBoolean(HIDE_ACTIVE_HEADTOHEAD, value).commit();
	}
	/**
	 * Getting the headtohead flag
	 * the default value is false
	 */
	public boolean getHideActiveHeadToHeadLeaderboard() {
		boolean ret=false;
		ret=getPrefs().getBoolean(HIDE_ACTIVE_HEADTOHEAD, false);
		return ret;
	}
	/**
	 * Setting Friendship Last Update Request Time.
	 * 
	 * @param value
	 */
	public void setFriendshipLastRequestTime(long value) {
		// Overwrites the previous request time outright.
		getEditor().putLong(FRIENDSHIP_LAST_REQUEST_TIME, value).commit();
	}
	/**
	 * Get hold of last Friendship Update Request Time.
	 * 
	 * @return 0 if not set
	 */
	public long getFriendshipLastRequestTime() {
		// Returns 0 when no request has been recorded.
		return getPrefs().getLong(FRIENDSHIP_LAST_REQUEST_TIME, 0);
	}
	/**
	 * Setting the Leaderboard Fav Count into sharedPerferances
	 * 
	 * @param value
	 */
	public void setLeaderboardFavCount(int value) {
		getEditor().putInt(LEADERBOARD_FAV_COUNT, value).commit();
	}

	/**
	 * Get hold of LeaderBoard Fav Count
	 */
	public int getLeaderboardFavCount(){
		// Returns 0 when no count has been stored.
		return getPrefs().getInt(LEADERBOARD_FAV_COUNT, 0);
	}

	/**
	 * Get FacebookId 
	 */
	public long getFacebookId(){
		// -1 means no id has been stored.
		return getPrefs().getLong(FB_ID, -1);
	}

	/**
	 * Set FacebookId 
	 */
	public void setFacebookId(long id){
		getEditor().putLong(FB_ID, id).commit();
	}

	/**
	 * Setting Facebook Token  
	 */
	public void setFacebookToken(String token){
		getEditor().putString(FB_TOKEN, token).commit();
	}

	/**
	 * Getting Facebook Token 
	 */

	public String getFacebookToken(){
		// Null when no token has been stored.
		return getPrefs().getString(FB_TOKEN, null);
	}
	/**
	 * Setting Friendship Sync Status
	 * 
	 * @param value
	 */
	public void setFriendshipSyncComplete(boolean value) {
		getEditor().putBoolean(FRIENDSHIP_SYNC_COMPLETED, value).commit();
	}
	/**
	 * Get hold of Friendship Sync completed Status
	 */
	public boolean getFriendshipSyncComplete() {
		// False until a sync has been marked complete.
		return getPrefs().getBoolean(FRIENDSHIP_SYNC_COMPLETED,false);
	}
	/**
	 * setting is PhoneContacts Loaded Once
	 * 
	 * @param value
	 */
	public void setIsPhoneContactsLoaded(boolean value){
		getEditor().putBoolean(IS_PHONECONTACTS_LOADED, value).commit();
	}
	/**
	 * get hold of is PhoneContacts Loaded Once
	 */
	public boolean getIsPhoneContactsLoaded() {
		// False until the loaded flag has been set.
		return getPrefs().getBoolean(IS_PHONECONTACTS_LOADED,false);
	}
	/**
	 * setting Current Version Name
	 * 
	 * @param value
	 */
	public void setCurrentVersionName(String value){
		// Held as a string under its own key, separate from the int version read by getVersion and
		// written by persistVersion.
		getEditor().putString(CURRENTVERSIONNAME, value).commit();
	}
	/**
	 * get hold of  Current Version Name
	 */
	public String getCurrentVersionName() {
		// Returns "" when no version name has been stored.
		return getPrefs().getString(CURRENTVERSIONNAME,"");
	}
	/**
	 * setting Current Version Code
	 * 
	 * @param value
	 */
	public void setCurrentVersionCode(String value){
		// Also a string, separate from the int version kept under DEVICE_VERSION.
		getEditor().putString(CURRENTVERSIONCODE, value).commit();
	}
	/**
	 * get hold of  Current Version Code
	 */
	public String getCurrentVersionCode() {
		// Returns "" when no version code has been stored.
		return getPrefs().getString(CURRENTVERSIONCODE,"");
	}
	/**
	 * setting Friendship Invite Message Body
	 * 
	 * @param value
	 */
	public void setFriendshipInviteMessageBody(String value){
		getEditor().putString(FRIENDSHIP_INVITE_MESSAGE_BODY, value).commit();
	}
	/**
	 * get hold of Friendship Invite Message Body
	 */
	public String getFriendshipInviteMessageBody() {
		// Returns "" when no message body has been stored.
		return getPrefs().getString(FRIENDSHIP_INVITE_MESSAGE_BODY,"");
	}
	/**
	 * setting Friendship Invite Message AndroidUrl 
	 * 
	 * @param value
	 */
	public void setFriendshipInviteMessageAndroidUrl(String value){
		getEditor().putString(FRIENDSHIP_INVITE_MESSAGE_ANDROID_URL, value).commit();
	}
	/**
	 * get hold of Friendship Invite Message AndroidUrl
	 */
	public String getFriendshipInviteMessageAndroidUrl() {
		// Returns "" when no URL has been stored.
		return getPrefs().getString(FRIENDSHIP_INVITE_MESSAGE_ANDROID_URL,"");
	}

	/**
	 * setting Friendship Invite Message IosUrl 
	 * 
	 * @param value
	 */
	public void setFriendshipInviteMessageIosUrl(String value){
		getEditor().putString(FRIENDSHIP_INVITE_MESSAGE_IOS_URL, value).commit();
	}
	/**
	 * get hold of Friendship Invite Message IosUrl
	 */
	public String getFriendshipInviteMessageIosUrl() {
		// Returns "" when no URL has been stored.
		return getPrefs().getString(FRIENDSHIP_INVITE_MESSAGE_IOS_URL,"");
	}

	/**
	 * set rewards waiting via inactive attribute. 
	 * 
	 * @param value
	 */
	public void setRewardsWaitingViaInactive(boolean value) {
		getEditor().putBoolean(REWARDS_IS_WAITING_INACTIVE, value).commit();
	}

	/**
	 * get from local storage rewards waiting via inactive flag. 
	 * 
	 */
	public boolean getRewardsWaitingViaInactive() {
		// False when the flag has never been set.
		return getPrefs().getBoolean(REWARDS_IS_WAITING_INACTIVE, false);
	}

	public  String getNonPolicyRewardsNews() {
		// Returns "" when no news has been stored; this entry is separate from the one read by
		// getRewardsNews.
		return getPrefs().getString(NONPOLICY_REWARDS_NEWS, "");
	}

	public void setNonPolicyRewardsNews(String s) {
		getEditor().putString(NONPOLICY_REWARDS_NEWS, s).commit();
	}

	public void setRewardsMonthlyCap(float monthlyCap) {
		// Writes the NONPOLICY_REWARDS_MONTHLY_CAP key.
		getEditor().putFloat(NONPOLICY_REWARDS_MONTHLY_CAP, monthlyCap).commit();
	}

	public float getRewardsMonthlyCap() {
		// Returns 0 when no monthly cap has been stored.
		return getPrefs().getFloat(NONPOLICY_REWARDS_MONTHLY_CAP, 0);
	}

	public void setNonPolicyRewardsIsTripUploaded(boolean is){
		Log.d(TAG, "setNonPolicyRewardsIsTripUploaded " + is);
		getEditor().putBoolean(NONPOLICY_REWARDS_IS_TRIP_UPLOADED, is).commit();
	}

	public boolean getNonPolicyRewardsIsTripUploaded() {
		// False until a trip upload has been recorded.
		return getPrefs().getBoolean(NONPOLICY_REWARDS_IS_TRIP_UPLOADED, false);
	}

	public void setRewardsLastTripAmount(float amount) {
		Log.d(TAG, "setRewardsLastTripAmount: " + amount);
		getEditor().putFloat(NONPOLICY_REWARDS_LAST_TRIP_AMOUNT, amount).commit();
	}

	public float getRewardsLastTripAmount() {
		// The entry is read twice, once for the log line and once for the return value; both reads
		// supply the default 0.
		Log.d(TAG, "getRewardsLastTripAmount(: " + getPrefs().getFloat(NONPOLICY_REWARDS_LAST_TRIP_AMOUNT, 0));
		return getPrefs().getFloat(NONPOLICY_REWARDS_LAST_TRIP_AMOUNT, 0);
	}

	/**
	 * ID card sync time
	 */
	public void setIdCardsSyncTime(Long startTime) {
		// Unboxes the Long argument, so passing null throws NullPointerException.
		getEditor().putLong(IDCARD_SYNC_TIME, startTime).commit();
	}
	public Long getIdCardsSyncTime() {
		// Boxed from a primitive read with default 0, so this never returns null.
		return getPrefs().getLong(IDCARD_SYNC_TIME,0);
	}

	/**
	 * ID card registration first launch flag
	 */
	public void setIdCardRegFirstLaunch(boolean notRegistered) {
		getEditor().putBoolean(IDCARD_REGISTRATION_FIRSTLAUNCH, notRegistered).commit();
	}
	public boolean getsetIdCardRegFirstLaunch() {
		return getPrefs().getBoolean(IDCARD_UPDATED,false);
	}


	public void setNonPolicyEnrollmentStatus(String value){
		Log.d(TAG,"Setting NONPOLICY_ENROLLMENT_STATUS status:>>>>>>>>>>>>>>> " + value);
		// The status is logged before the commit.
		getEditor().putString(NONPOLICY_ENROLLMENT_STATUS, value).commit();	
	}

	//cache rewards
	public String getNonPolicyEnrollmentStatus() {
		Log.d(TAG,"GET NONPOLICY_ENROLLMENT_STATUS:>>>>>>>>>>>>>>> " + getPrefs().getString(NONPOLICY_ENROLLMENT_STATUS, ""));
		// Reads the entry twice, once for logging and once to return it; both reads use "" as the
		// default.
		return getPrefs().getString(NONPOLICY_ENROLLMENT_STATUS, "");

	}

	//cache rewards
	public void setNonPolicyRewardInactviyWarnDay(String value) {
		Log.d(TAG,"Setting Inactive Days>>>>>>>>>>>>>>> " + value);
		// The value is kept as a string, so no number parsing happens here.
		getEditor().putString(NON_POLICY_REWARD_INACTIVITY_WARN_DAY, value).commit();
	}
	public String getNonPolicyRewardInactviyWarnDay() {
		Log.d(TAG,"Get Inactive Days>>>>>>>>>>>>>>> " + getPrefs().getString(NON_POLICY_REWARD_INACTIVITY_WARN_DAY, ""));
		// Returns "" when nothing is stored, after logging the same read.
		return getPrefs().getString(NON_POLICY_REWARD_INACTIVITY_WARN_DAY, "");

	}

	public void setTncAccepted(boolean value) {
		getEditor().putBoolean(TNC_ACCEPTED, value).commit();
	}
	public boolean getTncAccepted() {
		// False until acceptance has been recorded.
		return getPrefs().getBoolean(TNC_ACCEPTED, false);
	}

	public void setQuoteUrl(String value) {
		Log.d(TAG,"Setting Quote as " + value );
		getEditor().putString(QUOTE_URL, value).commit();
	}
	//cache rewards
	public String getQuoteUrl() {
		// Returns "" when no quote URL has been stored.
		return getPrefs().getString(QUOTE_URL, ""); 
	}

	public void setRewardsMaxCap(float maxCap) {
		getEditor().putFloat(NONPOLICY_REWARDS_MAX_CAP, maxCap).commit();
		
	}
	public float getRewardsMaxCap() {
		// Returns 0 when no maximum cap has been stored.
		return getPrefs().getFloat(NONPOLICY_REWARDS_MAX_CAP, 0);
	}
	
	public void setRewardsRedeemShareRequired(boolean value){
		Log.d(TAG,"Setting setRewardsRedeemShareRequired " + value);
		getEditor().putBoolean(REWARD_REDEEM_SHARE_REQUIRED, value).commit();	
	}
	
	public boolean getRewardsRedeemShareRequired() {
		Log.d(TAG,"getRewardsRedeemShareRequired");
		// Defaults to true, unlike most boolean flags in this store, which default to false when
		// the key is absent.
		return getPrefs().getBoolean(REWARD_REDEEM_SHARE_REQUIRED, true);

	}

	public String getNonPolicyTermsAndConditions() {
		// Returns "" when no terms link has been stored.
		return getPrefs().getString(NONPOLICY_TERMS_AND_CONDITIONS, "");
	}
	
	public void setNonPolicyTermsAndConditions(String url) {
		getEditor().putString(NONPOLICY_TERMS_AND_CONDITIONS, url).commit();
	}

	public void setFacebookEventsCaptureRewards(boolean value){
		Log.d(TAG,"Setting setRewardsRedeemShareRequired " + value);
		getEditor().putBoolean(FACEBOOK_EVENTS_CAPTURE_REWARDS, value).commit();	
	}
	
	public boolean getFacebookEventsCaptureRewards() {
		Log.d(TAG,"getRewardsRedeemShareRequired");
		// False when the flag has never been stored.
		return getPrefs().getBoolean(FACEBOOK_EVENTS_CAPTURE_REWARDS, false);

	}

	public void setFacebookEventsCaptureTripRTaker(boolean value){
		Log.d(TAG,"Setting setRewardsRedeemShareRequired " + value);
		getEditor().putBoolean(FACEBOOK_EVENTS_CAPTURE_TRIP_TAKER, value).commit();	
	}
	
	public boolean getFacebookEventsCaptureTripTaker() {
		Log.d(TAG,"getRewardsRedeemShareRequired");
		// False when the flag has never been stored.
		return getPrefs().getBoolean(FACEBOOK_EVENTS_CAPTURE_TRIP_TAKER, false);

	}

	public String getShareMessageFacebook() {
		// Returns "" when no share message has been stored.
		return getPrefs().getString(SHARE_MESSAGE_FACEBOOK, "");
	}

	public void setShareMessageFacebook(String message) {
	getEditor().putString(SHARE_MESSAGE_FACEBOOK, message).commit();
	
	}

	public String getShareMessageTwitter() {
		// Returns "" when no share message has been stored.
		return getPrefs().getString(SHARE_MESSAGE_TWITTER, "");
	}

	public void setShareMessageTwitter(String message) {
		getEditor().putString(SHARE_MESSAGE_TWITTER, message).commit();
		
	}

	public String getShareMessageGooglePlus() {
		// Returns "" when no share message has been stored.
		return getPrefs().getString(SHARE_MESSAGE_GOOGLE_PLUS, "");
	}

	public void setShareMessageGooglePlus(String message) {
	// Overwrites any earlier message in a single synchronous commit, like the other share-message
	// setters.
	getEditor().putString(SHARE_MESSAGE_GOOGLE_PLUS, message).commit();
	}


}
