package com.fenneria.android.sdk;

import static com.fenneria.android.sdk.ApiService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenneria.android.sdk.model.IdCardDetails;
import com.fenneria.android.sdk.model.RewardsBalance;
import com.fenneria.android.sdk.model.RewardsRedemptionList;
import com.fenneria.android.sdk.response.GetDeviceResponse;
import com.fenneria.android.sdk.response.IdCardDetailsResponse;
import com.fenneria.android.sdk.response.IdCardSyncUpdate;
import com.fenneria.android.sdk.response.RewardsAssociateDriverResponse;
import com.fenneria.android.sdk.response.RewardsBalanceResponse;
import com.fenneria.android.sdk.response.RewardsEligibilityResponse;
import com.fenneria.android.sdk.response.RewardsRedeemResponse;
import com.fenneria.android.sdk.response.RewardsRedemptionHistoryResponse;
import com.fenneria.android.sdk.response.RewardsScoreResponse;
import com.fenneria.android.sdk.response.RewardsStatesResponse;
import com.fenneria.android.sdk.response.UpgradeAccountResponse;
import com.google.gson.Gson;
import com.welvolin.directdrive.R;

import org.json.JSONObject;
import org.junit.Test;

/** Rewards enrolment, trip values, balance, redemption and history; the ID card of a linked policy. */
public class RewardsJobsTest extends JobTestBase {

    private static Intent nonPolicy(int request) {
        return job(request).putExtra(EXTRA_REWARDS_IS_POLICY_OWNER, false);
    }

    private static Intent policy(int request, String number, String effectiveDate) {
        return job(request).putExtra(EXTRA_POLICY_NUMBER, number).putExtra(EXTRA_EFFECTIVE_DATE, effectiveDate)
                .putExtra(EXTRA_POLICY_STATE, number.substring(0, 2));
    }

    private String status(Intent job) throws Exception {
        return send(job, RewardsEligibilityResponse.class).data.getString("eligibility_status");
    }

    private RewardsBalance.IndividualContribution balance() {
        JSONObject json = send(job(REQUEST_REWARDS_BALANCE), RewardsBalanceResponse.class).data;
        return new Gson().fromJson(json.toString(), RewardsBalance.class).individualRewardContributions.get(0);
    }

    @Test
    public void tripsEarnRewardsThatAreRedeemedOnceAMonth() throws Exception {
        send(job(REQUEST_GET_DEVICE), GetDeviceResponse.class);
        assertEquals("INITIATED", status(nonPolicy(REQUEST_REWARDS_ELIGIBILITY_STATUS)));
        assertEquals("INITIATED", status(nonPolicy(REQUEST_REWARDS_ELIGIBILITY)));
        assertEquals("ACTIVE", status(nonPolicy(REQUEST_REWARDS_ELIGIBILITY).putExtra(EXTRA_REWARDS_RESERVE_SLOT, true)));
        assertFalse(datastore().isCustomer());
        assertEquals(3, send(job(REQUEST_REWARDS_STATES), RewardsStatesResponse.class).data.length());

        // Base scores 7 and 5 (three hard brakes) earn 5 cents a point.
        int smooth = uploadTrip(System.currentTimeMillis() - 400000, 150, 25f);
        uploadTrip(System.currentTimeMillis() - 200000, 150, 25f, 30, 60, 90);
        assertEquals(0.35, send(job(REQUEST_REWARDS_SCORE).putExtra(EXTRA_TRIP_ID, smooth), RewardsScoreResponse.class)
                .data.getDouble("score"), 1e-9);
        assertEquals(0.6f, balance().availableBalance, 1e-6);
        assertEquals(0.25f, balance().lastTripAmount, 1e-6);

        Intent redeem = job(REQUEST_REWARDS_REDEEM).putExtra(EXTRA_REDEEM_AMOUNT, "0.6").putExtra(EXTRA_REDEMPTION_METHOD_ID, 4);
        assertEquals("NEW", send(redeem, RewardsRedeemResponse.class).data.getString("orderStatusKey"));
        JSONObject history = send(job(REQUEST_REDEMPTION_HISTORY).putExtra(EXTRA_REDEMPTION_SORT_ORDER, "DESC"),
                RewardsRedemptionHistoryResponse.class).data;
        assertEquals(0.6f, new Gson().fromJson(history.getJSONArray("result").getString(0), RewardsRedemptionList.class).orderTotal, 1e-6);
        assertEquals(0f, balance().availableBalance, 1e-6);
        assertEquals("REDEEMED", status(nonPolicy(REQUEST_REWARDS_ELIGIBILITY_STATUS)));

        uploadTrip(System.currentTimeMillis() - 100000, 150, 25f);
        assertEquals("Rewards were already redeemed this month", error(send(redeem.putExtra(EXTRA_REDEEM_AMOUNT, "0.35"),
                RewardsRedeemResponse.class)));
    }

    @Test
    public void theIdCardShowsTheLinkedPolicy() throws Exception {
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);
        RewardsEligibilityResponse linked = send(policy(REQUEST_REWARDS_ELIGIBILITY_IDCARD, "FL7301925", "3/7/2015"),
                RewardsEligibilityResponse.class);
        assertEquals("MULTI_USER_POLICY", linked.data.getString("eligibility_status"));
        assertEquals("false", linked.data.getString("tnc_accepted"));
        assertTrue(datastore().isCustomer());

        IdCardDetails card = new IdCardDetails(send(job(REQUEST_ID_CARD_DETAILS), IdCardDetailsResponse.class).data);
        assertEquals("FL", card.getPolicyState());
        assertEquals(2, card.getVehicleDetails().size());
        assertEquals("501", card.getDeviceDriver());
        assertEquals(1, card.getDriverList().size());

        assertEquals("SUCCESS", send(job(REQUEST_REWARDS_ASSOCIATE_DRIVER).putExtra(EXTRA_DRIVER_ID, 502),
                RewardsAssociateDriverResponse.class).data.getString("result"));
        assertEquals("Luis", new IdCardDetails(send(job(REQUEST_ID_CARD_DETAILS), IdCardDetailsResponse.class).data)
                .getDeviceDriverFirstName());

        assertEquals("true", send(job(REQUEST_ID_CARD_SYNC_TIME), IdCardSyncUpdate.class).data.optString("result"));
        assertEquals("false", send(job(REQUEST_ID_CARD_SYNC_TIME).putExtra(EXTRA_IDCARD_SYNC_TIME, card.getSyncTime()),
                IdCardSyncUpdate.class).data.optString("result"));
    }

    // Error paths the enrolment rests on: each text opens its own dialog.

    @Test
    public void aPolicyWithAnotherEffectiveDateIsNotLinked() throws Exception {
        RewardsEligibilityResponse res = send(policy(REQUEST_REWARDS_ELIGIBILITY, "FL7301925", "3/8/2015"),
                RewardsEligibilityResponse.class);

        assertEquals("Entered policy effective date doesn't match actual policy effective date", error(res));
    }

    @Test
    public void aPhoneEnrolledUnderAnotherAccountCannotEnrolAgain() throws Exception {
        status(nonPolicy(REQUEST_REWARDS_ELIGIBILITY).putExtra(EXTRA_REWARDS_RESERVE_SLOT, true));
        install(PHONE_A);

        RewardsEligibilityResponse res = send(nonPolicy(REQUEST_REWARDS_ELIGIBILITY), RewardsEligibilityResponse.class);

        assertEquals(app.getString(R.string.non_policy_exception_device_associated), error(res));
    }
}
