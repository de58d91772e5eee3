/*
 * Stand-in for part of Google Play's expansion-file downloader library, which no registry serves.
 * Play's licence server can't be had here and a licence stand-in always refuses, so nothing is
 * ever downloaded.
 */
package com.google.android.vending.expansion.downloader;

/** The progress of a download: none is ever made here, so it carries nothing. */
public class DownloadProgressInfo {
}
