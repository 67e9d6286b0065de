/*
 * Drives the app locker end to end under Robolectric. Three launcher apps are installed, the lock
 * list screen is opened, and its toggles, search box and lock-all switch are clicked; results are
 * checked in toasts, the home block list and the serialized lists. The polling service is run with
 * a chosen foreground app to see whether it starts the block window. The tests share that
 * service's static flags, which setUp resets. AsyncTasks run inline and the main looper is idled
 * explicitly, so each step's results are in place before the asserts read them, and tearDown
 * cancels any poll timer a test left running.
 */
package com.drasator.websiteblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.drasator.websiteblocker.dashboard.DashboardActivity;
import com.drasator.websiteblocker.websitebolcker.fragments.HomeFragment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drasator.websiteblocker.appblocker.Lockservice;
import com.drasator.websiteblocker.appblocker.StoreList;
import com.drasator.websiteblocker.appblocker.appblockactivity.App;
import com.drasator.websiteblocker.appblocker.appblockactivity.AppLockActivity;
import com.drasator.websiteblocker.appwindow.AppBlockerWindow;
import com.drasator.websiteblocker.websitebolcker.database.BloackedDataBase;
import com.drasator.websiteblocker.websitebolcker.database.POJO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class AppBlockingTest {

    /**
     * The apps are installed in the order zeta, Alpha, beta but listed as Alpha, beta, zeta, so
     * row 0 is Alpha and row 1 is beta in every test.
     */
    private static final String ALPHA = "com.example.alpha";
    private static final String BETA = "com.example.beta";
    private Application app;
    /**
     * Set only when a test starts the polling service, so tearDown knows whose timer to cancel.
     */
    private ServiceController<Lockservice> lockservice;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks run inline; their results are delivered when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Static flags outlive a test, so every test starts with protection on and the screen on.
        Lockservice.password_enable = true;
        Lockservice.screen_is_on = true;
        install("com.example.zeta", "zeta");
        install(ALPHA, "Alpha");
        install(BETA, "beta");
    }

    @After
    public void tearDown() throws Exception {
        if (lockservice != null) {
            // Stop the timer of the service a test left running, so no poll leaks into other tests.
            Field timer = Lockservice.class.getDeclaredField("timer");
            timer.setAccessible(true);
            if (timer.get(lockservice.get()) != null) ((Timer) timer.get(lockservice.get())).cancel();
        }
    }

    private void install(String pkg, String label) throws Exception {
        // Each app gets a package, a non-localized label that becomes its row title, and an
        // activity with a MAIN/LAUNCHER filter.
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    private ActivityController<AppLockActivity> open() {
        ActivityController<AppLockActivity> c = Robolectric.buildActivity(AppLockActivity.class).setup();
        // Idling delivers the results that the screen loaded in the background, so rows exist
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Rows become children only after a layout pass. A 3000 px height fits all three rows, so
        // getChildAt finds each one.
        layOut(c.get().findViewById(R.id.appslist));
        return c;
    }

    private static void layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
    }

    private static ArrayList<String> titles(ListView list) {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((App) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    /** The row's lock toggle (its id is set to the row's position) or its notification toggle. */
    private ToggleButton toggle(AppLockActivity a, int row, boolean lock) {
        // Child indexes equal adapter positions only while the list sits at its top, as it does
        // here.
        ViewGroup view = (ViewGroup) ((ListView) a.findViewById(R.id.appslist)).getChildAt(row);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            // For lock=true, the toggle whose id is not checkBox2 is returned: checkBox2 gives
            // (true != true), which is false, and is skipped. For lock=false, checkBox2 itself is
            // returned.
            if (child instanceof ToggleButton && (child.getId() == R.id.checkBox2) != lock)
                return (ToggleButton) child;
        }
        // Fails loudly when a row has no matching toggle, for example after a layout change.
        throw new AssertionError("no toggle");
    }

    private static ArrayList<String> stored(Context c, String name) {
        // A null result is turned into an empty list so assertEquals and isEmpty can be used
        // directly.
        ArrayList<String> list = StoreList.dSerailizedArrayList(c, name);
        return list == null ? new ArrayList<>() : list;
    }

    private POJO homeEntry(String title) {
        // Scans the home block list for the first entry whose app title matches. Null means the
        // app is not listed.
        for (POJO p : new BloackedDataBase(app).fetchAllBlockedData())
            if (title.equals(p.getApps()))
                return p;
        return null;
    }

    @Test
    public void lockingAnAppListsItOnHomeAndSurvivesReopening() {
        ActivityController<AppLockActivity> c = open();
        ListView list = c.get().findViewById(R.id.appslist);
        // Fixing the order here means the later row indexes 0 and 1 always stand for Alpha and
        // beta.
        assertEquals(Arrays.asList("Alpha", "beta", "zeta"), titles(list));

        // The toast and the home entry appear at once on click, before any lifecycle change.
        toggle(c.get(), 0, true).performClick();
        assertEquals("Alpha Locked", ShadowToast.getTextOfLatestToast());
        assertEquals(ALPHA, homeEntry("Alpha").getPackageName());
        c.pause().stop().destroy();
        // The stored list is read only after the screen has gone away, which is when it is found
        // written.
        assertEquals(Arrays.asList(ALPHA), stored(app, "GlobalAppList"));

        // Reopening rebuilds the screen from what was stored, so the checked toggle proves the
        // lock persisted.
        c = open();
        assertTrue(toggle(c.get(), 0, true).isChecked());
        assertFalse(toggle(c.get(), 1, true).isChecked());
        toggle(c.get(), 0, true).performClick();
        assertEquals("Alpha Unlocked", ShadowToast.getTextOfLatestToast());
        // Unlocking removes the home entry as well as the lock.
        assertNull(homeEntry("Alpha"));
        c.pause();
        // A pause alone is enough for the emptied list to be stored.
        assertTrue(stored(app, "GlobalAppList").isEmpty());

        // The search field narrows the list; a row of the narrowed list locks its own app.
        c.resume();
        shadowOf(Looper.getMainLooper()).idle();
        EditText search = c.get().findViewById(R.id.searchtext);
        list = c.get().findViewById(R.id.appslist);
        // Setting the text filters at once. "Be" matches beta despite the capital, and matches
        // neither Alpha nor zeta.
        search.setText("Be");
        // A new layout pass makes the narrowed rows exist as children.
        layOut(list);
        assertEquals(Arrays.asList("beta"), titles(list));
        // Row 0 of the narrowed list is beta, so this locks beta, not Alpha.
        toggle(c.get(), 0, true).performClick();
        assertEquals("beta Locked", ShadowToast.getTextOfLatestToast());
        search.setText("Bx");
        // No title contains "Bx", so the adapter count drops to zero. Counting needs no layout.
        assertTrue(titles(list).isEmpty());
        search.setText("");
        layOut(list);
        assertEquals(Arrays.asList("Alpha", "beta", "zeta"), titles(list));
        // After clearing, Alpha is back at row 0 unchecked and beta at row 1 checked, so the lock
        // followed the app, not the row.
        assertFalse(toggle(c.get(), 0, true).isChecked());
        assertTrue(toggle(c.get(), 1, true).isChecked());
        c.pause();
        assertEquals(Arrays.asList(BETA), stored(app, "GlobalAppList"));
    }

    @Test
    public void lockAllLocksEveryAppAndFlipsItsLabel() {
        ActivityController<AppLockActivity> c = open();
        TextView label = c.get().findViewById(R.id.v2_lock_all_text);
        Switch lockAll = c.get().findViewById(R.id.v2_lockall);
        assertEquals("Lock All", label.getText().toString());

        // One click locks all three apps and flips the label.
        lockAll.performClick();
        assertEquals("Unlock All", label.getText().toString());
        c.pause();
        // All three packages are stored once the screen pauses.
        assertEquals(Arrays.asList(ALPHA, BETA, "com.example.zeta"), stored(app, "GlobalAppList"));
        c.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The label still reads "Unlock All" after the screen reloads its data.
        assertEquals("Unlock All", label.getText().toString());

        lockAll.performClick();
        assertEquals("Lock All", label.getText().toString());
        c.pause();
        assertTrue(stored(app, "GlobalAppList").isEmpty());
    }

    @Test
    public void notificationToggleStoresThePackage() {
        ActivityController<AppLockActivity> c = open();
        // Row 1 is beta. Its notification toggle adds the package to the blocked-notification
        // table, and a second click removes it.
        toggle(c.get(), 1, false).performClick();
        assertTrue(new BloackedDataBase(app).fetchAllBlockedNoti().contains(BETA));
        toggle(c.get(), 1, false).performClick();
        assertFalse(new BloackedDataBase(app).fetchAllBlockedNoti().contains(BETA));
    }

    /** Usage access granted and `pkg` moved to the foreground, as Lockservice reads it. */
    private void foreground(String pkg) throws Exception {
        ApplicationInfo self = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0);
        // The op is set for the app's own uid and package name.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, self.uid, self.packageName, AppOpsManager.MODE_ALLOWED);
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        // Usage spans from 5 s to 0.5 s before now, and the foreground move is dated 0.5 s ago.
        long now = Calendar.getInstance().getTimeInMillis();
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - 5000).setLastTimeStamp(now - 500)
                .setLastTimeUsed(now - 500).build());
        usage.addEvent(pkg, now - 500, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /** Lets Lockservice poll for up to 5 s; the AppBlockerWindow intent it starts, if any. */
    private Intent blockWindowStarted() throws Exception {
        // The service is started once per test and reused, so a later call keeps polling the same
        // instance.
        if (lockservice == null)
            lockservice = Robolectric.buildService(Lockservice.class).create().startCommand(0, 1);
        // Fifty rounds of 100 ms give the poll timer up to 5 s, with the started services checked
        // between sleeps.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            Intent started;
            // Drains every service started so far and skips other components, so an earlier
            // unrelated start cannot hide the window.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (AppBlockerWindow.class.getName().equals(started.getComponent().getClassName()))
                    return started;
            }
        }
        // Null means no block window was started within the 5 s.
        return null;
    }

    @Test
    public void pollBlocksALockedForegroundAppWithTheBlockWindow() throws Exception {
        // The lock list is seeded directly in the same serialized form the lock screen stores.
        StoreList.SerailizedArrayList(new ArrayList<>(Arrays.asList(ALPHA)), app, "GlobalAppList");
        foreground(ALPHA);
        Intent started = blockWindowStarted();
        assertNotNull(started);
        // The window intent names the blocked package.
        assertEquals(ALPHA, started.getStringExtra("package_name"));

        // Starting the window service with the captured intent adds the overlay to the window
        // manager.
        ServiceController<AppBlockerWindow> window = Robolectric.buildService(AppBlockerWindow.class, started)
                .create().startCommand(0, 1);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The overlay is the first view added to the window manager.
        View shown = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
        assertEquals("Alpha is blocked", ((TextView) shown.findViewById(R.id.blocked_app_message)).getText().toString());
        // Going home opens the launcher, removes the overlay and stops the window service itself.
        shown.findViewById(R.id.blocked_go_home).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
        assertTrue(shadowOf(window.get()).isStoppedBySelf());
    }

    @Test
    public void destroyedLockserviceStopsPollingAndItsNotificationHasTheChannel() throws Exception {
        StoreList.SerailizedArrayList(new ArrayList<>(Arrays.asList(ALPHA)), app, "GlobalAppList");
        // With the screen off no poll looks at the foreground app.
        Lockservice.screen_is_on = false;
        lockservice = Robolectric.buildService(Lockservice.class).create().startCommand(0, 1);
        // With the notification setting on (the default), the ongoing notification goes on the
        // app's channel.
        app.sendBroadcast(new Intent("ON_GOING_NOTIFICATION"));
        shadowOf(Looper.getMainLooper()).idle();
        // The notification's channel id must equal the app's channel id string.
        assertEquals(app.getString(R.string.channelid),
                shadowOf(lockservice.get()).getLastForegroundNotification().getChannelId());

        // After destroy, no poll may start the window, even with the screen back on and a locked
        // app in front.
        lockservice.destroy();
        Lockservice.screen_is_on = true;
        foreground(ALPHA);
        assertNull(blockWindowStarted());
    }

    @Test
    public void pollLeavesAnUnlockedForegroundAppAlone() throws Exception {
        // Only ALPHA is locked while BETA is in front, so no window starts.
        StoreList.SerailizedArrayList(new ArrayList<>(Arrays.asList(ALPHA)), app, "GlobalAppList");
        foreground(BETA);
        assertNull(blockWindowStarted());
    }

    @Test
    public void deletingAnAppFromHomeUnlocksItForLockservice() throws Exception {
        ActivityController<AppLockActivity> c = open();
        // Alpha is locked through the screen, which also adds it to the home list.
        toggle(c.get(), 0, true).performClick();
        c.pause().stop().destroy();
        foreground(BETA);
        // This check, with an unlocked app in front, also starts the service that the final check
        // reuses.
        assertNull(blockWindowStarted());

        // The dashboard's permission prompts are answered.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + FetchAndBlockedService.class.getName());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The dashboard's home page is found among the fragment manager's fragments.
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeFragment home = null;
        for (Fragment f : dash.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        ListView list = home.getView().findViewById(R.id.listView);
        // The row is built straight from the adapter, so no layout pass is needed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Alpha", ((TextView) row.findViewById(R.id.header_text)).getText().toString());
        row.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the delete, SystemAppList holds three "unlock" values.
        assertEquals(Arrays.asList("unlock", "unlock", "unlock"), stored(app, "SystemAppList"));
        // The running service's in-memory list drops Alpha at once, without a restart.
        assertFalse(Lockservice.getList1().contains(ALPHA));
        foreground(ALPHA);
        // With Alpha in front, the reused service starts no window.
        assertNull(blockWindowStarted());
        // A restarted service loads GlobalAppList, which no longer holds the app either.
        assertTrue(stored(app, "GlobalAppList").isEmpty());
    }
}
