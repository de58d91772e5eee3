/*
 * Runs DeviceListActivity under Robolectric with one shadowed paired device. It taps that device
 * to check the saved address, the result and finishing, then opens a fresh screen and presses Back
 * to check the cancelled result.
 */
package com.prinotra.smart;

import static com.prinotra.smart.Screens.pref;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.widget.ListView;

import com.prinotra.ui.connection.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

	@Test
	public void pickingAPairedDeviceRemembersItAndBackCancels() {
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(true);
		// getRemoteDevice only builds a device object for the address, and the shadow then reports
		// it as paired.
		shadowOf(bluetooth).setBondedDevices(Collections.singleton(bluetooth.getRemoteDevice("00:11:22:33:44:55")));

		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView devices = list.getListView();
		assertEquals(1, devices.getCount());
		// Position 0 is the only paired device.
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		assertEquals("00:11:22:33:44:55", pref().getString("extra_device_address", null));
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());

		list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		list.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
	}
}
