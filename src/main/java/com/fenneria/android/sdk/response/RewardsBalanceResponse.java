/*
 * Response holding its payload as a JSONObject that isn't parsed into a model.
 */
package com.fenneria.android.sdk.response;

import org.json.JSONObject;

public class RewardsBalanceResponse extends BaseResponse {
    public JSONObject data;
}
