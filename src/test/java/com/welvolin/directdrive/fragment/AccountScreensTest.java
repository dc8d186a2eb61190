/*
 * Walks the account screens in the order a user would: sign-up field by field, signing in again on
 * LogInActivity after the app is installed again, a forgotten password and a profile update, and
 * sign-up through a Facebook session. The app's server requests run only when runServices is
 * called. Each test therefore clicks, runs services, and then checks dialogs, toasts, the
 * datastore or the drawer. The view and pickBirthday helpers act on the fragment that screen()
 * returns, which changes as drawer items are tapped.
 */
package com.welvolin.directdrive.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.doomonafireball.betterpickers.datepicker.DatePicker;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.fenneria.android.sdk.response.UpgradeAccountResponse;
import com.welvolin.directdrive.AppHost;
import com.welvolin.directdrive.FacebookGraph;
import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.LogInActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The account screens as the user goes through them: sign up, sign in, forgot password, update. */
public class AccountScreensTest extends AppHost {

    @Test
    public void aFullAccountIsCreatedWithEmailOnceEveryFieldIsFilled() {
        launch();
        tapDrawer(R.string.account);
        AccountFragment account = (AccountFragment) screen();

        // Each empty field is pointed out in turn, and nothing is sent until all are filled.
        Object[][] fields = {{R.id.first_name_field, "Maria", "Please enter a first name."},
                {R.id.last_name_field, "Santos", "Please enter a last name."},
                {R.id.birthday_field, null, "Please select a birthday."},
                {R.id.email_field, "maria@example.com", "Please enter an email address."},
                {R.id.phone_field, "8135550188", "Please enter a phone number."},
                {R.id.password_field, "secret123", "Please enter a password."}};
        // Each round submits first, so the error it checks belongs to the first empty field. That
        // field is then filled, and the next round expects the next field's error.
        // peekNextStartedService staying null shows that no request leaves while any field is
        // empty.
        for (Object[] field : fields) {
            view(R.id.submit_btn).performClick();
            TextView input = (TextView) view((Integer) field[0]);
            assertEquals(field[2], String.valueOf(input.getError()));
            assertNull(shadowOf(app).peekNextStartedService());
            // The birthday has no typed value; its null entry marks that it is set through the
            // date picker instead.
            if (field[1] == null) {
                // For these arguments, the datastore check below expects the birthday 5/12/1980.
                pickBirthday(account, 1980, 4, 12);
            } else {
                type(main.get(), input, (String) field[1]);
            }
        }
        // With all six fields filled, the submit starts the request, and runServices completes it
        // before the welcome dialog and the datastore are read.
        view(R.id.submit_btn).performClick();
        runServices();

        assertEquals(app.getString(R.string.dialog_account_welcome_message), dialogMessage());
        assertEquals("maria@example.com", datastore().getEmailAddress());
        assertEquals("5/12/1980", datastore().getBirthday());
        // Once a full account exists, the form swaps its submit button for the update button.
        assertEquals(View.VISIBLE, view(R.id.update_account_btn).getVisibility());
        assertEquals(View.GONE, view(R.id.submit_btn).getVisibility());
    }

    @Test
    public void signingInOnLogInTakesTheAccountBackAfterAWrongPassword() {
        // The account exists on the server before the app is installed again, so the fresh install
        // has to sign in to get it back.
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);
        install(PHONE_A); // the app installed again
        launch();
        tapDrawer(R.string.account);
        // The intent this starts is kept so that LogInActivity's result can be handed back against
        // it later.
        view(R.id.log_in_btn).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class, started).setup().get();

        EditText password = (EditText) login.findViewById(R.id.password_field);
        type(login, (EditText) login.findViewById(R.id.email_field), "maria@example.com");
        type(login, password, "secret9");
        // The sign-in button is found by its position, as the third child of the password field's
        // parent, not by an id.
        View logIn = ((ViewGroup) password.getParent()).getChildAt(2);
        logIn.performClick();
        runServices();
        // A wrong password shows the error dialog and leaves LogInActivity open for another try.
        assertEquals(app.getString(R.string.dialog_log_in_error_message), dialogMessage());
        assertFalse(login.isFinishing());

        type(login, password, "secret1");
        logIn.performClick();
        runServices();
        assertTrue(login.isFinishing());
        // Robolectric does not pass results between activities here. The finished login's result
        // code is handed to the main activity for the original intent, and the looper is idled so
        // that the account screen refreshes with the email.
        shadowOf(main.get()).receiveResult(started, shadowOf(login).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("maria@example.com", ((TextView) view(R.id.email_field)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.update_account_btn).getVisibility());
    }

    @Test
    public void forgotPasswordAndAProfileUpdateFromTheAccountScreen() {
        launch();
        // The full account is created right after launch, so the account screen opens already
        // signed up.
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);
        tapDrawer(R.string.account);
        view(R.id.forgot_password_btn).performClick();
        runServices();
        assertEquals("Password sent!", ShadowToast.getTextOfLatestToast());

        // Before the update, the drawer still offers a quote.
        assertTrue(drawer().contains(app.getString(R.string.quote_with_direct)));
        // The zip code and the yes toggle are the changes this update sends; the datastore
        // afterwards holds Florida as the leaderboard state.
        type(main.get(), (TextView) view(R.id.zip_code_field), "33629");
        view(R.id.account_toggle_yes).performClick();
        view(R.id.update_account_btn).performClick();
        runServices();

        assertEquals(app.getString(R.string.account_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("Florida", datastore().getStateLeaderBoardName());
        // A customer now: the drawer offers to pay the bill instead of a quote.
        assertTrue(drawer().contains(app.getString(R.string.make_payment)));
        assertFalse(drawer().contains(app.getString(R.string.quote_with_direct)));

        // Moved out of the partner's region: opened again, the drawer's quote item offers a call.
        type(main.get(), (TextView) view(R.id.zip_code_field), "90210");
        view(R.id.update_account_btn).performClick();
        runServices();
        main.pause().stop().destroy();
        launch();
        // With this zip code the leaderboard item is gone, and tapping the quote item shows the
        // quote dialog.
        assertFalse(drawer().contains(app.getString(R.string.leaderboard)));
        tapDrawer(R.string.quote);
        assertEquals(app.getString(R.string.dialog_quote_message), dialogMessage());
    }

    @Test
    public void theFacebookButtonFillsTheFormFromFacebookAndSignsUpWithTheFacebookIdAndToken() throws Exception {
        launch();
        tapDrawer(R.string.account);
        view(R.id.facebook_signup_btn).performClick();
        // The button starts the Facebook SDK's LoginActivity; the test does not run that activity
        // and instead opens a session directly below.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        try (FacebookGraph graph = new FacebookGraph("fb-token-1", "/me", "{\"id\":\"1001\",\"first_name\":\"Maria\","
                + "\"last_name\":\"Santos\",\"email\":\"maria@example.com\",\"birthday\":\"05/12/1980\"}")) {
            // The user logs in on Facebook: a session opened with the token it gave stands for that.
            Session session = new Session.Builder(app).build();
            Session.setActiveSession(session);
            // The fragment is the session's status callback, so opening the session with birthday
            // and email permissions runs the fragment's handling.
            session.open(AccessToken.createFromExistingAccessToken("fb-token-1", null, null, AccessTokenSource.WEB_VIEW,
                    Arrays.asList("user_birthday", "email")), (AccountFragment) screen());
            // Idling the main looper inside the block lets the fragment's work on the opened
            // session finish before graph is closed.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Clearing the active session in finally keeps it from carrying into later tests, even
            // when one fails.
            Session.setActiveSession(null);
        }
        // The profile fills the name, birthday and email fields, and the button turns into a
        // disconnect button.
        assertEquals("Maria Santos 05/12/1980 maria@example.com Disconnect Facebook",
                texts(view(R.id.first_name_field)) + " " + texts(view(R.id.last_name_field)) + " " + texts(view(R.id.birthday_field))
                        + " " + texts(view(R.id.email_field)) + " " + texts(view(R.id.facebook_signup_btn)));
        // A Facebook sign-up hides the password field, so only the phone number remains to be
        // typed.
        assertEquals(View.GONE, view(R.id.password_field).getVisibility());
        type(main.get(), (TextView) view(R.id.phone_field), "8135550188");
        view(R.id.submit_btn).performClick();
        runServices();

        // Signed up, and signed in with the Facebook id and token.
        assertEquals(app.getString(R.string.dialog_account_welcome_message), dialogMessage());
        assertTrue(datastore().hasFullAccount());
        // The SDK preferences record a Facebook user, with the id 1001 from the profile's "id"
        // string stored as a long.
        assertTrue(sdkPrefs().getBoolean("IsFacebookUser"));
        assertEquals(1001L, sdkPrefs().getLong("Facebook_ID"));
    }

    /** The user taps the birthday, enters the date on the picker's keys and sets it. */
    private static void pickBirthday(AccountFragment account, int year, int month, int day) {
        // The tap opens the picker as a dialog fragment; idling the main looper commits it so that
        // findFragmentByTag can find it.
        account.getView().findViewById(R.id.birthday_field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = ((DialogFragment) account.getChildFragmentManager().findFragmentByTag("date_dialog")).getView();
        ((DatePicker) picker.findViewById(R.id.date_picker)).setDate(year, month, day);
        // Tapping set hands the date to the form, just as a user's tap would.
        picker.findViewById(R.id.set_button).performClick();
    }

    private View view(int id) {
        // Returns null when the screen shown at that moment has no view with this id.
        return screen().getView().findViewById(id);
    }
}
