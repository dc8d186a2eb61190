package com.fenneria.android.sdk.response;

/** Wrapper class used to add internal metadata to our POJO. */
public class UpdateAccountResponse extends BaseResponse {
    /**
     * Boxed Boolean, so null is possible as well as true and false.
     */
    public Boolean data;
}
