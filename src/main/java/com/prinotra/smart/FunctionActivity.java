/*
 * Shows the current project, read from the default preferences, on a screen with the app's title
 * bar. SmartActivity reuses this layout and adds a line below it.
 */
package com.prinotra.smart;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.prinotra.smart.util.CustomTitleBar;

/** The current project, the one Dir.changeDir recorded, opened without the robot. */
public class FunctionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new CustomTitleBar(this, R.layout.project);
		// Both keys fall back to an empty string, so with no current project the text is only a
		// line break.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		((TextView) findViewById(R.id.project)).setText(pref.getString("pref_project_name", "") + "\n"
				+ pref.getString("pref_project_dir", ""));
	}
}
