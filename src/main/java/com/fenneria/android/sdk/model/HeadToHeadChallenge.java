/*
 * Pairs a friend's numeric id with that friend's leaderboard account record.
 */
package com.fenneria.android.sdk.model;

public class HeadToHeadChallenge {
    public int friendId;
    public LeaderboardAccount leaderboardAccount;
}
