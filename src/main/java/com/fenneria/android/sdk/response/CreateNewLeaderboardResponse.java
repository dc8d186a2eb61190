/*
 * Response whose data is a single int, which is 0 if never set.
 */
package com.fenneria.android.sdk.response;

public class CreateNewLeaderboardResponse extends BaseResponse {
	public int data;
}
