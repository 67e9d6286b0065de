/*
 * Runs briefly to make sure Lockservice is up: on each start it checks whether Lockservice is
 * running, starts it if not, and then stops itself. On API 26 and up it posts a notification from
 * onCreate to meet the foreground-service rule, and it starts Lockservice the same foreground way,
 * so that service carries the same duty.
 */
package com.drasator.websiteblocker.appblocker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.websitebolcker.AppUtils.Utils;

/**
 * Started by NotificationLauncher through startForegroundService: restarts Lockservice when it is
 * not running, then stops.
 */
public class OnOffService extends Service {

    /**
     * Notification id for startForeground, distinct from the 4040 that SiteBlockedWindow uses.
     */
    private static final int ID = 2;

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started with startForegroundService must call startForeground at once.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists keeps the single channel, so repeating this
            // on every creation adds none.
            notificationManager.createNotificationChannel(new NotificationChannel(getResources().getString(R.string.channelid),
                    Utils.channelName, NotificationManager.IMPORTANCE_DEFAULT));
            Notification notification = new Notification.Builder(this, getResources().getString(R.string.channelid))
                    .setSmallIcon(R.drawable.status_app_icon)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .build();
            startForeground(ID, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!Utils.isMyServiceRunning(Lockservice.class, this)) {
            Intent lock = new Intent(this, Lockservice.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(lock);
            } else {
                startService(lock);
            }
        }
        stopSelf();
        // After stopSelf, START_NOT_STICKY tells the system not to recreate this service on its
        // own, so each check needs a new start call.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
