/*
 * Holds one public map from Long keys to lists of Account objects.
 */
package com.fenneria.android.sdk.domain;

import java.util.List;
import java.util.Map;

public class FriendsInLeaderboard {

    public Map<Long, List<Account>> data;

}
