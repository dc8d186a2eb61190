package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException (Play services are
 * not served): what MapsInitializer throws when the services are missing.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
