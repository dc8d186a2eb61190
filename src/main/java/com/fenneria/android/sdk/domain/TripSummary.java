/*
 * Parses a trip summary from JSON and can travel in an Android Parcel. Construction reads the id
 * and times, builds a Score from the "score" object and stamps it with this trip id, adds a
 * RewardsScore only when "rewardScore" is present, and flattens the analyzerOutputs arrays of
 * every element in "analyzerExecutions" into one AnalyzerOutput list. writeToParcel and the
 * private Parcel constructor must keep the same field order, since values are read back by
 * position.
 */
package com.fenneria.android.sdk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripSummary extends DomainObject implements Parcelable {

	private static final String ANALYZER_OUTPUTS = "analyzerOutputs";
	private static final String VALUE = "value";
	private static final String DESCRIPTION = "description";
	private static final String EVENT_DATE_TIME = "eventDateTime";
	private static final String Id = "id";
	private static final String END_DATE_TIME = "endDateTime";
	private static final String START_DATE_TIME = "startDateTime";
	private static final String SCORE = "score";


	private Integer tripId;
	private Long startDateTime;
	private List<AnalyzerOutput> analyzerOutputs;
	private Score score;
	private Long endDateTime;
	private RewardsScore rewardsScore;
	/**
	 * The JSON key is rewardScore, which differs from the field name rewardsScore.
	 */
	private static final String REWARDS_SCORE = "rewardScore";
	private static final String ANALYZER_EXECUTIONS = "analyzerExecutions";

	public TripSummary(JSONObject aTripSummaryJSON) {

		// optInt and optLong give 0 for missing keys, so the id and both times are never null
		// after this constructor.
		setTripId(aTripSummaryJSON.optInt(Id));
		setStartDateTime(aTripSummaryJSON.optLong(START_DATE_TIME));
		setEndDateTime(aTripSummaryJSON.optLong(END_DATE_TIME));
		// The trip id is copied into the Score here because the Score constructor does not read
		// one.
		this.score = new Score(aTripSummaryJSON.optJSONObject("score"));
		score.setTripID(this.getTripId());

		JSONObject rewardsScoreObject = aTripSummaryJSON.optJSONObject(REWARDS_SCORE);

		// A missing rewardScore key leaves rewardsScore null.
		if (rewardsScoreObject != null) {
			setRewardsScore(new RewardsScore(rewardsScoreObject));
		}

		JSONArray analyzerExecutionsJSONArray;
		try {
			// getJSONArray throws when the key is missing or not an array, so a summary without
			// analyzerExecutions keeps analyzerOutputs null.
			analyzerExecutionsJSONArray = aTripSummaryJSON.getJSONArray(ANALYZER_EXECUTIONS);

			if (analyzerExecutionsJSONArray != null && analyzerExecutionsJSONArray.length() > 0) {

				analyzerOutputs = new ArrayList<AnalyzerOutput>();

				// Flattens in order; for example executions
				// [{analyzerOutputs:[a,b]},{analyzerOutputs:[c]}] give the list [a,b,c].
				for (int analyzerExecutionsIndex = 0; analyzerExecutionsIndex < analyzerExecutionsJSONArray.length(); analyzerExecutionsIndex++) {

					// If an execution lacks analyzerOutputs, getJSONArray throws and the loop
					// stops, keeping the outputs already added.
					JSONArray analyzerOutputJSONArray = analyzerExecutionsJSONArray.optJSONObject(
							analyzerExecutionsIndex).getJSONArray(ANALYZER_OUTPUTS);

					for (int analyzerExecutionOutputIndex = 0; analyzerExecutionOutputIndex < analyzerOutputJSONArray
							.length(); analyzerExecutionOutputIndex++) {

						analyzerOutputs.add(new AnalyzerOutput(analyzerOutputJSONArray
								.optJSONObject(analyzerExecutionOutputIndex)));
					}

				}
			}
		} catch (JSONException e) {
			// Any JSONException only ends output parsing; the id, times, score and rewards score
			// set earlier are kept.
			e.printStackTrace();
		}
	}

	public RewardsScore getRewardsScore() {
		return rewardsScore;
	}

	public void setRewardsScore(RewardsScore score) {
		this.rewardsScore = score;
	}

	public Integer getTripId() {
		return tripId;
	}

	public void setTripId(Integer tripId) {
		this.tripId = tripId;
	}

	public Long getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(Long endDateTime) {
		this.endDateTime = endDateTime;
	}

	public Long getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Long startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Score getScore() {
		return score;
	}

	public void setScore(JSONObject score) {
		// Unlike the JSON constructor, this overload does not copy the trip id into the new Score.
		this.score = new Score(score);
	}

	public void setScore(Score score) {
		this.score = score;
	}

	/**
	 * Null when no analyzer executions were parsed.
	 */
	public List<AnalyzerOutput> getAnalyzerOutputs() {
		return analyzerOutputs;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * writeValue tags each value with its type, so null fields survive the round trip; it accepts
	 * only types Parcel supports, such as Parcelable or Serializable objects, so the list's
	 * AnalyzerOutput elements, the Score and the RewardsScore must be one of those.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(tripId);
		dest.writeValue(startDateTime);
		dest.writeValue(endDateTime);
		dest.writeValue(analyzerOutputs);
		dest.writeValue(score);
		dest.writeValue(rewardsScore);
	}

	/**
	 * Reads in exactly the write order; each cast depends on it, so reordering either side would
	 * put, for example, a Long where the Integer trip id is expected and fail the cast.
	 */
	private TripSummary(Parcel in) {
		this.tripId = (Integer) in.readValue(getClass().getClassLoader());
		this.startDateTime = (Long) in.readValue(getClass().getClassLoader());
		this.endDateTime = (Long) in.readValue(getClass().getClassLoader());
		this.analyzerOutputs = (List<AnalyzerOutput>) in.readValue(getClass().getClassLoader());
		this.score = (Score) in.readValue(getClass().getClassLoader());
		this.rewardsScore = (RewardsScore) in.readValue(getClass().getClassLoader());

	}

	/**
	 * Lets Android rebuild a TripSummary from a Parcel through the private constructor.
	 */
	public static final Parcelable.Creator<TripSummary> CREATOR = new Parcelable.Creator<TripSummary>() {
		public TripSummary createFromParcel(Parcel in) {
			return new TripSummary(in);
		}

		public TripSummary[] newArray(int size) {
			return new TripSummary[size];
		}
	};

}
