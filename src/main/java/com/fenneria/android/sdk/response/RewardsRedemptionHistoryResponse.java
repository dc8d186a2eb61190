/*
 * Response with unparsed JSONObject data and any error carried in exception.
 */
package com.fenneria.android.sdk.response;

import org.json.JSONObject;

public class RewardsRedemptionHistoryResponse extends BaseResponse {
    public JSONObject data;
}
