/*
 * Holds the latest averaged accelerometer, gyroscope and magnetometer values, which
 * SensorAMGHandler fills and SensorContentValues copies into columns. Accelerometer fields start
 * at 256 and the others at 0, and resetToDefaults restores these values.
 */
package com.fenneria.sensorsdk.sensors;

class SensorAMGObject {
	
	double accelX = 256;
	double accelY = 256;
	double accelZ = 256;
	
	double gyroX = 0;
	double gyroY = 0;
	double gyroZ = 0;
	
	double magX = 0;
	double magY = 0;
	double magZ = 0;
	
	@Override
	public String toString() {
		return String.format("\n accelX: %f  accelY: %f  accelZ: %f \n " +
				"gyroX: %f  gyroY: %f  gyroZ: %f \n " +
				"magX: %f  magY: %f  magZ: %f \n ",
				accelX,accelY,accelZ,
				gyroX,gyroY,gyroZ,
				magX,magY,magZ);
	}
	
	public void resetToDefaults() {
		accelX = 256;
		accelY = 256;
		accelZ = 256;
								 
		gyroX = 0;
		gyroY = 0;
		gyroZ = 0;
								 
		magX = 0;
		magY = 0;
		magZ = 0;
	}
}
