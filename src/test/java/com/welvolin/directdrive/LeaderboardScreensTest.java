/*
 * Drives the leaderboard hub and its boards through Robolectric: each test builds accounts, trips
 * and challenges with the host's helpers, signs Maria in on PHONE_A, opens Leaderboard from the
 * drawer and checks the rows a screen draws and those stored in the datastore tables. Members and
 * challenges are added through the "+" action item, which opens a details screen with an
 * expandable friend list, and removed with a row's minus button followed by running services.
 * Other tests cover the state ranking's two sections and its share intent, a removal that fails on
 * the server, and statistics that arrive after the app has paused and resumed.
 */
package com.welvolin.directdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.response.BaseResponse;
import com.fenneria.android.sdk.response.ChallengeFriendsResponse;
import com.welvolin.directdrive.fragment.LeaderboardBuddiesFragment;
import com.welvolin.directdrive.fragment.LeaderboardFavFragmentDetails;
import com.welvolin.directdrive.fragment.LeaderboardFragment;
import com.welvolin.directdrive.fragment.LeaderboardFriendsFragment;
import com.welvolin.directdrive.fragment.LeaderboardHeadtoHeadFragment;
import com.welvolin.directdrive.fragment.LeaderboardHeadtoHeadFragmentDetails;
import com.welvolin.directdrive.fragment.LeaderboardHomeFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The leaderboard screens, from the drawer's Leaderboard item. */
public class LeaderboardScreensTest extends AppHost {

    /**
     * Typed as ListView, it also serves for the details screen's expandable friend list, which
     * callers cast further.
     */
    private ListView list(int id) {
        return (ListView) screen().getView().findViewById(id);
    }

    /** The challenge of the phone's account to the friend given, as the head-to-head screen sends it. */
    private void challenge(long friend) {
        // The id goes as the one element of an ArrayList of strings; "" + friend gives the long's
        // decimal text.
        send(job(ApiService.REQUEST_CHALLENGE_FRIENDS).putExtra(ApiService.EXTRA_LEADERBOARD_ACCOUNTID_LIST,
                new ArrayList<String>(Arrays.asList("" + friend))), ChallengeFriendsResponse.class);
    }

    /** Taps "+" in the action bar, the item the screen adds without an id. */
    private void plus() {
        menuItem(0);
    }

    @Test
    public void theHubStoresTypesLeaderboardsAndMembersAndOffersFourChoices() {
        // The returned id is the one challenged below, while datastore holds the account left
        // signed in; both ids then show as members of the one head-to-head board.
        long maria = friends("James");
        long james = datastore().getAccountId();
        challenge(maria);
        signInOn(PHONE_A, "maria@example.com", "secret1");
        launch();

        tapDrawer(R.string.leaderboard);

        assertTrue(screen() instanceof LeaderboardHomeFragment);
        // Three board types are stored, and the only board is of type 2, head to head.
        assertEquals(Arrays.asList("0 Friends", "1 Favorite", "2 HeadToHead"), rows("DFLeaderboardType", "leaderboardTypeId", "name"));
        assertEquals(Arrays.asList("2"), rows("DFLeaderboard", "leaderboardTypeId"));
        // Both accounts are members of it with user type 21.
        assertEquals(Arrays.asList(james + " 21", maria + " 21"), rows("DFLeaderboardUser", "accountId", "userType"));
        assertEquals(Arrays.asList("James Santos Friend"), rows("DGFriend", "name", "status"));
        assertEquals("Leaderboard Friends Favourites Head to Head", texts(screen().getView()));
    }

    @Test
    public void theStateLeaderboardShowsFiveAboveAndBelowTheUserAndTheTop20AndShares() throws Exception {
        // 13 drivers this week: six with two trips, then Maria and six more with one.
        for (int i = 0; i < 13; i++) {
            // Each driver gets its own install, numbered "350000000000110" to "350000000000122".
            install("3500000000001" + (10 + i));
            // Driver 6, the seventh, upgrades as Maria; the others only register a device.
            send(i == 6 ? upgrade("Maria", "maria@example.com", "secret1") : job(ApiService.REQUEST_GET_DEVICE), BaseResponse.class);
            // The first six drivers upload two trips each and the rest one, which leaves Maria at
            // rank 7.
            for (int trip = 0; trip < (i < 6 ? 2 : 1); trip++) {
                // The second trip starts 200000 ms after the first, both within the last 400000
                // ms.
                uploadTrip(System.currentTimeMillis() - 400000 + trip * 200000, 150, 25f);
            }
        }
        signInOn(PHONE_A, "maria@example.com", "secret1");
        // Installed before launch, the share target is what the share intent below resolves to.
        installShareTarget();
        launch();
        tapDrawer(R.string.leaderboard);

        tap(R.id.btn_state_leaderboard);

        assertTrue(screen() instanceof LeaderboardFragment);
        ListView ranking = list(android.R.id.list);
        List<String> ranks = new ArrayList<String>();
        for (int i = 0; i < ranking.getAdapter().getCount(); i++) {
            // Rows come straight from the adapter, so all 24 are read even if the list hasn't laid
            // them out.
            View row = ranking.getAdapter().getView(i, null, ranking);
            // A row showing its pinned header starts a section, and the section title is prefixed
            // to its rank.
            String section = row.findViewById(R.id.pinned_header).getVisibility() == View.VISIBLE
                    ? ((TextView) row.findViewById(R.id.rank_header)).getText() + ":" : "";
            ranks.add(section + ((TextView) row.findViewById(R.id.leaderboard_rank)).getText());
            // Index 5 is Maria, at rank 7 after ranks 2 to 6; her name ends with a period and is
            // drawn dark red.
            if (i == 5) {
                TextView name = (TextView) row.findViewById(R.id.leaderboard_item_name);
                assertEquals("Maria Santos.", name.getText().toString());
                assertEquals(app.getResources().getColor(R.color.dark_red), name.getCurrentTextColor());
            }
        }
        // Your Ranking runs 2 to 12, five either side of Maria's 7; Top 20 holds all 13 drivers.
        assertEquals(Arrays.asList("Your Ranking:2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
                "Top 20:1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"), ranks);

        // The share menu is set once the list is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second time, the text is the one for the target picked the first time.
        for (int time = 1; time <= 2; time++) {
            Intent shared = share();
            assertEquals(TWITTER, shared.getComponent());
            assertEquals("image/*", shared.getType());
            assertEquals("See how I rank among safe drivers with DirectDrive: https://example.com/app/android",
                    shared.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("DirectDriveScreenshot.jpg", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        }
    }

    @Test
    public void friendsAndFavouritesLeaderboardsRankTheirMembersWhoCanBeAddedAndRemoved() throws Exception {
        friends("James");
        uploadTrip(System.currentTimeMillis() - 200000, 150, 25f);
        signInOn(PHONE_A, "maria@example.com", "secret1");
        activateFriendship();
        launch();
        tapDrawer(R.string.leaderboard);

        tap(R.id.btn_friends_leaderboard);
        assertTrue(screen() instanceof LeaderboardFriendsFragment);
        // James has the 8 points of the trip and Maria 0.
        assertEquals(Arrays.asList("Your Ranking Points 1 James Santos 8", "2 Maria Santos 0"), shown(list(android.R.id.list)));

        // Back returns to the hub, and services run so it settles before the next board is picked.
        main.get().onBackPressed();
        runServices();
        tap(R.id.btn_favourites_leaderboard);
        assertTrue(screen() instanceof LeaderboardBuddiesFragment);
        assertEquals(Arrays.asList("Favourites You have no favourites yet. Tap + to add some."), shown(list(android.R.id.list)));

        plus();
        assertTrue(screen() instanceof LeaderboardFavFragmentDetails);
        ExpandableListView friends = (ExpandableListView) list(R.id.frndlist_leaderboard);
        assertEquals(Arrays.asList("James Santos Add"), shown(friends));
        // Marking James and tapping done stores him as a favourite and returns to the favourites
        // board, his row now with Remove.
        friends.getChildAt(0).findViewById(R.id.lbaddfriend).performClick();
        tap(R.id.btn_done);
        assertTrue(screen() instanceof LeaderboardBuddiesFragment);
        assertEquals(Arrays.asList("Favourites 1 James Santos 8 Remove", "2 Maria Santos 0"), shown(list(android.R.id.list)));

        // Idled first so the rows are laid out before the minus button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        list(android.R.id.list).getChildAt(0).findViewById(R.id.btn_minus_leaderboardbuddy).performClick();
        runServices();
        assertEquals(Arrays.asList("Favourites You have no favourites yet. Tap + to add some."), shown(list(android.R.id.list)));
    }

    @Test
    public void headToHeadShowsChallengesOwnedAndNotOwnedAndANewOneCanBeMadeAndRemoved() throws Exception {
        // Ann's challenge to Maria is the board Maria doesn't own, stored with isOwned 0 as the
        // last assert shows.
        long maria = friends("James", "Ann");
        uploadTrip(System.currentTimeMillis() - 200000, 150, 25f);
        challenge(maria);
        signInOn(PHONE_A, "maria@example.com", "secret1");
        activateFriendship();
        launch();
        tapDrawer(R.string.leaderboard);

        tap(R.id.btn_headtohead_leaderboard);
        assertTrue(screen() instanceof LeaderboardHeadtoHeadFragment);
        String annsChallenge = "Active Head to Head Hide Points Ann Santos 8.0 Maria Santos. 0.0";
        String none = "Points You have no head to head challenges yet. Tap + to challenge a friend.";
        // The owned section is empty, shown ahead of Ann's challenge.
        assertEquals(Arrays.asList(none, annsChallenge), shown(list(R.id.list_onetoone)));

        plus();
        assertTrue(screen() instanceof LeaderboardHeadtoHeadFragmentDetails);
        ExpandableListView friends = (ExpandableListView) list(R.id.frndlist_leaderboard);
        assertEquals(Arrays.asList("James Santos Challenge"), shown(friends));
        friends.getChildAt(0).findViewById(R.id.lbaddfriend).performClick();
        tap(R.id.btn_done);
        assertTrue(screen() instanceof LeaderboardHeadtoHeadFragment);
        // The new challenge Maria owns leads the list with a Remove button; Ann's has none.
        assertEquals(Arrays.asList("Points James Santos 0.0 Maria Santos. 0.0 Remove", annsChallenge), shown(list(R.id.list_onetoone)));

        shadowOf(Looper.getMainLooper()).idle();
        list(R.id.list_onetoone).getChildAt(0).findViewById(R.id.btn_minus_leaderboard_onetoone).performClick();
        runServices();
        assertEquals(Arrays.asList(none, annsChallenge), shown(list(R.id.list_onetoone)));
        // After removal only Ann's board remains, still not owned.
        assertEquals(Arrays.asList("0"), rows("DFLeaderboard", "isOwned"));
    }

    @Test
    public void aChallengeTheServerNoLongerHasFailsToBeRemovedAndTheScreenStaysUsable() throws Exception {
        friends("James");
        signInOn(PHONE_A, "maria@example.com", "secret1");
        activateFriendship();
        launch();
        tapDrawer(R.string.leaderboard);
        tap(R.id.btn_headtohead_leaderboard);
        plus();
        ((ExpandableListView) list(R.id.frndlist_leaderboard)).getChildAt(0).findViewById(R.id.lbaddfriend).performClick();
        tap(R.id.btn_done);
        // Removed already, from another of Maria's phones.
        send(job(ApiService.REQUEST_REMOVE_LB).putExtra(ApiService.EXTRA_LEADERBOARD_ID,
                Integer.parseInt(rows("DFLeaderboard", "leaderboardId").get(0))), BaseResponse.class);

        shadowOf(Looper.getMainLooper()).idle();
        list(R.id.list_onetoone).getChildAt(0).findViewById(R.id.btn_minus_leaderboard_onetoone).performClick();
        runServices();
        // The overlay being gone shows the failed removal left the screen usable.
        assertEquals(View.GONE, screen().getView().findViewById(R.id.loading_overlay).getVisibility());
    }

    @Test
    public void aFriendsStatisticsArrivingAfterTheAppCameBackAreNotShown() throws Exception {
        friends("James");
        signInOn(PHONE_A, "maria@example.com", "secret1");
        activateFriendship();
        launch();
        tapDrawer(R.string.leaderboard);
        // The same steps run for the favourites board and then the head-to-head one.
        for (int board : new int[] {R.id.btn_favourites_leaderboard, R.id.btn_headtohead_leaderboard}) {
            tap(board);
            plus();
            ExpandableListView friends = (ExpandableListView) list(R.id.frndlist_leaderboard);
            friends.performItemClick(friends.getChildAt(0), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            // Pausing and resuming before services run makes the statistics answer arrive after
            // the app came back.
            main.pause().resume();
            runServices();
            // Still two rows, the friend's group and the row opened below it; the late answer
            // added none.
            assertEquals(2, friends.getChildCount());
            // Back to the hub before the next board is tapped.
            tapDrawer(R.string.leaderboard);
        }
    }
}
