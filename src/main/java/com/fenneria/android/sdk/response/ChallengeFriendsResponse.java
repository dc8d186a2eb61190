package com.fenneria.android.sdk.response;

import com.fenneria.android.sdk.model.HeadToHeadChallenge;

import java.util.List;

/** Wrapper class used to add internal metadata to our POJO. */
public class ChallengeFriendsResponse extends BaseResponse {
    /**
     * Holds HeadToHeadChallenge models from the model package, not domain types.
     */
    public List<HeadToHeadChallenge> data;
}
