/*
 * Static view helpers: fade a view in or out with the platform's stock fade animations, and hide
 * the soft keyboard for an activity. Visibility is set straight after the animation starts rather
 * than when it ends.
 */
package com.welvolin.directdrive.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

public class AnimationHelper {

    private static final String TAG = AnimationHelper.class.getSimpleName();

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private AnimationHelper() {}

    public static void fadeIn(View view, Context ctx) {
		Log.d(TAG,"inside Fade in : " + ctx.getClass().getSimpleName() +  " view is " + view);
        view.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in));
        view.setVisibility(View.VISIBLE);
    }

    public static void fadeOut(View view, Context ctx) {
		Log.d(TAG,"inside Fade out : " + ctx.getClass().getSimpleName() +  " view is " + view);
        view.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.fade_out));
        view.setVisibility(View.GONE);
    }
        
        /**
         * Expects a focused view in the activity, since the window token is taken from it.
         */
        public static void hideKeyboard(Activity activity)
        {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(
              Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
