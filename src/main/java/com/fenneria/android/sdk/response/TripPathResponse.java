package com.fenneria.android.sdk.response;

import com.fenneria.android.sdk.domain.GPSPoint;

import java.util.List;

/** Wrapper class used to add internal metadata to our POJO. */
public class TripPathResponse extends BaseResponse {
    /**
     * The GPSPoint values that make up the path, kept in list order.
     */
    public List<GPSPoint> data;
}
