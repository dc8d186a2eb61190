package com.fenneria.android.sdk.response;

import com.fenneria.android.sdk.model.TripSummaryWrapper;

import java.util.List;

/** Wrapper class used to add internal metadata to our POJO. */
public class TripHistoryResponse extends BaseResponse {
    /**
     * Holds wrappers, so each entry's display strings were already built from Resources.
     */
    public List<TripSummaryWrapper> data;
}
