/*
 * Holds one head-to-head row: a user and a competitor, each with a score, a name and a profile
 * picture URL, plus a leaderboard id and a section label. Every field starts at its Java default
 * (0 or null) and changes only through its setter. Implementing Sectionable lets list code group
 * rows by getSection.
 */
package com.fenneria.android.sdk.model;

import oak.Sectionable;

public class HeadToHeadLeaderboardDomainObj implements Sectionable {

    /**
     * Scores are floats, so fractional values survive; both are 0 until set.
     */
    private float mUserScore;
    private float mCompScore;
    private String mUserName;
    private String mCompName;
    private String mUserProfilePicUrl;
    private String mCompProfilePicUrl;
    private int leaderBoardId;
    private String mSection;


    public int getLeaderBoardId() {
        return leaderBoardId;
    }

    public void setLeaderBoardId(int leaderBoardId) {
        this.leaderBoardId = leaderBoardId;
    }

    public float getmUserScore() {
        return mUserScore;
    }

    public void setmUserScore(float mUserScore) {
        this.mUserScore = mUserScore;
    }

    public float getmCompScore() {
        return mCompScore;
    }

    public void setmCompScore(float mCompScore) {
        this.mCompScore = mCompScore;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmCompName() {
        return mCompName;
    }

    public void setmCompName(String mCompName) {
        this.mCompName = mCompName;
    }

    public String getmUserProfilePicUrl() {
        return mUserProfilePicUrl;
    }

    public void setmUserProfilePicUrl(String mUserProfilePicUrl) {
        this.mUserProfilePicUrl = mUserProfilePicUrl;
    }

    public String getmCompProfilePicUrl() {
        return mCompProfilePicUrl;
    }

    public void setmCompProfilePicUrl(String mCompProfilePicUrl) {
        this.mCompProfilePicUrl = mCompProfilePicUrl;
    }

    public void setSection(String section) {
        mSection = section;
    }

    /**
     * Returns whatever setSection last stored, or null if it was never called.
     */
    @Override
    public String getSection() {
        return mSection;
    }
}
