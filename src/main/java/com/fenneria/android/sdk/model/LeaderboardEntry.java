/*
 * Leaderboard row holding a rank, a score and an account, plus a section label for grouped lists.
 */
package com.fenneria.android.sdk.model;

import com.fenneria.android.sdk.domain.Account;

import oak.Sectionable;

public class LeaderboardEntry implements Sectionable {
	public int rank;
	public int score;
	public Account account;
	/**
	 * Null until setSection assigns it; being transient, it is left out of the serialized fields.
	 */
	private transient String mSection;

    public void setSection(String section) {
        mSection = section;
    }

    @Override
    public String getSection() {
        return mSection;
    }
}
