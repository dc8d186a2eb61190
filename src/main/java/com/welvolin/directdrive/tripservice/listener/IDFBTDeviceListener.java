/*
 * Callback contract for Bluetooth device status, adding a message and the device to the base
 * readiness callback.
 */
package com.welvolin.directdrive.tripservice.listener;

import android.bluetooth.BluetoothDevice;

/**
 * BT Device events listener interface
 *
 */
public interface IDFBTDeviceListener extends IDFListener {

	public void onBTStatus(String message, BluetoothDevice btDevice);
	
}
