/*
 * Covers the screen with the blocked-app overlay for the package named in the start intent. The
 * view is inflated and added once per service life; later starts reuse it and only refresh the
 * message and icon, so a second blocked app replaces the text instead of stacking another window.
 * Both the home button and onDestroy go through removeWindow.
 */
package com.drasator.websiteblocker.appwindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.websitebolcker.AppUtils.Utils;

/**
 * Started by Lockservice (API 23 and up) with the extra "package_name": covers the blocked app
 * with a window saying it is blocked. Its button goes to the home screen, removes the window and
 * stops the service.
 */
public class AppBlockerWindow extends Service {

    private WindowManager windowManager;
    private View view;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves package_name null here instead of throwing.
        String package_name = intent != null ? intent.getStringExtra("package_name") : null;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (view == null) {
            view = LayoutInflater.from(this).inflate(R.layout.app_blocked_window, null);
            view.findViewById(R.id.blocked_go_home).setOnClickListener(v -> {
                startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                removeWindow();
                stopSelf();
            });
            // Uses the overlay parameters shared with SiteBlockedWindow, so both block windows
            // cover the full screen the same way.
            windowManager.addView(view, SiteBlockedWindow.overlayParams());
        }
        ((TextView) view.findViewById(R.id.blocked_app_message)).setText(
                getString(R.string.app_is_blocked, Utils.getAppNameFromPkgName(this, package_name)));
        ((ImageView) view.findViewById(R.id.blocked_app_icon)).setImageDrawable(Utils.getAppIcon(this, package_name));
        return START_NOT_STICKY;
    }

    private void removeWindow() {
        if (view != null) {
            windowManager.removeView(view);
            // Nulling view lets a later onStartCommand add a fresh window, and keeps onDestroy
            // from removing the same view twice after the button already did.
            view = null;
        }
    }

    @Override
    public void onDestroy() {
        removeWindow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
