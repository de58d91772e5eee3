/*
 * Only passes the archive's file name to ZipResourceFile, which opens the archive and reads its
 * entry list so entries can be looked up by name.
 */
package com.prinotra.smart.util;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.IOException;

/** A zip archive read by its entries' names: here the examples shipped as res/raw/smart. */
public class ZipResourceFileCustom extends ZipResourceFile {

	public ZipResourceFileCustom(String zipFileName) throws IOException {
		super(zipFileName);
	}
}
