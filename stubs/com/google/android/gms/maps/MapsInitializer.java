package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

/**
 * Stand-in for Google Play services' MapsInitializer (Play services are not served): the stand-in
 * maps need no set-up, so they are always available.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
    }
}
