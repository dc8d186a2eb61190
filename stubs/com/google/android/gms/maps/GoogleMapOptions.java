package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' GoogleMapOptions (Play services are not served): the options
 * a MapView can be built with; the stand-in map has none.
 */
public final class GoogleMapOptions {
}
