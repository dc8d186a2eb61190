/*
 * Each test first registers this phone's device with a get-device job, then uploads a trip, then
 * reads the result back through another job; an upload only works after the device job has run.
 */
package com.fenneria.android.sdk;

import static com.fenneria.android.sdk.ApiService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.fenneria.android.sdk.domain.TripSummary;
import com.fenneria.android.sdk.model.TripSummaryWrapper;
import com.fenneria.android.sdk.response.GetDeviceResponse;
import com.fenneria.android.sdk.response.TripCountResponse;
import com.fenneria.android.sdk.response.TripHistoryResponse;

import org.junit.Test;

/** Paths the trip upload and history rest on, which the screen tests don't take. */
public class TripJobsTest extends JobTestBase {

    @Test
    public void anUploadWithARejectedTokenSignsInAgainAndIsPostedOnce() throws Exception {
        send(job(REQUEST_GET_DEVICE), GetDeviceResponse.class);
        // Overwriting the stored bearer token with a value the backend does not know makes the
        // upload's first request fail, so it has to sign in again before its post succeeds.
        api().getSharedPreferencesObject().addString("BearerAccessToken", "revoked");

        assertTrue(uploadTrip(System.currentTimeMillis() - 200000, 150, 25f) > 0);
        // A count of exactly one shows that the retry after signing in did not post the trip
        // twice.
        assertEquals(1, send(job(REQUEST_TRIPCOUNT), TripCountResponse.class).data);
    }

    @Test
    public void aTripOfTheHistoryKeepsItsRewardsScoreWhenParceled() throws Exception {
        send(job(REQUEST_GET_DEVICE), GetDeviceResponse.class);
        uploadTrip(System.currentTimeMillis() - 200000, 150, 25f);
        TripSummary trip = null;
        // Keeps the last row that has a trip summary and skips rows whose summary is null; if no
        // row has one, trip stays null and writeToParcel below throws.
        for (TripSummaryWrapper row : send(job(REQUEST_TRIP_HISTORY), TripHistoryResponse.class).data) {
            trip = row.tripSummary != null ? row.tripSummary : trip;
        }
        Parcel parcel = Parcel.obtain();
        trip.writeToParcel(parcel, 0);
        // Rewinding to position zero lets CREATOR read from the start of what was written.
        parcel.setDataPosition(0);
        // A delta of 0f means the score must come back exactly equal.
        assertEquals(trip.getRewardsScore().score, TripSummary.CREATOR.createFromParcel(parcel).getRewardsScore().score, 0f);
    }
}
