/*
 * Hosts the app's main screen: a three-page tab pager inside a navigation drawer, with a banner
 * ad, drawer shortcuts and routing driven by the launching intent. initialize wires the views,
 * routes the click_value extra and starts the in-app update check, then asks for overlay access
 * and the camera and storage permissions. Declining the overlay, accessibility or
 * runtime-permission prompt finishes the activity. Each onResume re-checks accessibility,
 * refreshes the notification icon from the junk-notification database on a background task,
 * re-checks update state and starts the lock service when its running flag is false.
 * onActivityResult continues the update, usage-access and overlay flows when the user comes back
 * from the screens those flows opened.
 */
package com.drasator.websiteblocker.dashboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import app.adshandler.AHandler;
import app.adshandler.PromptHander;
import app.inapp.InAppUpdateManager;
import app.listener.InAppUpdateListener;

import com.google.android.material.tabs.TabLayout;
import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.appblocker.Lockservice;
import com.drasator.websiteblocker.base.BaseActivity;
import com.drasator.websiteblocker.firebase.FirebaseUtils;
import com.drasator.websiteblocker.noticleaner.JunkNotification;
import com.drasator.websiteblocker.noticleaner.NotificationDB;
import com.drasator.websiteblocker.noticleaner.NotificationManagerActivity;
import com.drasator.websiteblocker.viewpager.DashboardViewpagerAdapter;
import com.drasator.websiteblocker.websitebolcker.AppUtils.Utils;
import com.drasator.websiteblocker.websitebolcker.TutorialActivity;
import com.drasator.websiteblocker.websitebolcker.fragments.HomeFragment;
import com.drasator.websiteblocker.websitebolcker.fragments.SettingFragment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class DashboardActivity extends BaseActivity implements InAppUpdateListener {

    /**
     * Request code for the runtime-permission batch; onRequestPermissionsResult matches it to
     * decide whether to finish the activity.
     */
    private static final int MY_PERMISSIONS_REQUEST = 12345;

    private DrawerLayout drawer;
    private ViewPager viewPager;
    private ImageView menu_notification;
    private InAppUpdateManager inAppUpdateManager;
    /**
     * True while the accessibility dialog is on screen, so onResume does not stack a second copy;
     * tapping the positive button clears it so the check runs again on the next resume.
     */
    private boolean onlyOnce = false;
    /**
     * Request code for the overlay settings screen; onActivityResult uses it to re-check overlay
     * access once the user returns.
     */
    private static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    @Override
    public void initialize() {

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        viewPager = findViewById(R.id.pager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);


        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The adapter is built for three pages, which matches the indexes 0 to 2 that handleMapper
        // and onKeyDown select.
        DashboardViewpagerAdapter dashboardViewpagerAdapter = new DashboardViewpagerAdapter(getSupportFragmentManager(), 3);
        viewPager.setAdapter(dashboardViewpagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Keeps the selected tab in step when the user swipes pages, while the tab listener below
        // handles the opposite direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Every tab change, whether tapped or swiped, also asks for a full-screen ad.
                showFullAds();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        inAppUpdateManager = new InAppUpdateManager(this);
        // The update manager reports back through onUpdateAvailable or onUpdateNotAvailable,
        // because this activity is passed in as the listener.
        inAppUpdateManager.checkForAppUpdate(this);

        // Runs after the adapter is set, so the page indexes it selects already exist.
        handleMapper();

        LinearLayout bannerContainer = findViewById(R.id.adsBanner);
        bannerContainer.addView(getBanner());
        TextView tv = findViewById(R.id.app_ver);
        tv.setText("ver 2.0");
        initNavigation();


        // Overlay access only exists as a runtime setting from API 23, so older devices skip the
        // prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(DashboardActivity.this)) {
                askOverlayPermission();
            }
        }
        // On the first permission that is missing, the whole array is requested in one call and
        // the loop stops, so at most one request goes out. For example, if only storage is
        // missing, all three are still requested together.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, MY_PERMISSIONS_REQUEST);
                break;
            }
        }

    }


    /**
     * Although it is declared below initialize, this instance field is filled in at construction,
     * so the loop above already sees all three entries.
     */
    private final String[] PERMISSIONS = {CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on the first page with the drawer closed shows the exit prompt. Anywhere else,
            // back returns to page 0 and closes the drawer. In both cases false is returned
            // without calling super, so the default back handling in super.onKeyDown does not run.
            if (viewPager.getCurrentItem() == 0 && !(drawer.isDrawerOpen(GravityCompat.START))) {
                AHandler.getInstance().showExitPrompt(this);
                AHandler.getInstance().v2ManageAppExit(this);
                return false;
            } else {
                viewPager.setCurrentItem(0);
                drawer.closeDrawer(GravityCompat.START);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private void isAccessbilityPermission() {
        // The dialog is not cancelable, so the user must pick a button: Access opens the settings
        // flow and re-arms the check, and Deny shows a toast and finishes the activity.
        if (!Utils.isAccessibilitySettingsOn(this)) {
            onlyOnce = true;
            AlertDialog.Builder alertbox = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setTitle("Accessibility Permission ")
                    .setMessage("Open your accessibility settings, go to Installed Services/Services, find the WebBlocker app in the list and Switch ON accessibility")
                    .setPositiveButton("Aceess", (dialog, which) -> {
                        askAccessbilityPermission();
                        dialog.dismiss();
                        onlyOnce = false;
                    }).setNegativeButton("Deny", (dialog, which) -> {
                        Toast.makeText(this, "Permission required to use this app", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        finish();
                    }).setIcon(R.mipmap.ic_launcher);
            alertbox.setCancelable(false);
            alertbox.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again after returning from accessibility settings, so the check repeats
        // until the service is switched on or the user denies.
        if (!onlyOnce) {
            isAccessbilityPermission();
        }

        // A new task is created on each resume, because an AsyncTask instance can only be executed
        // once.
        AsynTaskNoti asynTaskNoti = new AsynTaskNoti(this);
        asynTaskNoti.execute();

        if (inAppUpdateManager != null) {
            inAppUpdateManager.checkNewAppVersionState();
        }

        // The service is only started when its static running flag is false, which avoids starting
        // it again on every resume.
        if (!Lockservice.app_is_running) {
            startLockService();
        }

    }


    @Override
    public void onUpdateAvailable() {

    }

    @Override
    public void onUpdateNotAvailable() {
        AHandler.getInstance().v2CallonAppLaunch(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // Only the first result is checked, which is CAMERA given the order of
                // PERMISSIONS. An empty result array, as when the request is interrupted, also
                // finishes the activity.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("DashboardActivity", "Hello onRequestPermissionsResult result " + grantResults.length);
                } else {
                    finish();
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK from request 530 is handled as "no update": the install-state
        // listener is removed and the app-launch ad flow runs through onUpdateNotAvailable.
        if (requestCode == 530 && resultCode != RESULT_OK) {
            inAppUpdateManager.unregisterInstallStateUpdListener();
            onUpdateNotAvailable();
        }
        if (requestCode == HomeFragment.USAGE_ACCESS_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                // The notification permission step only follows when the usage-access screen
                // returns OK.
                askNotificationPermission();
            }
        }


        // If overlay access is still not granted after returning from settings (which reports a
        // cancelled result), the prompt is shown again. If showing it throws, the reflection check
        // runs instead.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(DashboardActivity.this)) {
                    try {
                        askOverlayPermission();
                    } catch (Exception e2) {
                        System.out.println("MainActivityLauncher.onActivityResult ");
                        canDrawOverlaysUsingReflection(DashboardActivity.this);
                    }
                } else {
                    System.out.println("i m in show setting overlay permission done");

                }
            }
        }
    }

    /**
     * Loads the junk-notification list off the main thread and swaps the drawer's notification
     * icon on completion. It is static and holds the activity only weakly, so a pending task does
     * not keep a destroyed activity alive.
     */
    private static class AsynTaskNoti extends AsyncTask<Void, Void, List<JunkNotification>> {

        private WeakReference<DashboardActivity> weakReference;

        private AsynTaskNoti(DashboardActivity dashboardActivity) {
            weakReference = new WeakReference<>(dashboardActivity);
        }

        @Override
        protected List<JunkNotification> doInBackground(Void... params) {

            DashboardActivity activity = weakReference.get();
            // A null result tells onPostExecute to leave the icon alone.
            if (activity == null) return null;
            NotificationDB notificationDB = new NotificationDB(activity);

            return notificationDB.getAllJunkNotifications();
        }

        @Override
        protected void onPostExecute(List<JunkNotification> junkNotifications) {
            super.onPostExecute(junkNotifications);
            // The activity is checked again here, because it can be collected between the
            // background step and this main-thread callback.
            if (junkNotifications == null || weakReference.get() == null) return;

            // A non-empty list shows the highlighted menu icon, and an empty list restores the
            // default icon.
            if (junkNotifications.size() > 0) {
                weakReference.get().menu_notification.
                        setImageDrawable(weakReference.get().getResources().getDrawable(R.drawable.ic_menu_notification));
            } else {
                weakReference.get().menu_notification.
                        setImageDrawable(weakReference.get().getResources().getDrawable(R.drawable.ic_notification_default));
            }
        }
    }

    /**
     * initializing navigation drawer item
     */
    private void initNavigation() {
        RelativeLayout rl_settings = findViewById(R.id.action_settings);
        RelativeLayout rl_notification = findViewById(R.id.action_notification);
        RelativeLayout rl_tutorial = findViewById(R.id.action_tutorial);
        RelativeLayout rl_pro = findViewById(R.id.action_pro);
        RelativeLayout rl_rate = findViewById(R.id.action_rate);
        RelativeLayout rl_more = findViewById(R.id.action_more);
        RelativeLayout rl_share = findViewById(R.id.action_share);
        RelativeLayout rl_feedback = findViewById(R.id.action_feedback);
        RelativeLayout rl_about = findViewById(R.id.action_about);

        menu_notification = findViewById(R.id.menu_notification);
        // The toolbar icon and the drawer's notification row open the same screen, but they log
        // different analytics events so the two entry points can be told apart.
        menu_notification.setOnClickListener(view -> {

            FirebaseUtils.applyFirebaseAnalytics(this, "AN_FIRBASE_MENU_TOOLBAR_NOTIFICATION");

            startActivity(new Intent(DashboardActivity.this, NotificationManagerActivity.class));
            showFullAds();


        });


        rl_tutorial.setOnClickListener(v -> {

            FirebaseUtils.applyFirebaseAnalytics(this, "AN_FIRBASE_MENU_TUTORIAL_FAQ");

            startActivity(new Intent(DashboardActivity.this, TutorialActivity.class));
            showFullAds();

        });


        rl_notification.setOnClickListener(v -> {

            FirebaseUtils.applyFirebaseAnalytics(this, "AN_FIRBASE_MENU_NOTIFICATION");

            startActivity(new Intent(DashboardActivity.this, NotificationManagerActivity.class));
            showFullAds();

        });

        rl_settings.setOnClickListener(view -> {

            FirebaseUtils.applyFirebaseAnalytics(this, "AN_FIRBASE_MENU_SETTING");

            // The settings row and the setting deep link both start SettingFragment through an
            // Intent.
            startActivity(new Intent(DashboardActivity.this, SettingFragment.class));
            showFullAds();

        });

        // The pro, more-apps, feedback and about rows do not request a full-screen ad after their
        // action, unlike the other rows.
        rl_pro.setOnClickListener(v -> {

            FirebaseUtils.applyFirebaseAnalytics(this, "AN_FIRBASE_MENU_PRO");

            AHandler.getInstance().showRemoveAdsPrompt(DashboardActivity.this);
        });

        rl_rate.setOnClickListener(v -> {

            FirebaseUtils.applyFirebaseAnalytics(DashboardActivity.this, "AN_FIRBASE_MENU_RATE_APP");
            PromptHander ratePrompt = new PromptHander();
            ratePrompt.rateUsDialog(DashboardActivity.this);
            showFullAds();

        });

        rl_more.setOnClickListener(v -> {

            FirebaseUtils.applyFirebaseAnalytics(DashboardActivity.this, "AN_FIRBASE_MENU_MORE_APP");

            new app.serviceprovider.Utils().moreApps(DashboardActivity.this);
        });

        rl_share.setOnClickListener(v -> {

            FirebaseUtils.applyFirebaseAnalytics(DashboardActivity.this, "AN_FIRBASE_MENU_SHARE_APP");

            new app.serviceprovider.Utils().shareUrl(DashboardActivity.this);
            showFullAds();

        });

        rl_feedback.setOnClickListener(v -> {

            FirebaseUtils.applyFirebaseAnalytics(DashboardActivity.this, "AN_FIRBASE_MENU_FEEDBACK");

            new app.serviceprovider.Utils().sendFeedback(DashboardActivity.this);
        });

        rl_about.setOnClickListener(v -> {

            FirebaseUtils.applyFirebaseAnalytics(DashboardActivity.this, "AN_FIRBASE_MENU_ABOUT_US");

            AHandler.getInstance().showAboutUs(DashboardActivity.this);
        });

    }

    private void handleMapper() {
        // Without the click_value extra nothing is routed and the pager stays on its first page.
        String click_value = getIntent().getStringExtra("click_value");
        if (click_value != null) {
            switch (click_value) {
                case "DL_NOTI_CLEANER":
                    FirebaseUtils.applyFirebaseAnalytics(this, "AN_FIRBASE_FROM_MAPPER_NOTI_CLEANER");
                    startActivity(new Intent(this, NotificationManagerActivity.class));
                    break;
                case "DL_TUTORIAL_PAGE":
                    FirebaseUtils.applyFirebaseAnalytics(this, "AN_FIRBASE_FROM_MAPPER_TUTORIAL_PAGE");
                    startActivity(new Intent(this, TutorialActivity.class));
                    break;
                case "DL_SETTING_PAGE":
                    FirebaseUtils.applyFirebaseAnalytics(this, "AN_FIRBASE_FROM_MAPPER_SETTING_PAGE");
                    startActivity(new Intent(this, SettingFragment.class));
                    break;
                // Both keys fall through to the same branch, logging the intruder event and moving
                // to page 2 without the smooth-scroll flag.
                case "DL_HISTORY_PAGE":
                case "DL_INTRUDER_PAGE":
                    FirebaseUtils.applyFirebaseAnalytics(this, "AN_FIRBASE_FROM_MAPPER_INTRUDER_PAGE");
                    viewPager.setCurrentItem(2);
                    break;
                case "DL_SUPER_PROTECT":
                    FirebaseUtils.applyFirebaseAnalytics(this, "AN_FIRBASE_FROM_MAPPER_SUPER_PROTECT");
                    viewPager.setCurrentItem(1, true);
                    break;
                // Any other non-null value moves to page 0, so an unknown key never leaves the
                // pager on a different page.
                default:
                    viewPager.setCurrentItem(0, true);
                    break;
            }

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void askOverlayPermission() {
        // The dialog cannot be dismissed by back or outside taps. Settings opens the overlay
        // screen for this package with the request code, and cancel finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.overlay_permission))
                .setCancelable(false)
                .setMessage(getString(R.string.overlay_permission_msg))
                .setPositiveButton(getString(R.string.settings), (dialog, which) -> {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Looks up AppOpsManager.checkOp at runtime and calls it for this package and the calling uid.
     * Any failure in the lookup or the call is caught and its stack trace printed, so it never
     * throws to the caller.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void canDrawOverlaysUsingReflection(Context context) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = AppOpsManager.class;
            Method dispatchMethod = clazz.getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            //AppOpsManager.OP_SYSTEM_ALERT_WINDOW can be replaced by 24
            int mode = (Integer) dispatchMethod.invoke(manager, new Object[]{24, Binder.getCallingUid(), context.getApplicationContext().getPackageName()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLockService() {
        // From API 26 a background start must go through startForegroundService, and the started
        // service is then expected to call startForeground soon after.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, Lockservice.class));

        } else {
            startService(new Intent(this, Lockservice.class));

        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.dashboard_main;
    }
}
