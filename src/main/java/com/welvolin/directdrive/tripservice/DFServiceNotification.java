/*
 * Builds the foreground notification for the current trip state and posts it with startForeground
 * under id 1, the same id DFService uses, so each update replaces the previous notification.
 * Tapping it opens TripRunningActivity, with SINGLE_TOP and CLEAR_TOP so an existing instance is
 * reused instead of stacked.
 */
package com.welvolin.directdrive.tripservice;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.TripRunningActivity;

class DFServiceNotification {


    public static Notification getNotificationInstance(DFNotification notificationType, Context context){

        Notification notification = new Notification(R.drawable.icon, context.getString(R.string.app_name), System.currentTimeMillis());
        Intent notificationIntent = new Intent(context, TripRunningActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context,0, notificationIntent, 0);

        notification.setLatestEventInfo(context, context.getString(R.string.app_name) ,
                notificationType.getMessage(), contentIntent);

        return notification;
    }

    public static void updateNotification(DFNotification notificationType, Context context){
        // The context must be a Service or this cast throws; DFIncomingHandler passes the
        // DFService that created it.
        Service contextWrapper = (Service)context;
        contextWrapper.startForeground(1, getNotificationInstance(notificationType, context));
    }

    /**
     * State for service notification based on Trip Status
     *
     */
    enum DFNotification{
        /**
         * Each message is shown as the notification text and sent to clients as the connection
         * status string.
         */
        CONNECTED("Ongoing Trip"), DISCONNECTED("Not Logging Data"),;


        DFNotification(String message){
            this.message = message;
        }
        String message = null;
        public String getMessage(){
            return message;
        }
    }
}
