package com.welvolin.directdrive.tripservice.listener;

/**
 * Listener for trip data updates; readiness changes arrive through the callback inherited from
 * IDFListener.
 */
public interface IDFTripDetailsListener extends IDFListener {

    /**
     * Callback method for when trip details become available
     * 
     * @param details
     */
    public void onTripDetails(String details);

    /**
     * Callback method for when trip history becomes available
     * 
     * @param details
     */
    public void onTripHistory(String details);

    /**
     * Callback method for when duration of current trip changes
     * 
     * @param duration
     */
    public void onDuration(long duration);

    /**
     * Callback method for when distance of current trip changes
     * 
     * @param distance
     */
    public void onDistance(double distance);

    public void onDirection(float direction);

}
