package com.fenneria.android.sdk;

import static com.fenneria.android.sdk.ApiService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenneria.android.sdk.response.ForgotPasswordResponse;
import com.fenneria.android.sdk.response.GetDeviceResponse;
import com.fenneria.android.sdk.response.SignInResponse;
import com.fenneria.android.sdk.response.TripCountResponse;
import com.fenneria.android.sdk.response.UpdateAccountResponse;
import com.fenneria.android.sdk.response.UpgradeAccountResponse;

import java.util.Arrays;

import org.junit.Test;

/** The account jobs: anonymous start, full account, sign in, forgot password, profile update, reset. */
public class AccountJobsTest extends JobTestBase {

    @Test
    public void firstRequestCreatesTheAnonymousAccountAndStoresTheDeviceConfiguration() {
        GetDeviceResponse res = send(job(REQUEST_GET_DEVICE), GetDeviceResponse.class);

        assertNull(res.exception);
        assertTrue(sdkPrefs().getString("FakeEmailAddress").endsWith("@anon.local"));
        assertEquals(res.data.getId().intValue(), sdkPrefs().getInt("DeviceID"));
        assertEquals("Direct General", datastore().getPartnerName());
        assertTrue(datastore().getShowLeaderboard());
        assertTrue(datastore().getIsRewardsActive());
        assertEquals(10f, datastore().getRewardsMonthlyCap(), 0);
        assertEquals(Arrays.asList("FL", "GA", "TN"), datastore().getRewardsStateCodes());
    }

    @Test
    public void upgradeMakesAFullAccountAndATakenEmailFails() throws Exception {
        UpgradeAccountResponse res = send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);

        assertNull(res.exception);
        assertTrue(api().isFullAccount());
        assertEquals("maria@example.com", datastore().getEmailAddress());
        assertEquals(sdkPrefs().getInt("AccountID"), datastore().getAccountId());

        install(PHONE_B);
        UpgradeAccountResponse taken = send(upgrade("Maria", "Maria@example.com", "secret2"), UpgradeAccountResponse.class);
        assertTrue(error(taken).startsWith("Duplicate entry"));
    }

    @Test
    public void signInWithEmailAndPasswordTakesOverTheAccount() throws Exception {
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);
        long account = datastore().getAccountId();
        install(PHONE_A);
        send(job(REQUEST_GET_DEVICE), GetDeviceResponse.class);

        SignInResponse wrong = send(signIn("maria@example.com", "secret9"), SignInResponse.class);
        assertEquals("invalid_grant", error(wrong));

        SignInResponse res = send(signIn("maria@example.com", "secret1"), SignInResponse.class);
        assertNull(res.exception);
        assertEquals(account, datastore().getAccountId());
        assertEquals("Maria", datastore().getFirstName());
        assertEquals(sdkPrefs().getInt("DeviceID"), datastore().getDeviceID());
        assertTrue(api().isFullAccount());
    }

    @Test
    public void forgotPasswordIsAcceptedForAFullAccount() {
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);

        ForgotPasswordResponse res = send(job(REQUEST_FORGOT_PASSWORD), ForgotPasswordResponse.class);

        assertEquals(Boolean.TRUE, res.data);
    }

    @Test
    public void updateProfileStoresItAndTheRegionFollowsTheZip() {
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);
        Intent update = job(REQUEST_UPDATE_ACCT).putExtra(EXTRA_FIRST_NAME, "Mary").putExtra(EXTRA_LAST_NAME, "Santos")
                .putExtra(EXTRA_BIRTHDAY, "5/12/1980").putExtra(EXTRA_IS_DG_CUSTOMER, true);

        UpdateAccountResponse res = send(update.putExtra(EXTRA_ZIP_CODE, "33629"), UpdateAccountResponse.class);
        assertEquals(Boolean.TRUE, res.data);
        assertEquals("Mary", datastore().getFirstName());
        assertEquals("33629", datastore().getZipCode());
        assertEquals("Florida", datastore().getStateLeaderBoardName());
        assertTrue(datastore().isCustomer());

        send(update.putExtra(EXTRA_ZIP_CODE, "30303"), UpdateAccountResponse.class);
        assertEquals("Georgia", datastore().getStateLeaderBoardName());
    }

    @Test
    public void clearDataForgetsTheAccountAndTheNextRequestStartsAnew() {
        int device = send(job(REQUEST_GET_DEVICE), GetDeviceResponse.class).data.getId().intValue();

        assertTrue(run(job(REQUEST_CLEAR_DATA)).isEmpty());
        assertFalse(sdkPrefs().containsKey("DeviceID"));
        assertFalse(sdkPrefs().containsKey("BearerAccessToken"));

        assertNotEquals(device, send(job(REQUEST_GET_DEVICE), GetDeviceResponse.class).data.getId().intValue());
    }

    // Error paths the account jobs rest on.

    @Test
    public void signInOnAPhoneThatHoldsAnotherFullAccountIsRefused() throws Exception {
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);
        install(PHONE_B);
        send(upgrade("James", "james@example.com", "secret2"), UpgradeAccountResponse.class);
        install(PHONE_A);

        SignInResponse res = send(signIn("james@example.com", "secret2"), SignInResponse.class);

        assertEquals("This device is already associated with another account. Please sign in with that account's credentials.",
                error(res));
    }

    @Test
    public void aRejectedTokenFailsOnceAndTheNextRequestSignsInAgain() {
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);
        api().getSharedPreferencesObject().addString("BearerAccessToken", "revoked");

        assertTrue(send(job(REQUEST_TRIPCOUNT), TripCountResponse.class).exception != null);
        TripCountResponse res = send(job(REQUEST_TRIPCOUNT), TripCountResponse.class);
        assertNull(res.exception);
        assertEquals(0, res.data);
    }
}
