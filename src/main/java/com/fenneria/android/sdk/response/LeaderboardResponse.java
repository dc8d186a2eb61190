/*
 * Response whose data is a list of LeaderboardEntry rows.
 */
package com.fenneria.android.sdk.response;

import com.fenneria.android.sdk.model.LeaderboardEntry;

import java.util.List;

public class LeaderboardResponse extends BaseResponse {
	public List<LeaderboardEntry> data;
}
