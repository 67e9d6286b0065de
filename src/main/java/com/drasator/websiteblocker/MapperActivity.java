/*
 * Routes a launch intent by its "click_type" and "click_value" extras. The type "url" forwards
 * both extras to SplashActivityV3. The type "deeplink" goes through handleValue, which opens the
 * dashboard or splash directly or forwards known values to the splash screen. Missing extras or
 * any other type just close the activity. Its window background is made transparent, so this
 * pass-through screen shows nothing of its own.
 */
package com.drasator.websiteblocker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import app.adshandler.AHandler;

import com.drasator.websiteblocker.dashboard.DashboardActivity;
import com.drasator.websiteblocker.splash.SplashActivityV3;

public class MapperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Called on every launch, including those that finish right away.
        AHandler.getInstance().v2CallOnBGLaunch(this);
        Intent intent = getIntent();
        String clickType = intent.getStringExtra("click_type");
        String clickValue = intent.getStringExtra("click_value");

        // If either extra is missing, nothing is started and the activity closes.
        if (clickType != null && clickValue != null) {
            if (clickType.equalsIgnoreCase("url")) {
                launchAppWithMapper(clickType, clickValue);
                finish();
            } else if (clickType.equalsIgnoreCase("deeplink")) {
                // handleValue finishes the activity itself, so this branch has no finish call of
                // its own.
                handleValue(clickType, clickValue);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void handleValue(String clickType, String clickValue) {
        // clickValue is non-null here because onCreate checked it, so switching on the string
        // cannot throw.
        switch (clickValue) {
            case "gcm_applaunch":
                startActivity(new Intent(this, DashboardActivity.class));
                break;
            case "_splash_launch":
                startActivity(new Intent(this, SplashActivityV3.class));
                break;
            case "gcm_moreapp":
                // Each literal passed equals the matched clickValue, so these cases forward the
                // same pair as the DL_ group below.
                launchAppWithMapper(clickType, "gcm_moreapp");
                break;
            case "gcm_removeads":
                launchAppWithMapper(clickType, "gcm_removeads");
                break;
            case "gcm_shareapp":
                launchAppWithMapper(clickType, "gcm_shareapp");
                break;
            case "gcm_feedback":
                launchAppWithMapper(clickType, "gcm_feedback");
                break;
            case "gcm_rateapp":
                launchAppWithMapper(clickType, "gcm_rateapp");
                break;
            case "gcm_force_appUpdate":
                launchAppWithMapper(clickType, "gcm_force_appUpdate");
                break;
            case "DL_SETTING_PAGE":
            case "DL_INTRUDER_PAGE":
            case "DL_SUPER_PROTECT":
            case "DL_NOTI_CLEANER":
            case "DL_HISTORY_PAGE":
            case "DL_TUTORIAL_PAGE":
                launchAppWithMapper(clickType, clickValue);
                break;
            default:
                finish();
                break;
        }
        // Runs after every case, so the activity does not stay behind the screen it started.
        finish();
    }

    private void launchAppWithMapper(String clickType, String clickValue) {
        // The splash screen receives the same extra keys this activity read, so it can dispatch on
        // the type and value in turn.
        startActivity(new Intent(this, SplashActivityV3.class)
                .putExtra("click_type", clickType)
                .putExtra("click_value", clickValue));
    }


}
