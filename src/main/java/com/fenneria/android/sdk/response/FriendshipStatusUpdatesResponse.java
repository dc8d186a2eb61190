package com.fenneria.android.sdk.response;

import com.fenneria.android.sdk.domain.FriendshipStatusUpdates;

/** Wrapper class used to add internal metadata to our POJO. */
public class FriendshipStatusUpdatesResponse extends BaseResponse {
    /**
     * A typed domain object rather than raw JSON.
     */
    public FriendshipStatusUpdates data;
}
