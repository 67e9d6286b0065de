/*
 * Shows a bottom sheet with two choices: website blocking and app blocking. The website choice
 * checks storage read permission. If it is granted, BlockedActivityLaunch opens; if not, read and
 * write are requested, and onRequestPermissionsResult opens that screen only when the first result
 * is granted. The app choice uses hasPermission to check usage access. When access is missing, a
 * dialog can pass code 2 to the callback. When access is present, Lockservice is started if needed
 * and AppLockActivity opens. Both choices show a full-screen ad through mContext, cast to
 * Activity.
 */
package com.drasator.websiteblocker.websitebolcker.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import app.adshandler.AHandler;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.appblocker.Lockservice;
import com.drasator.websiteblocker.appblocker.appblockactivity.AppLockActivity;
import com.drasator.websiteblocker.helper.AppblockCallBack;
import com.drasator.websiteblocker.websitebolcker.AppUtils.Utils;
import com.drasator.websiteblocker.websitebolcker.BlockedActivityLaunch;

import java.util.List;

public class BottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * Set by the two-argument constructor, or taken from onAttach when still null. It is used for
     * the storage check, for starting BlockedActivityLaunch and for the Activity cast in both ad
     * calls.
     */
    private Context mContext;
    /**
     * Receives onAppblockClick(2) when the user taps ALLOW in the usage-access dialog.
     */
    private AppblockCallBack appblockCallBack;

    /**
     * Values given here take priority over the host, because onAttach fills only fields that are
     * still null.
     */
    BottomSheetFragment(Context context, AppblockCallBack appblockCallBack) {
        this.mContext = context;
        this.appblockCallBack = appblockCallBack;
    }

    /**
     * For the framework, which recreates the sheet after a rotation or a restored process; the
     * context, and the callback when the host implements it, then come from onAttach.
     */
    public BottomSheetFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (mContext == null) mContext = context;
        if (appblockCallBack == null && context instanceof AppblockCallBack) appblockCallBack = (AppblockCallBack) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottomsheet, container, false);

        LinearLayout openWebsiteBlock = v.findViewById(R.id.openWebsiteBlock);
        LinearLayout openAppBlock = v.findViewById(R.id.openAppBlock);

        openWebsiteBlock.setOnClickListener(view -> {

            // Only read access is checked, but read and write are requested together under code
            // 12345. The sheet asks itself, so the answer reaches its onRequestPermissionsResult,
            // which dismisses it.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Raise request
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        12345);

            } else {
                // Read permission already granted.
                mContext.startActivity(new Intent(mContext, BlockedActivityLaunch.class));
                dismiss();
            }
            // The ad shows whether the permission was granted or the user was only asked.
            AHandler.getInstance().showFullAds((Activity) mContext, false);
        });

        // The sheet closes and the ad shows after every tap, whether the dialog, the lock screen
        // or nothing (no activity attached) came first.
        openAppBlock.setOnClickListener(view -> {
            if (getActivity() != null) {
                if (!hasPermission(getActivity())) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Permission Required");
                    builder.setMessage("To use " + getResources().getString(R.string.app_name) + " in Android 5.0 or above you must permit Usage Access for one time.");
                    // ALLOW does not open settings from the sheet; it passes code 2 to the host's
                    // callback.
                    builder.setPositiveButton("ALLOW", (dialog, which) -> {
                        appblockCallBack.onAppblockClick(2);
                        dialog.dismiss();
                    });
                    builder.setNegativeButton("DENY", (dialog, which) -> {

                        dialog.dismiss();

                    });
                    builder.show();

                } else {
                    // Lockservice is started only when Utils reports it is not running. From
                    // Android O the foreground-service start is used, and the platform then
                    // expects the service to call startForeground.
                    if (!Utils.isMyServiceRunning(Lockservice.class, getActivity())) {

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            getActivity().startForegroundService(new Intent(getActivity(), Lockservice.class));
                        } else {
                            getActivity().startService(new Intent(getActivity(), Lockservice.class));
                        }
                    }
                    startActivity(new Intent(getActivity(), AppLockActivity.class));

                }
            }

            AHandler.getInstance().showFullAds((Activity) mContext, false);
            dismiss();
        });
        return v;
    }

    /**
     * Returns true after opening the accessibility settings with request code 199 when Utils
     * reports accessibility as off. Returns false, with a toast, when it is already on.
     */
    private boolean isAccessbilityPermission() {
        boolean isPermissionEnable = Utils.isAccessibilitySettingsOn(getActivity());
        Log.d("MainActivity", "Hello onClick  " + isPermissionEnable);

        if (!isPermissionEnable) {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivityForResult(intent, 199);
            return true;
        } else {
            Toast.makeText(getActivity(), "Already taken permision", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d("MainActivity", "Hello onRequestPermissionsResult result " + grantResults.length);

        // Only code 12345, from the website choice, is handled. The sheet closes either way.
        // grantResults[0] belongs to READ_EXTERNAL_STORAGE, the first permission requested, so the
        // write result does not affect whether the screen opens.
        if (requestCode == 12345) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted.

                startActivity(new Intent(getActivity(), BlockedActivityLaunch.class));
                dismiss();
            } else {
                dismiss();

            }
        }
    }

    /**
     * Checks only the app-op mode for usage stats for this uid and package. Unlike hasPermission,
     * it does not query any stats.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean isUserAccess() {
        AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getActivity().getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Below Lollipop this always returns false, so the usage-access dialog appears there. A
     * missing AppOpsManager also counts as no access.
     */
    private boolean hasPermission(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        final AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) return false;


        final int mode = appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), context.getPackageName());
        if (mode != AppOpsManager.MODE_ALLOWED) {
            return false;
        }
        // Usage access only counts when stats from the last 10 seconds are actually returned
        final long now = System.currentTimeMillis();
        final UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // The window starts 1000 * 10 = 10,000 ms before now. For now = 1,000,000 it spans 990,000
        // to 1,000,000. A null or empty list fails the check even when the mode is MODE_ALLOWED.
        final List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - (1000 * 10), now);

        return stats != null && !stats.isEmpty();
    }

}
