/*
 * Response whose data is a plain String, with any error in exception.
 */
package com.fenneria.android.sdk.response;

public class RemoveLeaderboardResponse extends BaseResponse {
	public String data;
}
