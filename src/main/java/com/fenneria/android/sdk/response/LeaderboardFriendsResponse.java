/*
 * The response data maps Long keys to lists of domain Account objects.
 */
package com.fenneria.android.sdk.response;

import com.fenneria.android.sdk.domain.Account;

import java.util.List;
import java.util.Map;

public class LeaderboardFriendsResponse extends BaseResponse {
	public Map<Long, List<Account>> data;
}
