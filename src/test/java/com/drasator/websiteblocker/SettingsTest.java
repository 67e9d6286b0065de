/*
 * Checks the settings screen's language chooser and strict switch, the super-protection switches
 * on the dashboard, and the tutorial's expandable answers, all through real clicks. Choices go
 * into Prefs and MediaPreferences and are read back when a dialog reopens or a screen resumes, so
 * tests reopen or pause and resume before checking them. Purchase state is a static flag on Slave.
 * unpaid clears it after every test so a paid state never carries into the next one.
 */
package com.drasator.websiteblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.drasator.websiteblocker.changelanguage.localization.Prefs;
import com.drasator.websiteblocker.dashboard.DashboardActivity;
import com.drasator.websiteblocker.receiver.AdminReceiver;
import com.drasator.websiteblocker.websitebolcker.AppUtils.DeviceAdminHelper;
import com.drasator.websiteblocker.websitebolcker.AppUtils.MediaPreferences;
import com.drasator.websiteblocker.websitebolcker.TutorialActivity;
import com.drasator.websiteblocker.websitebolcker.fragments.SettingFragment;
import com.drasator.websiteblocker.websitebolcker.fragments.SuperSupportFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.server.v2.Slave;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void unpaid() {
        Slave.setPurchasedForTest(false);
    }

    /**
     * Returns the list of the single-choice dialog the change-language row opens, and fails if no
     * AlertDialog was shown.
     */
    private static ListView openLanguageDialog(Activity activity) {
        activity.findViewById(R.id.setting_chnage_language).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog.getListView();
    }

    private static boolean checkedAt(ListView list, int position) {
        // Reads the check mark of a row built straight from the dialog's adapter, without the list
        // laying it out.
        return ((CheckedTextView) list.getAdapter().getView(position, null, list)).isChecked();
    }

    @Test
    public void languageChoiceIsStoredAppliedAndMarkedNextTime() {
        SettingFragment activity = Robolectric.buildActivity(SettingFragment.class).setup().get();
        ListView list = openLanguageDialog(activity);
        // With nothing stored, position 0 is the one marked.
        assertTrue(checkedAt(list, 0));

        list.performItemClick(null, 2, 2); // Spanish
        // The list position, not a language code, is stored, with 0 as the default when absent.
        assertEquals(2, Prefs.getIntegerPref(activity, "PREF_LANGUAGE_POSTION", 0));
        // The locale is applied to the open activity's resources at once, without waiting for the
        // restart.
        assertEquals("es", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), restart.getComponent().getClassName());
        // The dashboard is started with FLAG_ACTIVITY_CLEAR_TASK, so the task's existing
        // activities are cleared and screens come back under the new locale.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        list = openLanguageDialog(activity);
        // Reopening the dialog marks the stored position 2 and no longer marks 0.
        assertTrue(checkedAt(list, 2));
        assertFalse(checkedAt(list, 0));
    }

    @Test
    public void strictSwitchFollowsTheDeviceAdminRequest() {
        // The controller is kept so the screen can be paused and resumed around each admin result,
        // since the switch is checked after resume.
        ActivityController<SettingFragment> controller = Robolectric.buildActivity(SettingFragment.class).setup();
        SettingFragment activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        SwitchCompat strict = activity.findViewById(R.id.strict_switch);
        ComponentName admin = new ComponentName(activity, AdminReceiver.class);

        // Refused: off again after the screen resumes.
        strict.performClick();
        // Turning strict on asks the system to add AdminReceiver as device admin, with
        // DEVICE_ADMIN_RESULT as the request code for matching the result.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(DeviceAdminHelper.DEVICE_ADMIN_RESULT, request.requestCode);
        // The result arrives between pause and resume, the order in which a real return from the
        // system admin screen happens.
        controller.pause();
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertFalse(strict.isChecked());

        // Accepted: on after resume.
        strict.performClick();
        request = shadow.getNextStartedActivityForResult();
        // The admin is marked active in the shadow DevicePolicyManager before RESULT_OK arrives,
        // so on resume the switch shows on and the preference is stored.
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        controller.pause();
        shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        controller.resume();
        assertTrue(strict.isChecked());
        assertTrue(new MediaPreferences(activity).getStrictSwitch());
        assertTrue(DeviceAdminHelper.isDeviceAdminEnabled(activity));

        // Off: the active admin is removed.
        strict.performClick();
        // Turning off takes effect at once, with no system prompt and no resume needed.
        assertFalse(DeviceAdminHelper.isDeviceAdminEnabled(activity));
        assertFalse(new MediaPreferences(activity).getStrictSwitch());
    }

    @Test
    public void superProtectionSwitchesNeedAPurchaseAndExplainThemselves() {
        // Deep link DL_SUPER_PROTECT opens the dashboard on the super-protection page, and idle
        // lets the pager attach its fragments.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra("click_value", "DL_SUPER_PROTECT");
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SuperSupportFragment page = null;
        // The page is picked out of all attached fragments by type, the last match winning.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SuperSupportFragment) page = (SuperSupportFragment) f;
        }
        assertNotNull(page);
        View root = page.requireView();
        SwitchCompat gambling = root.findViewById(R.id.toggleButton_gambling);
        SwitchCompat violence = root.findViewById(R.id.toggleButton_violence);
        MediaPreferences prefs = new MediaPreferences(page.requireContext());

        gambling.performClick();
        assertTrue(prefs.getSuperProtectionGamble());
        // While unpaid, the click still stores the choice but shows the remove-ads dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // remove-ads prompt
        // Dismissing it means the next isShowing check can only pass if the violence click opens a
        // new dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        violence.performClick();
        assertTrue(prefs.getSuperProtectionViolence());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Unpaid: shown off again on resume, the stored choice kept.
        controller.pause().resume();
        assertFalse(gambling.isChecked());
        assertFalse(violence.isChecked());
        assertTrue(prefs.getSuperProtectionGamble());

        // Paid: the stored choices show on.
        Slave.setPurchasedForTest(true);
        controller.pause().resume();
        assertTrue(gambling.isChecked());
        assertTrue(violence.isChecked());

        // ivQues1 explains violence and ivQues2 gambling, the reverse of the order in which the
        // switches are read above.
        root.findViewById(R.id.ivQues1).performClick();
        assertTrue(dialogMessage().contains("violence"));
        root.findViewById(R.id.ivQues2).performClick();
        assertTrue(dialogMessage().contains("gambling"));
    }

    private static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Lowercased so keyword checks ignore case, and it fails if the latest dialog is no longer
        // showing.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().toLowerCase();
    }

    @Test
    public void tutorialShowsOneAnswerAtATime() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // Answer 1 starts open.
        assertOnlyOpen(activity, 1);

        // Opening row 3 closes answer 1, so only one answer is ever open.
        activity.findViewById(R.id.rl_3).performClick();
        assertOnlyOpen(activity, 3);

        activity.findViewById(R.id.arrow_3).performClick();
        // The arrow of the open row closes it, and open 0 matches no n, so every answer is
        // expected closed.
        assertOnlyOpen(activity, 0);

        activity.findViewById(R.id.arrow_11).performClick();
        // An arrow of a closed row opens it as the row itself does.
        assertOnlyOpen(activity, 11);
    }

    /**
     * Looks up ll_answer_n and arrow_n by name for n from 1 to 11 and expects only number open to
     * be visible and selected.
     */
    private static void assertOnlyOpen(Activity activity, int open) {
        for (int n = 1; n <= 11; n++) {
            int answer = activity.getResources().getIdentifier("ll_answer_" + n, "id", activity.getPackageName());
            int arrow = activity.getResources().getIdentifier("arrow_" + n, "id", activity.getPackageName());
            assertEquals("answer " + n, n == open, activity.findViewById(answer).getVisibility() == View.VISIBLE);
            assertEquals("arrow " + n, n == open, activity.findViewById(arrow).isSelected());
        }
    }
}
