/*
 * Exercises the rewards, ID card and QR code screens from MainActivity's drawer. Each test first
 * builds the account state it needs with member, customer and policyHolder, which run in that
 * order because each builds on the last. Interactions go through the fragment on screen: fields
 * are typed into and buttons clicked, and after each click the queued service requests are run so
 * replies land before the next assertion. Screens that open their own activities are built from
 * the intent MainActivity started, and their results and lifecycle are driven by hand.
 */
package com.welvolin.directdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.response.UpgradeAccountResponse;
import com.welvolin.directdrive.activity.IdCardViewPagerExampleActivity;
import com.welvolin.directdrive.activity.QRCodeActivity;
import com.welvolin.directdrive.activity.RewardsLastTransactionActivity;
import com.welvolin.directdrive.activity.RewardsPolicyIneligibleActivity;
import com.welvolin.directdrive.activity.RewardsValidationActivity;
import com.welvolin.directdrive.activity.ShadowFileImageDecoder;
import com.welvolin.directdrive.fragment.IdCardPolicyActivationFragment;
import com.welvolin.directdrive.fragment.LogTripFragment;
import com.welvolin.directdrive.fragment.RewardsActivationFragment;
import com.welvolin.directdrive.fragment.RewardsFragment;
import com.welvolin.directdrive.fragment.RewardsIdentificationFragment;
import com.welvolin.directdrive.fragment.RewardsRedeemedCongratsFragment;
import com.welvolin.directdrive.fragment.RewardsRedeemedFragment;
import com.welvolin.directdrive.fragment.RewardsWaitingFragment;
import com.doomonafireball.betterpickers.datepicker.DatePicker;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The rewards, ID card and QR code screens, each job from the drawer with the backend stand-in. */
public class RewardsScreensTest extends AppHost {

    /** A full account, with the app opened again so that its drawer has the Rewards item. */
    private void member() {
        launch();
        send(upgrade("Maria", "maria@example.com", "secret1"), UpgradeAccountResponse.class);
        // Pause, stop and destroy, in that order, end the first activity before a second one is
        // built by the next launch.
        main.pause().stop().destroy();
        launch();
    }

    /** Says on the Account screen that they are a customer of the insurer. */
    private void customer() {
        // The save is processed by click's service run. Tests that click right after this expect
        // the Account screen's buttons to still be there.
        tapDrawer(R.string.account);
        type(R.id.zip_code_field, "33602");
        click(R.id.account_toggle_yes);
        click(R.id.update_account_btn);
    }

    private void type(int id, String text) {
        // The field is found in the fragment now on screen, so this fails if that screen has no
        // view with the ID.
        type(main.get(), (TextView) screen().getView().findViewById(id), text);
    }

    /** Picks the date with the betterpickers dialog that the field opens. */
    private void pickDate(int year, int month, int day) {
        // The date field opens the picker as the first child fragment of the current screen. The
        // month argument is one-based and is made zero-based for DatePicker, so pickDate(2015, 3,
        // 7) sets 7 March 2015, the same date as 3/7/2015 used elsewhere.
        click(R.id.effective_date);
        DialogFragment picker = (DialogFragment) screen().getChildFragmentManager().getFragments().get(0);
        ((DatePicker) picker.getView().findViewById(R.id.date_picker)).setDate(year, month - 1, day);
        picker.getView().findViewById(R.id.set_button).performClick();
    }

    /** A customer enrolled with a seeded policy, by the job the activation screen sends. */
    private void policyHolder(String number, String effectiveDate) {
        member();
        customer();
        // The eligibility request goes straight to the service, skipping the activation form. The
        // state is the policy number's first two letters, so FL7301925 gives FL.
        run(job(ApiService.REQUEST_REWARDS_ELIGIBILITY).putExtra(ApiService.EXTRA_POLICY_NUMBER, number)
                .putExtra(ApiService.EXTRA_EFFECTIVE_DATE, effectiveDate).putExtra(ApiService.EXTRA_POLICY_STATE, number.substring(0, 2)));
        runServices();
    }

    private void click(int id) {
        screen().getView().findViewById(id).performClick();
        // Queued requests are run after every click, so any screen change caused by a reply is in
        // place when the caller asserts.
        runServices();
    }

    private String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    /** The web page in the view given, such as Facebook's feed dialog. */
    private static WebView webView(View view) {
        // Children are searched before the view itself, depth first, and the first WebView found
        // is returned, or null. A WebView is a ViewGroup, so its own children are searched before
        // it is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    @Test
    public void aDriverWithoutAPolicyAcceptsTheTermsReservesASlotAndRedeems() throws Exception {
        member();
        tapDrawer(R.string.rewards);
        assertEquals(RewardsActivationFragment.class, screen().getClass());

        ((CheckBox) screen().getView().findViewById(R.id.accept_checkbox)).setChecked(true);
        click(R.id.register_rewards_btn);
        assertEquals(RewardsWaitingFragment.class, screen().getClass());
        assertTrue(screen().getView().findViewById(R.id.confirm_reservation).isEnabled());

        click(R.id.confirm_reservation);
        assertEquals(RewardsFragment.class, screen().getClass());
        // $25 earned over the three months before, the least a check is sent for.
        for (int month = 1; month <= 3; month++) {
            // Every month has a 10th, so neither withDayOfMonth nor minusMonths shifts the day.
            // Each month's trips start at local midnight and are an hour apart.
            long tenth = LocalDate.now().withDayOfMonth(10).minusMonths(month).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            // Seventeen trips in each of three months make 51 trips. At the 50 cents each that the
            // next assertion implies, that is $25.50.
            for (int trip = 0; trip < 17; trip++) {
                uploadTrip(tenth + trip * 3600000L, 300, 28f);
            }
        }
        // Leaving Rewards and coming back builds the screen again, so it shows the uploaded trips.
        tapDrawer(R.string.log_trip);
        tapDrawer(R.string.rewards);
        assertEquals("$25.50", text(R.id.monthly_contribution_field));
        // Signed in to Facebook before; the share is posted, which the program does not require.
        Session.openActiveSessionWithAccessToken(app, AccessToken.createFromExistingAccessToken("fb-token", null, null,
                AccessTokenSource.WEB_VIEW, Arrays.asList("publish_actions")), null);
        click(R.id.request_rewards_check);
        // The check request is confirmed in its dialog before the service replies are run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runServices();
        WebView feed = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The feed dialog is completed by handing its WebView client the success redirect with a
        // post ID.
        shadowOf(feed).getWebViewClient().shouldOverrideUrlLoading(feed, "fbconnect://success?post_id=1001_2001");
        runServices();
        assertEquals(RewardsRedeemedCongratsFragment.class, screen().getClass());

        // Once redeemed, the drawer's Rewards item opens the redeemed screen instead of the
        // program screen.
        tapDrawer(R.string.rewards);
        assertEquals(RewardsRedeemedFragment.class, screen().getClass());
    }

    @Test
    public void aPolicyWithSeveralDriversIsValidatedThenTheDriverPicked() throws Exception {
        member();
        customer();
        tapDrawer(R.string.rewards);
        assertEquals(RewardsActivationFragment.class, screen().getClass());
        // The number goes into both matching fields, with 7 March 2015 as the effective date.
        type(R.id.policy_number_field, "FL7301925");
        type(R.id.confirm_policy_number_field, "FL7301925");
        pickDate(2015, 3, 7);
        ((CheckBox) screen().getView().findViewById(R.id.accept_checkbox_isCustomer)).setChecked(true);
        // Services are not run after this click, so the validation activity is built first and the
        // reply comes after it.
        screen().getView().findViewById(R.id.register_rewards_btn).performClick();

        ActivityController<RewardsValidationActivity> validation = Robolectric.buildActivity(RewardsValidationActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        runServices();
        // The answer is held until the animation has run two seconds; then the driver is asked for.
        assertEquals(RewardsActivationFragment.class, screen().getClass());
        // The main looper's clock advances by the two seconds the animation holds the answer, and
        // the validation activity then finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(validation.get().isFinishing());
        // The validation activity's lifecycle is ended by hand before the next screen is checked.
        validation.pause().stop().destroy();
        assertEquals(RewardsIdentificationFragment.class, screen().getClass());

        ListView drivers = (ListView) screen().getView().findViewById(R.id.user_identification_list);
        // The seeded policy has two drivers, and position 1 picks the second.
        assertEquals(2, drivers.getCount());
        drivers.performItemClick(null, 1, 1);
        click(R.id.send_btn);
        assertEquals(RewardsFragment.class, screen().getClass());
        assertEquals(app.getString(R.string.dialog_rewards_member_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aPolicyBalanceIsRedeemedOnceAMonth() throws Exception {
        policyHolder("FL7301925", "3/7/2015");
        // Driver 501 is associated with the policy directly through the service.
        run(job(ApiService.REQUEST_REWARDS_ASSOCIATE_DRIVER).putExtra(ApiService.EXTRA_DRIVER_ID, 501));
        runServices();
        // The two trips are 400 and 200 seconds old. The totals below give $0.50 for the first and
        // $0.25 for the last, $0.75 in all.
        uploadTrip(System.currentTimeMillis() - 400000, 300, 28f);
        uploadTrip(System.currentTimeMillis() - 200000, 150, 25f, 30, 60, 90);
        tapDrawer(R.string.log_trip);
        tapDrawer(R.string.rewards);
        assertEquals("$0.75", text(R.id.user_total_amount_field));
        assertEquals("$0.25", text(R.id.last_trip_rewards_field));

        // Confirming the redemption empties the balance. A second try in the same month must raise
        // the once-a-month limit message instead.
        click(R.id.rew_bill_btn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runServices();
        assertEquals("$0.00", text(R.id.user_total_amount_field));
        click(R.id.rew_bill_btn);
        assertEquals(app.getString(R.string.dialog_redemption_limit_once), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        click(R.id.last_transaction_btn);
        RewardsLastTransactionActivity last = Robolectric.buildActivity(RewardsLastTransactionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The last transaction shows the full $0.75 that was redeemed.
        assertEquals("$0.75", ((TextView) last.findViewById(R.id.last_trans_amount)).getText().toString());
    }

    @Test
    public void aPolicyPendingCancelShowsTheNoticeThenLogTrip() throws Exception {
        policyHolder("GA4418806", "11/20/2014");
        // Opened again, with the policy in the configuration.
        main.pause().stop().destroy();
        launch();
        tapDrawer(R.string.rewards);
        assertEquals(RewardsFragment.class, screen().getClass());

        // Opening Rewards also started the ineligibility notice for this policy.
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(RewardsPolicyIneligibleActivity.class.getName(), notice.getComponent().getClassName());
        RewardsPolicyIneligibleActivity ineligible = Robolectric.buildActivity(RewardsPolicyIneligibleActivity.class, notice).setup().get();
        ineligible.findViewById(R.id.img_close_btn).performClick();
        // The notice's result code and data are passed back to MainActivity through receiveResult,
        // and that result must bring up Log Trip.
        shadowOf(main.get()).receiveResult(notice, shadowOf(ineligible).getResultCode(), shadowOf(ineligible).getResultIntent());
        assertEquals(LogTripFragment.class, screen().getClass());
    }

    /**
     * LEGACY graphics together with the file decoder shadow let the ID card images load from
     * files.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @Config(shadows = ShadowFileImageDecoder.class)
    public void aPolicyIsLinkedForItsIdCardsWhichAreShownStacked() throws Exception {
        member();
        customer();
        // This is clicked on the Account screen that customer() left open.
        click(R.id.show_idcard);
        assertEquals(IdCardPolicyActivationFragment.class, screen().getClass());
        type(R.id.policy_number_field, "FL7301925");
        type(R.id.confirm_policy_number_field, "FL7301925");
        pickDate(2015, 3, 7);
        click(R.id.send_btn_idCard);
        // The policy has two drivers: this phone's is asked for; rewards are offered next, and put off.
        ((ListView) screen().getView().findViewById(R.id.user_identification_list)).performItemClick(null, 0, 0);
        click(R.id.send_btn);
        // The negative button puts off the rewards offer. After that, the Account button must read
        // as the policy ID card.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        runServices();
        assertEquals(app.getString(R.string.policy_id_card), text(R.id.show_idcard));

        // The cards are drawn by an AsyncTask, here on the test's thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(R.id.show_idcard);
        Intent show = shadowOf(app).getNextStartedActivity();
        ActivityController<IdCardViewPagerExampleActivity> cards = Robolectric.buildActivity(IdCardViewPagerExampleActivity.class, show).setup();
        runServices();
        // Two cards are loaded, and the indicator shows the first.
        assertEquals("1 of 2", ((TextView) cards.get().findViewById(R.id.idcard_page_indicator)).getText().toString());
        View stack = cards.get().findViewById(R.id.flIdCardContainer);
        // Four events 60 ms apart at (50, 50), alternating down and up, make two taps on the
        // stack. After them the single-card view must be visible.
        for (int i = 0; i < 4; i++) {
            stack.dispatchTouchEvent(MotionEvent.obtain(0, i * 60, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 50, 50, 0));
        }
        assertEquals(View.VISIBLE, cards.get().findViewById(R.id.single_idcard).getVisibility());
        cards.pause().stop().destroy();

        // Opened again, the cards come from the phone, and the server is asked whether they changed.
        Robolectric.buildActivity(IdCardViewPagerExampleActivity.class, show).setup();
        assertEquals(ApiService.REQUEST_ID_CARD_SYNC_TIME, shadowOf(app).getNextStartedService().getIntExtra(ApiService.EXTRA_REQUEST, 0));
    }

    @Test
    public void theAccountShowsThePolicyNumberAsAQrCode() throws Exception {
        policyHolder("GA4418806", "11/20/2014");
        tapDrawer(R.string.account);
        click(R.id.show_qr_code);

        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcodeview)).getDrawable()).getBitmap();
        // The shown bitmap's ARGB pixels, row by row, feed zxing's luminance source. Decoding them
        // must give back the policy number.
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)));
        assertEquals("GA4418806", new QRCodeReader().decode(read).getText());
    }
}
