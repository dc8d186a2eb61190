package com.fenneria.android.sdk.response;

/** Wrapper class used to add internal metadata to our POJO. */
public class BlockUnBlockResponse extends BaseResponse {
    /**
     * The payload is kept as a plain string and is not parsed into a type.
     */
    public String data;
}
