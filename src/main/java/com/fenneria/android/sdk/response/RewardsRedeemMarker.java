/*
 * Response holding a JSONObject payload beside the inherited exception.
 */
package com.fenneria.android.sdk.response;

import org.json.JSONObject;

public class RewardsRedeemMarker extends BaseResponse {

    public JSONObject data;
}
