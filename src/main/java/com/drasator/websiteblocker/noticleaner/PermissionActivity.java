/*
 * Reads the permission title passed in the intent, formats it into the guide text, and closes the
 * screen when OK is tapped.
 */
package com.drasator.websiteblocker.noticleaner;

import android.widget.TextView;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.base.BaseActivity;

/**
 * Shown over the system settings by PermissionUtils.showPermission: tells the user which switch
 * to turn on, and closes on OK.
 */
public class PermissionActivity extends BaseActivity {

    @Override
    public int getLayoutID() {
        return R.layout.activity_permission;
    }

    @Override
    public void initialize() {
        // A missing extra gives null, which the format string then shows as the text "null".
        String title = getIntent().getStringExtra(PermissionUtils.TAG_PERMISSION_TITLE);
        ((TextView) findViewById(R.id.tv_permission_title)).setText(getString(R.string.permission_guide, title));
        findViewById(R.id.btn_permission_ok).setOnClickListener(v -> finish());
    }
}
