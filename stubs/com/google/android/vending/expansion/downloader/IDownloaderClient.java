/*
 * Stand-in for part of Google Play's expansion-file downloader library, which no registry serves.
 * Play's licence server can't be had here and a licence stand-in always refuses, so nothing is
 * ever downloaded.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** What an activity waiting for its expansion files hears from the downloader service. */
public interface IDownloaderClient {
	/**
	 * The library has many more states, numbered differently.
	 */
	int STATE_DOWNLOADING = 1;
	int STATE_COMPLETED = 2;
	int STATE_FAILED_UNLICENSED = 3;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
