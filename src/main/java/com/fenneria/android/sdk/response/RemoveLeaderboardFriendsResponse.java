/*
 * Response keeping its payload as a raw JSONObject, with any error in exception.
 */
package com.fenneria.android.sdk.response;

import org.json.JSONObject;

public class RemoveLeaderboardFriendsResponse extends BaseResponse {
	public JSONObject data;
}
