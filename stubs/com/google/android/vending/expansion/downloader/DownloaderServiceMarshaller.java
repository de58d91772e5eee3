/*
 * Stand-in for part of Google Play's expansion-file downloader library, which no registry serves.
 * Play's licence server can't be had here and a licence stand-in always refuses, so nothing is
 * ever downloaded.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** The client's side of the messages to the downloader service. */
public class DownloaderServiceMarshaller {
	static final int MSG_CLIENT_UPDATED = 1;

	public static IDownloaderService CreateProxy(final Messenger service) {
		// Only onClientUpdated is relayed; the library's proxy also sends abort, pause and
		// continue requests.
		return new IDownloaderService() {
			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				Message message = Message.obtain(null, MSG_CLIENT_UPDATED);
				message.replyTo = clientMessenger;
				try {
					service.send(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
