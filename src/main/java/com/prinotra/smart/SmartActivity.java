/*
 * Reuses FunctionActivity's screen and appends the device address that DeviceListActivity
 * remembered. The super call must come first, because it sets the layout that holds R.id.project.
 */
package com.prinotra.smart;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

/** The current project, run on the robot remembered as extra_device_address. */
public class SmartActivity extends FunctionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.project)).append("\n" + getString(R.string.device) + ": "
				+ PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(
						"extra_device_address", ""));
	}
}
