package com.fenneria.android.sdk.response;

import com.fenneria.android.sdk.domain.Achievement;

import java.util.List;

/** Wrapper class used to add internal metadata to our POJO. */
public class AchievementsResponse extends BaseResponse {
    /**
     * Defaults to null until a list is assigned.
     */
    public List<Achievement> data;
}
