package com.fenneria.android.sdk.response;

import com.fenneria.android.sdk.domain.FriendshipInviteResponseData;

/** Wrapper class used to add internal metadata to our POJO. */
public class InviteFriendResponse extends BaseResponse {
    /**
     * A typed domain payload rather than raw JSON.
     */
    public FriendshipInviteResponseData data;
}
