/*
 * Plain public-field holder for a leaderboard type's ranking and limits.
 */
package com.fenneria.android.sdk.domain;

public class LeaderboardType {
	
	public int leaderboardTypeId; 
	public String name;
	public String rankingAlgorithm;
	public int maxInstances;
	public int maxUsers;
}
