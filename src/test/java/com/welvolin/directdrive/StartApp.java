/*
 * Launches MainActivity once and prints its action bar title, its drawer labels, the non-empty
 * text of visible TextViews in the fragment container, and the message of each dialog still
 * showing.
 */
package com.welvolin.directdrive;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvolin.directdrive.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would, with the backend stand-in running, and prints what the screen
 * shows. Run it with the README's start command.
 */
public class StartApp extends AppHost {

    @Test
    public void start() {
        MainActivity activity = launch();
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        System.out.println("Drawer: " + drawer());
        print(activity.findViewById(R.id.fragment_container));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Shown dialogs include dismissed ones, so only those still on screen are printed.
            // Each of them must have a message view.
            if (dialog.isShowing()) {
                System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            }
        }
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and fields are TextViews too: any with text prints one indented line, and empty
        // ones print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
