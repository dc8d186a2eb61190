package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Apsalar analytics SDK, which is not served here: sessions and events are
 * written to logcat instead of an analytics service.
 */
public class Apsalar {

    private static final String TAG = "Apsalar";

    public static void startSession(Context context, String apiKey, String secret) {
        Log.i(TAG, "session started for " + context.getPackageName());
    }

    public static void event(String name) {
        Log.i(TAG, name);
    }

    /**
     * The arguments after the name are key/value pairs.
     */
    public static void event(String name, Object... keyValuePairs) {
        StringBuilder line = new StringBuilder(name);
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            line.append(' ').append(keyValuePairs[i]).append('=').append(keyValuePairs[i + 1]);
        }
        Log.i(TAG, line.toString());
    }
}
