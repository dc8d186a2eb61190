/*
 * Wraps a domain Score and turns its optional sub-scores into labelled TripDetail rows. The
 * constructor builds the list once, and getTripDetails returns that same list. TripSummaryWrapper
 * builds its rows with these same label constants.
 */
package com.fenneria.android.sdk.model;

import com.fenneria.android.sdk.domain.Score;

import java.util.ArrayList;
import java.util.List;

public class ScoreWrapper {

    /**
     * These display labels are used as row titles by both wrappers, so editing one changes both
     * lists.
     */
    public static final String HARD_BRAKES = "Smooth Braking";
    public static final String ACCELERATION = "Smooth Acceleration";
    public static final String DECELERATION = "Smooth Braking";
    public static final String SPEED1 = "Driving at Lower Speeds";
    public static final String MINIMUM_TRIP_DISTANCE = "Miles Logged";

    public final Score score;

    private List<TripDetail> mTripDetails;

    public ScoreWrapper(Score score) {
        this.score = score;

        // Rows come in a fixed order, from deceleration first to minimum trip distance last, and a
        // null sub-score leaves out its row, so the list may be empty.
        mTripDetails = new ArrayList<>();
        if (score.getDeceleration() != null) {
            mTripDetails.add(new TripDetail(DECELERATION, score.getDeceleration().intValue()));
        }
        if (score.getAcceleration() != null) {
            mTripDetails.add(new TripDetail(ACCELERATION, score.getAcceleration().intValue()));
        }
        if (score.getHardBrake() != null) {
            mTripDetails.add(new TripDetail(HARD_BRAKES, score.getHardBrake().intValue()));
        }
        if (score.getSpeed1() != null) {
            mTripDetails.add(new TripDetail(SPEED1, score.getSpeed1().intValue()));
        }
        if (score.getMinTripDisctance() != null) {
            mTripDetails.add(new TripDetail(MINIMUM_TRIP_DISTANCE, score.getMinTripDisctance().intValue()));
        }
    }

    public List<TripDetail> getTripDetails() {
        return mTripDetails;
    }
}
