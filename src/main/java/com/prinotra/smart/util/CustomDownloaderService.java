package com.prinotra.smart.util;

import com.google.android.vending.expansion.downloader.DownloaderService;

/** The app's service that fetches the expansion file with the examples from Google Play. */
public class CustomDownloaderService extends DownloaderService {
}
