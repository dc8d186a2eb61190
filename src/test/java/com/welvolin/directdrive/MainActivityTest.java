/*
 * Drives the app's first run through the start screen into MainActivity, then checks drawer
 * navigation, the Log Trip banner timer on pause, and a push message handed to MainActivity. The
 * tests share the app and the main controller that AppHost holds, so each one launches or builds
 * MainActivity before it taps the drawer or reads the screen. Service requests that the app starts
 * stay queued until runServices is called. That is why each step that sends a request is followed
 * by runServices before its result is checked.
 */
package com.welvolin.directdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fenneria.android.sdk.ApiService;

import com.fenneria.android.sdk.response.UpgradeAccountResponse;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.activity.StartupActivity;
import com.welvolin.directdrive.fragment.AboutFragment;
import com.welvolin.directdrive.fragment.AccountFragment;
import com.welvolin.directdrive.fragment.AchievementsFragment;
import com.welvolin.directdrive.fragment.ConnectFriendsFragment;
import com.welvolin.directdrive.fragment.LeaderboardHomeFragment;
import com.welvolin.directdrive.fragment.LogTripFragment;
import com.welvolin.directdrive.fragment.RewardsActivationFragment;
import com.welvolin.directdrive.fragment.TripHistoryFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: the start screen, MainActivity that it opens, its drawer, and a push it is handed. */
public class MainActivityTest extends AppHost {

    @Test
    public void theStartScreenSetsUpAFreshInstallBeforeMainActivity() {
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
        EditText zip = (EditText) start.findViewById(R.id.startup_zip_code);
        // A four-digit code must be refused on submit, with the zip error on the field. Nothing
        // may be sent: the null next service shows that the check runs before any request.
        type(start, zip, "3280");
        start.findViewById(R.id.startup_submit).performClick();
        assertEquals(app.getString(R.string.zip_code_error), zip.getError().toString());
        assertNull(shadowOf(app).getNextStartedService());

        type(start, zip, "32801");
        // With a five-digit code, the no button is tapped before submitting. This path is expected
        // to finish the start screen once the queued requests have run.
        start.findViewById(R.id.startup_button_no).performClick();
        start.findViewById(R.id.startup_submit).performClick();
        runServices();
        assertTrue(start.isFinishing());
        // MainActivity is built from the intent the start screen launched and kept in the shared
        // main field for the rest of the test.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        // After registration, the device ID saved in the SDK's preferences and the one in the
        // app's datastore must agree.
        int device = sdkPrefs().getInt("DeviceID");
        assertEquals(device, datastore().getDeviceID());
        // The first request MainActivity sends: the friendship activation status.
        assertEquals(device, shadowOf(app).peekNextStartedService().getIntExtra(ApiService.EXTRA_DEVICE_ID, 0));
        // The peeked request is still queued, so it is run here. Afterwards a generated e-mail
        // address must be stored in the SDK preferences.
        runServices();
        assertFalse(sdkPrefs().getString("FakeEmailAddress").isEmpty());
        // These are the ten drawer labels for a newly set-up install, in this exact order, and Log
        // Trip is the first screen shown.
        assertEquals(Arrays.asList("Log Trip", "Trip History", "Rewards", "DirectDrive Challenge", "Leaderboard",
                "Friends", "About", "Get a Quote", "Achievements", "Account"), drawer());
        assertTrue(screen() instanceof LogTripFragment);

        // Opened again: straight to MainActivity.
        assertTrue(Robolectric.buildActivity(StartupActivity.class).setup().get().isFinishing());
        // The finished start screen must have handed over to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyDrawerItemOpensItsScreen() {
        launch();
        // The account is upgraded to a full one, with a name, e-mail and password, before any item
        // is tapped.
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);

        // Each pair is a drawer label resource and the fragment class it must show. Log Trip comes
        // last, so the loop also checks going back to the first screen.
        Object[][] screens = {
                {R.string.trip_history, TripHistoryFragment.class}, {R.string.rewards, RewardsActivationFragment.class},
                {R.string.leaderboard, LeaderboardHomeFragment.class}, {R.string.FriendShip, ConnectFriendsFragment.class},
                {R.string.about, AboutFragment.class}, {R.string.achievements, AchievementsFragment.class},
                {R.string.account, AccountFragment.class}, {R.string.log_trip, LogTripFragment.class}};
        for (Object[] item : screens) {
            tapDrawer((Integer) item[0]);
            // The exact class is compared, so a subclass of the expected fragment would fail.
            assertEquals(item[1], screen().getClass());
        }

        // These two items open an outside page instead of a screen, so the data URI of the started
        // activity's intent is checked.
        tapDrawer(R.string.menu_item_directdriver_challenge);
        assertEquals("http://www.insurer.example/drive-challenge", shadowOf(app).getNextStartedActivity().getDataString());
        tapDrawer(R.string.quote_with_direct);
        assertEquals("https://example.com/quote", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void theLogTripBannersStopCyclingWhileTheAppIsAway() {
        // Two banners are seeded before launch, so the Log Trip screen has more than one to cycle
        // through.
        datastore().setSlotOneBanners(Arrays.asList("http://127.0.0.1:18089/retina/a.png", "http://127.0.0.1:18089/retina/b.png"));
        launch();
        assertTrue(screen() instanceof LogTripFragment);
        // Only pause is called. The check below needs no scheduled main-looper task to remain once
        // the activity is paused.
        main.pause();
        // Nothing is left to run later, such as the next banner.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aParsePushShowsItsMessage() {
        // The app is set up first, so the push intent with its JSON payload under the
        // com.parse.Data extra reaches an app that already exists.
        launch();
        // The push opens MainActivity.
        open(new Intent(app, MainActivity.class).putExtra("com.parse.Data", "{\"alert\":\"Drive safe this weekend\"}"));

        // Every dialog shown so far is read, not just the latest, so other dialogs raised at
        // launch cannot hide the message. Each dialog must have a standard message TextView for
        // the cast to succeed.
        List<String> shown = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown.add(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        }
        assertTrue(shown.contains("Drive safe this weekend"));
    }
}
