package com.fenneria.android.sdk.response;

import org.json.JSONObject;

/** Wrapper class used to add internal metadata to our POJO. */
public class IdCardSyncUpdate extends BaseResponse {
    /**
     * Named without the Response suffix, but it still extends BaseResponse.
     */
    public JSONObject data;
}
