/*
 * Drives the PIN, hint and recovery screens through real clicks and checks what each step stores
 * and which screen it opens next. Tests move between screens with follow. It drains the main
 * looper, takes the intent the previous activity started and builds that activity from it, so each
 * step runs with exactly what the last one sent. The PIN, the hint question and answer, and the
 * pattern live in DataHandler and DataBaseHandler. Tests either seed these stores directly or fill
 * them through the setup screens. The settings screen's password switch either starts setup or,
 * when protection is already on, turns it off.
 */
package com.drasator.websiteblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drasator.websiteblocker.appblocker.AppBlockerUtils;
import com.drasator.websiteblocker.appblocker.DataBaseHandler;
import com.drasator.websiteblocker.appblocker.DataHandler;
import com.drasator.websiteblocker.appblocker.PasswordActivity;
import com.drasator.websiteblocker.appblocker.PinLock;
import com.drasator.websiteblocker.appblocker.Recovery;
import com.drasator.websiteblocker.appblocker.SetHint;
import com.drasator.websiteblocker.dashboard.DashboardActivity;
import com.drasator.websiteblocker.hidden.HiddenDataBase;
import com.drasator.websiteblocker.hidden.HiddenItemActivity;
import com.drasator.websiteblocker.splash.SplashActivityV3;
import com.drasator.websiteblocker.websitebolcker.AppUtils.MediaPreferences;
import com.drasator.websiteblocker.websitebolcker.fragments.IntruderFragment;
import com.drasator.websiteblocker.websitebolcker.fragments.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {

    /**
     * Runs every task queued on the paused main looper, so posted work such as finishes, fragment
     * loads and deferred starts has happened before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity started next by from, checked by class, built and shown. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        idle(); // PasswordHander's queued PinLock.killActivity() runs before the new screen opens
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
        // the start after it, or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        // Comparing class names first means a wrong next screen fails here with a clear message
        // rather than inside setup().
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The target is built from the very intent that was sent, so extras such as key, pkg and
        // click_value reach its onCreate; setup() takes it through create, start and resume and
        // makes it visible.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Each call is one submission, the way a user types and presses OK, so PIN setup needs two
     * calls: one entry and one confirmation.
     */
    private static void enterPin(Activity lock, String pin) {
        ((EditText) lock.findViewById(R.id.pin_input)).setText(pin);
        lock.findViewById(R.id.pin_ok).performClick();
    }

    /**
     * Returns the message text of the latest dialog, or null if no dialog exists yet; a blank
     * answer is expected to mark the field with an error instead of opening one.
     */
    private static String answer(Recovery recovery, String text) {
        ((EditText) recovery.findViewById(R.id.hintqn)).setText(text);
        recovery.findViewById(R.id.submit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * One tap on the switch; whether it starts PIN setup or turns protection off depends on what
     * is already stored, as the two tests using this show.
     */
    private static SettingFragment settingsWithPasswordSwitchClicked() {
        SettingFragment settings = Robolectric.buildActivity(SettingFragment.class).setup().get();
        settings.findViewById(R.id.toggleButton_password_protection).performClick();
        return settings;
    }

    @Test
    public void passwordSetupThenLaunchAsksForPin() {
        SettingFragment settings = settingsWithPasswordSwitchClicked();
        PinLock setup = follow(settings, PinLock.class);
        // The settings screen sends key "1", while the unlock cases below build PinLock with key
        // "0".
        assertEquals("1", setup.getIntent().getStringExtra("key"));
        // A two-digit PIN is refused with pin_too_short before any confirmation step begins.
        enterPin(setup, "12");
        assertEquals(setup.getString(R.string.pin_too_short), ShadowToast.getTextOfLatestToast());
        enterPin(setup, "1234");
        enterPin(setup, "5678");
        // The first entry 1234 is held, the confirmation 5678 differs, so pin_mismatch is shown.
        assertEquals(setup.getString(R.string.pin_mismatch), ShadowToast.getTextOfLatestToast());
        // After a mismatch, setup starts over, so two more matching entries are needed before
        // SetHint opens.
        enterPin(setup, "1234");
        enterPin(setup, "1234");

        SetHint hint = follow(setup, SetHint.class);
        ((EditText) hint.findViewById(R.id.hintqn)).setText("Pet?");
        ((EditText) hint.findViewById(R.id.hintans)).setText("Re");
        // The pair Pet?/Re gets the combined hint message, while Pet name?/Rexy below is accepted.
        hint.findViewById(R.id.submit).performClick();
        assertEquals("Please Enter Hint Question & Answer", ShadowToast.getTextOfLatestToast());
        ((EditText) hint.findViewById(R.id.hintqn)).setText("Pet name?");
        ((EditText) hint.findViewById(R.id.hintans)).setText("Rexy");
        hint.findViewById(R.id.submit).performClick();
        // Saving the hint moves on to the dashboard, and the next two checks show the question and
        // the earlier PIN are both stored.
        assertEquals(DashboardActivity.class.getName(), shadowOf(hint).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Pet name?", new DataBaseHandler(hint).getHintqn());
        assertEquals("1234", new DataHandler(hint).get_pin(hint));

        // A cold start through the splash with a deep link; now that a PIN exists, the splash
        // opens PinLock first.
        Activity splash = Robolectric.buildActivity(SplashActivityV3.class,
                new Intent().putExtra("click_type", "deeplink").putExtra("click_value", "DL_SETTING_PAGE")).setup().get();
        PinLock lock = follow(splash, PinLock.class);
        enterPin(lock, "9999");
        assertEquals(lock.getString(R.string.pin_wrong), ShadowToast.getTextOfLatestToast());
        // A wrong PIN starts nothing, so the lock screen stays.
        assertNull(shadowOf(lock).getNextStartedActivity());
        enterPin(lock, "1234");
        Intent dashboard = shadowOf(lock).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // The correct PIN passes the deep-link value on to the dashboard, and the lock finishes so
        // back does not return to it.
        assertEquals("DL_SETTING_PAGE", dashboard.getStringExtra("click_value"));
        assertTrue(lock.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy mode cannot decode a photo file on sdk 35
    public void wrongPinWithIntruderSwitchOnAddsPhotoRow() {
        // AsyncTasks now run inline on the submitting thread, so the fragment's list loads and the
        // photo save are complete when the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A bare AppCompatActivity hosts the fragment, so its lifecycle can be paused and resumed
        // through the controller without the dashboard.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        IntruderFragment fragment = new IntruderFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        ((SwitchCompat) fragment.requireView().findViewById(R.id.switchBtn)).performClick();
        idle();
        // With the switch on and no stored photo, the empty-state view is the one shown.
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.no_data).getVisibility());

        // Camera permission and one front-facing camera at index 0 are registered before the wrong
        // PIN is entered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // 0000 only counts as wrong because 1234 is stored here.
        new DataHandler(host.get()).set_pin(host.get(), "1234");
        PinLock lock = Robolectric.buildActivity(PinLock.class, new Intent()
                .putExtra("key", "0").putExtra("pkg", AppBlockerUtils.current_package)).setup().get();
        enterPin(lock, "0000");
        // One wrong attempt stores exactly one image in HiddenDataBase.
        assertEquals(1, new HiddenDataBase(lock).getAllImages().size());

        // The pause and resume make the fragment read its list again, which is how the new row
        // appears.
        host.pause().resume();
        idle();
        RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at 480 by 800 before position 0 is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl).performClick();

        // Clicking the row's rl view starts HiddenItemActivity from the host activity.
        HiddenItemActivity item = follow(host.get(), HiddenItemActivity.class);
        assertTrue(((TextView) item.findViewById(R.id.date)).getText().toString().startsWith("Date: "));
        // Delete asks for confirmation in an AlertDialog.
        item.findViewById(R.id.action_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, new HiddenDataBase(item).getAllImages().size());
        // Confirming removes the only image and finishes the detail screen.
        assertTrue(item.isFinishing());
    }

    @Test
    public void recoveryRevealsPinAndPattern() {
        // Built but not set up, this activity only serves as a Context for seeding the stores.
        Activity app = Robolectric.buildActivity(AppCompatActivity.class).get();
        DataBaseHandler db = new DataBaseHandler(app);
        db.setHintqn("Pet?");
        db.setHintans("Rex");
        db.setPattern("1235");
        new DataHandler(app).set_pin(app, "4321");

        // Unlock mode without a pkg extra; the forgot link leads to Recovery.
        PinLock lock = Robolectric.buildActivity(PinLock.class, new Intent().putExtra("key", "0")).setup().get();
        lock.findViewById(R.id.pin_forgot).performClick();
        Recovery recovery = follow(lock, Recovery.class);
        assertTrue(((TextView) recovery.findViewById(R.id.hintquest)).getText().toString().endsWith("Pet?"));
        // A blank answer opens no dialog and instead puts an error on the input field.
        assertNull(answer(recovery, "  "));
        assertNotNull(((EditText) recovery.findViewById(R.id.hintqn)).getError());
        assertEquals(recovery.getString(R.string.pindi_wrong_answer), answer(recovery, "Dog"));
        // The right answer shows a message that ends in a space and the stored PIN.
        assertTrue(answer(recovery, "Rex").endsWith(" 4321"));

        // PasswordActivity with key "4" has its own forgot link, and the same Recovery screen then
        // reveals the stored pattern 1235.
        PasswordActivity pattern = Robolectric.buildActivity(PasswordActivity.class, new Intent().putExtra("key", "4")).setup().get();
        pattern.findViewById(R.id.pattern_forgot).performClick();
        recovery = follow(pattern, Recovery.class);
        assertTrue(answer(recovery, "Rex").endsWith(" 1235"));
    }

    @Test
    public void switchingPasswordOffClearsHintSoSetupRunsAgain() {
        Activity app = Robolectric.buildActivity(AppCompatActivity.class).get();
        new DataBaseHandler(app).setHintqn("Pet?");
        // With a hint and password enabled already stored, the switch starts on, so the first
        // click turns protection off.
        new MediaPreferences(app).setpasswordEnable(true);

        SettingFragment settings = settingsWithPasswordSwitchClicked();
        // Turning protection off empties the stored hint question.
        assertEquals("", new DataBaseHandler(settings).getHintqn());
        idle();
        // Nothing is started even after queued work runs, so turning off never opens PinLock.
        assertNull(shadowOf(settings).getNextStartedActivity());
        settings.findViewById(R.id.toggleButton_password_protection).performClick();
        // With the hint now empty, the next click starts setup again with key "1".
        assertEquals("1", follow(settings, PinLock.class).getIntent().getStringExtra("key"));
    }
}
