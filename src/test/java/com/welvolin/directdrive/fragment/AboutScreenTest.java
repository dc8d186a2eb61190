/*
 * Checks the About screen, reached through the drawer of the app that AppHost hosts. Each button's
 * click starts an intent whose action or data is compared, and the how-to-use page loads its
 * bundled HTML asset. Clicking the version text eleven times opens a dialog whose positive button
 * clears the stored device id, starts LogInActivity and finishes the main activity. The click
 * helper reads each started intent right after its click, so intents do not pile up between
 * assertions.
 */
package com.welvolin.directdrive.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvolin.directdrive.AppHost;
import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.HowToUseActivity;
import com.welvolin.directdrive.activity.LogInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The About screen: its links, the help page, and the hidden reset behind the version. */
public class AboutScreenTest extends AppHost {

    @Test
    public void theButtonsSendTheirIntentsAndHowToUseShowsItsPage() {
        launch();
        tapDrawer(R.string.about);

        // The call button is clicked twice because getNextStartedActivity consumes each intent:
        // the first click's intent is checked for its data, the second for its action.
        assertEquals("tel:8005550100", click(R.id.about_call).getDataString());
        assertEquals(Intent.ACTION_DIAL, click(R.id.about_call).getAction());
        assertEquals("http://local.insurer.example/mobile/", click(R.id.about_find_store).getDataString());
        assertEquals("http://www.insurer.example/terms-and-conditions-app", click(R.id.about_terms).getDataString());
        assertEquals("https://www.facebook.com/examplemascot", click(R.id.about_dg_facebook).getDataString());
        assertEquals("http://www.youtube.com/examplebrand", click(R.id.about_jj_youtube).getDataString());

        // The help activity is built from the intent the how-to-use button started, so the page
        // loads just as it would in the app.
        HowToUseActivity help = Robolectric.buildActivity(HowToUseActivity.class, click(R.id.about_how_to_use)).setup().get();
        assertEquals("file:///android_asset/how_to_use.html",
                shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void tappingTheVersionMoreThanTenTimesClearsTheDataAndReturnsToLogIn() {
        launch();
        tapDrawer(R.string.about);
        // The action bar shows the version name.
        View version = shown(main.get().getWindow().getDecorView(), "1.0");

        // The latest dialog is saved before the taps so that the same-instance check proves ten
        // taps open no new dialog; only the eleventh opens one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 10; i++) {
            version.performClick();
        }
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        version.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the reset queued, so the cleared preferences and the started activity can
        // be checked.
        runServices();

        assertFalse(sdkPrefs().containsKey("DeviceID"));
        assertEquals(LogInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }

    /** The view in the hierarchy that shows the text given. */
    private static TextView shown(View view, String text) {
        // A pre-order search: the view itself is tested before its children, the first match wins,
        // and null means nothing in the subtree shows the text.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Intent click(int id) {
        // Clicks in the fragment that screen() returns at that moment.
        screen().getView().findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }
}
