/*
 * Plain data holder linking an account to one leaderboard, with the leaderboard's name, type and
 * active flag.
 */
package com.fenneria.android.sdk.model;

public class LeaderboardAccount {
	public int accountId;
	public int leaderboardId;
	public String leaderboardName;
    public int leaderboardType;
	public String active;
}
