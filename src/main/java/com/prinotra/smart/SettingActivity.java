/*
 * Shows the preference screen defined in R.xml.setting. The framework writes each changed value
 * straight into the default shared preferences, where other code reads it.
 */
package com.prinotra.smart;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings, kept in the default preferences: showing the projects' images in the gallery
 * (read when the examples are extracted).
 */
public class SettingActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
	}
}
