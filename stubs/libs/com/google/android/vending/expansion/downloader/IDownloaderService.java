/*
 * Stand-in for the unserved Play APK-expansion downloader library: what a client asks of the
 * download service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {

    /** Registers the client's messenger; the service answers with its current state. */
    void onClientUpdated(Messenger clientMessenger);
}
