/*
 * Each ACTION_START intent rebuilds the ongoing notification from its activeCount and title extras
 * and posts it again under NOTIFICATION_ID, so repeated starts replace the notification in place
 * instead of stacking new ones. Any other intent ends only that start, destroying the service
 * removes the notification, and START_NOT_STICKY keeps the system from restarting the service
 * after its process dies.
 */
package com.vallanex.llq;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import app.core.LocalizedText;

/**
 * Keeps the process in the foreground while downloads run, with one ongoing notification that
 * shows the title and the number of active downloads. Each new start updates it.
 */
public final class DownloadForegroundService extends Service {
    public static final String ACTION_START = "com.vallanex.llq.action.START_DOWNLOAD_KEEPER";
    public static final String CHANNEL_ID = "download_keeper";
    public static final int NOTIFICATION_ID = 20899;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !ACTION_START.equals(intent.getAction())) {
            // stopSelf with this start id leaves the service running if a newer start has arrived
            // since.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // A missing count reads as 1, and a count of 3 gives "3 downloads in progress".
        final int activeCount = intent.getIntExtra("activeCount", 1);
        final String title = intent.getStringExtra("title");
        final NotificationManager manager = getSystemService(NotificationManager.class);
        // Creating the channel again on each start is accepted, and an existing channel keeps its
        // user settings.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                LocalizedText.translate("下载通知", "Download notifications"), NotificationManager.IMPORTANCE_LOW));
        final Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title == null || title.isEmpty() ? LocalizedText.translate("正在下载", "Downloading") : title)
                .setContentText(LocalizedText.translate(activeCount + " 个下载进行中", activeCount + " downloads in progress"))
                .setOngoing(true)
                .build();
        // From Android 10 on, the foreground type is passed explicitly as data sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        // The notification is removed rather than detached, so it goes away with the service.
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
