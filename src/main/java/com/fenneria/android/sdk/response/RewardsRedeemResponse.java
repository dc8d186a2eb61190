/*
 * BaseResponse subclass whose payload is a single JSONObject.
 */
package com.fenneria.android.sdk.response;

import org.json.JSONObject;

public class RewardsRedeemResponse extends BaseResponse {

    public JSONObject data;
}
