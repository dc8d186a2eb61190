/*
 * Static wrappers around the Facebook SDK's active Session: restoring it from cache, forwarding
 * activity results, checking whether it is open and logging out. Also includes a network
 * connectivity check. No state is kept here; everything reads the SDK's current active session.
 */
package com.welvolin.directdrive.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;

public class FacebookHelper {

    private static final String KEY_SHARE_MESSAGE = "description";
    private static final String KEY_SHARE_DESCRIPTION = "message";
    private static final String KEY_SHARE_NAME = "name";
    private static final String URL_SHARE = "me/feed";
    public static final String PERMISSION_BIRTHDAY = "user_birthday";
    public static final String PERMISSION_EMAIL = "email";
    public static final String PERMISSION_SHARE = "publish_actions";

    /**
     * Requires an active session. Clearing the token also removes the cached login, so
     * loginFromCache cannot restore it afterwards.
     */
    public static void logout() {
        Session.getActiveSession().closeAndClearTokenInformation();
    }

    /**
     * Forwarding the result lets the SDK finish a login or permission flow; with no session the
     * call is skipped.
     */
    public static  void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Opens from cache only when no session exists; an existing session, even a closed one, is
     * left as is.
     */
    public static void loginFromCache(Context context) {
        android.util.Log.d("friend","inside login from cache");
        if(Session.getActiveSession()==null) {
            Session.openActiveSessionFromCache(context);
        }
    }

    /**
     * False when there is no session or the session has no state.
     */
    public static boolean isLoggedIn() {
        boolean isLoggedIn = false;
        Session curSession = Session.getActiveSession();

        if (curSession != null) {
            SessionState sessionState = curSession.getState();

            if (sessionState != null) {
                isLoggedIn = sessionState.isOpened();
            }
        }

        return isLoggedIn;
    }

    /**
     * Returns true on the first network of any type in CONNECTED state. Otherwise it shows a toast
     * and returns false, so call it from a thread with a Looper, normally the main thread.
     */
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(conMgr != null) {
            NetworkInfo[] info = conMgr.getAllNetworkInfo();
            if(info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED){
                        return true;
                    }
        }

        Toast.makeText(context, "No internet Connection", Toast.LENGTH_SHORT).show();
        return false;
    }

}
