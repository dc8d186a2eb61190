/*
 * Holds one leaderboard's id, its ranked entries and an error string.
 */
package com.fenneria.android.sdk.model;

import java.util.List;

public class HeadToHeadLeaderboard {
    public String error;

    public int leaderboardId;

    public List<LeaderboardEntry> rankedAccounts;
}
