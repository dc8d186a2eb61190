package com.parse;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Parse push subscriptions: the installation's "channels" field lists the channels
 * subscribed to. No push arrives here, as Parse's servers can't be reached.
 */
public class PushService {

    public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        List<String> channels = channels();
        if (!channels.contains(channel)) {
            channels.add(channel);
        }
    }

    public static void unsubscribe(Context context, String channel) {
        channels().remove(channel);
    }

    @SuppressWarnings("unchecked")
    private static List<String> channels() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (!installation.fields.containsKey("channels")) {
            installation.put("channels", new ArrayList<String>());
        }
        return (List<String>) installation.fields.get("channels");
    }
}
