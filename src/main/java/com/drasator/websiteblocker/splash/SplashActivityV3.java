/*
 * Decides at launch whether the dashboard is reached through the password page. It reads both
 * click extras and routes them either to the password page or straight to DashboardActivity. It
 * finishes itself in both cases, so it never stays in the back stack.
 */
package com.drasator.websiteblocker.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drasator.websiteblocker.appblocker.AppBlockerUtils;
import com.drasator.websiteblocker.appblocker.DataBaseHandler;
import com.drasator.websiteblocker.appblocker.PasswordHander;
import com.drasator.websiteblocker.dashboard.DashboardActivity;
import com.drasator.websiteblocker.websitebolcker.AppUtils.MediaPreferences;

/**
 * Launcher entry: passes "click_type" and "click_value" on to the dashboard, through the lock
 * screen when password protection is on, then finishes.
 */
public class SplashActivityV3 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String clickType = getIntent().getStringExtra("click_type");
        String clickValue = getIntent().getStringExtra("click_value");

        // Protection counts as on only once a hint question is stored, as in SettingFragment.
        if (new MediaPreferences(this).getpasswordEnable()
                && !new DataBaseHandler(this).getHintqn().equals("")) {
            // The click type and value are handed on here as well, so they are not lost on the
            // protected path.
            PasswordHander.callPasswordPage(this, AppBlockerUtils.current_package, "0", 0, clickType, clickValue);
        } else {
            // The same two extras go directly to the dashboard when protection is off.
            startActivity(new Intent(this, DashboardActivity.class)
                    .putExtra("click_type", clickType)
                    .putExtra("click_value", clickValue));
        }
        // Runs after either start, so back from the next screen never returns here.
        finish();
    }
}
