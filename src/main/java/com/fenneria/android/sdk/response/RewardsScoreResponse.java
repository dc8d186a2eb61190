package com.fenneria.android.sdk.response;

import org.json.JSONObject;

/**
 * wrapper class to wrap rewards score data.
 */
public class RewardsScoreResponse extends BaseResponse {
    /**
     * A raw JSON object, not mapped to any model class.
     */
    public JSONObject data;
}
