/*
 * Hands out one lazily created instance through getInstance, with no locking. Initialize stores
 * the given context and starts the Parse SDK with the class's application id and client key. It
 * should run before other Parse calls.
 */
package com.welvolin.directdrive.util;

import android.app.Activity;
import android.content.Context;

import com.parse.Parse;

public class ParseHelper {
    public static final String PARSE_APP_ID = "YOUR_PARSE_APP_ID";
    public static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
    public static ParseHelper parseHelper;
    private Context mContext = null;

    private ParseHelper() {

    }

    public void Initialize(Context ctx) {
        mContext = ctx;
        Parse.initialize(ctx, PARSE_APP_ID, PARSE_CLIENT_KEY);
    }

    public static ParseHelper getInstance() {
        if (parseHelper == null) parseHelper = new ParseHelper();
        return parseHelper;
    }

    public void setDefaultPushHandlerActivity(Activity activity) {
    }
}
