/*
 * Parses a score from JSON: the score type id and value, an optional achievements array turned
 * into Achievement objects, and an optional details object whose driving metrics are copied into
 * boxed fields. A metric stays null when details lacks its key, so null means "not reported" while
 * 0 is a real reading. The trip id is not read from this JSON; TripSummary sets it after building
 * the Score.
 */
package com.fenneria.android.sdk.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Score extends DomainObject {

	private static final String SCORE = "score";
	private static final String Score_Type_ID = "scoreTypeId";
	private static final String ACCELERATION = "Acceleration";
	private static final String DECELERATION = "Deceleration";
	private static final String TURNS = "TURNS";
	private static final String SPEED1 = "Speed1";
	private static final String MINIMUM_TRIP_DISTANCE = "Minimum trip distance";
	private static final String HARD_BRAKES = "Hard Brake";
	private static final String IMPACT_HOURS = "IMPACTHOURS";

	/**
	 * JSONObject lookups are case-sensitive, so the mixed-case detail keys above must match the
	 * incoming keys exactly.
	 */
	private static final String DETAILS = "details";
	private static final String ACHIEVEMENTS = "achievements";

	private Integer deceleration;
	private Integer acceleration;
	private Float score;
	private Integer scoreTypeId;
	private Integer turns;
	private Integer speed1;
	private Integer minTripDistance;
	private Integer impactHours;
	private Integer hardBrake;
	private Integer tripId;
	/**
	 * Stays null when the achievements array is absent or empty; addAchievements creates it on
	 * first use.
	 */
	private List<Achievement> achievements;

	public Score(JSONObject aScoreJSONObject) {
		// optInt gives 0 for a missing key, so scoreTypeId is never null after this constructor.
		setScoreTypeId(aScoreJSONObject.optInt(Score_Type_ID));
		// optDouble gives NaN when "score" is missing or not numeric, so the score becomes a Float
		// NaN rather than null.
		setScore((float) aScoreJSONObject.optDouble(SCORE));

		JSONArray achievementsArray = aScoreJSONObject.optJSONArray(ACHIEVEMENTS);

		if (achievementsArray != null && achievementsArray.length() > 0) {
			achievements = new ArrayList<Achievement>();

			for (int i = 0; i < achievementsArray.length(); i++) {

				// An element that is not an object is logged and skipped, so the list can be
				// shorter than the array, and empty rather than null if every element fails.
				try {
					achievements.add(new Achievement(achievementsArray.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

		JSONObject detailsJSON = aScoreJSONObject.optJSONObject(DETAILS);

		// has() is checked first because optInt would turn a missing key into 0; for example
		// details {"Acceleration":3} sets acceleration to 3 and leaves the other six metrics null.
		if (detailsJSON != null) {
			if (detailsJSON.has(DECELERATION))
				setDeceleration(detailsJSON.optInt(DECELERATION));
			if (detailsJSON.has(ACCELERATION))
				setAcceleration(detailsJSON.optInt(ACCELERATION));
			if (detailsJSON.has(HARD_BRAKES))
				setHardBrake(detailsJSON.optInt(HARD_BRAKES));
			if (detailsJSON.has(IMPACT_HOURS))
				setImpactHours(detailsJSON.optInt(IMPACT_HOURS));
			if (detailsJSON.has(TURNS))
				setTurns(detailsJSON.optInt(TURNS));
			if (detailsJSON.has(SPEED1))
				setSpeed1(detailsJSON.optInt(SPEED1));
			if (detailsJSON.has(MINIMUM_TRIP_DISTANCE))
				setMinTripDisctance(detailsJSON.optInt(MINIMUM_TRIP_DISTANCE));
		}

	}

	public Integer getTripID() {
		return tripId;
	}

	public void setTripID(Integer tripId) {
		this.tripId = tripId;
	}

	public Float getScore() {
		return score;
	}

	public void setScore(Float score) {
		this.score = score;
	}

	public Integer getDeceleration() {
		return deceleration;
	}

	public void setDeceleration(Integer deceleration) {
		this.deceleration = deceleration;
	}

	public Integer getAcceleration() {
		return acceleration;
	}

	public void setAcceleration(Integer acceleration) {
		this.acceleration = acceleration;
	}

	public Integer getTurns() {
		return turns;
	}

	public void setTurns(Integer turns) {
		this.turns = turns;
	}

	public Integer getSpeed1() {
		return speed1;
	}

	public void setSpeed1(Integer speed1) {
		this.speed1 = speed1;
	}

	public Integer getMinTripDisctance() {
		return minTripDistance;
	}

	public void setMinTripDisctance(Integer minTripDisctance) {
		this.minTripDistance = minTripDisctance;
	}

	public Integer getImpactHours() {
		return impactHours;
	}

	public void setImpactHours(Integer impactHours) {
		this.impactHours = impactHours;
	}

	public Integer getHardBrake() {
		return hardBrake;
	}

	public void setHardBrake(Integer hardBrake) {
		this.hardBrake = hardBrake;
	}

	public Integer getScoreTypeId() {
		return scoreTypeId;
	}

	public void setScoreTypeId(Integer scoreTypeId) {
		this.scoreTypeId = scoreTypeId;
	}

	/**
	 * Returns the stored list reference, or null when nothing was parsed or added.
	 */
	public List<Achievement> getAchievements() {
		return achievements;
	}

	/**
	 * Creates the list on the first call, so getAchievements is non-null after any call.
	 */
	public void addAchievements(Achievement achievements) {
		if (this.achievements == null)
			this.achievements = new ArrayList<Achievement>();
		this.achievements.add(achievements);
	}

}
