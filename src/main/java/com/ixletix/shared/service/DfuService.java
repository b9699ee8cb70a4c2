/*
 * Runs the Nordic DFU firmware-update service and keeps it in the foreground with a notification
 * that opens MainActivity when tapped. onCreate first lets the base service initialise, then calls
 * startForeground. On Android O and later it first registers a high-importance "dfu" channel with
 * lights and vibration, and the notification is built for that channel. Older versions get an
 * empty Notification.
 */
package com.ixletix.shared.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixletix.shared.main.MainActivity;

import jalrivan.com.core.util.core_config;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return MainActivity.class;
    }

    @Override
    protected boolean isDebug() {
        // Debug output from the DFU library is on only when the app runs in debug mode.
        return core_config.appMode.equals(core_config.AppMode.debug);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26, and a notification posted to a channel
        // that was never created is not shown there, so the channel is registered before the
        // builder refers to its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);

            String id = "dfu";
            // The user-visible name of the channel.
            CharSequence name = "Firmware Update";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
            Notification notification = new NotificationCompat.Builder(this, id)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setChannelId(id)
                    .build();
            startForeground(1000, notification);

        } else {
            startForeground(999, new Notification());
        }
    }
}
