package com.fenneria.android.sdk;

import static com.fenneria.android.sdk.ApiService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenneria.android.sdk.domain.Score;
import com.fenneria.android.sdk.domain.TripSummary;
import com.fenneria.android.sdk.model.LeaderboardEntry;
import com.fenneria.android.sdk.response.AchievementsResponse;
import com.fenneria.android.sdk.response.GetDeviceResponse;
import com.fenneria.android.sdk.response.LeaderboardResponse;
import com.fenneria.android.sdk.response.TripCountResponse;
import com.fenneria.android.sdk.response.TripHistoryResponse;
import com.fenneria.android.sdk.response.TripPathResponse;
import com.fenneria.android.sdk.response.TripScoreResponse;
import com.fenneria.android.sdk.response.UpdateAccountResponse;

import java.util.List;

import org.junit.Test;

/** A logged trip's data, and the weekly state leaderboard built from the trips. */
public class TripJobsTest extends JobTestBase {

    @Test
    public void anUploadedTripHasItsScoreHistoryPathAchievementAndCount() throws Exception {
        send(job(REQUEST_GET_DEVICE), GetDeviceResponse.class);
        int trip = uploadTrip(System.currentTimeMillis() - 200000, 150, 25f);

        // 2 (no hard acceleration) + 2 (no hard brake) + 1 (lower speeds) + 2 (2.3 miles), +1 for the first trip.
        Score score = send(job(REQUEST_TRIP_SCORE).putExtra(EXTRA_TRIP_ID, trip), TripScoreResponse.class).data.score;
        assertEquals(8f, score.getScore(), 0);
        assertEquals(2, score.getHardBrake().intValue());
        assertEquals(2, score.getMinTripDisctance().intValue());
        assertEquals("First trip", score.getAchievements().get(0).getDescription());

        TripSummary summary = send(job(REQUEST_TRIP_HISTORY), TripHistoryResponse.class).data.get(0).tripSummary;
        assertEquals(trip, summary.getTripId().intValue());
        assertEquals("Distance", summary.getAnalyzerOutputs().get(1).getOutputDescription());
        assertEquals(2.3f, summary.getAnalyzerOutputs().get(1).getOutputValue(), 0.05f);

        assertEquals(150, send(job(REQUEST_TRIP_POINTS).putExtra(EXTRA_TRIP_ID, trip), TripPathResponse.class).data.size());
        assertEquals(trip, send(job(REQUEST_ACHIEVEMENTS), AchievementsResponse.class).data.get(0).getScoreId().intValue());
        assertEquals(4, datastore().getAchievementTypes().size());
        assertEquals(1, send(job(REQUEST_TRIPCOUNT), TripCountResponse.class).data);
    }

    private void driveIn(String zip, int... brakesAt) throws Exception {
        send(job(REQUEST_GET_DEVICE), GetDeviceResponse.class);
        send(job(REQUEST_UPDATE_ACCT).putExtra(EXTRA_FIRST_NAME, "Driver" + zip).putExtra(EXTRA_BIRTHDAY, "5/12/1980")
                .putExtra(EXTRA_ZIP_CODE, zip), UpdateAccountResponse.class);
        uploadTrip(System.currentTimeMillis() - 200000, 150, 25f, brakesAt);
    }

    @Test
    public void theStateLeaderboardRanksTheRegionsDriversByWeeklyScore() throws Exception {
        driveIn("33629");
        install(PHONE_C);
        driveIn("30303");
        install(PHONE_B);
        driveIn("33602", 30, 60, 90);

        List<LeaderboardEntry> board = send(job(REQUEST_LEADERBOARD), LeaderboardResponse.class).data;

        // The window around this driver's rank, then the top 20; the Georgia driver is not in Florida's board.
        assertEquals(4, board.size());
        assertEquals("Driver33629", board.get(0).account.getFirstName());
        assertEquals(8, board.get(0).score);
        assertEquals(2, board.get(1).rank);
        assertEquals(6, board.get(1).score);
        assertEquals("Driver33602", board.get(3).account.getFirstName());
    }

    // An error path the upload rests on.

    @Test
    public void anUploadWithARejectedTokenSignsInAgainAndIsPostedOnce() throws Exception {
        send(job(REQUEST_GET_DEVICE), GetDeviceResponse.class);
        api().getSharedPreferencesObject().addString("BearerAccessToken", "revoked");

        assertTrue(uploadTrip(System.currentTimeMillis() - 200000, 150, 25f) > 0);
        assertEquals(1, send(job(REQUEST_TRIPCOUNT), TripCountResponse.class).data);
    }
}
