package com.fenneria.android.sdk.response;

import org.json.JSONObject;

/** Wrapper class used to add internal metadata to our POJO. */
public class IdCardDetailsResponse extends BaseResponse {
    /**
     * A raw JSON object; no typed model is used for these details.
     */
    public JSONObject data;
}
