package com.fenneria.android.sdk.response;

/** Wrapper class used to add internal metadata to our POJO. */
public class ForgotPasswordResponse extends BaseResponse {
    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    public Boolean data;
}
