/*
 * Shows the home screen: it loads blocked entries from BloackedDataBase on a background task and
 * lists them newest first, or shows a tutorial panel when there are none, next to an
 * adult-protection switch kept in MediaPreferences. The block dialog calls back openWebsiteBlock
 * or openAppBlock through BlockPromptListener. Each callback checks Usage Access, and app blocking
 * also checks the notification listener, before starting its activity. The appClick and clickValue
 * fields remember the requested action so that onResume can finish it after the user returns from
 * a settings screen. The list reloads on every resume and when a sticky SimpleEvent carrying the
 * delete id arrives while the fragment is registered between onStart and onStop.
 */
package com.drasator.websiteblocker.websitebolcker.fragments;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.appblocker.appblockactivity.AppLockActivity;
import com.drasator.websiteblocker.base.BaseFragment;
import com.drasator.websiteblocker.bus.MessageEvent;
import com.drasator.websiteblocker.bus.SimpleEvent;
import com.drasator.websiteblocker.firebase.FirebaseUtils;
import com.drasator.websiteblocker.listener.BlockPromptListener;
import com.drasator.websiteblocker.noticleaner.NLService;
import com.drasator.websiteblocker.websitebolcker.AppUtils.MediaPreferences;
import com.drasator.websiteblocker.websitebolcker.AppUtils.Utils;
import com.drasator.websiteblocker.websitebolcker.BlockedActivityLaunch;
import com.drasator.websiteblocker.websitebolcker.TutorialActivity;
import com.drasator.websiteblocker.websitebolcker.adapter.BlockedListAdapter;
import com.drasator.websiteblocker.websitebolcker.database.BloackedDataBase;
import com.drasator.websiteblocker.websitebolcker.database.POJO;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements BlockPromptListener so the dialog opened by showBlockDialog can call openWebsiteBlock
 * or openAppBlock on this fragment.
 */
public class HomeFragment extends BaseFragment implements BlockPromptListener {


    private MediaPreferences mediaPreferences;
    private RelativeLayout tutorialRL;
    private ListView listView;
    /**
     * Request code passed to startActivityForResult when the usage access settings screen is
     * opened.
     */
    public static final int USAGE_ACCESS_RESULT = 121;
    public static final int NOTIFICATION_SETTINGS_RESULT = 1234;
    /**
     * Set when the user picks website or app blocking and cleared once the matching activity is
     * started, so onResume keeps retrying the permission flow after each return from settings.
     */
    private boolean appClick = false;
    /**
     * Pending action for onResume: 1 opens BlockedActivityLaunch, 2 opens AppLockActivity, and 0
     * means nothing is pending.
     */
    private int clickValue = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homefragment_layout, container, false);
        mediaPreferences = new MediaPreferences(getActivity());
        listView = view.findViewById(R.id.listView);
        tutorialRL = view.findViewById(R.id.rl2);
        tutorialRL.setOnClickListener(v -> {
            FirebaseUtils.applyFirebaseAnalytics(getContext(), "AN_FIRBASE_HOME_TUTORIAL_FAQ");
            startActivity(new Intent(getContext(), TutorialActivity.class));
            showFullAds();
        });
        FloatingActionButton fabMonitorWebsite = view.findViewById(R.id.fab_website_block);
        fabMonitorWebsite.setOnClickListener(v -> {
            FirebaseUtils.applyFirebaseAnalytics(getContext(), "AN_FIRBASE_HOME_FAB_BTN");
            showBlockDialog(getContext(), HomeFragment.this);
            showFullAds();
        });

        SwitchCompat adultSwitch = view.findViewById(R.id.switch_adult);
        TextView on_off = view.findViewById(R.id.on_off_tv);
        // The switch and its label start from the stored preference, so they show the last saved
        // choice each time the view is created.
        if (mediaPreferences.getSuperProtectionAdult()) {
            on_off.setText(getResources().getString(R.string.on));
            adultSwitch.setChecked(true);
        } else {
            on_off.setText(getResources().getString(R.string.off));
            adultSwitch.setChecked(false);
        }
        // A click listener fires only on user taps, so the setChecked calls above neither rewrite
        // the preference nor log an analytics event.
        adultSwitch.setOnClickListener(v -> {
            if (adultSwitch.isChecked()) {
                mediaPreferences.setSuperProtectionAdult(true);
                on_off.setText(getResources().getString(R.string.on));
                FirebaseUtils.applyFirebaseAnalytics(getContext(), "AN_FIRBASE_SUPER_ADULT_SWITCH_ON");
            } else {
                mediaPreferences.setSuperProtectionAdult(false);
                on_off.setText(getResources().getString(R.string.off));
                FirebaseUtils.applyFirebaseAnalytics(getContext(), "AN_FIRBASE_SUPER_ADULT_SWITCH_OFF");
            }
        });

        view.findViewById(R.id.ivQues).setOnClickListener(v -> showAdultDialog(getContext()));
        LinearLayout adsLayout = view.findViewById(R.id.adsNative);
        // Inserts the native ad view from getNativeMedium into the adsNative container.
        adsLayout.addView(getNativeMedium());
        return view;
    }

    @Override
    public void openWebsiteBlock() {
        // Recorded before the permission check so that onResume knows to open
        // BlockedActivityLaunch once access is granted.
        clickValue = 1;
        FirebaseUtils.applyFirebaseAnalytics(getContext(), "AN_FIRBASE_HOME_WEBSITE_BLOCK");
        appClick = true;
        // Below Lollipop no activity is opened, and only the full-screen ad is shown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (getContext() != null) {
                // Without usage access, ALLOW opens the system settings while appClick stays true,
                // so the flow continues in onResume.
                if (!hasPermission(getContext())) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setTitle("Permission Required");
                    alertDialog.setMessage("To use " + getResources().getString(R.string.app_name) + " in Android 5.0 or above you must permit Usage Access for one time.");
                    alertDialog.setPositiveButton("ALLOW", (dialog, which) -> {
                        setUsagePermission();
                        dialog.dismiss();
                    });
                    alertDialog.setNegativeButton("DENY", (dialog, which) -> dialog.dismiss());
                    alertDialog.show();
                } else {
                    // Cleared because the activity starts directly here, and onResume must not
                    // start it a second time.
                    appClick = false;
                    startActivity(new Intent(getActivity(), BlockedActivityLaunch.class));
                }
            }
        }
        showFullAds();
    }

    @Override
    public void openAppBlock() {
        clickValue = 2;
        FirebaseUtils.applyFirebaseAnalytics(getContext(), "AN_FIRBASE_HOME_APP_BLOCK");
        appClick = true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (getContext() != null) {
                if (!hasPermission(getContext())) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setTitle("Permission Required");
                    alertDialog.setMessage("To use " + getResources().getString(R.string.app_name) + " in Android 5.0 or above you must permit Usage Access for one time.");
                    alertDialog.setPositiveButton("ALLOW", (dialog, which) -> {
                        setUsagePermission();
                        dialog.dismiss();
                    });
                    alertDialog.setNegativeButton("DENY", (dialog, which) -> dialog.dismiss());
                    // Unlike the website dialog, this one cannot be dismissed with back or by
                    // touching outside it.
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                } else {
                    // App blocking also needs NLService enabled, and askNotificationPermission
                    // (inherited) asks for it. appClick stays true, so onResume picks the flow up
                    // again.
                    if (!NLService.isEnabled(getContext())) {
                        askNotificationPermission(getContext());
                    } else {
                        appClick = false;
                        startActivity(new Intent(getContext(), AppLockActivity.class));
                    }
                }
            }
        }
        showFullAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so that entries changed on other screens appear.
        new AsycnTask(this).execute();
        // Continue the pending action once the user returns from the permission screens
        if (appClick) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (getContext() != null) {
                    if (!hasPermission(getContext())) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                        alertDialog.setTitle("Permission Required");
                        alertDialog.setMessage("To use " + getResources().getString(R.string.app_name) + " in Android 5.0 or above you must permit Usage Access for one time.");
                        alertDialog.setPositiveButton("ALLOW", (dialog, which) -> {
                            setUsagePermission();
                            dialog.dismiss();
                        });
                        alertDialog.setNegativeButton("DENY", (dialog, which) -> dialog.dismiss());
                        alertDialog.show();
                    } else {
                        if (!NLService.isEnabled(getContext())) {
                            askNotificationPermission(getContext());
                        } else {
                            // Example: website block is tapped without Usage Access, the user
                            // grants it and returns, and onResume finds appClick true,
                            // hasPermission true, NLService enabled and clickValue 1, so it opens
                            // BlockedActivityLaunch. On this path both actions require NLService.
                            if (clickValue == 1) {
                                startActivity(new Intent(getActivity(), BlockedActivityLaunch.class));
                            } else if (clickValue == 2) {
                                startActivity(new Intent(getContext(), AppLockActivity.class));
                            }
                            // Both are reset so that later resumes do not reopen the activity.
                            clickValue = 0;
                            appClick = false;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started. A sticky SimpleEvent posted earlier is delivered as soon
        // as registration happens.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Removes any sticky MessageEvent from the bus so that it is not handed to a later
        // registration.
        MessageEvent stickyEvent = EventBus.getDefault().getStickyEvent(MessageEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread after current work, and sticky means the
     * last posted SimpleEvent also arrives at registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SimpleEvent event) {
        System.out.println("gasDJas eceedvwdbsv hfGKAHJFS " + event.getId());
        // Reloads only for the delete id. The id is then set to 111 on the same object the bus
        // keeps as the sticky event, so the next registration does not trigger another reload.
        if (event.getId() == Utils.DELETE_FROM.intValue()) {
            new AsycnTask(this).execute();
            event.setId(111L);
        }
    }

    // Checks whether usage access has been granted to this app
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean hasPermission(@NonNull Context context) {
        // checkOpNoThrow returns a mode instead of throwing, and only MODE_ALLOWED counts as
        // granted. A missing AppOpsManager also yields false.
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setUsagePermission() {
        try {
            // Any exception, such as no activity handling the intent, is printed and swallowed.
            // Nothing opens, and appClick stays set.
            startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), USAGE_ACCESS_RESULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static and holding only a WeakReference, so a pending task does not keep a closed fragment
     * alive. Each call to execute reads the whole table again.
     */
    private static class AsycnTask extends AsyncTask<Void, Void, List<POJO>> {

        private WeakReference<HomeFragment> weakReference;

        private AsycnTask(HomeFragment homeFragment) {
            this.weakReference = new WeakReference<>(homeFragment);
        }

        @Override
        protected List<POJO> doInBackground(Void... voids) {
            // The user may have left the screen while the task waited.
            if (weakReference.get() == null || weakReference.get().getContext() == null) return null;
            // The database query runs on the background thread, and its list is sorted in
            // onPostExecute.
            BloackedDataBase bloackedDataBase = new BloackedDataBase(weakReference.get().getContext());
            return bloackedDataBase.fetchAllBlockedData();
        }

        @Override
        protected void onPostExecute(List<POJO> pojos) {
            super.onPostExecute(pojos);
            // A null result or a detached fragment returns here without touching any view.
            if (pojos == null || weakReference.get() == null || weakReference.get().getContext() == null) return;

            // Newest entries first
            Collections.sort(pojos, (lhs, rhs) -> Long.toString(rhs.getTime()).compareToIgnoreCase(Long.toString(lhs.getTime())));

            BlockedListAdapter blockedListAdapter = new BlockedListAdapter(weakReference.get().getContext(), pojos);
            // A non-empty list hides the tutorial panel and shows the list. An empty list shows
            // the tutorial and hides the list.
            if (pojos.size() > 0) {
                weakReference.get().tutorialRL.setVisibility(View.GONE);
                weakReference.get().listView.setVisibility(View.VISIBLE);
                weakReference.get().listView.setAdapter(blockedListAdapter);
            } else {
                weakReference.get().tutorialRL.setVisibility(View.VISIBLE);
                weakReference.get().listView.setVisibility(View.GONE);
            }
        }
    }
}
