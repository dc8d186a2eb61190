package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (the 3.x–4.2 client API, not served here):
 * the outcome handed to a failed connection. The app only receives it, so it carries nothing.
 */
public class ConnectionResult {
}
