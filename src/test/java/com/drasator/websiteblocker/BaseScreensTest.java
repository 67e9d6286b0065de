/*
 * Robolectric tests that drive the app from its launcher intent or a deep-link intent through
 * SplashActivityV3 into DashboardActivity, then check the tabs, the drawer rows, the block
 * chooser, the permission prompts and back handling. setUp grants the overlay, camera, storage and
 * accessibility permissions so the dashboard opens without prompts, and single tests take one
 * grant back to see its prompt. throughSplash builds the splash, takes the intent it started and
 * builds the dashboard from that intent, so every test follows the real route. next pops recorded
 * starts one at a time, idle runs the work that clicks and lifecycle calls post, and dialogs are
 * read from Robolectric's latest-dialog record, so the order of clicks matters.
 */
package com.drasator.websiteblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.drasator.websiteblocker.appblocker.DataBaseHandler;
import com.drasator.websiteblocker.appblocker.PinLock;
import com.drasator.websiteblocker.dashboard.DashboardActivity;
import com.drasator.websiteblocker.noticleaner.NotificationManagerActivity;
import com.drasator.websiteblocker.splash.SplashActivityV3;
import com.drasator.websiteblocker.websitebolcker.AppUtils.MediaPreferences;
import com.drasator.websiteblocker.websitebolcker.BlockedActivityLaunch;
import com.drasator.websiteblocker.websitebolcker.TutorialActivity;
import com.drasator.websiteblocker.websitebolcker.fragments.HomeFragment;
import com.drasator.websiteblocker.websitebolcker.fragments.IntruderFragment;
import com.drasator.websiteblocker.websitebolcker.fragments.SettingFragment;
import com.drasator.websiteblocker.websitebolcker.fragments.SuperSupportFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** Launch, deep links, drawer, the block chooser and back handling on the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    private Application app;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so grants and settings made here do not
        // leak between tests.
        app = RuntimeEnvironment.getApplication();
        // As on a phone that is being touched: no view holds key focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The permissions the dashboard asks for are granted, so its prompts stay away.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both keys are needed: the enabled flag and the service list in "package/class" form,
        // naming FetchAndBlockedService as switched on.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + FetchAndBlockedService.class.getName());
    }

    private static void idle() {
        // Runs every task queued on the main looper up to now; without it, posted work such as a
        // tab change or a dialog's button handler has not happened yet when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next(android.app.Activity activity) {
        // Removes and returns the oldest start the activity recorded, or null when there is none,
        // so each call consumes exactly one intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs SplashActivityV3 with the given intent and builds the dashboard it starts. */
    private DashboardActivity throughSplash(Intent splashIntent) {
        // setup() drives create, start and resume; the asserts that follow rely on the splash
        // starting its next screen and finishing within that call.
        SplashActivityV3 splash = Robolectric.buildActivity(SplashActivityV3.class, splashIntent).setup().get();
        assertTrue(splash.isFinishing());
        Intent dashboard = next(splash);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // Building from the splash's own intent keeps extras such as click_value, which is how a
        // deep link reaches the dashboard.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get();
        // Lets posted work, such as a deep link's page switch, settle before the caller inspects
        // the pager.
        idle();
        return activity;
    }

    private DashboardActivity launch() {
        // The same intent the home screen sends, taken from the package manager.
        return throughSplash(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static Fragment resumedPage(DashboardActivity activity) {
        // Returns the first resumed fragment in the manager's list, or null if none is resumed;
        // the tests treat it as the page on screen.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isResumed()) return f;
        }
        return null;
    }

    @Test
    public void launcherReachesDashboardWithThreeTabs() {
        DashboardActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertTrue(resumedPage(activity) instanceof HomeFragment);

        // Selecting a tab moves the pager; idle lets the page change and fragment lifecycles
        // finish before the check.
        tabs.getTabAt(1).select();
        idle();
        assertTrue(resumedPage(activity) instanceof SuperSupportFragment);
        tabs.getTabAt(2).select();
        idle();
        // The pager's index is checked as well as the fragment, so the tab and the pager are shown
        // to agree.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(resumedPage(activity) instanceof IntruderFragment);
        assertEquals("ver 2.0", ((TextView) activity.findViewById(R.id.app_ver)).getText().toString());
    }

    @Test
    public void deepLinkThroughMapperOpensSuperProtectionPage() {
        // MapperActivity reads the click_type and click_value extras to pick where to go.
        Intent link = new Intent(app, MapperActivity.class)
                .putExtra("click_type", "deeplink").putExtra("click_value", "DL_SUPER_PROTECT");
        MapperActivity mapper = Robolectric.buildActivity(MapperActivity.class, link).setup().get();
        assertTrue(mapper.isFinishing());
        // A deep link goes through the splash, not straight to the dashboard; throughSplash then
        // follows the rest of the chain.
        Intent splash = next(mapper);
        assertEquals(SplashActivityV3.class.getName(), splash.getComponent().getClassName());

        DashboardActivity activity = throughSplash(splash);
        // DL_SUPER_PROTECT ends on page 1, the second tab.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(resumedPage(activity) instanceof SuperSupportFragment);

        // With click_type "url", the started intent carries the same value in click_value.
        MapperActivity url = Robolectric.buildActivity(MapperActivity.class,
                new Intent(app, MapperActivity.class).putExtra("click_type", "url")
                        .putExtra("click_value", "https://example.com")).setup().get();
        assertTrue(url.isFinishing());
        assertEquals("https://example.com", next(url).getStringExtra("click_value"));

        // An unknown deep-link value and a missing value both finish the mapper without starting
        // anything.
        MapperActivity unknown = Robolectric.buildActivity(MapperActivity.class,
                new Intent(app, MapperActivity.class).putExtra("click_type", "deeplink")
                        .putExtra("click_value", "nothing")).setup().get();
        assertTrue(unknown.isFinishing());
        assertNull(next(unknown));
        MapperActivity missing = Robolectric.buildActivity(MapperActivity.class,
                new Intent(app, MapperActivity.class).putExtra("click_type", "deeplink")).setup().get();
        assertTrue(missing.isFinishing());
        assertNull(next(missing));
    }

    @Test
    public void splashGoesThroughPinOnlyWhenProtectionHasAHint() {
        // Protection switched on, with no hint stored yet.
        new MediaPreferences(app).setpasswordEnable(true);
        // Switched on but never set up: no hint, straight to the dashboard.
        launch();

        // Storing a hint makes the next splash route to PinLock, carrying click_type and
        // click_value so the deep link survives unlocking.
        new DataBaseHandler(app).setHintqn("Pet's name?");
        Intent link = new Intent(app, SplashActivityV3.class)
                .putExtra("click_type", "deeplink").putExtra("click_value", "DL_HISTORY_PAGE");
        SplashActivityV3 splash = Robolectric.buildActivity(SplashActivityV3.class, link).setup().get();
        Intent pin = next(splash);
        assertEquals(PinLock.class.getName(), pin.getComponent().getClassName());
        assertEquals("DL_HISTORY_PAGE", pin.getStringExtra("click_value"));
        assertEquals("deeplink", pin.getStringExtra("click_type"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void overlayPromptReturnsWhenSettingsComeBackWithoutIt() {
        // Overrides setUp's grant for this test only, so the dashboard asks for overlay
        // permission.
        ShadowSettings.setCanDrawOverlays(false);
        DashboardActivity activity = launch();
        androidx.appcompat.app.AlertDialog ask = latestAppCompatDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = next(activity);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings screen answers with a cancelled result.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        androidx.appcompat.app.AlertDialog again = latestAppCompatDialog();
        // Comparing references shows a new dialog was built, not the old one shown again.
        assertTrue(again != ask && again.isShowing());
    }

    /**
     * Returns the class name for explicit intents and the action for implicit ones such as share;
     * it throws a NullPointerException if the click started nothing.
     */
    private String clickAndReadStarted(DashboardActivity activity, int row) {
        activity.findViewById(row).performClick();
        Intent started = next(activity);
        return started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
    }

    /**
     * Dismisses the dialog after reading its title, so the dialogs from successive rows do not
     * stack on screen.
     */
    private CharSequence clickAndReadDialogTitle(DashboardActivity activity, int row) {
        activity.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        CharSequence title = shadowOf(dialog).getTitle();
        dialog.dismiss();
        return title;
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        DashboardActivity activity = launch();
        assertEquals(SettingFragment.class.getName(), clickAndReadStarted(activity, R.id.action_settings));
        assertEquals(NotificationManagerActivity.class.getName(), clickAndReadStarted(activity, R.id.action_notification));
        assertEquals(TutorialActivity.class.getName(), clickAndReadStarted(activity, R.id.action_tutorial));
        // The toolbar's notification item leads to the same screen as the drawer row.
        assertEquals(NotificationManagerActivity.class.getName(), clickAndReadStarted(activity, R.id.menu_notification));
        assertEquals(Intent.ACTION_VIEW, clickAndReadStarted(activity, R.id.action_more));
        assertEquals(Intent.ACTION_CHOOSER, clickAndReadStarted(activity, R.id.action_share));
        assertEquals(Intent.ACTION_SENDTO, clickAndReadStarted(activity, R.id.action_feedback));
        assertEquals("Remove ads", clickAndReadDialogTitle(activity, R.id.action_pro).toString());
        assertEquals("Rate us", clickAndReadDialogTitle(activity, R.id.action_rate).toString());
        assertEquals(app.getString(R.string.app_name), clickAndReadDialogTitle(activity, R.id.action_about).toString());
        // The about dialog stays the latest one recorded after being dismissed, so its message can
        // still be read.
        assertEquals("Version 2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * The floating button opens a bottom sheet; the cast fails if the latest dialog is of any
     * other kind.
     */
    private BottomSheetDialog openChooser(DashboardActivity activity) {
        activity.findViewById(R.id.fab_website_block).performClick();
        BottomSheetDialog chooser = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        return chooser;
    }

    private androidx.appcompat.app.AlertDialog latestAppCompatDialog() {
        // Throws ClassCastException when the latest dialog is a platform AlertDialog rather than
        // the AppCompat one.
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void blockChooserReachesBothChoicesAndAsksForUsageAccess() {
        DashboardActivity activity = launch();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Denying usage stats makes both choices in the chooser ask for usage access first.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);

        BottomSheetDialog chooser = openChooser(activity);
        chooser.findViewById(R.id.openWebsiteBlock).performClick();
        idle();
        // The chooser closes before the usage-access prompt opens.
        assertTrue(!chooser.isShowing());
        androidx.appcompat.app.AlertDialog ask = latestAppCompatDialog();
        assertEquals("ALLOW", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next(activity).getAction());

        // The app-block choice asks too; its negative button starts nothing, which the check at
        // the end proves, since next would otherwise return that start before
        // BlockedActivityLaunch.
        openChooser(activity).findViewById(R.id.openAppBlock).performClick();
        idle();
        ask = latestAppCompatDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // With usage access granted, the website choice opens the add screen.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // With access allowed, no prompt appears and the add screen starts at once.
        openChooser(activity).findViewById(R.id.openWebsiteBlock).performClick();
        idle();
        assertEquals(BlockedActivityLaunch.class.getName(), next(activity).getComponent().getClassName());
    }

    private void pressBack(DashboardActivity activity) {
        // A whole press, down then up, as a hardware key sends it; idle runs whatever the back
        // handling posts.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void backReturnsToFirstTabThenShowsExitPrompt() {
        DashboardActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Moves to the last page directly, without going through the tabs.
        pager.setCurrentItem(2);
        idle();
        // The first back from page 2 returns to page 0 without a dialog and without finishing.
        pressBack(activity);
        assertEquals(0, pager.getCurrentItem());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(!activity.isFinishing());

        // A second back on page 0 shows the exit dialog; only its positive button finishes the
        // activity.
        pressBack(activity);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertTrue(!activity.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
