package com.welvolin.directdrive.tripservice;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import com.welvolin.directdrive.tripservice.util.CrashHandlerUtil;
import com.welvolin.directdrive.tripservice.util.Log;

import roboguice.service.RoboService;

/**
 * Bound service whose only interface is a Messenger over DFIncomingHandler. Every command runs on
 * that handler's own looper thread.
 */
public class DFService extends RoboService{

    public static final String ACTION_TRIP_TIMEOUT = "com.welvolin.directdrive.tripservice.DFService.ACTION.TRIP_TIMEOUT";
    public static final String ACTION_GPS_TIMEOUT = "com.welvolin.directdrive.tripservice.DFService.ACTION.GPS_TIMEOUT";
    public static final String ACTION_CHECK_IF_DRIVING = "com.welvolin.directdrive.tripservice.DFService.ACTION.CHECK_IF_DRIVING";
    private Messenger btMessenger = null;
    private DFIncomingHandler dfHandler = null;
    private Looper looper = null;
    private final String dfIncomingHandlerThread = "Thread_DFIncomingHandler";

    @Override
    public void onCreate() {
        super.onCreate();

        // Installed for every thread in the process, the handler thread included.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandlerUtil());

        /**************************************************************************
         * DFIncomingHandler should always run on a separate thread.
         * All events and commands to DF Service should only be sent through this
         * thread
         **************************************************************************/
        new Thread(dfIncomingHandlerThread) {

            @Override
            public void run() {
                // Must come before the handler is built. Its implicit Handler() constructor binds
                // to this thread's Looper and throws without one.
                Looper.prepare();
                synchronized (DFService.this) {
                    dfHandler = new DFIncomingHandler(DFService.this);
                    looper = Looper.myLooper();
                    DFService.this.notifyAll();
                }

                Looper.loop();
            }
        }.start();

        // onCreate blocks until the handler exists, so the Messenger is never built around null.
        // The loop guards against spurious wakeups.
        synchronized(this) {
            while(dfHandler == null) {
                try {
                    wait();
                } catch(InterruptedException e) {
                    Log.e(DFService.class.getSimpleName(), e);
                }
            }
        }

        //Create and initialize the messenger, with the dfService incoming handler.
        //So any communication with dfService should happen via this messenger
        this.btMessenger = new Messenger(dfHandler);
    }

    /**
     * This is where we returned our Messenger. All thread using this dfService would go through
     * this messenger to interact with the service
     */
    @Override
    public IBinder onBind(Intent intent) {
        return btMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Service started, show notification.
        startForeground(1, DFServiceNotification.getNotificationInstance(DFServiceNotification.DFNotification.DISCONNECTED, this));	//notify Disconnected, most likely whenever it starts...

        //If service gets killed for some reason, make it persistent
        return START_STICKY;
    }

    @Override
    public void onDestroy () {

        // Ends Looper.loop() on the handler thread, and messages still queued are discarded.
        looper.quit();
        super.onDestroy();
    }



}
