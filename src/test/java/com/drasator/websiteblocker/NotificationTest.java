/*
 * Robolectric tests for the notification cleaner: NLService cancels notifications from apps marked
 * in BloackedDataBase, stores them in NotificationDB, updates an open NotificationManagerActivity
 * list and posts a summary notification. The junk list opens or removes rows and its clean button
 * empties the table, while NotificationSettingActivity's switches write the blocked apps and the
 * master on/off state. Tests put rows straight into the table with store, send notifications
 * through the shadow listener with post, and read the screen's RecyclerView with row, rows and
 * rowView. setUp resets the AppCacheDBHelper singleton and makes AsyncTasks run inline, so their
 * results land once the main looper idles.
 */
package com.drasator.websiteblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drasator.websiteblocker.dashboard.DashboardActivity;
import com.drasator.websiteblocker.noticleaner.AppCacheDBHelper;
import com.drasator.websiteblocker.noticleaner.AppInfo;
import com.drasator.websiteblocker.noticleaner.JunkNotification;
import com.drasator.websiteblocker.noticleaner.JunkNotificationAdapter;
import com.drasator.websiteblocker.noticleaner.NLService;
import com.drasator.websiteblocker.noticleaner.NotificationDB;
import com.drasator.websiteblocker.noticleaner.NotificationManagerActivity;
import com.drasator.websiteblocker.noticleaner.NotificationPreference;
import com.drasator.websiteblocker.noticleaner.NotificationSettingActivity;
import com.drasator.websiteblocker.noticleaner.ParcelableUtil;
import com.drasator.websiteblocker.splash.SplashActivityV3;
import com.drasator.websiteblocker.websitebolcker.database.BloackedDataBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Notification blocking, the junk list, the summary notification and the cleaner's settings. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Package used as the blocked app in most tests.
     */
    private static final String CHAT = "com.example.chat";
    /**
     * Base post time in milliseconds; rows add offsets to it so that their newest-first order is
     * known in advance.
     */
    private static final long T = 1700000000000L;

    private Application app;
    /**
     * Same table the activities and NLService read, so the asserts see what they wrote.
     */
    private NotificationDB db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new NotificationDB(app);
        // The cache helper is a singleton: a fresh one per test uses this test's application.
        ReflectionHelpers.setStaticField(AppCacheDBHelper.class, "appCacheDBHelper", null);
        // AsyncTasks (NLService's store, the cleaner's app list) run at once instead of on a pool
        // thread; their results arrive when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a JunkNotification row directly, with the time stored as a string of milliseconds and
     * the intent as bytes from ParcelableUtil.marshall, or null for a row without one.
     */
    private void store(String pkg, String title, long time, Intent intent) {
        JunkNotification n = new JunkNotification();
        n.package_name = pkg;
        n.title = title;
        n.time = String.valueOf(time);
        n.intent = intent == null ? null : ParcelableUtil.marshall(intent);
        db.addNotification(n);
    }

    private StatusBarNotification post(NLService service, String pkg, int id, String title, long time) {
        // Auto-cancel set, as on ordinary app notifications; the title is what the stored row and
        // the list show.
        Notification n = new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setAutoCancel(true).build();
        // The last argument is the post time the service records; the key compared later comes
        // from the package, id and user.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 0, 0, n,
                Process.myUserHandle(), null, time);
        ((ShadowNotificationListenerService) Shadow.extract(service)).addActiveNotification(sbn);
        // The notification is added to the active list before the callback, so the service's
        // cancel has something to remove and getActiveNotifications reflects it.
        service.onNotificationPosted(sbn);
        return sbn;
    }

    private static JunkNotification row(NotificationManagerActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.junk_list);
        // Reads the item by adapter position from JunkNotificationAdapter, not from the views on
        // screen.
        return ((JunkNotificationAdapter) list.getAdapter()).getItem(position);
    }

    private static int rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.junk_list);
        // Returns 0 when no adapter has been set yet, as on a list that never loaded.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View rowView(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        // Robolectric does no real layout pass; measuring and laying out at a fixed 720 by 1280
        // creates the view holders, otherwise findViewHolderForAdapterPosition returns null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1280);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapRow(Activity activity, int list, int position) {
        // Idle after the click so the row's removal and any start have happened before the check.
        rowView(activity, list, position).performClick();
        idle();
    }

    private Notification summary() {
        // The summary is the notification posted under NLService.NOTIFICATION_JUNK, or null if
        // none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NLService.NOTIFICATION_JUNK);
    }

    @Test
    public void blockedAppsNotificationIsCancelledStoredAnnouncedAndCounted() {
        // The "true" value marks the chat app's notifications as blocked.
        new BloackedDataBase(app).insertBlockedNotiFication(CHAT, "true");
        // An older row already in the table, so one blocked post brings the count to 2.
        store(CHAT, "Older", T, null);
        NotificationManagerActivity screen = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        NLService service = Robolectric.buildService(NLService.class).create().get();

        post(service, CHAT, 1, "New message", T + 1000);
        // The mail app is not marked, so its notification must stay active.
        StatusBarNotification other = post(service, "com.example.mail", 2, "Mail", T + 2000);
        idle();

        // Only the mail notification is left, showing the chat one was cancelled.
        List<StatusBarNotification> active = Arrays.asList(service.getActiveNotifications());
        assertEquals(1, active.size());
        assertEquals(other.getKey(), active.get(0).getKey());
        List<JunkNotification> stored = db.getAllJunkNotifications();
        assertEquals(2, stored.size());
        // Newest first: index 0 is the post at T + 1000, ahead of the stored row at T.
        assertEquals("New message", stored.get(0).title);
        // The screen was opened before the post and shows both rows, so the service updates an
        // already-open list.
        assertEquals(2, rows(screen));
        assertEquals("New message", row(screen, 0).title);

        // The summary's RemoteViews are inflated into a parent to read its text; the count of 2
        // includes the row stored before the post.
        View summaryView = summary().contentView.apply(app, new FrameLayout(app));
        assertEquals("Junk Notifications: 2",
                ((TextView) summaryView.findViewById(R.id.contentTitle)).getText().toString());
    }

    @Test
    public void notificationsActiveBeforeTheListenerConnectsAreHandledOnConnect() {
        new BloackedDataBase(app).insertBlockedNotiFication(CHAT, "true");
        // The service is created but not yet connected, so nothing is handled when the
        // notification is added below.
        NLService service = Robolectric.buildService(NLService.class).create().get();
        // Active notifications can be read only once the system has bound the listener.
        Notification n = new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Waiting").build();
        StatusBarNotification sbn = new StatusBarNotification(CHAT, CHAT, 5, null, 0, 0, n,
                Process.myUserHandle(), null, T);
        ((ShadowNotificationListenerService) Shadow.extract(service)).addActiveNotification(sbn);
        // On connect the service goes through the already-active notifications, cancels the
        // blocked one and stores it.
        service.onListenerConnected();
        idle();
        assertEquals(0, service.getActiveNotifications().length);
        assertEquals("Waiting", db.getAllJunkNotifications().get(0).title);
    }

    @Test
    public void junkListOpensRemovesAndCleans() {
        // Only the chat row carries a stored intent.
        Intent open = new Intent("com.example.OPEN_CHAT");
        store(CHAT, "Oldest", T, open);
        store("com.example.mail", "Newest", T + 2000, null);
        store("com.example.news", "Middle", T + 1000, null);
        // Only the mail app can be launched.
        ComponentName mailMain = new ComponentName("com.example.mail", "com.example.mail.Main");
        // Registering an activity with a launcher filter gives the mail app a launch intent, which
        // the other two packages lack.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailMain, launcher);

        NotificationManagerActivity screen = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        // The rows come back by time, newest first, whatever the insert order.
        assertEquals("Newest", row(screen, 0).title);
        assertEquals("Middle", row(screen, 1).title);
        assertEquals("Oldest", row(screen, 2).title);

        // Trace: rows are mail, news, chat; tapping 0 launches mail and removes its row, so index
        // 1 is then the chat row, which starts its stored intent, and index 0 is news, which
        // cannot open and stays.
        tapRow(screen, R.id.junk_list, 0);
        assertEquals(mailMain, shadowOf(screen).getNextStartedActivity().getComponent());
        tapRow(screen, R.id.junk_list, 1);
        assertEquals(open.getAction(), shadowOf(screen).getNextStartedActivity().getAction());
        // The news app has neither an intent nor a launch intent: its row stays.
        tapRow(screen, R.id.junk_list, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(1, rows(screen));
        // Opened rows leave the table too, not just the list.
        assertEquals(1, db.getAllJunkNotifications().size());

        // Clean asks for confirmation first; the positive button empties the table.
        screen.findViewById(R.id.btn_clean).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advances the clock five seconds so delayed work after the confirmation runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, db.getAllJunkNotifications().size());
        assertEquals(0, rows(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_nodata).getVisibility());

        // A screen opened on an empty table shows the empty text and hides the clean button.
        NotificationManagerActivity empty = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_nodata).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.btn_clean).getVisibility());

        // A notification arriving on a list opened empty shows as a row, opens and is cleaned.
        // (Robolectric hands NLService no Intent from a PendingIntent: the tap takes the launch intent.)
        new BloackedDataBase(app).insertBlockedNotiFication("com.example.mail", "true");
        // This service is built after the empty screen opened, so its stored row must reach a list
        // that had nothing to show.
        NLService service = Robolectric.buildService(NLService.class).create().get();
        post(service, "com.example.mail", 3, "Live", T + 3000);
        idle();
        assertEquals("Live", row(empty, 0).title);
        assertEquals(View.GONE, empty.findViewById(R.id.txt_nodata).getVisibility());
        tapRow(empty, R.id.junk_list, 0);
        assertEquals(mailMain, shadowOf(empty).getNextStartedActivity().getComponent());
        // The tapped row opened through the mail launch intent and was removed, leaving the list
        // empty again.
        assertEquals(0, rows(empty));
        // A second post gives clean something to remove from both the table and the list.
        post(service, "com.example.mail", 4, "Later", T + 4000);
        idle();
        empty.findViewById(R.id.btn_clean).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, db.getAllJunkNotifications().size());
        assertEquals(0, rows(empty));
    }

    @Test
    public void summaryNotificationOpensTheCleanerThroughSplash() {
        store(CHAT, "New message", T, null);
        NLService service = Robolectric.buildService(NLService.class).create().get();
        // The service itself is passed as the Context for building the summary.
        service.showNotification(service);
        // Reads the intent wrapped by the summary's content PendingIntent.
        Intent tap = shadowOf(summary().contentIntent).getSavedIntent();
        assertEquals(SplashActivityV3.class.getName(), tap.getComponent().getClassName());

        SplashActivityV3 splash = Robolectric.buildActivity(SplashActivityV3.class, tap).setup().get();
        Intent dashboard = shadowOf(splash).getNextStartedActivity();
        // The splash forwards the DL_NOTI_CLEANER value to the dashboard.
        assertEquals("DL_NOTI_CLEANER", dashboard.getStringExtra("click_value"));
        // The dashboard's own prompts stay away.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + FetchAndBlockedService.class.getName());
        DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get();
        idle();
        Intent started;
        boolean cleaner = false;
        // Every recorded start is drained, since the dashboard may start other screens too; the
        // loop stops when next returns null.
        while ((started = shadowOf(home).getNextStartedActivity()) != null) {
            cleaner |= started.getComponent() != null
                    && NotificationManagerActivity.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(cleaner);
    }

    private void install(String pkg, String label, String... permissions) {
        // A fake installed package: nonLocalizedLabel is the name the cache reads back and
        // publicSourceDir gives it an apk path.
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.publicSourceDir = "/data/app/" + label + "/base.apk";
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        // These requested permissions are what the cache stores for the app.
        pi.requestedPermissions = permissions;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    @Test
    public void appCacheReadsBackPermissionsAndInstalledFlag() {
        install(CHAT, "Chat", Manifest.permission.INTERNET, Manifest.permission.CAMERA);
        AppCacheDBHelper cache = AppCacheDBHelper.getInstance(app);
        List<AppInfo> all = cache.fetchAllApps();
        // Both reads must return the same data for the chat app: permissions joined by "#" in
        // request order, and the installed flag set.
        for (List<AppInfo> read : Arrays.asList(all, cache.fetchApps(false, true))) {
            AppInfo chat = null;
            for (AppInfo info : read)
                if (CHAT.equals(info.getPackageName())) chat = info;
            // Throws a NullPointerException if the read did not contain the chat app.
            assertEquals(Manifest.permission.INTERNET + "#" + Manifest.permission.CAMERA, chat.getPermissions().toString());
            assertTrue(chat.isApkInstalled());
        }

        // With true the one installed chat app comes back; with false the list is empty.
        List<AppInfo> installed = cache.fetchAppListByPackageName(CHAT, true);
        assertEquals(1, installed.size());
        assertEquals("Chat", installed.get(0).getAppName());
        assertTrue(cache.fetchAppListByPackageName(CHAT, false).isEmpty());
    }

    @Test
    public void settingsSwitchesStoreAppsAndMasterOffClearsTheJunk() {
        install(CHAT, "Chat");
        store(CHAT, "New message", T, null);

        NotificationManagerActivity screen = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        screen.findViewById(R.id.iv_notification_setting).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(NotificationSettingActivity.class.getName(), open.getComponent().getClassName());
        NotificationSettingActivity settings = Robolectric.buildActivity(NotificationSettingActivity.class, open).setup().get();
        idle();

        SwitchCompat master = settings.findViewById(R.id.enable);
        // On fresh preferences the master switch starts off.
        assertFalse(master.isChecked());
        // Turning it on saves the enabled state and shows the list of installed apps.
        master.performClick();
        assertTrue(new NotificationPreference(app).isServiceEnabled());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.list).getVisibility());
        RecyclerView list = settings.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        View chatRow = rowView(settings, R.id.list, 0);
        assertEquals("Chat", ((TextView) chatRow.findViewById(R.id.txt_medianame)).getText().toString());
        // The row's own switch adds the package to NotificationDB's blocked apps.
        chatRow.findViewById(R.id.enable).performClick();
        assertEquals(Collections.singletonList(CHAT), db.getBlockedAppsList());

        // Turning the master switch off empties the junk table.
        master.performClick();
        assertEquals(0, db.getAllJunkNotifications().size());
        // Finishing sets RESULT_OK; the result is handed to the cleaner screen, which reloads and
        // shows its empty state.
        settings.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(screen).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, rows(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_nodata).getVisibility());

        // An app installed after the first visit gets a switch on the next one.
        install("com.example.mail", "Mail");
        // The same intent opens the settings again; the app installed in between now has its own
        // switch.
        NotificationSettingActivity again = Robolectric.buildActivity(NotificationSettingActivity.class, open).setup().get();
        idle();
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.list)).getAdapter().getItemCount());
    }
}
