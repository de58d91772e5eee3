/*
 * Stand-in for part of Google Play's expansion zip-file library, which no registry serves: it
 * reads the zip with java.util.zip.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** A zip file read by its entries' names. */
public class ZipResourceFile {
	private final ZipFile mZipFile;

	public ZipResourceFile(String zipFileName) throws IOException {
		mZipFile = new ZipFile(zipFileName);
	}

	public ZipEntryRO[] getAllEntries() {
		List<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
		for (ZipEntry entry : Collections.list(mZipFile.entries())) {
			entries.add(new ZipEntryRO(entry));
		}
		return entries.toArray(new ZipEntryRO[entries.size()]);
	}

	public InputStream getInputStream(String assetPath) throws IOException {
		// A name not in the zip gives null in the library; here the null entry goes on to
		// ZipFile.getInputStream.
		return mZipFile.getInputStream(mZipFile.getEntry(assetPath));
	}

	/** An entry, in order of its name. */
	public static class ZipEntryRO implements Comparable<ZipEntryRO> {
		public final String mFileName;
		public final long mCompressedLength;

		ZipEntryRO(ZipEntry entry) {
			mFileName = entry.getName();
			mCompressedLength = entry.getCompressedSize();
		}

		@Override
		public int compareTo(ZipEntryRO another) {
			return mFileName.compareTo(another.mFileName);
		}
	}
}
