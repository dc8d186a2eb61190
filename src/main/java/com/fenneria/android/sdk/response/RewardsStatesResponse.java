/*
 * Response whose data is a JSONArray rather than a JSONObject.
 */
package com.fenneria.android.sdk.response;

import org.json.JSONArray;

public class RewardsStatesResponse extends BaseResponse {
    public JSONArray data;
}
