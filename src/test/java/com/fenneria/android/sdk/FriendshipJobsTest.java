package com.fenneria.android.sdk;

import static com.fenneria.android.sdk.ApiService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenneria.android.sdk.domain.FriendshipStatusUpdates;
import com.fenneria.android.sdk.response.AcceptInviteResponse;
import com.fenneria.android.sdk.response.BlockUnBlockResponse;
import com.fenneria.android.sdk.response.FriendshipStatisticsResponse;
import com.fenneria.android.sdk.response.GetFriendshipActivationResponse;
import com.fenneria.android.sdk.response.LeaderboardFriendsCountResponse;
import com.fenneria.android.sdk.response.RemoveFriendResponse;
import com.fenneria.android.sdk.response.SetFriendshipActivationResponse;
import com.fenneria.android.sdk.response.UpgradeAccountResponse;

import org.json.JSONObject;
import org.junit.Test;

/** Friendship: switch on, invite, accept, count, statistics, block, unblock, remove, and the updates of each. */
public class FriendshipJobsTest extends JobTestBase {

    @Test
    public void friendsInviteAcceptBlockUnblockRemoveAndSeeEachOthersUpdates() throws Exception {
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);
        int device = sdkPrefs().getInt("DeviceID");
        assertEquals("SUCCESS", send(job(REQUEST_SET_ACTIVATION_STATUS).putExtra(EXTRA_DEVICE_ID, device)
                .putExtra(EXTRA_FRIENDSHIP_ACTIVATION_STATUS, true), SetFriendshipActivationResponse.class).data);
        assertTrue(send(job(REQUEST_GET_ACTIVATION_STATUS).putExtra(EXTRA_DEVICE_ID, device),
                GetFriendshipActivationResponse.class).data);
        assertEquals("WAITING_INVITED", invite("james@example.com").invitees.get(0).inviteeStatus);
        long maria = datastore().getAccountId();

        // James signs up with the invited e-mail and finds the invite.
        install(PHONE_B);
        send(upgrade("James", "james@example.com", "secret2"), UpgradeAccountResponse.class);
        FriendshipStatusUpdates.ReceivedInvites received = updates(0).RECEIVED_INVITES.get(0);
        assertEquals(maria, received.inviterAccount.getId().longValue());
        assertEquals("SUCCESS", send(job(REQUEST_ACCEPT_INVITE).putExtra(EXTRA_INVITE_ID, received.inviteId)
                .putExtra(EXTRA_INVITE_HASH, received.invitationHash), AcceptInviteResponse.class).data);
        assertEquals(1, send(job(REQUEST_LEADERBOARDS_FRIENDS_COUNT), LeaderboardFriendsCountResponse.class).data);
        JSONObject stats = send(job(REQUEST_FRIEND_STATISTICS).putExtra(EXTRA_ACCOUNT_ID, (int) maria),
                FriendshipStatisticsResponse.class).data;
        assertEquals("1", stats.optString("FRIENDS_COUNT"));

        long synced = System.currentTimeMillis();
        Intent block = job(REQUEST_BLOCK_FRIEND).putExtra(EXTRA_ACCOUNT_ID, (int) maria);
        assertEquals("SUCCESS", send(block, BlockUnBlockResponse.class).data);
        assertEquals(maria, updates(synced).BLOCKED_USERS.get(0).inviteeAccount.getId().longValue());
        Intent unblock = job(REQUEST_UNBLOCK_FRIEND).putExtra(EXTRA_ACCOUNT_ID, (int) maria);
        assertEquals("SUCCESS", send(unblock, BlockUnBlockResponse.class).data);
        assertEquals("WAITING_REQUESTED", invite("maria@example.com").invitees.get(0).inviteeStatus);
        assertEquals("SUCCESS", send(job(REQUEST_REMOVE_FRIEND).putExtra(EXTRA_ACCOUNT_ID, (int) maria),
                RemoveFriendResponse.class).data);
        assertEquals(0, send(job(REQUEST_LEADERBOARDS_FRIENDS_COUNT), LeaderboardFriendsCountResponse.class).data);

        // Maria sees that James unblocked her and withdrew his new invite.
        signInOn(PHONE_A, "maria@example.com", "secret1");
        FriendshipStatusUpdates mine = updates(0);
        assertEquals("James", mine.BLOCKERS_WHO_UNBLOCKED.get(0).getFirstName());
        assertEquals("James", mine.REMOVED_FRIENDS.get(0).inviteeAccount.getFirstName());
        assertTrue(mine.RECEIVED_INVITES.isEmpty());
    }
}
