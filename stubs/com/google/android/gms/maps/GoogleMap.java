package com.google.android.gms.maps;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleMap (Play services are not served): nothing is drawn;
 * the map keeps the polylines added to it and the last camera move, which getPolylines and
 * getCamera give back.
 */
public final class GoogleMap {

    private final List<PolylineOptions> mPolylines = new ArrayList<PolylineOptions>();
    private CameraUpdate mCamera;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    public void addPolyline(PolylineOptions options) {
        mPolylines.add(options);
    }

    public List<PolylineOptions> getPolylines() {
        return mPolylines;
    }

    public CameraUpdate getCamera() {
        return mCamera;
    }
}
