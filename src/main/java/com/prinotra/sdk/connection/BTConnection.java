/*
 * Tells whether Bluetooth can be used right now. getDefaultAdapter gives null on a device without
 * Bluetooth, so that device counts as off.
 */
package com.prinotra.sdk.connection;

import android.bluetooth.BluetoothAdapter;

/** The robot's Bluetooth link. */
public class BTConnection {

	/** True when the device has Bluetooth and it is on. */
	public static boolean isEnableBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}
}
