package com.flurry.agent;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

/**
 * Reads the phone's Bluetooth address. Loaded only where
 * javax.bluetooth.LocalDevice exists.
 */
final class BluetoothHelper {

	/**
	 * Returns the address of the local Bluetooth device, e.g. "0123456789AB".
	 * 
	 * @throws BluetoothStateException if the device can't be reached
	 */
	static String getBluetoothAddress() throws BluetoothStateException {
		return LocalDevice.getLocalDevice().getBluetoothAddress();
	}

	private BluetoothHelper() {
	}
}
