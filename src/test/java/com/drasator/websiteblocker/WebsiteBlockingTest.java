/*
 * Exercises website and word blocking from entry to history. Entries added through
 * BlockedActivityLaunch land in BloackedDataBase, and HomeFragment lists them.
 * FetchAndBlockedService compares Chrome's address-bar text against those entries and, on a match,
 * records a history row and starts SiteBlockedWindow. IntruderFragment lists and clears that
 * history. setUp grants every permission and setting the dashboard asks for and runs AsyncTasks
 * inline, so the dashboard opens straight to its pages and database loads finish before
 * assertions. The accessibility service is fed a built node tree whose only findable node is the
 * address bar.
 */
package com.drasator.websiteblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drasator.websiteblocker.appwindow.SiteBlockedWindow;
import com.drasator.websiteblocker.dashboard.DashboardActivity;
import com.drasator.websiteblocker.websitebolcker.BlockedActivityLaunch;
import com.drasator.websiteblocker.websitebolcker.database.BloackedDataBase;
import com.drasator.websiteblocker.websitebolcker.database.POJO;
import com.drasator.websiteblocker.websitebolcker.fragments.HomeFragment;
import com.drasator.websiteblocker.websitebolcker.fragments.IntruderFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Website and word blocking, from the add screen to the block window and the history. */
@RunWith(RobolectricTestRunner.class)
public class WebsiteBlockingTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh default bus, so fragments left registered by earlier tests get no delete events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // From here on every AsyncTask runs at once on the submitting thread; tests that need
        // another schedule override this again.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The dashboard's permission prompts are all answered, and usage access is granted.
        ShadowSettings.setCanDrawOverlays(true);
        ContentResolver cr = app.getContentResolver();
        // Accessibility reads as on, with this app's FetchAndBlockedService listed in the
        // package/class form that secure setting uses.
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + FetchAndBlockedService.class.getName());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Usage-stats access is allowed for this uid and package through app ops.
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first attached fragment of the type and fails the test when the pager has not
     * attached one.
     */
    private <T extends Fragment> T fragment(DashboardActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Fills the add screen and presses Block; returns the screen. */
    private BlockedActivityLaunch add(String text, boolean word) {
        // A fresh add screen for each call; without the rb_word click the entry is saved as a
        // website, as the home rows later show.
        BlockedActivityLaunch screen = Robolectric.buildActivity(BlockedActivityLaunch.class).setup().get();
        if (word) screen.findViewById(R.id.rb_word).performClick();
        ((EditText) screen.findViewById(R.id.et_block)).setText(text);
        screen.findViewById(R.id.btn_block).performClick();
        // Idling lets the toast and the finish after Block take effect before the caller checks
        // them.
        idle();
        return screen;
    }

    /**
     * Maps each row's header text to its subtext, Website or Word; an invisible list or one with
     * no adapter gives an empty map, and two rows with the same text would collapse into one
     * entry.
     */
    private Map<String, String> homeRows(ListView list) {
        Map<String, String> rows = new HashMap<>();
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) return rows;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter, so no layout of the list is needed.
            View row = list.getAdapter().getView(i, null, list);
            rows.put(((TextView) row.findViewById(R.id.header_text)).getText().toString(),
                    ((TextView) row.findViewById(R.id.header_subtext)).getText().toString());
        }
        return rows;
    }

    /** Chrome's window with its address bar showing the given text. */
    private static AccessibilityNodeInfo chrome(String barText) {
        AccessibilityNodeInfo bar = new AccessibilityNodeInfo();
        bar.setText(barText);
        // Only the lookup by view id is overridden, so the bar node is reachable solely through
        // Chrome's url_bar id, and every other id finds nothing.
        AccessibilityNodeInfo root = new AccessibilityNodeInfo() {
            @Override
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
                return "com.android.chrome:id/url_bar".equals(viewId)
                        ? Collections.singletonList(bar) : Collections.emptyList();
            }
        };
        root.setPackageName("com.android.chrome");
        return root;
    }

    /** Sends Chrome's window change to the accessibility service; true when a block was recorded. */
    private boolean visit(FetchAndBlockedService service, String barText) {
        // Each visit is judged by the change in history size, so earlier rows from setUp or
        // earlier visits do not matter.
        int before = new BloackedDataBase(app).fetchAllBlockedUrlHistory().size();
        // Clearing first keeps a service started by an earlier visit from being read as this
        // visit's.
        shadowOf(app).clearStartedServices();
        shadowOf(service).setRootInActiveWindow(chrome(barText));
        // A window-state change is the event that makes the service read the active root.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        idle();
        List<POJO> history = new BloackedDataBase(app).fetchAllBlockedUrlHistory();
        Intent started = shadowOf(app).getNextStartedService();
        // A visit counts as blocked only when exactly one row was added, for example 3 rows before
        // and 4 after.
        boolean blocked = history.size() == before + 1;
        if (blocked) {
            // The new row keeps the raw bar text, is tagged from_history with Chrome's package,
            // and SiteBlockedWindow is the service started.
            POJO last = history.get(history.size() - 1);
            assertEquals(barText, last.getBlockedSite());
            assertEquals("from_history", last.getSavedFrom());
            assertEquals("com.android.chrome", last.getPackageName());
            assertEquals(SiteBlockedWindow.class.getName(), started.getComponent().getClassName());
        } else {
            // Nothing recorded also means no service was started.
            assertEquals(before, history.size());
            assertNull(started);
        }
        return blocked;
    }

    /**
     * Picks the block window among the views the window manager holds by its go-home button, and
     * returns null once it has been removed.
     */
    private static View blockWindow(ShadowWindowManagerImpl windows) {
        for (View v : windows.getViews()) {
            if (v.findViewById(R.id.btn_go_home) != null) return v;
        }
        return null;
    }

    @Test
    public void addedSiteAndWordAreListedOnHomeAndCanBeDeleted() {
        ActivityController<DashboardActivity> dash = Robolectric.buildActivity(DashboardActivity.class).setup();
        idle();
        HomeFragment home = fragment(dash.get(), HomeFragment.class);
        // The FAB opens a chooser dialog whose openWebsiteBlock entry starts the add screen.
        home.getView().findViewById(R.id.fab_website_block).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.openWebsiteBlock).performClick();
        Intent next;
        // Other screens may be started before it, so intents are popped until the add screen is
        // reached.
        do {
            next = shadowOf(dash.get()).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(BlockedActivityLaunch.class.getName()));

        BlockedActivityLaunch empty = add("  ", false);
        assertEquals("Please enter a website or a word", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        // A blank entry shows a toast, keeps the screen open and stores nothing.
        assertTrue(new BloackedDataBase(app).fetchAllBlockedUrlWord().isEmpty());

        // A valid entry finishes the add screen.
        assertTrue(add("www.example.com", false).isFinishing());
        assertTrue(add("casino", true).isFinishing());

        // A full stop and restart makes HomeFragment read its list again.
        dash.pause().stop().restart().start().resume();
        idle();
        ListView list = home.getView().findViewById(R.id.listView);
        Map<String, String> rows = homeRows(list);
        assertEquals(2, rows.size());
        assertEquals("Website", rows.get("www.example.com"));
        assertEquals("Word", rows.get("casino"));

        // Row order is not asserted, so the casino row's index is taken from whether row 0 holds
        // casino.
        int casino = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.header_text))
                .getText().toString().equals("casino") ? 0 : 1;
        // The row's delete button asks for confirmation before removing the entry.
        list.getAdapter().getView(casino, null, list).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new BloackedDataBase(app).fetchAllBlockedUrlWord().size());
        rows = homeRows(list);
        assertEquals(1, rows.size());
        // Only the word is gone; the site row remains both in the database and on the list.
        assertTrue(rows.containsKey("www.example.com"));
    }

    @Test
    public void storedSiteOrWordInChromeIsBlockedAndTheWindowSendsHome() {
        add("www.example.com", false);
        add("casino", true);
        // The service is created after both entries exist.
        FetchAndBlockedService service = Robolectric.buildService(FetchAndBlockedService.class).create().get();

        // The stored site also matches example.com without www, and the stored word matches a
        // search URL containing it, while unrelated queries and sites pass.
        assertTrue(visit(service, "www.example.com"));
        assertTrue(visit(service, "example.com"));
        assertTrue(visit(service, "https://www.google.com/search?q=casino&ie=UTF-8"));
        assertFalse(visit(service, "https://www.google.com/search?q=weather"));
        assertFalse(visit(service, "wikipedia.org"));

        // Creating SiteBlockedWindow adds its view to the window manager, whose shadow records it.
        ServiceController<SiteBlockedWindow> window = Robolectric.buildService(SiteBlockedWindow.class).create();
        ShadowWindowManagerImpl windows = Shadow.extract(window.get().getSystemService(Context.WINDOW_SERVICE));
        View shown = blockWindow(windows);
        assertNotNull(shown);
        // Go home starts the launcher's home screen and the window service stops itself.
        shown.findViewById(R.id.btn_go_home).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(shadowOf(window.get()).isStoppedBySelf());
        window.destroy();
        // Destroying the service removes its view from the window manager.
        assertNull(blockWindow(windows));
    }

    @Test
    public void adultSwitchOnHomeTurnsTheAdultListOnAndOff() {
        ActivityController<DashboardActivity> dash = Robolectric.buildActivity(DashboardActivity.class).setup();
        idle();
        View adult = fragment(dash.get(), HomeFragment.class).getView().findViewById(R.id.switch_adult);
        // The first word of adult_content_list is used because no user entry holds it, so only the
        // switch decides whether it is blocked.
        String word = app.getResources().getStringArray(R.array.adult_content_list)[0];
        FetchAndBlockedService service = Robolectric.buildService(FetchAndBlockedService.class).create().get();

        // Before the switch is turned on, the word passes.
        assertFalse(visit(service, "https://www.google.com/search?q=" + word));
        adult.performClick();
        assertTrue(visit(service, "https://www.google.com/search?q=" + word));
        // A second click turns the list off again and the word passes once more.
        adult.performClick();
        assertFalse(visit(service, "https://www.google.com/search?q=" + word));
    }

    @Test
    public void intruderPageListsHistoryNewestFirstAndClearsIt() {
        BloackedDataBase db = new BloackedDataBase(app);
        // Timestamps 1000 and 2000 make second.com the newer row, so newest first puts it at the
        // top.
        db.insertBlockedUrlHistory("first.com", 1000L, "com.android.chrome", "from_history");
        db.insertBlockedUrlHistory("second.com", 2000L, "com.android.chrome", "from_history");

        ActivityController<DashboardActivity> dash = Robolectric.buildActivity(DashboardActivity.class).setup();
        ((ViewPager) dash.get().findViewById(R.id.pager)).setCurrentItem(2);
        // Page index 2 is the intruder page, and idle lets its load fill the list.
        idle();
        View page = fragment(dash.get(), IntruderFragment.class).getView();
        RecyclerView history = page.findViewById(R.id.recyclerView2);
        List<String> shown = new ArrayList<>();
        RecyclerView.Adapter adapter = history.getAdapter();
        // Holders are created and bound by hand, so rows are read without laying the RecyclerView
        // out.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(history, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            shown.add(((TextView) holder.itemView.findViewById(R.id.appName)).getText().toString());
        }
        assertEquals(java.util.Arrays.asList("second.com", "first.com"), shown);
        // With history present, rl1 is shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl1).getVisibility());

        // The clear FAB asks for confirmation, and confirming empties the history and swaps rl1
        // for the no-data view.
        page.findViewById(R.id.fab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(db.fetchAllBlockedUrlHistory().isEmpty());
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rl1).getVisibility());
    }

    @Test
    public void intruderClearBeforeItsListLoadedSaysNoData() {
        // The page's load never finishes.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ActivityController<DashboardActivity> dash = Robolectric.buildActivity(DashboardActivity.class).setup();
        ((ViewPager) dash.get().findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        fragment(dash.get(), IntruderFragment.class).getView().findViewById(R.id.fab).performClick();
        // With its list never loaded, the page answers the clear FAB with a No Data toast.
        assertEquals("No Data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listLoadsFinishingAfterTheDashboardIsGoneChangeNothing() {
        // One history row and one site exist before the dashboard opens.
        new BloackedDataBase(app).insertBlockedUrlHistory("first.com", 1000L, "com.android.chrome", "from_history");
        add("www.example.com", false);
        List<Runnable> queued = new ArrayList<>();
        // AsyncTasks are now only collected, so the pages' loads wait until the test runs them.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ActivityController<DashboardActivity> dash = Robolectric.buildActivity(DashboardActivity.class).setup();
        ((ViewPager) dash.get().findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        // At least two loads are held back when the dashboard is torn down.
        assertTrue(queued.size() >= 2);
        dash.pause().stop().destroy();
        // The held loads run only after destroy, the order a slow load meets when the user leaves.
        for (Runnable task : queued) task.run();
        idle();
        // History still holds its single row, so the late loads write or clear nothing.
        assertEquals(1, new BloackedDataBase(app).fetchAllBlockedUrlHistory().size());
    }
}
