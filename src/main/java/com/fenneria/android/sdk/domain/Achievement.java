/*
 * Builds an achievement record from one JSON object, copying its id, score id, type id,
 * description and value into fields that the getters and setters then expose unchanged.
 */
package com.fenneria.android.sdk.domain;

import org.json.JSONObject;

public class Achievement extends DomainObject {
    private final static String ID = "id";
    private final static String SCORE_ID = "scoreId";
    private final static String ACHIEVEMENT_TYPE_ID = "achievementTypeId";
    private final static String DESCRIPTION = "description";
    private final static String ACHIEVEMENT_VALUE = "achievementValue";

    private Integer id;
    private Integer achievementTypeId;
    private Integer scoreId;
    private String achievementDescription;
    private Float achievementValue;

    /**
     * The argument must not be null. Missing numeric keys become 0 through optInt, and a missing
     * description becomes an empty string through optString. A missing value becomes NaN, which
     * the float cast keeps.
     */
    public Achievement(JSONObject aAchievementJSON) {
        this.setId(aAchievementJSON.optInt(ID));
        this.setScoreId(aAchievementJSON.optInt(SCORE_ID));
        this.setAchievementTypeId(aAchievementJSON.optInt(ACHIEVEMENT_TYPE_ID));
        this.setDescription(aAchievementJSON.optString(DESCRIPTION));
        // optDouble yields a double, so the cast narrows it: 2.5 stays exact, but large or very
        // precise values lose digits.
        this.setValue((float) aAchievementJSON.optDouble(ACHIEVEMENT_VALUE));
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer aId) {
        this.id = aId;
    }

    public Integer getScoreId() {
        return scoreId;
    }

    public void setScoreId(Integer aScoreId) {
        this.scoreId = aScoreId;
    }

    public Integer getAchievementTypeId() {
        return achievementTypeId;
    }

    public void setAchievementTypeId(Integer aAchievementTypeId) {
        this.achievementTypeId = aAchievementTypeId;
    }

    public String getDescription() {
        return achievementDescription;
    }

    public void setDescription(String aDescription) {
        achievementDescription = aDescription;
    }

    public Float getValue() {
        return achievementValue;
    }

    public void setValue(Float aValue) {
        achievementValue = aValue;
    }

}
