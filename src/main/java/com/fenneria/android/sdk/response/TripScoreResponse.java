package com.fenneria.android.sdk.response;

import com.fenneria.android.sdk.model.ScoreWrapper;

/** Wrapper class used to add internal metadata to our POJO. */
public class TripScoreResponse extends BaseResponse {
    /**
     * A wrapped score, so the trip detail rows are already built.
     */
    public ScoreWrapper data;
}
