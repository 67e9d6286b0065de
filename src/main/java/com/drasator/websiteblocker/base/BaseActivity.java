/*
 * Serves as the template for the app's activities: onCreate sets the content view from
 * getLayoutID() and only then calls initialize(), so subclasses look up their views in initialize.
 * Ad views come from the AHandler singleton. showADialog and the two permission helpers give
 * screens a shared way to ask for confirmation and system access.
 */
package com.drasator.websiteblocker.base;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.adshandler.AHandler;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.noticleaner.PermissionUtils;

/**
 * Base of the app's screens: sets the layout from getLayoutID(), then calls initialize(). Also
 * hands out the ad views and the shared dialogs.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initialize runs, since subclasses such as PinLock call
        // findViewById there.
        setContentView(getLayoutID());
        initialize();
    }

    public abstract int getLayoutID();

    public abstract void initialize();

    public View getBanner() {
        return AHandler.getInstance().getBannerHeader(this);
    }

    public View getNativeMedium() {
        return AHandler.getInstance().getNativeMedium(this);
    }

    public void showFullAds() {
        AHandler.getInstance().showFullAds(this, false);
    }

    /**
     * Each button dismisses the dialog before calling the listener, so the listener acts after the
     * dialog is closed; listner must be non-null by the time a button is pressed.
     */
    public void showADialog(String message, String positive, String negative, DialogActionListner listner) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> {
                    dialog.dismiss();
                    listner.onPositiveButton();
                })
                .setNegativeButton(negative, (dialog, which) -> {
                    dialog.dismiss();
                    listner.onCancel();
                })
                .show();
    }

    /**
     * Opens the notification-listener settings and shows the guide on top of them.
     */
    public void askNotificationPermission() {
        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        PermissionUtils.showPermission(this, getString(R.string.app_name));
    }

    /**
     * Opens the accessibility settings, where the user switches on the blocking service.
     */
    public void askAccessbilityPermission() {
        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    /**
     * The callback pair for showADialog: onPositiveButton for the positive button and onCancel for
     * the negative one. Closing the dialog with Back calls neither.
     */
    public interface DialogActionListner {
        void onPositiveButton();

        void onCancel();
    }
}
