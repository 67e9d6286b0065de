/*
 * Displays the blocked-site layout. Its button sends the user to the home screen and closes this
 * screen.
 */
package com.drasator.websiteblocker.websitebolcker;

import android.content.Intent;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.base.BaseActivity;

/**
 * "This site is blocked" screen for platforms below Android M, where FetchAndBlockedService starts
 * this activity instead of the SiteBlockedWindow overlay.
 */
public class BlockedPrompt extends BaseActivity {

    @Override
    public int getLayoutID() {
        return R.layout.site_blocked_window;
    }

    @Override
    public void initialize() {
        findViewById(R.id.btn_go_home).setOnClickListener(v -> {
            // The HOME category with NEW_TASK brings up the launcher. The finish call after it
            // removes this screen, so back does not land on it again.
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        });
    }
}
