package com.fenneria.android.sdk.response;

/** Wrapper class used to add internal metadata to our POJO. */
public class SetFriendshipActivationResponse extends BaseResponse {
    /**
     * A string payload, while GetFriendshipActivationResponse carries a primitive boolean.
     */
    public String data;
}
