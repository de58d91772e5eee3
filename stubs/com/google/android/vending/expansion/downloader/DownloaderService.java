/*
 * Stand-in for part of Google Play's expansion-file downloader library, which no registry serves.
 * Play's licence server can't be had here and a licence stand-in always refuses, so nothing is
 * ever downloaded.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * The base of an app's downloader service. It downloads nothing: each client that connects is
 * told that the licence was refused.
 */
public abstract class DownloaderService extends Service {
	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Every other message is dropped; the library's service also acts on abort, pause,
			// continue and flag requests.
			if (msg.what == DownloaderServiceMarshaller.MSG_CLIENT_UPDATED) {
				try {
					msg.replyTo.send(Message.obtain(null, DownloaderClientMarshaller.MSG_DOWNLOAD_STATE_CHANGED,
							IDownloaderClient.STATE_FAILED_UNLICENSED, 0));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}
}
