package com.fenneria.android.sdk.response;

import com.fenneria.android.sdk.domain.Device;

/** Wrapper class used to add internal metadata to our POJO. */
public class GetDeviceResponse extends BaseResponse {
    /**
     * The same Device type that AuthenticateResponse carries.
     */
    public Device data;
}
