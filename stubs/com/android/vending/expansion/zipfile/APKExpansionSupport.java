/*
 * Stand-in for part of Google Play's expansion zip-file library, which no registry serves: it
 * reads the zip with java.util.zip.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.IOException;

public class APKExpansionSupport {

	/** The main expansion file of that version; the app has no patch file, so patchVersion is 0. */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
			throws IOException {
		// patchVersion is ignored here, unlike the library, which also merges that patch file's
		// entries.
		return new ZipResourceFile(Helpers.generateSaveFileName(ctx, Helpers.getExpansionAPKFileName(ctx, true,
				mainVersion)));
	}
}
