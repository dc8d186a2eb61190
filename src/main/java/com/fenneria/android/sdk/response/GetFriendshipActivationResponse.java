package com.fenneria.android.sdk.response;

/** Wrapper class used to add internal metadata to our POJO. */
public class GetFriendshipActivationResponse extends BaseResponse {
    /**
     * Primitive boolean, so an unset value and a real false look the same.
     */
    public boolean data;
}
