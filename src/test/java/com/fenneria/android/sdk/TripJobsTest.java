package com.fenneria.android.sdk;

import static com.fenneria.android.sdk.ApiService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenneria.android.sdk.response.GetDeviceResponse;
import com.fenneria.android.sdk.response.TripCountResponse;

import org.junit.Test;

/** An error path the trip upload rests on, which the screen tests don't take. */
public class TripJobsTest extends JobTestBase {

    @Test
    public void anUploadWithARejectedTokenSignsInAgainAndIsPostedOnce() throws Exception {
        send(job(REQUEST_GET_DEVICE), GetDeviceResponse.class);
        api().getSharedPreferencesObject().addString("BearerAccessToken", "revoked");

        assertTrue(uploadTrip(System.currentTimeMillis() - 200000, 150, 25f) > 0);
        assertEquals(1, send(job(REQUEST_TRIPCOUNT), TripCountResponse.class).data);
    }
}
