/*
 * Response wrapping a list of domain LeaderboardType objects as its data.
 */
package com.fenneria.android.sdk.response;

import com.fenneria.android.sdk.domain.LeaderboardType;

import java.util.List;

public class LeaderboardTypesResponse extends BaseResponse {
	public List<LeaderboardType> data;
}
