/*
 * Stand-in for the unserved Play APK-expansion downloader library: the client's proxy to the
 * download service, sending its requests as messages.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {

    static final int MSG_REQUEST_CLIENT_UPDATE = 1;

    public static IDownloaderService CreateProxy(Messenger service) {
        return clientMessenger -> {
            Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
            msg.replyTo = clientMessenger;
            try {
                service.send(msg);
            } catch (RemoteException e) {
                // the service is gone; the client hears nothing more from it
            }
        };
    }
}
