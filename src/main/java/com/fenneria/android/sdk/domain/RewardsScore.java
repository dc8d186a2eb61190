/*
 * Serializable holder for a rewards score, filled field by field or from a JSON object.
 */
package com.fenneria.android.sdk.domain;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class RewardsScore implements Serializable {
	
	public int deviceID;
	public long id;
	public List<String> date;
	public float score; 
	public int scoreTypeId;
	
	
	public RewardsScore() {
		super();
	}
	
	/**
	 * Reads only id, score and deviceID; a missing key gives 0, or NaN for score, and date and
	 * scoreTypeId stay unset.
	 */
	public RewardsScore(JSONObject aRewardsScoreJSON){
		id = aRewardsScoreJSON.optInt("id");
    	score = (float)aRewardsScoreJSON.optDouble("score");
    	deviceID = aRewardsScoreJSON.optInt("deviceID");
	}

}
