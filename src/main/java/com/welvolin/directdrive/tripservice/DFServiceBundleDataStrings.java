/*
 * Bundle keys shared by the service and its clients; each value equals its name, and both sides
 * must use these constants to read what the other puts.
 */
package com.welvolin.directdrive.tripservice;

/**********************************************************************
 * All strings related to Bundle data..;
 *
 *********************************************************************/
public class DFServiceBundleDataStrings {

    /**
     * The handler fills these four keys with the status text, duration in ms, distance in miles
     * and bearing in degrees.
     */
    public static final String BUNDLE_BT_CONNECTION_STATUS = "BUNDLE_BT_CONNECTION_STATUS";
    public static final String BUNDLE_DURATION = "BUNDLE_DURATION";
    public static final String BUNDLE_DISTANCE = "BUNDLE_DISTANCE";
    public static final String BUNDLE_DIRECTION = "BUNDLE_DIRECTION";

    public static final String BUNDLE_DEVICE_30DAY_SCORE = "BUNDLE_DEVICE_30DAY_SCORE";
    public static final String BUNDLE_TOTAL_HOURS = "BUNDLE_TOTAL_HOURS";
    public static final String BUNDLE_TOTAL_MILES = "BUNDLE_TOTAL_MILES";

    public static final String BUNDLE_CONNECTED_DEVICE = "BUNDLE_CONNECTED_DEVICE";
    public static final String BUNDLE_PRIORITY_LIST = "BUNDLE_PRIORITY_LIST";
    public static final String BUNDLE_DISCOVERED_DEVICES = "BUNDLE_DISCOVERED_DEVICES";

    public static final String BUNDLE_TIME_ELAPSED = "BUNDLE_TIME_ELAPSED";
    public static final String BUNDLE_DISTANCE_TRAVELLED = "BUNDLE_DISTANCE_TRAVELLED";

    public static final String BUNDLE_TRIP_HISTORY = "BUNDLE_TRIP_HISTORY";
    public static final String BUNDLE_TRIP_DETAIL = "BUNDLE_TRIP_DETAIL";
}
