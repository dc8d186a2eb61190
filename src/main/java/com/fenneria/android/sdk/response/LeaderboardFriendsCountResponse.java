/*
 * Response with an int payload, which can't be null and defaults to 0.
 */
package com.fenneria.android.sdk.response;

public class LeaderboardFriendsCountResponse extends BaseResponse {
	public int data;
}
