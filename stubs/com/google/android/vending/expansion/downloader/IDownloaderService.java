/*
 * Stand-in for part of Google Play's expansion-file downloader library, which no registry serves.
 * Play's licence server can't be had here and a licence stand-in always refuses, so nothing is
 * ever downloaded.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** The downloader service as its clients call it. */
public interface IDownloaderService {

	/** Tells the service where to send the client's state changes. */
	void onClientUpdated(Messenger clientMessenger);
}
