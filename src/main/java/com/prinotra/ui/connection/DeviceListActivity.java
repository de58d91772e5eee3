/*
 * Lists each paired device's name and address. The addresses are kept in a parallel list, so a
 * tapped position maps back to an address. The choice is stored in preferences instead of being
 * returned in the result intent.
 */
package com.prinotra.ui.connection;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices. Picking one remembers its address as extra_device_address
 * in the default preferences and returns RESULT_OK; Back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends ListActivity {
	/**
	 * Same order as the adapter's rows, so one list position indexes both.
	 */
	private final List<String> mAddresses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayAdapter<String> devices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			devices.add(device.getName() + "\n" + device.getAddress());
			mAddresses.add(device.getAddress());
		}
		setListAdapter(devices);
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
				.putString("extra_device_address", mAddresses.get(position)).commit();
		setResult(RESULT_OK);
		finish();
	}
}
