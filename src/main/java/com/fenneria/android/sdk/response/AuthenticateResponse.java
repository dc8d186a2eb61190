package com.fenneria.android.sdk.response;

import com.fenneria.android.sdk.domain.Device;

/** Wrapper class used to add internal metadata to our POJO. */
public class AuthenticateResponse extends BaseResponse {
    /**
     * Authentication yields the same Device type that GetDeviceResponse carries.
     */
    public Device data;
}
