/*
 * Response wrapping a list of LeaderboardAccount records as its data.
 */
package com.fenneria.android.sdk.response;

import com.fenneria.android.sdk.model.LeaderboardAccount;

import java.util.List;

public class ListAllLeaderboardsResponse extends BaseResponse {
	public List<LeaderboardAccount> data;
}
