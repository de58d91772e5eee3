/*
 * Creates the default and per-project folders under the paths ApplicationROBOTIS computes, deletes
 * folder trees, and records the current project in the default preferences. Paths are read at call
 * time, so these helpers only work after the Application's onCreate has set them. Failures come
 * back as IOException instead of a returned flag, so callers must catch them.
 */
package com.prinotra.smart.util;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/** The project folders under external storage, and the current project. */
public class Dir {

	/** Makes SYSTEM_DIR and CUSTOM_DIR; throws when external storage is not mounted or they can't be made. */
	public static void makeDefaultDir() throws IOException {
		// Checks the storage state first, so an unmounted card gives a clear message and no
		// attempt is made to create folders.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new IOException("external storage is not mounted");
		}
		makeDirs(new File(ApplicationROBOTIS.SYSTEM_DIR));
		makeDirs(new File(ApplicationROBOTIS.CUSTOM_DIR));
	}

	/** Makes the folder of the user's project name under CUSTOM_DIR. */
	public static void makeDir(Context context, String name) throws IOException {
		makeDirs(new File(ApplicationROBOTIS.CUSTOM_DIR, name));
	}

	/**
	 * Makes the project name of the group current: records the group as pref_project_group and
	 * its folder as pref_project_dir. Throws when the folder is missing.
	 */
	public static void changeDir(Context context, String name, String group) throws FileNotFoundException {
		// Compares the group with the examples' label, ignoring case. A match looks in SYSTEM_DIR,
		// and any other group, such as a user's, looks in CUSTOM_DIR.
		String parent = context.getString(R.string.label_smart_project_example).equalsIgnoreCase(group)
				? ApplicationROBOTIS.SYSTEM_DIR : ApplicationROBOTIS.CUSTOM_DIR;
		File dir = new File(parent, name);
		if (!dir.isDirectory()) {
			throw new FileNotFoundException(dir.getPath());
		}
		// commit writes synchronously, so a screen started right after this reads the new group
		// and folder.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_project_group", group)
				.putString("pref_project_dir", dir.getPath()).commit();
	}

	/**
	 * Deletes the children first, because File.delete does not remove a folder that still has
	 * contents. listFiles gives null for a plain file, so a file is simply deleted.
	 */
	public static void deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}

	private static void makeDirs(File dir) throws IOException {
		// An existing folder is accepted as it is. mkdirs also creates missing parents, and its
		// false result becomes an exception naming the path.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("can't make " + dir);
		}
	}
}
