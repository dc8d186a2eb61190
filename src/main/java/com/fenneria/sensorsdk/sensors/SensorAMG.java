package com.fenneria.sensorsdk.sensors;

import android.content.Context;
import android.os.Handler;

/**
 * This class acts as main interface between the accelerometer, magnetometer and gyroscope
 * sensors and client application. Clients receive message 5551 when no sensor is available, or
 * 5552 with the per-second reading under the Bundle key BUNDLE_SENSOR_AMG_DATA.
 */
public class SensorAMG {

	/**
	 * One instance per process. Only the Context from the first getInstance call reaches the
	 * helper; later contexts are ignored.
	 */
	private static SensorAMG amgSensor;
	
	private Context mContext;
	
	/**
	 * Built on first use and dropped by release, so a released instance registers again through
	 * a new helper.
	 */
	private SensorAMGHelper amgSensorHelper;
	
	private SensorAMG(Context context) {
		mContext = context;
	}
	
	/**
	 * Method to get instance of SensorAMG
	 * 
	 * @param context
	 * @return SensorAMG
	 */
	public synchronized static SensorAMG getInstance(Context context) {
		if (amgSensor == null) {
			amgSensor = new SensorAMG(context);
		}
		return amgSensor;
	}
	
	private synchronized SensorAMGHelper getHelper() {
		if (amgSensorHelper == null) {
			amgSensorHelper = new SensorAMGHelper(mContext);
		}
		return amgSensorHelper;
	}
	
	/**
	 * Registers the handler for the sensor readings.
	 * 
	 * @param handler
	 */
	public void registerListener(Handler handler) {
		getHelper().registerListener(handler);
	}
	
	/**
	 * It will stop sending the sensor readings to the handler.
	 * 
	 * @param handler
	 */
	public synchronized void unregisterListener(Handler handler) {
		if (amgSensorHelper != null) {
			amgSensorHelper.unregisterListener(handler);
		}
	}
	
	/**
	 * Releases every client and the helper's threads.
	 */
	public synchronized void release() {
		if (amgSensorHelper != null) {
			amgSensorHelper.release();
			amgSensorHelper = null;
		}
	}
	
	/**
	 * Method to get the time in milli seconds over which readings are averaged; -1 on a device
	 * without any of the sensors.
	 * 
	 * @return
	 */
	public int getOutputRateMillis() {
		SensorAMGHelper helper = getHelper();
		return helper.isSensorAvailable() ? helper.getOutputRateMillis() : -1;
	}
}
