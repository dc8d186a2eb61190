/*
 * Averages raw accelerometer, gyroscope and magnetometer events over a time window per sensor.
 * Once every sensor on the device has produced a fresh average, it sends the combined reading to
 * each registered client Handler. Events arrive as Messages whose what is the sensor type and
 * whose obj is the SensorEvent. handleMessage keeps a sum and a count for each sensor and closes
 * that sensor's window when an event's timestamp lies more than outputRate nanoseconds after the
 * window's first event. It then passes the average to generateSensorReading, which writes it into
 * one shared SensorAMGObject and, when all three got-flags are set, calls
 * sendSensorReadingToTarget to post a bundle to each client.
 */
package com.fenneria.sensorsdk.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

class SensorAMGHandler extends Handler {	
	private static final String TAG = SensorAMGHandler.class.getSimpleName();

	private static final int DEFAULT_OUTPUTRATE_MILLIS = 1000;
	private SensorEvent sensorEvent = null;	
	private double accelPerSecondX 	= 0;
	private double accelPerSecondY 	= 0;
	private double accelPerSecondZ 	= 0;

	private double magPerSecondX 	= 0;
	private double magPerSecondY 	= 0;
	private double magPerSecondZ 	= 0;

	private double gyroPerSecondX 	= 0;
	private double gyroPerSecondY 	= 0;
	private double gyroPerSecondZ 	= 0;
	
	/**
	 * Zero means no window is open for that sensor; the first event of a new window stores its
	 * timestamp here.
	 */
	private long firstAccelReadingTimeStamp = 0;
	private long firstGyroReadingTimeStamp  = 0;
	private long firstMagReadingTimeStamp   = 0;
	private int readingCountAccel   = 0;
	private int readingCountGyro	= 0;
	private int readingCountMag 	= 0;
	/**
	 * Each flag is set when its sensor has delivered an average since the last send, and a send
	 * needs all three.
	 */
	private boolean ifGotAccel		= false;
	private boolean ifGotGyro       = false;
	private boolean ifGotMag	  	= false;
	
	/**
	 * A single object is reused for every send, and each sensor's fields keep their last average
	 * until that sensor closes another window.
	 */
	private SensorAMGObject reading = new SensorAMGObject();
	
	private final double NANOSECONDS = Math.pow(10,9);
	/**
	 * The window length is in nanoseconds, the same unit as SensorEvent.timestamp differences, and
	 * defaults to one second.
	 */
	private double outputRate = 1 * NANOSECONDS;
	/**
	 * The set is copy-on-write, so the loops in sendSensorReadingToTarget and release() can
	 * iterate while clients are added or removed from other threads; a Handler added twice is held
	 * once.
	 */
	private Set<Handler> clientHandlers = new CopyOnWriteArraySet<Handler>();
	
	public SensorAMGHandler(Context mContext) {
		Log.i(TAG, "SensorAMGHandler");
	}
	
	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 * 
	 * Get raw readings for accelerometer, magneto and Gyro and calculate per second readings of AMG for each client
	 */
	@Override
	public void handleMessage(Message msg) {
		if (!(msg.obj instanceof SensorEvent)){
			super.handleMessage(msg);
		}
		
		sensorEvent = (SensorEvent) msg.obj;
		
		switch (msg.what) {
		case Sensor.TYPE_ACCELEROMETER:
			if(firstAccelReadingTimeStamp == 0) {
				firstAccelReadingTimeStamp = sensorEvent.timestamp;
			}
			
			// With the default 1e9 ns, events at 0, 0.4e9 and 1.0e9 ns after the first are summed,
			// giving a count of 3. An event at 1.2e9 closes the window, and that closing event is
			// not added to any sum.
			if ((sensorEvent.timestamp-firstAccelReadingTimeStamp) <= outputRate) {
				accelPerSecondX += sensorEvent.values[0];
				accelPerSecondY += sensorEvent.values[1];
				accelPerSecondZ += sensorEvent.values[2];
				readingCountAccel++;
			} else {
				// Calculate average reading count
				accelPerSecondX = accelPerSecondX / readingCountAccel;
				accelPerSecondY = accelPerSecondY / readingCountAccel;
				accelPerSecondZ = accelPerSecondZ / readingCountAccel;
				
				generateSensorReading(accelPerSecondX, 
										accelPerSecondY, 
										accelPerSecondZ, 
										Sensor.TYPE_ACCELEROMETER, 
										sensorEvent.timestamp);
				// Reset count values
				readingCountAccel 			= 0;
				// Clearing the start time lets this sensor's next event open a new window.
				firstAccelReadingTimeStamp 	= 0;
				accelPerSecondX 			= 0;
				accelPerSecondY 			= 0;
				accelPerSecondZ 			= 0;			
			}
			break;
		// The gyroscope and magnetic-field cases follow the same window steps, each with its own
		// sums, count and start time.
		case Sensor.TYPE_GYROSCOPE:
			if(firstGyroReadingTimeStamp == 0) {
				firstGyroReadingTimeStamp = sensorEvent.timestamp;
			}
			
			if ((sensorEvent.timestamp-firstGyroReadingTimeStamp) <= outputRate) {
				gyroPerSecondX += sensorEvent.values[0];
				gyroPerSecondY += sensorEvent.values[1];
				gyroPerSecondZ += sensorEvent.values[2];
				readingCountGyro++;
			} else {
				// Calculate average reading count
				gyroPerSecondX = gyroPerSecondX / readingCountGyro;
				gyroPerSecondY = gyroPerSecondY / readingCountGyro;
				gyroPerSecondZ = gyroPerSecondZ / readingCountGyro;
				
				generateSensorReading(gyroPerSecondX, 
										gyroPerSecondY, 
										gyroPerSecondZ, 
										Sensor.TYPE_GYROSCOPE, 
										sensorEvent.timestamp);
				// Reset count values
				readingCountGyro 			= 0;
				firstGyroReadingTimeStamp 	= 0;
				gyroPerSecondX 				= 0;
				gyroPerSecondY 				= 0;
				gyroPerSecondZ 				= 0;
			}
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			if(firstMagReadingTimeStamp == 0) {
				firstMagReadingTimeStamp = sensorEvent.timestamp;
			}
			
			if ((sensorEvent.timestamp-firstMagReadingTimeStamp) <= outputRate) {
				magPerSecondX += sensorEvent.values[0];
				magPerSecondY += sensorEvent.values[1];
				magPerSecondZ += sensorEvent.values[2];
				readingCountMag++;
			} else {
				// Calculate average reading count
				magPerSecondX = magPerSecondX / readingCountMag;
				magPerSecondY = magPerSecondY / readingCountMag;
				magPerSecondZ = magPerSecondZ / readingCountMag;
				
				generateSensorReading(magPerSecondX, 
										magPerSecondY, 
										magPerSecondZ, 
										Sensor.TYPE_MAGNETIC_FIELD, 
										sensorEvent.timestamp);
				// Reset count values
				readingCountMag 			= 0;
				firstMagReadingTimeStamp 	= 0;
				magPerSecondX 				= 0;
				magPerSecondY 				= 0;
				magPerSecondZ 				= 0;
			}
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
	
	/*
	 * Aggregate sensor readings from all are available and send it to all the registered clients
	 */
	private void generateSensorReading(double perSecondX, 
										double perSecondY,
										double perSecondZ,
										int sensorType,
										long timestamp) 
	{	
				
		// A sensor missing from the device counts as already delivered, so a send waits only for
		// the sensors that are present. For example, with no gyroscope, an accelerometer average
		// followed by a magnetometer average triggers a send. These are static fields set by
		// SensorAMGHelper's constructor.
		if (!SensorAMGHelper.isAccelAvailable) {
			ifGotAccel = true;
		} 
		if (!SensorAMGHelper.isMagnoAvailable) {
			ifGotMag = true;
		} 
		if (!SensorAMGHelper.isGyroAvailable) {
			ifGotGyro = true;
		}
		
		switch (sensorType) {
		case Sensor.TYPE_ACCELEROMETER:
			reading.accelX = perSecondX;
			reading.accelY = perSecondY;
			reading.accelZ = perSecondZ;
			ifGotAccel = true;
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			reading.magX = perSecondX;
			reading.magY = perSecondY;
			reading.magZ = perSecondZ;
			ifGotMag = true;
			break;
		case Sensor.TYPE_GYROSCOPE:
			reading.gyroX = perSecondX;
			reading.gyroY = perSecondY;
			reading.gyroZ = perSecondZ;
			ifGotGyro = true;
			break;
		default:
			break;
		}
		
		// All flags are cleared before sending, so the next send again needs a fresh average from
		// each available sensor.
		if (ifGotAccel && ifGotGyro && ifGotMag){
			ifGotAccel = false;
			ifGotGyro = false;
			ifGotMag = false;
			Log.i(TAG, "Reading : " +reading);
			// The sent reading is labelled with wall-clock milliseconds, not with the sensor event
			// timestamp.
			sendSensorReadingToTarget(System.currentTimeMillis());
		}
	}
	
	/*
	 * Send sensor values in per second to agregator
	 */
	synchronized void sendSensorReadingToTarget(long timeStamp) {
		// Each client gets its own Message with what 5552 and a new ContentValues, built from the
		// current shared reading and stored under the key BUNDLE_SENSOR_AMG_DATA.
		for(Handler handler : clientHandlers) {
			Message message = handler.obtainMessage(5552);
			Bundle bundle = new Bundle();
			bundle.putParcelable("BUNDLE_SENSOR_AMG_DATA", 
					SensorContentValues.createContentValues(timeStamp, reading));
			message.setData(bundle);
			message.sendToTarget();
		}
	}
	
	public void setOutputRateMillis(int outputRateMillis) {
		// Converts milliseconds to nanoseconds; for example, 500 gives 500 / 1000.0 * 1e9 = 5e8.
		outputRate = outputRateMillis / (double) DEFAULT_OUTPUTRATE_MILLIS * NANOSECONDS;
	}

	public int getOutputRateMillis() {
		// Reverses setOutputRateMillis: 5e8 * 1000 / 1e9 = 500, and the int cast drops any
		// fraction.
		return (int) (outputRate * DEFAULT_OUTPUTRATE_MILLIS / NANOSECONDS);
	}
	
	void registerForSensorUpdates(Handler handler) {
		clientHandlers.add(handler);
	}

	void unregisterForSensorUpdates(Handler handler) {
		clientHandlers.remove(handler);
	}

	boolean isClientHandlerEmpty() {
		// SensorAMGHelper uses this to decide whether to register with the OS and when to tear
		// everything down.
		return clientHandlers.isEmpty();
	}

	void release() {
		// The copy-on-write iterator works on a snapshot, so removing each element during the loop
		// throws no ConcurrentModificationException and leaves the set empty.
		Iterator<Handler> iter = clientHandlers.iterator();		
		while(iter.hasNext()) {
			Handler handler = iter.next();
			unregisterForSensorUpdates(handler);
		}
	}

}
