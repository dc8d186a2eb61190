package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporter, which is not served here: the app's log lines and
 * keys go to logcat instead of a crash-report service.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void start(Context context) {
        Log.i(TAG, "crash reporting started for " + context.getPackageName());
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void setInt(String key, int value) {
        Log.i(TAG, key + "=" + value);
    }
}
