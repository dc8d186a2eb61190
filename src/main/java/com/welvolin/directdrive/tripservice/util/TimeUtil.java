/*
 * Static, stateless time helpers. They read the current time from the device clock or from the
 * network provider's last location fix, convert between text and epoch milliseconds with
 * caller-supplied SimpleDateFormat patterns, and format durations as two-part clock strings. They
 * also label a timestamp as today or yesterday and test whether it falls inside the last 30 days.
 * Each call builds its own SimpleDateFormat or Calendar, which use the device's default time zone
 * and locale.
 */
package com.welvolin.directdrive.tripservice.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtil {

    /**
     * The patterns zero-pad the second value, the first value, or both; they are reused for hours
     * and minutes as well as for minutes and seconds.
     */
    private static final String SEC_LESSTHAN_TEN = "%d:0%d", MIN_LESSTHAN_TEN = "0%d:%d", MIN_SEC_LESSTHAN_TEN = "0%d:0%d";
    private static final SimpleDateFormat MIN_SEC_FORMAT = new SimpleDateFormat("mm:ss"),
                                            HR_MIN_FORMAT = new SimpleDateFormat("kk:mm");
    private static final int ONE_HOUR = 3600000;

    /**
     * Returns 0 when no mobile network is available or there is no last-known network fix.
     * Otherwise it returns the time of that fix, which can be older than now.
     */
    public static long getGSMDateTime(Context mContext) {
        long dateTime = 0;
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(mobile != null && mobile.isAvailable()) {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            String provider = LocationManager.NETWORK_PROVIDER;
            Location location = locationManager.getLastKnownLocation(provider);
            if(location != null)
                dateTime = location.getTime();
        }
        return dateTime;
    }

    public static long getDeviceTime(){
        Calendar calendar = Calendar.getInstance();
        long date = calendar.getTimeInMillis();
        return date;
    }

    /**
     * Throws ParseException when the text does not match the pattern; text is read in the default
     * time zone.
     */
    public static long convertDateToEpochTime(String date_time, String format) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat(format);
        Date date = df.parse(date_time);
        return date.getTime();
    }

    public static String convertEpochTimeToHumanReadble(long epochTime, String format) throws ParseException {
        Date date = new Date(epochTime);
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    /**
     * Under one hour the result is minutes:seconds; from one hour on it is hours:minutes and
     * seconds are dropped. Example: 65000 ms gives 01:05, and 3725000 ms (1 h 2 m 5 s) gives
     * 01:02.
     */
    public static String convertTimeInMillisecondsToHumanReadable(long timeInMilliseconds){
        long hours = TimeUnit.MILLISECONDS.toHours(timeInMilliseconds);
        // Minutes within the current hour: total minutes minus the whole hours counted in minutes;
        // seconds are reduced the same way.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMilliseconds));
        long seconds =  TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds));

        return (timeInMilliseconds < ONE_HOUR) ? (minutes < 10 && seconds < 10 ? String.format(MIN_SEC_LESSTHAN_TEN, minutes, seconds) :
                (minutes < 10 ? String.format(MIN_LESSTHAN_TEN, minutes, seconds) : (seconds < 10 ? String.format(SEC_LESSTHAN_TEN, minutes, seconds):
                        String.format("%d:%d", minutes, seconds)))) : (hours < 10 && minutes < 10 ? String.format(MIN_SEC_LESSTHAN_TEN, hours, minutes) :
                (hours < 10 ? String.format(MIN_LESSTHAN_TEN, hours, minutes) : (minutes < 10 ? String.format(SEC_LESSTHAN_TEN, hours, minutes) :
                        String.format("%d:%d", hours, minutes))));

    }

    /**
     * Compares year and day-of-year, so the result depends on calendar days, not on 24-hour spans.
     * The labels carry a trailing space; any other day, including future ones, comes back as
     * MM/dd/yyyy.
     */
    public static String formatToYesterdayOrToday(long date) throws ParseException {

        Calendar calendarGivenDate = Calendar.getInstance();
        calendarGivenDate.setTime(new Date(date));

        Calendar calendarToday = Calendar.getInstance();
        Calendar calendarYesterday = Calendar.getInstance();
        // Calendar.add rolls the year back, so on January 1 yesterday is December 31 of the
        // previous year.
        calendarYesterday.add(Calendar.DATE, -1);

        if(calendarGivenDate.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR) &&
            calendarGivenDate.get(Calendar.DAY_OF_YEAR) == calendarToday.get(Calendar.DAY_OF_YEAR))
        {
            return "Today ";
        }
        else if(calendarGivenDate.get(Calendar.YEAR) == calendarYesterday.get(Calendar.YEAR) &&
                    calendarGivenDate.get(Calendar.DAY_OF_YEAR) == calendarYesterday.get(Calendar.DAY_OF_YEAR))
        {
            return "Yesterday ";
        }

        return convertEpochTimeToHumanReadble(date, "MM/dd/yyyy");
    }

    /**
     * The cutoff is now minus 30 days. Example: today March 15 (day 74) gives a cutoff of Feb 13
     * (day 44); Feb 20 (day 51) is true and Feb 1 is false. Dates later in the same year,
     * including future ones, are also true.
     */
    public static boolean withIn30Days(long givenDate) {
        Calendar calendarGivenDate = Calendar.getInstance();
        calendarGivenDate.setTime(new Date(givenDate));

        Calendar calendar30 = Calendar.getInstance();
        calendar30.add(Calendar.DATE, -30);

        if(calendarGivenDate.get(Calendar.YEAR) == calendar30.get(Calendar.YEAR)) {
            if(calendarGivenDate.get(Calendar.DAY_OF_YEAR) < calendar30.get(Calendar.DAY_OF_YEAR)) {
                return false;
            } else {
                return true;
            }
        } else if(calendarGivenDate.get(Calendar.YEAR) == calendar30.get(Calendar.YEAR) + 1) {  // Dealing with last year Dec. days
            // Example: today Jan 10 gives a cutoff of Dec 11 (day 345) and a threshold of 30 + 345
            // - 365 = 10; Jan 5 is true and Jan 11 is false.
            if(calendarGivenDate.get(Calendar.DAY_OF_YEAR) > (30 + calendar30.get(Calendar.DAY_OF_YEAR) - 365)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }

    }

    /**
     * Pairs each constant with a String.format pattern, held in the package-visible format field.
     */
    public static enum TimeFormat{
        FORMAT_1("%d:%d:%d"), FORMAT_2("%d hours %d min"), FORMAT_3("%d %s");

        String format = null;
        TimeFormat(String aFormatString){
            format = aFormatString;
        }

    }

}
