/*
 * Keeps one blocked-site overlay for the whole life of the service. onCreate posts the foreground
 * notification on API 26 and up, inflates the view and adds it, and onDestroy removes it. Further
 * start requests reach only the inherited onStartCommand, so they add nothing. overlayParams is
 * also used by AppBlockerWindow.
 */
package com.drasator.websiteblocker.appwindow;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.websitebolcker.AppUtils.Utils;

/**
 * Shows the "this site is blocked" window over the browser (Android M and up). Its button sends
 * the user to the home screen; the service then stops and the window goes with it. Starting the
 * service again while the window is up keeps the one window.
 */
public class SiteBlockedWindow extends Service {

    /**
     * Notification id passed to startForeground; OnOffService uses 2.
     */
    private static final int ID = 4040;
    private WindowManager windowManager;
    private View blockedView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O a service started in the foreground must promote itself quickly with a
        // notification on a channel, which newNotification creates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(ID, newNotification());
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        blockedView = LayoutInflater.from(this).inflate(R.layout.site_blocked_window, null);
        blockedView.findViewById(R.id.btn_go_home).setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            stopSelf();
        });
        windowManager.addView(blockedView, overlayParams());
    }

    /**
     * A full-screen window over other apps, as the block windows use it.
     */
    static WindowManager.LayoutParams overlayParams() {
        // From Android O, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY; older
        // versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // MATCH_PARENT in both directions fills the screen, and TRANSLUCENT lets the layout's
        // transparent parts show through; the window flags come from Utils.LayoutParamFlags.
        return new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type, Utils.LayoutParamFlags, PixelFormat.TRANSLUCENT);
    }

    @Override
    public void onDestroy() {
        windowManager.removeView(blockedView);
        super.onDestroy();
    }

    private Notification newNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel id and name are both Utils.channelName, and IMPORTANCE_LOW keeps the
        // notification silent.
        notificationManager.createNotificationChannel(new NotificationChannel(Utils.channelName, Utils.channelName, NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(this, Utils.channelName)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.site_blocked_title))
                .build();
    }
}
