/*
 * Fragment that lists installed apps with per-app notification switches under one master switch
 * kept in NotificationPreference. onCreateView wires the list to a NotificationAdapter holding an
 * empty list, restores the master switch, opens NotificationDB, then starts LoadInstalled. That
 * task reads the cached app list off the main thread, marks each app blocked or not, sorts it and
 * hands it to the adapter. Turning the master switch off hides the list, deletes every stored junk
 * notification and cancels the NLService junk notification; turning it on shows the list and
 * broadcasts add_existing.
 */
package com.drasator.websiteblocker.noticleaner;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasator.websiteblocker.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationCleanerActivity extends Fragment{
    static final String KEY_DATA_CLEAR = "key_update_data_clear";
    private RecyclerView tabGrid;
    private LoadInstalled loadInstalled;
    private NotificationAdapter gridAdapter;
    private List<AppInfo> installed_apps = new ArrayList<>();
    private NotificationDB notificationDB;
    private NotificationPreference notificationPreference;
    /**
     * Becomes true once the master switch is turned off; read through isDataNeedToBCleared.
     */
    private boolean isDataNeedToBCleared;
    private LinearLayout adsBannerNotification2;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.appsbackup_activity_notification_cleaner, container, false);
        tabGrid = rootView.findViewById(R.id.list);
        tabGrid.setLayoutManager(new LinearLayoutManager(getActivity()));
        tabGrid.setItemAnimator(new DefaultItemAnimator());
        tabGrid.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        tabGrid.setHasFixedSize(true);

        adsBannerNotification2=rootView.findViewById(R.id.adsBannerNotification2);

        // Starts from the still empty installed_apps; the filled list arrives later through
        // updateList.
        gridAdapter = new NotificationAdapter(getActivity(), installed_apps);

        gridAdapter.setOnItemClickListener((parent, view, position, id) -> {
            System.out.println("NotificationCleanerActivity.onItemClick " + installed_apps.get(position).getPackageName());
        });

        tabGrid.setAdapter(gridAdapter);
        notificationPreference = new NotificationPreference(getActivity());
        final SwitchCompat aSwitch = rootView.findViewById(R.id.enable);
        // The saved state is applied before the listener is attached, so restoring it fires no
        // broadcast, cleanup or preference write.
        aSwitch.setChecked(notificationPreference.isServiceEnabled());
        aSwitch.setText(getString(notificationPreference.isServiceEnabled() ? R.string.notification_enable:R.string.notification_disable));
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    tabGrid.setVisibility(View.VISIBLE);

                    Intent intent = new Intent("com.drasator.android.NOTIFICATION_ACTION");
                    intent.putExtra("command", "add_existing");
                    getActivity().sendBroadcast(intent);

                } else {
                    // Turning off hides the list, empties junk_notifications and removes the junk
                    // notification from the status bar in one step.
                    isDataNeedToBCleared=true;
                    tabGrid.setVisibility(View.GONE);
                    notificationDB.cleanJunk();
                    NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(NLService.NOTIFICATION_JUNK);
                }

                aSwitch.setText(getString(b ? R.string.notification_enable:R.string.notification_disable));
                notificationPreference.setServiceEnabled(b);
            }
        });


        // Created before LoadInstalled starts, because doInBackground reads notificationDB for the
        // blocked names.
        notificationDB = new NotificationDB(getActivity());
        notificationDB.addPredefinedBlockedList();


        if (aSwitch.isChecked()) {
            tabGrid.setVisibility(View.VISIBLE);
        }

        // Avoids a second task when the view is rebuilt while the same fragment instance still has
        // one pending or running.
        if (loadInstalled == null || loadInstalled.getStatus() == AsyncTask.Status.FINISHED) {
            loadInstalled = new LoadInstalled(NotificationCleanerActivity.this);
            loadInstalled.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return rootView;
    }
    /**
     * Holds the fragment weakly so a task that outlasts the screen does not keep it in memory.
     */
    private static class LoadInstalled extends AsyncTask<Void, Void, Void> {
        private WeakReference<NotificationCleanerActivity> weakReference;

        private LoadInstalled(NotificationCleanerActivity activity) {
            weakReference = new WeakReference<>(activity);
        }


        @Override
        protected Void doInBackground(Void... params) {
            // The screen may have gone while the task waited.
            if (weakReference.get() == null || weakReference.get().getActivity() == null) return null;
            // Replaces installed_apps with a new list instead of filling the one the adapter
            // holds, so the adapter sees the result only through updateList in onPostExecute.
            weakReference.get().installed_apps = AppCacheDBHelper.getInstance(weakReference.get().getActivity()).fetchAllApps();
            List<String> blockedAppList = weakReference.get().notificationDB.getBlockedAppsList();
            for (AppInfo appInfo :weakReference.get().installed_apps){
                appInfo.isBlocked = blockedAppList.contains(appInfo.getPackageName());
            }

            // Sorts by name first, then by AppInfo's own ordering; Collections.sort is stable, so
            // apps that compare equal in the second sort keep their name order.
            weakReference.get().sort(weakReference.get().installed_apps);
            Collections.sort(weakReference.get().installed_apps);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, where updateList can safely redraw the list.
            if (weakReference.get() == null) return;
            System.out.println("in here on post " + weakReference.get().installed_apps.size());
            weakReference.get().gridAdapter.updateList(weakReference.get().installed_apps);

        }
    }

    /**
     * Tells callers whether the master switch has been turned off since this fragment was created.
     */
    boolean isDataNeedToBCleared() {
        return isDataNeedToBCleared;
    }

    /**
     * String.compareTo is case-sensitive, so uppercase names sort first: "Zoom" comes before
     * "alarm". An empty list is left untouched.
     */
    private void sort(List<AppInfo> ls){
        if (ls.size() > 0){
            Collections.sort(ls, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo appInfo, AppInfo t1) {
                    return appInfo.getAppName().compareTo(t1.getAppName());
                }
            });
        }
    }


}
