/*
 * Turns a TripSummary into the strings a trip list shows: date, time, weekday, a rounded duration
 * and a one-line summary. All of them are computed once in the constructor and kept final. It also
 * holds the rewards score and the same labelled TripDetail rows that ScoreWrapper builds.
 * setIsFiltered only changes which precomputed string getSection reports for grouping, so it can
 * be called at any time.
 */
package com.fenneria.android.sdk.model;

import android.content.res.Resources;

import com.welvolin.directdrive.R;
import com.fenneria.android.sdk.domain.Score;
import com.fenneria.android.sdk.domain.TripSummary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oak.Sectionable;

public class TripSummaryWrapper implements Sectionable {

    public final TripSummary tripSummary;

    /**
     * Each format uses the default locale and time zone in effect when the class loads.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("M/dd/y");
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("h:mm a");
    /**
     * "EEEE" gives the full weekday name, which is used as the section when filtered.
     */
    private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("EEEE");

    private final String mDateDisplay;
    private final String mTimeDisplay;
    private final String mDayDisplay;
    private final String mDurationDisplay;
    private final String mSummaryDisplay;

    private boolean mIsFiltered = false;
    /**
     * Stays 0 when the summary has no rewards score.
     */
    private float mRewardsScoreValue;

    private List<TripDetail> mTripDetails;

    public TripSummaryWrapper(TripSummary tripSummary, Resources res) {
        this.tripSummary = tripSummary;

        Date date = new Date(tripSummary.getStartDateTime());
        mDateDisplay = DATE_FORMAT.format(date);
        mTimeDisplay = TIME_FORMAT.format(date);
        mDayDisplay = DAY_FORMAT.format(date);
        // Date takes epoch milliseconds, so the difference is divided down to whole seconds and
        // truncated: 89,500 ms gives 89.
        long duration = (tripSummary.getEndDateTime() - tripSummary.getStartDateTime()) / 1000;
        if (duration < 60) {
            // The int cast picks the plural form, and the long fills the format argument.
            mDurationDisplay = res.getQuantityString(R.plurals.seconds, (int) duration, duration);
        } else {
            long minutes = duration / 60;
            if (minutes < 60) {
                // round to the nearest minute
                long remainingSeconds = duration % 60;
                // For example, 89 s is 1 minute with 29 left over and shows as 1 minute, while 90
                // s rounds up to 2.
                if (remainingSeconds >= 30) {
                    minutes += 1;
                }
                mDurationDisplay = res.getQuantityString(R.plurals.minutes, (int) minutes, minutes);
            } else {
                // round to the nearest hour
                long hours = minutes / 60;
                long remainingMinutes = minutes % 60;
                // This rounds from whole minutes, so leftover seconds are ignored: 5,399 s is 89
                // minutes, which is 1 hour with 29 left over and shows as 1 hour, while 5,400 s
                // gives 2 hours.
                if (remainingMinutes >= 30) {
                    hours += 1;
                }
                mDurationDisplay = res.getQuantityString(R.plurals.hours, (int) hours, hours);
            }
        }
        // tripSummary.getScore() and its value must be non-null here; Math.round rounds half up,
        // so 86.5 shows as 87 points.
        mSummaryDisplay = mTimeDisplay.toLowerCase() + ", " + mDurationDisplay + ", "
                + Math.round(tripSummary.getScore().getScore().floatValue()) + " points";

        if (tripSummary.getRewardsScore() != null) {
            mRewardsScoreValue = tripSummary.getRewardsScore().score;
        }

        // Same order, labels and null skipping as in ScoreWrapper.
        mTripDetails = new ArrayList<>();
        Score score = tripSummary.getScore();
        if (score.getDeceleration() != null) {
            mTripDetails.add(new TripDetail(ScoreWrapper.DECELERATION, score.getDeceleration().intValue()));
        }
        if (score.getAcceleration() != null) {
            mTripDetails.add(new TripDetail(ScoreWrapper.ACCELERATION, score.getAcceleration().intValue()));
        }
        if (score.getHardBrake() != null) {
            mTripDetails.add(new TripDetail(ScoreWrapper.HARD_BRAKES, score.getHardBrake().intValue()));
        }
        if (score.getSpeed1() != null) {
            mTripDetails.add(new TripDetail(ScoreWrapper.SPEED1, score.getSpeed1().intValue()));
        }
        if (score.getMinTripDisctance() != null) {
            mTripDetails.add(new TripDetail(ScoreWrapper.MINIMUM_TRIP_DISTANCE, score.getMinTripDisctance().intValue()));
        }
    }

    public void setIsFiltered(boolean isFiltered) {
        mIsFiltered = isFiltered;
    }

    @Override
    public String getSection() {
        // Unfiltered, trips on the same calendar date share a section; filtered, all trips on the
        // same weekday share one section across different weeks.
        return mIsFiltered ? mDayDisplay : mDateDisplay;
    }

    public String getDateDisplay() {
        return mDateDisplay;
    }

    public String getTimeDisplay() {
        return mTimeDisplay;
    }

    public String getDurationDisplay() {
        return mDurationDisplay;
    }

    public String getSummaryDisplay() {
        return mSummaryDisplay;
    }

    public List<TripDetail> getTripDetails() {
        return mTripDetails;
    }

    public float getRewardsScoreValue() {
        return mRewardsScoreValue;
    }
}
