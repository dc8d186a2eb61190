package com.fenneria.android.sdk.response;

import org.json.JSONObject;

/**
 * wrapper class that wraps the multi user rewards data.
 */
public class RewardsMultiUserResponse extends BaseResponse {
    /**
     * A raw JSON object, not mapped to any model class.
     */
    public JSONObject data;
}
