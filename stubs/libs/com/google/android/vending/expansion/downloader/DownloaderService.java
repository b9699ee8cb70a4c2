/*
 * Stand-in for the unserved Play APK-expansion downloader library's service. The real service gets
 * the expansion files through the Play licensing check; this one holds no key and its check always
 * refuses, so every download ends STATE_FAILED_UNLICENSED, which it tells each client that asks.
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

public abstract class DownloaderService extends Service {

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE && msg.replyTo != null) {
            try {
                msg.replyTo.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED,
                        IDownloaderClient.STATE_FAILED_UNLICENSED, 0));
            } catch (RemoteException e) {
                // the client is gone; nobody is left to tell
            }
        }
        return true;
    }));

    /** The licensing check refuses at once, so there is nothing to download: the service stops. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
