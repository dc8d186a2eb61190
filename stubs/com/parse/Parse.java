package com.parse;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Parse push and data service, which can't be reached here (see ParseObject).
 */
public class Parse {

    public static void initialize(Context context, String applicationId, String clientKey) {
        Log.i("Parse", "initialized for " + context.getPackageName());
    }
}
