package com.fenneria.android.sdk.domain;

import org.json.JSONObject;

/**
 * Only code in this package can create instances, because both constructors are package-private;
 * Device, for example, builds them from its JSON.
 */
public class AchievementType extends DomainObject {
	private final static String ID = "id";
	private final static String IMAGE_COMPLETE = "imageComplete";
	private final static String IMAGE_COMPLETE_HR = "imageCompleteHires";
	private final static String IMAGE_INCOMPLETE = "imageIncomplete";
	private final static String IMAGE_INCOMPLETE_HR = "imageIncompleteHires";
	private final static String DESCRIPTION = "description";
	private final static String CONTRIBUTION_ID = "contributionId";
	private final static String POINTS = "points";

	private Integer id;
	private Integer points;
	private String contributionId;
	private String description;
	private String imageComplete;
	private String imageIncomplete;
	private String imageCompleteHiRes;
	private String imageIncompleteHiRes;

	AchievementType() {
		// default constructor set to package-private to enforce that this class
		// can only be instantiated from within this package
	}
	
	// sets an achievement type based on a JSON object; empty or null input
	// leaves all fields unset.
    AchievementType(JSONObject aAchievementTypeJSON){
		// The length check treats an object with no keys like null: every field stays null rather
		// than being set to 0 or an empty string.
		if (aAchievementTypeJSON != null && aAchievementTypeJSON.length() > 0){
			// Once any key is present, missing keys fall back to defaults: strings become empty
			// and id and points become 0.
			this.setContributionId(aAchievementTypeJSON.optString(CONTRIBUTION_ID));
			this.setDescription(aAchievementTypeJSON.optString(DESCRIPTION));
			this.setId(aAchievementTypeJSON.optInt(ID));
			// The four image values are stored exactly as received; nothing here checks or loads
			// them.
			this.setImageComplete(aAchievementTypeJSON.optString(IMAGE_COMPLETE));
			this.setImageCompleteHiRes(aAchievementTypeJSON.optString(IMAGE_COMPLETE_HR));
			this.setImageIncomplete(aAchievementTypeJSON.optString(IMAGE_INCOMPLETE));
			this.setImageIncompleteHiRes(aAchievementTypeJSON.optString(IMAGE_INCOMPLETE_HR));
			this.setPoints(aAchievementTypeJSON.optInt(POINTS));
		}
	}

	/**
	 * @return the id of the contributing event associated with this achievement
	 */
	public String getContributionId() {
		// Stored as a string, while the id and points are integers.
		return contributionId;
	}

	public void setContributionId(String aContributionId) {
		this.contributionId = aContributionId;
	}

	/**
	 * The description of this achievement.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String aDescription) {
		this.description = aDescription;
	}

	/**
	 * The ID of this achievement type.
	 * 
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer aId) {
		this.id = aId;
	}

	/**
	 * @return the 'imageComplete' image of this achievement type
	 */
	public String getImageComplete() {
		return imageComplete;
	}

	public void setImageComplete(String aImageComplete) {
		this.imageComplete = aImageComplete;
	}

	/**
	 * @return the high resolution version of the 'imageComplete' image
	 */
	public String getImageCompleteHiRes() {
		return imageCompleteHiRes;
	}

	public void setImageCompleteHiRes(String aImageCompleteHiRes) {
		imageCompleteHiRes = aImageCompleteHiRes;
	}

	/**
	 * @return the 'imageIncomplete' image of this achievement type
	 */
	public String getImageIncomplete() {
		return imageIncomplete;
	}

	public void setImageIncomplete(String aImageInComplete) {
		this.imageIncomplete = aImageInComplete;
	}

	/**
	 * @return the high resolution version of the 'imageIncomplete' image
	 */
	public String getImageIncompleteHiRes() {
		return imageIncompleteHiRes;
	}

	public void setImageIncompleteHiRes(String aImageIncompleteHiRes) {
		this.imageIncompleteHiRes = aImageIncompleteHiRes;
	}

	/**
	 * The points of this achievement.
	 * 
	 * @return the points
	 */
	public Integer getPoints() {
		return points;
	}

	public void setPoints(Integer aPoints) {
		this.points = aPoints;
	}	
}
