/*
 * Shows the cleaner settings fragment under a toolbar whose back arrow finishes the screen. It
 * then reports to the caller whether cleared data must be dropped. The fragment instance is kept
 * so that finish can ask it for that flag.
 */
package com.drasator.websiteblocker.noticleaner;

import android.content.Intent;
import android.graphics.Color;

import androidx.appcompat.widget.Toolbar;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.base.BaseActivity;

/**
 * Hosts NotificationCleanerActivity, the cleaner's settings. NotificationManagerActivity starts it
 * for a result from its toolbar.
 */
public class NotificationSettingActivity extends BaseActivity {
    private NotificationCleanerActivity cleanerFragment;

    @Override
    public int getLayoutID() {
        return R.layout.activity_notification_setting;
    }

    @Override
    public void initialize() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle(getResources().getString(R.string.notification_cleaner));
        toolbar.setTitleTextColor(Color.WHITE);
        // The navigation arrow and the listener below both lead to the overridden finish, so the
        // result is always set.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> finish());

        // The fragment is kept in a field because finish reads it. Until initialize has run, the
        // field is null.
        cleanerFragment = new NotificationCleanerActivity();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.notification_setting_container, cleanerFragment)
                .commit();
    }

    /**
     * Every way out carries KEY_DATA_CLEAR, true once the master switch turned off and emptied the
     * junk store, so NotificationManagerActivity clears its list too.
     */
    @Override
    public void finish() {
        // RESULT_OK is sent on every exit, including back, so the caller always reads the boolean
        // extra instead of a cancelled result.
        setResult(RESULT_OK, new Intent().putExtra(NotificationCleanerActivity.KEY_DATA_CLEAR,
                cleanerFragment.isDataNeedToBCleared()));
        super.finish();
    }
}
