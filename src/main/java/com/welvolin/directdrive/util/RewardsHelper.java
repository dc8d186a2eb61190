/*
 * Sends rewards eligibility requests to ApiService and stores fetched ID-card details in four
 * content-provider tables. The eligibility helpers read the customer flag and the rewards policy
 * number, effective date and state from the Datastore to choose the request and its extras.
 * startService returns without waiting for the service to run. saveToDatabase writes the details
 * row by row, updates the effective date and sync time in the Datastore, then exports a database
 * file. deleteDb clears the same four tables.
 */
package com.welvolin.directdrive.util;

import android.content.Context;
import android.content.Intent;

import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.tripservice.database.DFContentProvider;
import com.welvolin.directdrive.tripservice.database.IdCardDriver;
import com.welvolin.directdrive.tripservice.database.IdCardInsuredAddress;
import com.welvolin.directdrive.tripservice.database.IdCardPolicyDetails;
import com.welvolin.directdrive.tripservice.database.IdCardVehicleDetails;
import com.welvolin.directdrive.tripservice.util.BackupUtil;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.model.IdCardDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RewardsHelper {
    public final static String TAG = RewardsHelper.class.getSimpleName();

    /**
     * Returns true only when an intent was sent. Non-customers get an eligibility-status request
     * flagged as not policy owner. Customers with a non-blank rewards policy number get one
     * carrying policy number, effective date and state. Any other customer gets nothing. For
     * example, a stored policy number of "   " trims to length 0, so false is returned.
     */
    public static boolean getNonPolicyRewardsEligibilityStatus(Context mContext, Datastore datastore) {
        boolean isAPICalled = false;
        boolean isPolicyOwner;
        boolean nonPolicy = checkIfNonPolicy(datastore);
        Log.d(TAG, "getNonPolicyRewardsEligibilityStatus() called :checkIfNonPolicy(datastore) -> " + nonPolicy);
        // One intent is built up front and filled in by whichever branch runs; it is started only
        // inside a branch.
        Intent apiService = new Intent(mContext, ApiService.class);
        if (nonPolicy) {
            Log.d(TAG, "getNonPolicyRewardsEligibilityStatus() if");
            isPolicyOwner = false;
            apiService.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_REWARDS_ELIGIBILITY_STATUS);
            apiService.putExtra("com.fenneria.android.sdk.ApiService.EXTRA_REWARDS_IS_POLICY_OWNER", isPolicyOwner);
            isAPICalled = true;
            mContext.startService(apiService);
        } else {
            Log.d(TAG, "getNonPolicyRewardsEligibilityStatus() else ");
            // Null or all-whitespace means there is no policy to ask about.
            if (datastore.getRewardsPolicyNum() != null && datastore.getRewardsPolicyNum().trim().length() > 0) {
                Log.d(TAG, "getNonPolicyRewardsEligibilityStatus() else if");
                apiService.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_REWARDS_ELIGIBILITY_STATUS);
                apiService.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.POLICY_NUMBER", datastore.getRewardsPolicyNum());
                apiService.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.EFFECTIVE_DATE", datastore.getRewardsEffectiveDate());
                apiService.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.POLICY_STATE", datastore.getRewardsPolicyState());
                isAPICalled = true;
                mContext.startService(apiService);
            } else {
                Log.d(TAG, "in else else");
            }
        }
        return isAPICalled;
    }

    /**
     * isCustomer returns a Boolean object, so the null test comes first and the negation never
     * unboxes a null. TRUE gives false; FALSE or null gives true.
     */
    public static boolean checkIfNonPolicy(Datastore datastore) {
        return null == datastore.isCustomer() || !datastore.isCustomer();
    }

    public static void getEligibilityStatusWaitingScreen(boolean isPolicyOwner, boolean isReserveSlot, Context mContext, Datastore datastore) {
        Log.d(TAG, "getEligibilityStatus() called");
        Intent apiService = new Intent(mContext, ApiService.class);
        // Unlike the method above, this sends the eligibility request rather than the status one,
        // always carries the policy-owner and reserve-slot flags, and starts the service
        // unconditionally.
        apiService.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_REWARDS_ELIGIBILITY);
        apiService.putExtra("com.fenneria.android.sdk.ApiService.EXTRA_REWARDS_IS_POLICY_OWNER", isPolicyOwner);
        apiService.putExtra("com.fenneria.android.sdk.ApiService.EXTRA_REWARDS_RESERVE_SLOT", isReserveSlot);
        // Policy fields are added only for policy owners, taken from the Datastore with no null or
        // blank check.
        if (isPolicyOwner) {
            apiService.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.POLICY_NUMBER", datastore.getRewardsPolicyNum());
            apiService.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.EFFECTIVE_DATE", datastore.getRewardsEffectiveDate());
            apiService.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.POLICY_STATE", datastore.getRewardsPolicyState());
        }
        mContext.startService(apiService);
    }


    /**
     * Adds one key/value row to IdCardPolicyDetails through the content resolver; saveToDatabase
     * calls it once per policy field, with enum names as keys.
     */
    public static void insertPolicyDetails(String tabele, String key, String value, Context mContext) {
        mContext.getContentResolver().insert(DFContentProvider.getUri("IdCardPolicyDetails"), IdCardPolicyDetails.
                createContentValues(key, value));
    }

    /**
     * Passing no selection targets every row in the four tables that saveToDatabase fills;
     * saveToDatabase itself deletes nothing before inserting.
     */
    public static void deleteDb(Context mContext) {
        mContext.getContentResolver().delete(DFContentProvider.getUri("IdCardPolicyDetails"), null, null);
        mContext.getContentResolver().delete(DFContentProvider.getUri("IdCardVehicleDetails"), null, null);
        mContext.getContentResolver().delete(DFContentProvider.getUri("IdCardInsuredAddress"), null, null);
        mContext.getContentResolver().delete(DFContentProvider.getUri("IdCardDriver"), null, null);
    }

    // Converts an ISO-8601 timestamp to MM/dd/yyyy; returns "" if it cannot be parsed.
    private static String convertDate(String effectiveDate) {
        String newDateString = "";
        try {
            // The quoted 'Z' is matched as a literal letter, not a time zone. So the text is read
            // in the device's default zone and formatted back in that same zone, keeping the
            // calendar day shown in the input. Input without the three-digit millisecond part does
            // not match and yields the empty string.
            SimpleDateFormat gregorianSimpledateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            SimpleDateFormat simpledateformat = new SimpleDateFormat("MM/dd/yyyy");
            Date dateValue = gregorianSimpledateformat.parse(effectiveDate);
            newDateString = simpledateformat.format(dateValue);
            Log.d(TAG, "SAMPLE DATE: " + newDateString);
        } catch (Exception e) {
            // A null input also makes parse throw and lands here.
            Log.d(TAG, "Parse Exception " + e.toString());
        }
        return newDateString;
    }

    public static void saveToDatabase(IdCardDetails details, Context mContext, Datastore mDatastore) {
        Log.d(TAG, "saveToDatabase................... details effective date " + details.getPolicyEffectiveDate());

        // The Datastore gets the converted MM/dd/yyyy form, or the empty string if conversion
        // fails, while the policy table below stores the raw string.
        if (null != details.getPolicyEffectiveDate()) {
            Log.d(TAG, "saveToDatabase......!= null" + details.getPolicyEffectiveDate());
            mDatastore.setRewardsEffectiveDate(convertDate(details.getPolicyEffectiveDate()));
        }

        // Each field becomes its own key/value row named by the IDCARDDETAILSENUM constant, so the
        // table holds one row per field rather than one per policy. Values are passed through
        // unchanged, nulls included.
        insertPolicyDetails("IdCardPolicyDetails", IdCardDetails.IDCARDDETAILSENUM.POLICY_STATE.name(), details.getPolicyState(), mContext);
        insertPolicyDetails("IdCardPolicyDetails", IdCardDetails.IDCARDDETAILSENUM.POLICY_STATUS.name(), details.getPolicyStatus(), mContext);
        insertPolicyDetails("IdCardPolicyDetails", IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_NAME.name(), details.getInsurCompName(), mContext);
        insertPolicyDetails("IdCardPolicyDetails", IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_NAIC.name(), details.getInsurCompNaic(), mContext);
        insertPolicyDetails("IdCardPolicyDetails", IdCardDetails.IDCARDDETAILSENUM.POLICY_EFFECTIVE_DATE.name(), details.getPolicyEffectiveDate(), mContext);
        insertPolicyDetails("IdCardPolicyDetails", IdCardDetails.IDCARDDETAILSENUM.POLICY_EXPIRATION_DATE.name(), details.getPolicyExpirationDate(), mContext);
        insertPolicyDetails("IdCardPolicyDetails", IdCardDetails.IDCARDDETAILSENUM.POLICY_TYPE.name(), details.getPolicyType(), mContext);
        insertPolicyDetails("IdCardPolicyDetails", IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_ADDRESS.name(), details.getInsurCompAddress(), mContext);
        insertPolicyDetails("IdCardPolicyDetails", IdCardDetails.IDCARDDETAILSENUM.ID_CARD_HEADER.name(), details.getIdCardHeader(), mContext);
        insertPolicyDetails("IdCardPolicyDetails", IdCardDetails.IDCARDDETAILSENUM.ADDITIONAL_INFORMATION.name(), details.getAdditionalInformation(), mContext);
        insertPolicyDetails("IdCardPolicyDetails", IdCardDetails.IDCARDDETAILSENUM.PRIMARY_POLICYHOLDER_FIRST_NAME.name(), details.getPrimaryPolicyHolderFirstName(), mContext);
        insertPolicyDetails("IdCardPolicyDetails", IdCardDetails.IDCARDDETAILSENUM.PRIMARY_POLICYHOLDER_LAST_NAME.name(), details.getPrimaryPolicyHolderLastName(), mContext);
        insertPolicyDetails("IdCardPolicyDetails", IdCardDetails.IDCARDDETAILSENUM.PRIMARY_POLICYHOLDER_MIDDLE_NAME.name(), details.getPrimaryPolicyHolderMiddleName(), mContext);
        insertPolicyDetails("IdCardPolicyDetails", IdCardDetails.IDCARDDETAILSENUM.LOCAL_AGENT_NAME.name(), details.getLocalAgentName(), mContext);
        insertPolicyDetails("IdCardPolicyDetails", IdCardDetails.IDCARDDETAILSENUM.LOCAL_AGENT_PHONE.name(), details.getLocalAgentPhone(), mContext);
        // The sync time uses the long-valued row builder and is also saved in the Datastore.
        mContext.getContentResolver().insert(DFContentProvider.getUri("IdCardPolicyDetails"), IdCardPolicyDetails.
                createContentValuesLong(IdCardDetails.IDCARDDETAILSENUM.SYNC_TIME.name(), details.getSyncTime()));
        mDatastore.setIdCardsSyncTime(details.getSyncTime());

        List<IdCardDetails.VehicleDetails> mVehicleDetailsList = new ArrayList<IdCardDetails.VehicleDetails>();
        mVehicleDetailsList = details.getVehicleDetails();
        // A null or empty vehicle list inserts no rows; otherwise each vehicle becomes one row
        // with false for the boolean argument.
        if (null != mVehicleDetailsList && mVehicleDetailsList.size() > 0) {
            for (IdCardDetails.VehicleDetails vehDetails : mVehicleDetailsList) {
                mContext.getContentResolver().insert(DFContentProvider.getUri("IdCardVehicleDetails"),
                        IdCardVehicleDetails.createContentValues(vehDetails.getmMake(), vehDetails.getModel(), vehDetails.getYear(),
                                false, vehDetails.getVin()));
            }
        }

        List<IdCardDetails.InsuredAddress> mInsuredList = new ArrayList<IdCardDetails.InsuredAddress>();
        mInsuredList = details.getInsuredList();
        // Same pattern for insured addresses: one row each, with false for the boolean argument.
        if (null != mInsuredList && mInsuredList.size() > 0) {
            for (IdCardDetails.InsuredAddress insurAdd : mInsuredList) {
                mContext.getContentResolver().insert(DFContentProvider.getUri("IdCardInsuredAddress"),
                        IdCardInsuredAddress.createContentValues(insurAdd.getAddress1(), insurAdd.getAddress2(), insurAdd.getPostalCode(),
                                insurAdd.getCountry(), insurAdd.getRegion(), insurAdd.getCity(), false, insurAdd.getPhone()));
            }
        }
        List<IdCardDetails.Driver> drivers = details.getDriverList();
        // Only null needs a guard; an empty list simply runs the loop zero times.
        if (drivers != null) {
            for (IdCardDetails.Driver driver : drivers)
                mContext.getContentResolver().insert(DFContentProvider.getUri("IdCardDriver"), IdCardDriver.createContentValues(driver.getFirstName(), driver.getLastName(), driver.getDriverNumber(), driver.getDriverType(), driver.getBirthDate(), driver.getRelationToPolicyHolder()));
        }
        // Runs last, after every insert above has been issued.
        BackupUtil.exportDB("IDCARD2.db");
    }

}
