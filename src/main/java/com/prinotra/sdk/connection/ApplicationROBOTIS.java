/*
 * Computes, each time the process starts, the nested folder paths that Dir and the screens read.
 * The static fields stay null until this onCreate has run.
 */
package com.prinotra.sdk.connection;

import android.app.Application;
import android.os.Environment;

/**
 * The app's Application. It holds the folders the projects live in: the shipped examples under
 * SYSTEM_DIR, the user's projects under CUSTOM_DIR.
 */
public class ApplicationROBOTIS extends Application {
	public static String ROBOPLUS_DIR;
	public static String SMART_DIR;
	public static String SYSTEM_DIR;
	public static String CUSTOM_DIR;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here rather than in a static initialiser, so they follow the external storage of
		// this run.
		ROBOPLUS_DIR = Environment.getExternalStorageDirectory() + "/RoboPlus";
		// Each path nests inside the one before it. If storage were /sdcard, SYSTEM_DIR would be
		// /sdcard/RoboPlus/Smart/System.
		SMART_DIR = ROBOPLUS_DIR + "/Smart";
		SYSTEM_DIR = SMART_DIR + "/System";
		CUSTOM_DIR = SMART_DIR + "/Custom";
	}
}
