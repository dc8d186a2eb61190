package com.fenneria.android.sdk.response;

import com.fenneria.android.sdk.model.HeadToHeadLeaderboard;

import java.util.List;

/** Wrapper class used to add internal metadata to our POJO. */
public class HeadToHeadOwnedLBResponse extends BaseResponse {
    /**
     * Same list type as HeadToHeadNotOwnedLBResponse; only the class itself differs.
     */
    public List<HeadToHeadLeaderboard> data;
}
