package com.fenneria.android.sdk;

import static com.fenneria.android.sdk.ApiService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenneria.android.sdk.domain.Account;
import com.fenneria.android.sdk.domain.FriendshipStatusUpdates;
import com.fenneria.android.sdk.model.HeadToHeadLeaderboard;
import com.fenneria.android.sdk.model.LeaderboardEntry;
import com.fenneria.android.sdk.response.AcceptInviteResponse;
import com.fenneria.android.sdk.response.ChallengeFriendsResponse;
import com.fenneria.android.sdk.response.CreateNewLeaderboardResponse;
import com.fenneria.android.sdk.response.HeadToHeadNotOwnedLBResponse;
import com.fenneria.android.sdk.response.HeadToHeadOwnedLBResponse;
import com.fenneria.android.sdk.response.LeaderboardAddFriendsResponse;
import com.fenneria.android.sdk.response.LeaderboardFriendsCountResponse;
import com.fenneria.android.sdk.response.LeaderboardFriendsResponse;
import com.fenneria.android.sdk.response.LeaderboardResponse;
import com.fenneria.android.sdk.response.LeaderboardTypesResponse;
import com.fenneria.android.sdk.response.ListAllLeaderboardsResponse;
import com.fenneria.android.sdk.response.RemoveLeaderboardFriendsResponse;
import com.fenneria.android.sdk.response.RemoveLeaderboardResponse;
import com.fenneria.android.sdk.response.UpgradeAccountResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The friends, favorites and head-to-head leaderboards of two friends. */
public class LeaderboardJobsTest extends JobTestBase {

    private int create(String name, int type) {
        return send(job(REQUEST_CREATE_NEW_LEADERBOARD).putExtra(EXTRA_LB_NAME, name).putExtra(EXTRA_LB_TYPE, type),
                CreateNewLeaderboardResponse.class).data;
    }

    private List<LeaderboardEntry> favorites(int board) {
        return send(job(REQUEST_FAVORITE_LEADERBOARD_RANKING).putExtra(EXTRA_LEADERBOARD_ID, board), LeaderboardResponse.class).data;
    }

    @Test
    public void friendsRankTheirWeekOnCustomAndHeadToHeadLeaderboards() throws Exception {
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);
        uploadTrip(System.currentTimeMillis() - 200000, 150, 25f);
        invite("james@example.com");
        String maria = "" + datastore().getAccountId();
        install(PHONE_B);
        send(upgrade("James", "james@example.com", "secret2"), UpgradeAccountResponse.class);
        FriendshipStatusUpdates.ReceivedInvites invite = updates(0).RECEIVED_INVITES.get(0);
        send(job(REQUEST_ACCEPT_INVITE).putExtra(EXTRA_INVITE_ID, invite.inviteId)
                .putExtra(EXTRA_INVITE_HASH, invite.invitationHash), AcceptInviteResponse.class);
        ArrayList<String> mariaOnly = new ArrayList<String>(Arrays.asList(maria));

        assertEquals(3, send(job(REQUEST_LEADERBOARD_TYPES_LIST), LeaderboardTypesResponse.class).data.size());
        int friends = create("Friends", 0);
        int count = send(job(REQUEST_LEADERBOARDS_FRIENDS_COUNT), LeaderboardFriendsCountResponse.class).data;
        List<LeaderboardEntry> ranking = send(job(REQUEST_LEADERBOARD_BY_ID).putExtra(EXTRA_LEADERBOARD_ID, friends)
                .putExtra(EXTRA_LEADERBOARD_FRND_COUNT, count), LeaderboardResponse.class).data;
        assertEquals(4, ranking.size());
        assertEquals("Maria", ranking.get(0).account.getFirstName());
        assertEquals(8, ranking.get(0).score);
        assertEquals(0, ranking.get(1).score);

        int favorites = create("Favorite", 1);
        assertEquals("SUCCESS", send(job(REQUEST_ADD_FRIENDS_TO_LB).putExtra(EXTRA_LEADERBOARD_ID, favorites)
                .putExtra(EXTRA_LEADERBOARD_ACCOUNTID_LIST, mariaOnly), LeaderboardAddFriendsResponse.class).data.optString("result"));
        assertEquals(2, favorites(favorites).size());
        Map<Long, List<Account>> members = send(job(REQUEST_FRIENDS_IN_LEADERBOARD)
                .putExtra(EXTRA_LEADERBOARD_ID_LIST, friends + "," + favorites), LeaderboardFriendsResponse.class).data;
        assertEquals("Maria", members.get((long) favorites).get(0).getFirstName());
        send(job(REQUEST_REMOVE_FRIENDS_FROM_LB).putExtra(EXTRA_LEADERBOARD_ID, favorites)
                .putExtra(EXTRA_LEADERBOARD_ACCOUNTID_LIST, mariaOnly), RemoveLeaderboardFriendsResponse.class);
        assertEquals(1, favorites(favorites).size());

        int challenge = send(job(REQUEST_CHALLENGE_FRIENDS).putExtra(EXTRA_LEADERBOARD_ACCOUNTID_LIST, mariaOnly),
                ChallengeFriendsResponse.class).data.get(0).leaderboardAccount.leaderboardId;
        HeadToHeadLeaderboard owned = send(job(REQUEST_HEADTOHEAD_OWNED_LB), HeadToHeadOwnedLBResponse.class).data.get(0);
        assertEquals(challenge, owned.leaderboardId);
        assertEquals("Maria", owned.rankedAccounts.get(0).account.getFirstName());
        assertEquals(3, send(job(REQUEST_LIST_ALL_LEADERBOARDS), ListAllLeaderboardsResponse.class).data.size());

        // Maria sees the challenge and ends it.
        signInOn(PHONE_A, "maria@example.com", "secret1");
        assertEquals(challenge, send(job(REQUEST_HEADTOHEAD_NOTOWNED_LB), HeadToHeadNotOwnedLBResponse.class).data.get(0).leaderboardId);
        assertEquals("SUCCESS", send(job(REQUEST_REMOVE_LB).putExtra(EXTRA_LEADERBOARD_ID, challenge),
                RemoveLeaderboardResponse.class).data);
        assertTrue(send(job(REQUEST_HEADTOHEAD_NOTOWNED_LB), HeadToHeadNotOwnedLBResponse.class).data.isEmpty());
    }
}
