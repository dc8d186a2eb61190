package com.fenneria.android.sdk.response;

/** Wrapper class used to add internal metadata to our POJO. */
public class TripCountResponse extends BaseResponse {
    /**
     * Primitive int, so an unset value of 0 cannot be told apart from zero trips.
     */
    public int data;
}
