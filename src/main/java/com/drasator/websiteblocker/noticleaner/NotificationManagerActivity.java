/*
 * Shows the junk notifications stored in NotificationDB as a list and lets the user reopen or
 * clear them. initialize loads the rows into a JunkNotificationAdapter and wires the row taps, the
 * clean button, the settings screen and a broadcast receiver. Tapping a row relaunches its saved
 * intent, deletes the row by its time and broadcasts an update. Clearing, from the button or from
 * a settings result, goes through cleanJunk, which empties the adapter and then, after a delay,
 * shows the empty view and cancels the junk notification. The receiver adds rows while the screen
 * is open and is registered in initialize and removed in onDestroy.
 */
package com.drasator.websiteblocker.noticleaner;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.base.BaseActivity;
import com.drasator.websiteblocker.firebase.FirebaseUtils;

import java.util.List;

public class NotificationManagerActivity extends BaseActivity {
    private NotificationReceiverNew nReceiver;
    private JunkNotificationAdapter gridAdapter;
    /**
     * Only broadcasts with exactly this action reach NotificationReceiverNew, which is registered
     * as not exported.
     */
    static final String ACTIVITY_ACTION="com.drasator.android.NOTIFICATION_ACTION_ACTIVITY";
    private Button cleardata;

    @Override
    public int getLayoutID() {
        return R.layout.activity_notification;
    }

    private TextView nodata;

    @Override
    public void initialize() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle(getResources().getString(R.string.notification_cleaner));
        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The cleaner's settings answer with key_update_data_clear, read in onActivityResult.
        findViewById(R.id.iv_notification_setting).setOnClickListener(v -> startActivityForResult(new Intent(this, NotificationSettingActivity.class), 101));

        nodata = findViewById(R.id.txt_nodata);
        cleardata = findViewById(R.id.btn_clean);
        Prefrences prefrences = new Prefrences(this);
        RecyclerView recyclerView = findViewById(R.id.junk_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        NotificationDB db = new NotificationDB(this);
        // The row taps and the clean button read this local list through their lambdas, so its
        // size after a deletion drives their empty-list checks.
        List<JunkNotification> junkNotification = db.getAllJunkNotifications();
        Log.d("NotifagerActivity", "Hello onCreateView noti size " + junkNotification.size());
        gridAdapter = new JunkNotificationAdapter(this, junkNotification);
        // With an empty list, setting_pref is stored as true. The adapter and click listener are
        // attached either way, so rows the receiver adds show at once.
        if (junkNotification.size() == 0){
            noData();
            prefrences.setsettinglaunch(true);
        }
        gridAdapter.setOnItemClickListener(((parent, view, position, id) -> {
            boolean del = false;
            try {
                // The saved intent is stored as parcel bytes and rebuilt with Intent.CREATOR; if
                // rebuilding or starting it throws, the catch falls back to the app's launch
                // intent found by package name.
                startActivity(ParcelableUtil.unmarshall(junkNotification.get(position).intent, Intent.CREATOR));
                // Rows are deleted by their time value, and del stays false if both launch paths
                // fail, so the row stays in the list.
                del = db.deleteNotification(junkNotification.get(position).time);
                System.out.println("JunkNotificationsActivity.onItemClick " + del + " " + junkNotification.get(position).time);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage((junkNotification.get(position).package_name));
                    if (launchIntent != null) {
                        startActivity(launchIntent);
                        del = (db.deleteNotification(junkNotification.get(position).time));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (del) {
                gridAdapter.deleteNotification(position);
                // The update_notification command is broadcast only after a row was really removed
                // from the database.
                Intent update = new Intent("com.drasator.android.NOTIFICATION_ACTION");
                update.putExtra("command", "update_notification");
                sendBroadcast(update);
            }
            // An empty list with position 0 means the last row was just removed, so the screen
            // switches to its cleaned state.
            if (junkNotification.size() == 0 && position == 0){
                System.out.println("i m here gfahjsdgh");
                cleanJunk();
            }
        }));
        recyclerView.setAdapter(gridAdapter);

        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.btn_clean).setOnClickListener(v -> {
            // The button does nothing while the list is empty.
            if (junkNotification.size() > 0) {
                showADialog("Do you want to Clean All Notifications", "Yes", "Not Now", new DialogActionListner() {
                    @Override
                    public void onPositiveButton() {
                        // The database is emptied before the adapter, so the two stay in step if
                        // the dialog is confirmed.
                        db.cleanJunk();
                        cleanJunk();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        nReceiver = new NotificationReceiverNew();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTIVITY_ACTION);
        // Registration here is undone in onDestroy.
        ContextCompat.registerReceiver(this, nReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);


        initAds();
    }

    private void initAds() {
        ((LinearLayout) findViewById(R.id.adsBannerNotification)).addView(getBanner());
    }

    final void cleanJunk() {
        FirebaseUtils.applyFirebaseAnalytics(this, "AN_FIRBASE_NOTIFICATION_CLEANER_BTN");
        // The delay scales with the row count so the clearing can play out first: 4 rows give 4 ×
        // JunkNotificationAdapter.DELAY, 10 rows give 10 × DELAY, and 11 or more are capped at
        // 3000 ms.
        long delay = gridAdapter.getItemCount() > 10 ? 3000 : gridAdapter.getItemCount() * JunkNotificationAdapter.DELAY;
        gridAdapter.clear();
        Toast.makeText(this, "Cleaned", Toast.LENGTH_SHORT).show();
        // The Handler is bound to the calling thread's looper, so the empty view and the
        // notification cancel run on the UI thread after the delay.
        new Handler().postDelayed(() -> {
            noData();
            clearNotification(NotificationManagerActivity.this);
        }, delay);
    }

    /**
     * Shows the empty-list text and hides the clean button, which NotificationReceiverNew shows
     * again when a row arrives.
     */
    private void noData() {
        nodata.setVisibility(View.VISIBLE);
        cleardata.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(nReceiver);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // cleanJunk only empties the adapter here; the database is not cleared on this path.
        if (resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("key_update_data_clear", false)) {
                cleanJunk();
            }
        }


    }

    private void clearNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Cancels only the notification this app posted under NLService.NOTIFICATION_JUNK,
            // after which a full-screen ad is shown.
            notificationManager.cancel(NLService.NOTIFICATION_JUNK);
        }
        showFullAds();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The activity finishes on the toolbar up arrow, and the item is still passed to the
            // superclass.
            NotificationManagerActivity.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class NotificationReceiverNew extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(ACTIVITY_ACTION)) {
                    String event = intent.getStringExtra("notification_event");
                    if (event != null) {
                        if (event.equals("add_notification")) {
                            // Each add_notification broadcast carries one serialized
                            // JunkNotification, which is appended and makes the list area and
                            // clean button visible again.
                            JunkNotification notification = (JunkNotification) intent.getSerializableExtra("notification");
                            gridAdapter.addNotification(notification);
                            findViewById(R.id.txt_nodata).setVisibility(View.GONE);
                            findViewById(R.id.btn_clean).setVisibility(View.VISIBLE);
                            System.out.println("im here broad notification");
                        }
                    }
                }
            }
        }
    }
}
