/*
 * Connects SensorManager to SensorAMGHandler. The constructor records which of the three sensors
 * exist and, if any does, starts a Looper thread that owns the handler. registerListener adds
 * client Handlers to the handler, registers this listener with the OS and registers a screen
 * on/off receiver once, and onSensorChanged forwards each event to the handler thread. After the
 * screen turns off, the receiver re-registers and escalates in 10-second steps while no events
 * arrive. unregisterListener tears down the OS registration, wake lock and receiver when the last
 * client leaves, and release() stops both threads.
 */
package com.fenneria.sensorsdk.sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

class SensorAMGHelper implements SensorEventListener{

	private static final String TAG = SensorAMGHelper.class.getSimpleName();
	private SensorManager mSensorManager 		= null;
	private SensorAMGHandler sensorEventHandler = null;
    private Context mContext;
    /**
     * These are static so SensorAMGHandler can read them; the most recent constructor's probe sets
     * them for every instance.
     */
    static boolean isAccelAvailable 			= false;
    static boolean isGyroAvailable 				= false;
    static boolean isMagnoAvailable 			= false;
    static boolean isGPSAvailable 				= false;
    private DFScreenOFFReceiver screenOFFReceiver;
    /**
     * Set by each sensor event and by screen on, and cleared on screen off; the delayed screen-off
     * steps read it on the helper thread to see whether events have resumed.
     */
    private volatile boolean fixWorked 			= false;
    /**
     * Started lazily by initSensorUnavailableHandler, and runs the delayed screen-off steps.
     */
    private HandlerThread handlerThread 		= new HandlerThread("Thread_ScreenOffFix");
    private PowerManager.WakeLock wl 			= null;
    private Handler sensorUnavailableHandler 	= null;
    private static final int DELAY_TIME_INMILLIS = 10*1000; //10 sec
    
    SensorAMGHelper(final Context mContext) {
    	this.mContext = mContext; 
    	mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
    	isAccelAvailable = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null ? false : true;
    	isGyroAvailable = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null ? false : true;
    	isMagnoAvailable = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null ? false : true;
    	
    	if (isSensorAvailable()) {
	    	// The handler is created inside the new thread after Looper.prepare(), so it binds to
	    	// that thread's looper and all sensor messages are processed there.
	    	new Thread(new Runnable() {
				
				@Override
				public void run() {
					Looper.prepare();
					synchronized (SensorAMGHelper.this) {
						sensorEventHandler = new SensorAMGHandler(mContext);
						SensorAMGHelper.this.notifyAll();
					}
					Looper.loop();
				}
			}).start();
	    	
	    	// The constructor blocks until the new thread has published the handler. The loop
	    	// guards against spurious wakeups, and an interrupt is logged before the wait resumes.
	    	synchronized (this) {
				while (sensorEventHandler == null) {
					try {
						wait();
					} catch (InterruptedException e) {
						Log.e(SensorAMGHelper.class.getSimpleName(), e.toString());
					}
				}
			}
    	}
    }
    
    void registerListener(Handler handler) {
    	Log.i(TAG, "SensorAMG registerListener");
    	Log.i(TAG, "isAccelAvailable : "+isAccelAvailable+" isGyroAvailable : "+isGyroAvailable +" isMagnoAvailable : "+isMagnoAvailable);
    	if (!isSensorAvailable()) {
    		Log.i(TAG, "Unsupported Device : No valid sensor available.");
    		Toast.makeText(mContext, "Unsupported Device : No valid sensor available.", Toast.LENGTH_LONG).show();
    		// With no sensor there is no handler, so the client instead gets a message with what
    		// 5551.
    		handler.obtainMessage(5551).sendToTarget();
    	} else {
    		sensorEventHandler.registerForSensorUpdates(handler);
    		
            // One receiver is registered for both screen actions, and only once across all
            // clients.
            if (screenOFFReceiver == null) {
            	Log.i(TAG, "SensorAMG registerListener 2");
            	IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                screenOFFReceiver = new DFScreenOFFReceiver();
                mContext.registerReceiver(screenOFFReceiver, filter);
                
                IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_ON);
                mContext.registerReceiver(screenOFFReceiver, filter1);
            }
            // This runs on every registration; registerWithOS skips the OS calls when the handler
            // has no clients.
            registerWithOS();
    	}
    }
    
    private void registerWithOS() {
    	if (!sensorEventHandler.isClientHandlerEmpty()) {
	    	if (isAccelAvailable) 
	    	{
	            // SENSOR_DELAY_UI sets the OS delivery rate, while the handler's outputRate only
	            // sets the averaging window.
	            mSensorManager.registerListener(this, 
	            		mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	        }
	    	if (isGyroAvailable) 
	    	{
	            mSensorManager.registerListener(this, 
	            		mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI);
	        }
	    	if (isMagnoAvailable) 
	    	{
	            mSensorManager.registerListener(this, 
	            		mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
	        }
    	}
    }
    
    void unregisterListener(Handler handler) {
    	if(sensorEventHandler != null) {
    		sensorEventHandler.unregisterForSensorUpdates(handler);
    	}
		// The OS listener, wake lock and receiver are kept until the last client has unregistered.
		if(sensorEventHandler != null && sensorEventHandler.isClientHandlerEmpty()) {
			unregisterWithOS();
    		
    		if(wl != null && wl.isHeld()) {
    			wl.release();
    		}
			
    		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
    		// registered, and that case is ignored.
    		try {
    			mContext.unregisterReceiver(screenOFFReceiver);
        		screenOFFReceiver = null;
        	} catch (IllegalArgumentException e) {}
    	}
    }
    
    private void unregisterWithOS() {
    	if(mSensorManager != null){
    		mSensorManager.unregisterListener(this);
        }
	}
    
    /*
     * Check if any of the sensors are available.
     */
    boolean isSensorAvailable() {
    	return (isAccelAvailable || isGyroAvailable || isMagnoAvailable);
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(final SensorEvent sensorEvent) {
		if (sensorEventHandler != null) {
			// The sensor type becomes msg.what, which selects the window in
			// SensorAMGHandler.handleMessage.
			sensorEventHandler.obtainMessage(sensorEvent.sensor.getType(), sensorEvent).sendToTarget();
			// Marks that events are flowing, which stops the pending screen-off steps at their
			// next check.
			fixWorked = true;
		}
	}
	
	public void release() {
		unregisterWithOS();
		if (screenOFFReceiver != null) {
			try {
				mContext.unregisterReceiver(screenOFFReceiver);
				screenOFFReceiver = null;
			} catch (IllegalArgumentException e) {}
		}
		
		if(handlerThread != null) {
			// Quitting stops the screen-off helper thread along with any pending steps; the field
			// is nulled first.
			HandlerThread thread = handlerThread;
			handlerThread = null;
			thread.quit();
		}
		
		if(sensorEventHandler != null) {
			sensorEventHandler.release();
			// Quits the looper started in the constructor, which ends that thread.
			sensorEventHandler.getLooper().quit();
		}
		
		if(wl != null && wl.isHeld()) {
			wl.release();
		}
	}
	
	private void initSensorUnavailableHandler() {
		if (sensorUnavailableHandler == null) {
			// A Thread can be started only once, so it is started only while still NEW;
			// getLooper() blocks until that thread's looper exists.
			if (handlerThread.getState() == Thread.State.NEW) {
				handlerThread.start();	
			}
			sensorUnavailableHandler = new Handler(handlerThread.getLooper());
		}
	}

	class DFScreenOFFReceiver extends BroadcastReceiver {
	    
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.i(TAG, "Got announcement : ACTION_SCREEN_OFF");
				Log.i(TAG, "Applying Fix 1 : Re-registering on screen off");
				
				initSensorUnavailableHandler();
				// Kept in a local so the nested steps post to this same Handler even after screen
				// on clears the field.
				final Handler stepHandler = sensorUnavailableHandler;
				
				unregisterWithOS();
				// Cleared before re-registering, so only events after this point count as the
				// re-registration working.
				fixWorked = false;
				registerWithOS();
				
				// Timeline after screen off: at 10 s with no events, re-register again; at 20 s,
				// acquire a wake lock that wakes the screen and show a toast; at 30 s, release the
				// wake lock if there are still no events.
				sensorUnavailableHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (!fixWorked) {
							Log.i(TAG, "Applying Fix 2 : Re-registering after "
																+DELAY_TIME_INMILLIS/1000+" seconds of screen off");
							unregisterWithOS();
							registerWithOS();
									
							stepHandler.postDelayed(new Runnable() {
										
								@Override
								public void run() {
									if (!fixWorked) {										
										Log.i(TAG, "Applying Fix 3 : PARTIAL_WAKE_LOCK");
										
										PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
										// A held lock is not replaced, so repeated screen-off
										// cycles do not stack locks.
										if (wl == null || !wl.isHeld()) {
											wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG );
	    					        		wl.acquire();
	    					        	}
	    					    			
	    					        	Toast.makeText(mContext, "For correct driving score computation, " +
	    				        		"device screen needs to be turned on.", Toast.LENGTH_LONG).show();
		    					        	
		    					        stepHandler.postDelayed(new Runnable() {
									        
											@Override
											public void run() {
												if (!fixWorked) {
													Log.i(TAG, "All fixes failed");
													if(wl != null && wl.isHeld()) {
														wl.release();
												    }
												}
											}
										}, DELAY_TIME_INMILLIS);
									}
								}
							}, DELAY_TIME_INMILLIS);
						}
					}
				}, DELAY_TIME_INMILLIS);
				
			} else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.i(TAG, "Got announcment : ACTION_SCREEN_ON");
				// Screen on cancels any pending steps on the helper handler and releases the wake
				// lock. The next screen off creates a new Handler on the still-running helper
				// thread.
				fixWorked = true;
				if(sensorUnavailableHandler != null) {
					sensorUnavailableHandler.removeCallbacksAndMessages(null);
					sensorUnavailableHandler = null;
				}
				if(wl != null && wl.isHeld()) {
					wl.release();
				}
			}
		}		
    }
	
	// Without any of the sensors there is no handler and no rate: -1, as SensorAMG gives.
	public void setOutputRateMillis(int outputRateMillis) {
		if (sensorEventHandler != null) {
			sensorEventHandler.setOutputRateMillis(outputRateMillis);
		}
	}

	public int getOutputRateMillis() {
		return sensorEventHandler != null ? sensorEventHandler.getOutputRateMillis() : -1;
	}
}
