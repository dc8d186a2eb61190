/*
 * Response with a JSONObject payload, whose fields callers parse themselves.
 */
package com.fenneria.android.sdk.response;

import org.json.JSONObject;

public class RewardsAssociateDriverResponse extends BaseResponse {
    public JSONObject data;
}
