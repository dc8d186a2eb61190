package com.fenneria.android.sdk;

import static com.fenneria.android.sdk.ApiService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenneria.android.sdk.response.SignInResponse;
import com.fenneria.android.sdk.response.TripCountResponse;
import com.fenneria.android.sdk.response.UpgradeAccountResponse;

import org.junit.Test;

/** Error paths the account jobs rest on, which the screen tests don't take. */
public class AccountJobsTest extends JobTestBase {

    @Test
    public void anUpgradeWithATakenEmailFails() throws Exception {
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);
        install(PHONE_B);

        UpgradeAccountResponse taken = send(upgrade("Maria", "Maria@example.com", "secret2"), UpgradeAccountResponse.class);

        assertTrue(error(taken).startsWith("Duplicate entry"));
    }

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
