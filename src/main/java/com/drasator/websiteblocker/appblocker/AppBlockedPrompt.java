/*
 * Shows the blocked-app screen as a full activity for the app named in the "package_name" extra,
 * with that app's name in the message and its icon in the image. The single button leaves for the
 * home screen and closes this screen.
 */
package com.drasator.websiteblocker.appblocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.websitebolcker.AppUtils.Utils;

/**
 * The block screen of AppBlockerWindow as an activity, for platforms before API 23.
 */
public class AppBlockedPrompt extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_blocked_window);
        String package_name = getIntent().getStringExtra("package_name");
        ((TextView) findViewById(R.id.blocked_app_message)).setText(
                getString(R.string.app_is_blocked, Utils.getAppNameFromPkgName(this, package_name)));
        ((ImageView) findViewById(R.id.blocked_app_icon)).setImageDrawable(Utils.getAppIcon(this, package_name));
        findViewById(R.id.blocked_go_home).setOnClickListener(v -> {
            // The home intent is started as its own task, and finish() then drops this screen so
            // Back cannot return to it.
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        });
    }
}
