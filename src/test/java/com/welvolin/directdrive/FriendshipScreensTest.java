/*
 * Drives the app's friendship screens through Robolectric: each test first builds server state
 * with the host's helpers (accounts on several phones, invites, trips), then taps through the
 * fragments and checks both what the lists show and what the DGFriend table holds. The private
 * helpers find a list on the current screen, open one of its groups and click a button on the
 * opened row, running services after the click. The Facebook tests open a session whose token
 * matches the one FacebookGraph is given and keep FacebookGraph open only around the steps that
 * reach Graph. Each of them clears the active session in finally, so a failing test doesn't leave
 * it to the next.
 */
package com.welvolin.directdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.Settings;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.domain.FriendshipStatusUpdates;
import com.fenneria.android.sdk.response.AcceptInviteResponse;
import com.fenneria.android.sdk.response.LeaderboardFriendsCountResponse;
import com.fenneria.android.sdk.response.UpgradeAccountResponse;
import com.welvolin.directdrive.activity.PopupFriendDetailsActivity;
import com.welvolin.directdrive.fragment.CombinedFriendsContactsFragment;
import com.welvolin.directdrive.fragment.ConnectContactsFragment;
import com.welvolin.directdrive.fragment.ConnectFriendsFragment;
import com.welvolin.directdrive.fragment.FriendsFragment;
import com.welvolin.directdrive.fragment.LogTripFragment;
import com.welvolin.directdrive.fragment.PhoneContactsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

/** The friendship screens, from the drawer's Friends item. */
public class FriendshipScreensTest extends AppHost {

    /**
     * The view comes from whatever fragment screen() returns now, so callers look the list up
     * again after each navigation rather than keep an old one.
     */
    private ExpandableListView list(int id) {
        return (ExpandableListView) screen().getView().findViewById(id);
    }

    /** Taps a group of the list (it opens), and returns the row that opened below it. */
    private View open(ExpandableListView list, int group) {
        // The click goes to the visible child at the group's index, so group numbers equal child
        // indexes only while no group above is open.
        list.performItemClick(list.getChildAt(group), group, 0);
        // Idling the main looper lets the expansion lay out before the new row is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The opened row sits right after its group; null comes back when nothing opened, as the
        // Facebook test asserts for a friend still being requested.
        return list.getChildAt(group + 1);
    }

    private void click(View row, int button) {
        row.findViewById(button).performClick();
        // Services run after the click so that work the button hands off finishes before the
        // caller checks the screen.
        runServices();
    }

    /** Maria (this phone) is Ann's friend and has James's invite (James is on PHONE_C). */
    private void friendAndInvite() throws Exception {
        friends("Ann");
        // Uploaded before switching phones, this trip gives Ann the 8 points and 2 miles the
        // statistics popup shows later.
        uploadTrip(System.currentTimeMillis() - 200000, 150, 25f);
        install(PHONE_C);
        // James upgrades on PHONE_C with a phone number, and the invite to Maria then goes out
        // from his account.
        send(upgrade("James", "james@example.com", "secret2").putExtra(ApiService.EXTRA_PHONE, "8135550300"),
                UpgradeAccountResponse.class);
        invite("maria@example.com");
        // Signing in on PHONE_A last leaves Maria's phone as the one the tests launch.
        signInOn(PHONE_A, "maria@example.com", "secret1");
    }

    @Test
    public void anInviteSwitchesFriendshipOnAndTheSyncedFriendsAreListed() throws Exception {
        // Only Ann's friendship and James's invite exist before launch; opening Friends both sets
        // the activation flag and stores both people in DGFriend, as the asserts below check.
        friendAndInvite();
        launch();

        tapDrawer(R.string.FriendShip);

        assertTrue(screen() instanceof ConnectFriendsFragment);
        assertTrue(datastore().getFriendshipActivationStatus());
        assertEquals(Arrays.asList("Ann Santos Friend", "James Santos Invitation"), rows("DGFriend", "name", "status"));
        // Skipping both intro screens reaches the combined list; the second visit below goes
        // straight there because friendship is now on.
        tap(R.id.skip_start_frnd);
        assertTrue(screen() instanceof ConnectContactsFragment);
        tap(R.id.skip_start_contact);
        assertTrue(screen() instanceof CombinedFriendsContactsFragment);
        assertEquals(Arrays.asList("Ann Santos Friend", "James Santos Invitation"), shown(list(R.id.friends_list)));
        // Switched on, the drawer's Friends item opens the list.
        tapDrawer(R.string.log_trip);
        tapDrawer(R.string.FriendShip);
        assertTrue(screen() instanceof CombinedFriendsContactsFragment);
    }

    @Test
    public void phoneContactsAreInvitedByTextMessageAndEmail() throws Exception {
        // Ann has only a number and Bob only an email, so one is invited by text message and the
        // other by email.
        contacts.add("Ann Lee", "(813) 555-0401", null);
        contacts.add("Bob Ray", null, "bob@example.com");
        launch();
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);
        tapDrawer(R.string.FriendShip);
        tap(R.id.skip_start_frnd);
        tap(R.id.next_start_frnd_contact);
        // The positive answer is what leads on to the phone contacts screen asserted next.
        answer(DialogInterface.BUTTON_POSITIVE);

        assertTrue(screen() instanceof PhoneContactsFragment);
        ExpandableListView contactList = list(R.id.fb_list_friends);
        assertEquals(Arrays.asList("Ann Lee Add Friend", "Bob Ray Add Friend"), shown(contactList));
        contactList.getChildAt(0).findViewById(R.id.fbaddfriend).performClick();
        contactList.getChildAt(1).findViewById(R.id.fbaddfriend).performClick();
        tap(R.id.fb_next);
        answer(DialogInterface.BUTTON_POSITIVE);
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // The number is sent with its space dropped: "(813) 555-0401" becomes "(813)555-0401".
        assertEquals("(813)555-0401", sms.getDestinationAddress());
        assertEquals(Arrays.asList("Maria Santos (maria@example.com) invites you to drive with DirectDrive: https://example.com/app/android"),
                sms.getParts());
        // The radio reports the message sent.
        app.sendOrderedBroadcast(shadowOf(sms.getSentIntents().get(0)).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
        // Services run so the reported result reaches the app before the list is checked.
        runServices();

        assertTrue(screen() instanceof CombinedFriendsContactsFragment);
        assertEquals(Arrays.asList("Ann Lee Requested", "Bob Ray Requested"), shown(list(R.id.friends_list)));
        // Maria's activity is destroyed before PHONE_B is used; Bob upgrading there and finding
        // Maria's invite shows the email invite reached the server.
        main.pause().stop().destroy();
        install(PHONE_B);
        send(upgrade("Bob", "bob@example.com", "secret2"), UpgradeAccountResponse.class);
        assertEquals("Maria", updates(0).RECEIVED_INVITES.get(0).inviterAccount.getFirstName());
    }

    @Test
    public void friendsAreAcceptedBlockedUnblockedAndRemovedAndTheirStatisticsShown() throws Exception {
        friendAndInvite();
        // Switched on up front, Friends opens the combined list directly, without the intro
        // screens.
        activateFriendship();
        launch();
        tapDrawer(R.string.FriendShip);
        assertEquals(Arrays.asList("Ann Santos Friend", "James Santos Invitation"), shown(list(R.id.friends_list)));

        // Group 1 is James's invitation; accepting it turns his row to Friend.
        click(open(list(R.id.friends_list), 1), R.id.btnAccept);
        assertEquals(Arrays.asList("Ann Santos Friend", "James Santos Friend"), shown(list(R.id.friends_list)));

        // Clicking Ann's name starts the popup activity, which is then built from the started
        // intent so its text can be read.
        click(list(R.id.friends_list).getChildAt(0), R.id.fbname);
        PopupFriendDetailsActivity popup = Robolectric.buildActivity(PopupFriendDetailsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Ann's statistics: 8 points and 2 miles from the trip friendAndInvite uploaded, and 1
        // friend.
        assertEquals("Ann Santos Friend 8 Points 1 Friends 2 Miles", texts(popup.getWindow().getDecorView()));

        click(open(list(R.id.friends_list), 0), R.id.btnBlock);
        assertEquals(Arrays.asList("Ann Santos Blocked", "James Santos Friend"), shown(list(R.id.friends_list)));
        // Unblocking drops Ann from the list entirely rather than showing her as Friend again.
        click(open(list(R.id.friends_list), 0), R.id.btnUnblock);
        assertEquals(Arrays.asList("James Santos Friend"), shown(list(R.id.friends_list)));
        // With Ann gone James is group 0, so the same index now removes him.
        click(open(list(R.id.friends_list), 0), R.id.btnUnfriend);
        assertTrue(shown(list(R.id.friends_list)).isEmpty());
        // The server agrees with the empty list: the friends count asked of it afterwards is 0.
        assertEquals(0, (int) send(job(ApiService.REQUEST_LEADERBOARDS_FRIENDS_COUNT), LeaderboardFriendsCountResponse.class).data);
    }

    @Test
    public void anInvitationFoundBySearchIsAcceptedForThatFriend() throws Exception {
        friendAndInvite();
        activateFriendship();
        launch();
        tapDrawer(R.string.FriendShip);
        ((EditText) screen().getView().findViewById(R.id.searchbox)).setText("james");
        assertEquals(Arrays.asList("James Santos Invitation"), shown(list(R.id.friends_list)));

        click(open(list(R.id.friends_list), 0), R.id.btnAccept);
        // Once accepted, the list shows both friends again, Ann included, while the search text is
        // still set.
        assertEquals(Arrays.asList("Ann Santos Friend", "James Santos Friend"), shown(list(R.id.friends_list)));
    }

    /** The user's Facebook login, with the token that FacebookGraph answers. */
    private void facebookLogin() {
        // The token must match the one each FacebookGraph below is opened with, or every Graph
        // request gets the 400 invalid-token answer; it expires an hour ahead, well after the test
        // ends.
        Session.openActiveSessionWithAccessToken(app, AccessToken.createFromExistingAccessToken("CAAFtoken",
                new Date(System.currentTimeMillis() + 3600000), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                Arrays.asList("user_birthday", "email")), null);
    }

    /**
     * Maria's /me answer, with Graph id 1001, apart from the 1002 and 1003 her friends use.
     */
    private static final String ME = "{\"id\":\"1001\",\"name\":\"Maria Santos\"}";

    @Test
    public void aFacebookFriendFoundBySearchIsBlockedAndStoredAsBlocked() throws Exception {
        // Maria (this phone) invited Ann and James, who accepted; both are on Facebook.
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);
        invite("ann@example.com");
        invite("james@example.com");
        String[] names = {"Ann", "James"}, phones = {PHONE_B, PHONE_C};
        // Each friend upgrades on their own phone with a Facebook id (1002 for Ann, 1003 for
        // James) matching the ids in the /me/friends answer below, then accepts Maria's invite.
        for (int i = 0; i < 2; i++) {
            install(phones[i]);
            send(upgrade(names[i], names[i].toLowerCase() + "@example.com", "secret2").putExtra(ApiService.EXTRA_FB_ID, 1002L + i)
                    .putExtra(ApiService.EXTRA_FB_TOKEN, "fb-token-" + i), UpgradeAccountResponse.class);
            FriendshipStatusUpdates.ReceivedInvites invite = updates(0).RECEIVED_INVITES.get(0);
            send(job(ApiService.REQUEST_ACCEPT_INVITE).putExtra(ApiService.EXTRA_INVITE_ID, invite.inviteId)
                    .putExtra(ApiService.EXTRA_INVITE_HASH, invite.invitationHash), AcceptInviteResponse.class);
        }
        signInOn(PHONE_A, "maria@example.com", "secret1");
        activateFriendship();
        launch();
        facebookLogin();
        // Inside this block Graph answers /me and /me/friends for the token and the SDK runs its
        // requests on the calling thread, so the Facebook list is filled by the time a tap
        // returns.
        try (FacebookGraph graph = new FacebookGraph("CAAFtoken", "/me", ME, "/me/friends", "{\"data\":["
                + "{\"id\":\"1002\",\"name\":\"Ann Santos\",\"username\":\"ann.santos\",\"picture\":{\"data\":{\"url\":\"https://example.com/ann.jpg\"}}},"
                + "{\"id\":\"1003\",\"name\":\"James Santos\",\"username\":\"james.santos\",\"picture\":{\"data\":{\"url\":\"https://example.com/james.jpg\"}}}]}")) {
            tapDrawer(R.string.FriendShip);
            tap(R.id.find_facebook);
            assertTrue(screen() instanceof FriendsFragment);
            assertEquals(Arrays.asList("Ann Santos Friend", "James Santos Friend"), shown(list(R.id.fb_list_friends)));
            ((EditText) screen().getView().findViewById(R.id.searchbox)).setText("james");
            // With the search set, James is group 0.
            click(open(list(R.id.fb_list_friends), 0), R.id.btnBlock);
        } finally {
            Session.setActiveSession(null);
        }
        // Stored as the list reads it back, James shows Blocked, with Unblock, when the list is next loaded.
        assertEquals(Arrays.asList("Ann Santos Friend", "James Santos Blocked"), rows("DGFriend", "name", "status"));
    }

    @Test
    public void leavingTheFacebookFriendsBeforeFacebookAnswersIsHarmless() throws Exception {
        launch();
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);
        facebookLogin();
        List<Runnable> loading = new ArrayList<Runnable>();
        try (FacebookGraph graph = new FacebookGraph("CAAFtoken", "/me", ME, "/me/friends",
                "{\"data\":[{\"id\":\"1002\",\"name\":\"James Santos\",\"username\":\"james.santos\",\"picture\":{\"data\":{\"url\":\"https://example.com/james.jpg\"}}}]}")) {
            // Set after FacebookGraph's own executor, this one queues the SDK's work instead of
            // running it; close still restores the executor saved before the block.
            Settings.setExecutor(loading::add);
            tapDrawer(R.string.FriendShip);
            tap(R.id.next_start_frnd);
            assertTrue(screen() instanceof FriendsFragment);
            // The user leaves for Log Trip before any Graph request has run.
            tapDrawer(R.string.log_trip);
            // Only now do the queued requests run and deliver answers to a fragment no longer
            // shown; the test passes if this throws nothing and Log Trip stays on screen.
            loading.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Session.setActiveSession(null);
        }
        assertTrue(screen() instanceof LogTripFragment);
    }

    @Test
    public void facebookFriendsAreAskedOfFacebookWithTheUsersSessionAndInvitedByTheirFacebookId() throws Exception {
        // James registers first on PHONE_C with Facebook id 1002, the id the /me/friends answer
        // gives him, so the Facebook friend matches his account.
        install(PHONE_C);
        send(upgrade("James", "james@example.com", "secret2").putExtra(ApiService.EXTRA_FB_ID, 1002L)
                .putExtra(ApiService.EXTRA_FB_TOKEN, "james-fb-token"), UpgradeAccountResponse.class);
        install(PHONE_A);
        launch();
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);
        facebookLogin();
        try (FacebookGraph graph = new FacebookGraph("CAAFtoken", "/me", ME, "/me/friends", "{\"data\":[{\"id\":\"1002\",\"name\":\"James Santos\",\"username\":\"james.santos\","
                        + "\"picture\":{\"data\":{\"url\":\"https://example.com/james.jpg\"}}}]}")) {
            tapDrawer(R.string.FriendShip);
            tap(R.id.next_start_frnd);

            assertTrue(screen() instanceof FriendsFragment);
            assertEquals(Arrays.asList("James Santos Add Friend"), shown(list(R.id.fb_list_friends)));
            list(R.id.fb_list_friends).getChildAt(0).findViewById(R.id.fbaddfriend).performClick();
            // Requesting, James has no row to open.
            assertNull(open(list(R.id.fb_list_friends), 0));
            // Next sends the marked request and moves on to the combined list, checked after the
            // block.
            tap(R.id.fb_next);
        } finally {
            Session.setActiveSession(null);
        }
        assertTrue(screen() instanceof CombinedFriendsContactsFragment);
        assertEquals(Arrays.asList("James Santos Requested"), shown(list(R.id.friends_list)));
        main.pause().stop().destroy();
        // Signed in as James, the request shows up as an invite from Maria.
        signInOn(PHONE_C, "james@example.com", "secret2");
        assertEquals("Maria", updates(0).RECEIVED_INVITES.get(0).inviterAccount.getFirstName());
    }
}
