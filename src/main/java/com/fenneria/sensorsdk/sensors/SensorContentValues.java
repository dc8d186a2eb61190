package com.fenneria.sensorsdk.sensors;

import android.content.ContentValues;

/**
 * This class is used to create ContentValues object from sensor data which is used in Content Providers to save data in respective columns.
 *
 */

public class SensorContentValues {
	/**
	 * Column names for each stored reading. Consumers read values by these keys, so renaming one
	 * changes the column the data lands in.
	 */
	public static final String SENSOR_ZDEVICETIMESTAMP	= "ZDEVICETIMESTAMP";

	public static final String SENSOR_ZACCELX 			= "ZACCELX";
	public static final String SENSOR_ZACCELY 			= "ZACCELY";
	public static final String SENSOR_ZACCELZ 			= "ZACCELZ";
	public static final String SENSOR_ZGYROX 			= "ZGYROX";
	public static final String SENSOR_ZGYROY 			= "ZGYROY";
	public static final String SENSOR_ZGYROZ 			= "ZGYROZ";
	public static final String SENSOR_ZMAGX 			= "ZMAGX";
	public static final String SENSOR_ZMAGY 			= "ZMAGY";
	public static final String SENSOR_ZMAGZ 			= "ZMAGZ";
	
	/**
	 * Method to create ContentValues object from sensor data which is used in Content Providers to save data in respective columns.
	 * 
	 * @param timeStamp
	 * @param amgReading
	 * @return
	 */
	static ContentValues createContentValues(long timeStamp, SensorAMGObject amgReading) {
		// A null reading fails at once with a NullPointerException that names the cause, before
		// any field is read.
		if(amgReading == null)
		{
			throw new NullPointerException("Sensor Reading can't be null");
		}
		
		final ContentValues contentValues 	= new ContentValues();
		// SensorAMGHandler passes System.currentTimeMillis() here, not the sensor's nanosecond
		// event time.
		contentValues.put(SensorContentValues.SENSOR_ZDEVICETIMESTAMP, timeStamp);
		
		contentValues.put(SensorContentValues.SENSOR_ZACCELZ, amgReading.accelZ);
		contentValues.put(SensorContentValues.SENSOR_ZACCELX, amgReading.accelX);
		contentValues.put(SensorContentValues.SENSOR_ZACCELY, amgReading.accelY);

		contentValues.put(SensorContentValues.SENSOR_ZGYROX, amgReading.gyroX);
		contentValues.put(SensorContentValues.SENSOR_ZGYROY, amgReading.gyroY);
		contentValues.put(SensorContentValues.SENSOR_ZGYROZ, amgReading.gyroZ);

		contentValues.put(SensorContentValues.SENSOR_ZMAGX, amgReading.magX);
		contentValues.put(SensorContentValues.SENSOR_ZMAGY, amgReading.magY);
		contentValues.put(SensorContentValues.SENSOR_ZMAGZ, amgReading.magZ);

		return contentValues;
	}
}
