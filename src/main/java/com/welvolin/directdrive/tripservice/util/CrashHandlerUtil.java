package com.welvolin.directdrive.tripservice.util;

/**
 * Class used to set up a global exception handler
 *
 */
public class CrashHandlerUtil implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultUEH;

    public CrashHandlerUtil() {
        // Captures whichever handler is the default at construction, so create this before
        // installing it as the default.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        Log.e("UnHandled Exception : ", e);

        /* Call the original handler */
        defaultUEH.uncaughtException(t, e);
    }
}
