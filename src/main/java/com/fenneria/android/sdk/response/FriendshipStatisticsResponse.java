/*
 * Response holding raw JSONObject data alongside the inherited exception field.
 */
package com.fenneria.android.sdk.response;

import org.json.JSONObject;

public class FriendshipStatisticsResponse extends BaseResponse {
    public JSONObject data;
}
