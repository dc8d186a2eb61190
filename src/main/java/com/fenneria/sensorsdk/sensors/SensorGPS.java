package com.fenneria.sensorsdk.sensors;

import android.content.Context;
import android.os.Handler;

/**
 * This class acts as main interface between GPS sensor and client application.
 */
public class SensorGPS {

	/**
	 * Public message codes for GPS updates. Their values do not overlap the 5551 and 5552 codes
	 * sent by the motion-sensor classes.
	 */
	public static final int MESSAGE_LOCATION_UPDATES 		= 879;
	public static final int MESSAGE_GPS_OFF 				= 880;
	public static final int MESSAGE_GPS_ON 					= 881;
	public static final int MESSAGE_GPS_NOT_AVAILABLE 		= 882;

	/**
	 * One instance per process. Only the Context from the first getInstance call reaches the
	 * helper; later contexts are ignored.
	 */
	private static SensorGPS gpsSensor;
	
	private SensorGPSHelper gpsSensorHelper;
	
	private SensorGPS() { }
	
	private SensorGPS(Context context) {
		gpsSensorHelper = new SensorGPSHelper(context);
	}
	
	/**
	 * Method to get instance of SensorGPS
	 * 
	 * @param context
	 * @return SensorGPS
	 */
	public synchronized static SensorGPS getInstance(Context context) {
		if (gpsSensor == null) {
			gpsSensor = new SensorGPS(context);
		}
		return gpsSensor;
	}

	/**
	 * Method to get instance of SensorGPS and set the sample rate in milli seconds.
	 * 
	 * @param context
	 * @param sampleRateMillis
	 * @return SensorGPS
	 */
	public static SensorGPS getInstance(Context context, int sampleRateMillis) {
		// Makes sure the singleton exists before setting the rate. Each call with a rate changes
		// it for every user of the shared instance.
		getInstance(context);
		gpsSensor.setSampleRateMillis(sampleRateMillis);
		return gpsSensor;
	}
	
	/**
	 * Method to get information regarding the GPS time.
	 * 
	 * @param dateFormat
	 * @return
	 * @throws IllegalArgumentException
	 */
	public String getGPSTime(String dateFormat) throws IllegalArgumentException {
		return gpsSensorHelper.getGPSTime(dateFormat);
	}
	
	/**
	 * Registers the handler for location updates from GPS.
	 * 
	 * @param handler
	 */
	public void registerForLocationUpdates(Handler handler) {
		gpsSensorHelper.registerForLocationUpdates(handler);
	}

	/**
	 * It will stop listening to the location updates from GPS
	 * @param handler
	 */
	public void unregisterForLocationUpdates(Handler handler) {
		gpsSensorHelper.unregisterForLocationUpdates(handler);
	}
	
	/**
	 * Method to set sample rate which is the minimum time between subsequent location fixes. 
	 * 
	 * @param sampleRateMillis
	 */
	public void setSampleRateMillis(int sampleRateMillis){
		gpsSensorHelper.setSampleRateMillis(sampleRateMillis);
	}
	
	/**
	 * Method to get Sample rate which is the minimum time between subsequent location fixes.
	 * @return
	 */
	public int getSampleRateMillis(){
		return gpsSensorHelper.getSampleRateMillis();
	}
}
