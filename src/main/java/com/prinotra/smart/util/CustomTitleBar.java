/*
 * Sets up a custom title bar in an order the window requires. The feature must be requested before
 * setContentView, and the title layout can only be set after it.
 */
package com.prinotra.smart.util;

import android.app.Activity;
import android.view.Window;

import com.prinotra.smart.R;

/**
 * Gives an activity the app's title bar, whose Settings link stays hidden until the screen shows
 * it, and the layout as its content. Call it in onCreate, before anything else is laid out.
 */
public class CustomTitleBar {

	public CustomTitleBar(Activity activity, int layout) {
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		activity.setContentView(layout);
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
	}
}
