/*
 * Runs the settings screen, an activity built on BaseActivity, where the user picks the app
 * language, turns password protection on or off, and turns strict mode on or off by granting or
 * removing device admin rights for AdminReceiver. Switch states live in MediaPreferences, and
 * password protection also depends on the hint question stored through DataBaseHandler. initialize
 * wires the views and listeners, and onResume then rewrites both switches from stored state.
 * Turning strict mode on opens the system device-admin request, and onActivityResult records its
 * outcome as the stored strict value.
 */
package com.drasator.websiteblocker.websitebolcker.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.drasator.websiteblocker.R;
import com.drasator.websiteblocker.appblocker.AppBlockerUtils;
import com.drasator.websiteblocker.appblocker.DataBaseHandler;
import com.drasator.websiteblocker.appblocker.PasswordHander;
import com.drasator.websiteblocker.base.BaseActivity;
import com.drasator.websiteblocker.changelanguage.ChangeLanguageAdapter;
import com.drasator.websiteblocker.changelanguage.localization.LanguageEnum;
import com.drasator.websiteblocker.changelanguage.localization.Prefs;
import com.drasator.websiteblocker.firebase.FirebaseUtils;
import com.drasator.websiteblocker.receiver.AdminReceiver;
import com.drasator.websiteblocker.websitebolcker.AppUtils.DeviceAdminHelper;
import com.drasator.websiteblocker.websitebolcker.AppUtils.MediaPreferences;
import com.drasator.websiteblocker.websitebolcker.AppUtils.Utils;

import java.util.Locale;

public class SettingFragment extends BaseActivity {

  private SwitchCompat toggleButton_password_protection, switchCompat;
  private MediaPreferences mediaPreferences;
  private DataBaseHandler dataBaseHandler;

  @Override
  public int getLayoutID() {
    return R.layout.setting_layout;
  }

  @Override
  public void initialize() {
    setSupportActionBar(findViewById(R.id.toolbar));
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    toggleButton_password_protection = findViewById(R.id.toggleButton_password_protection);
    mediaPreferences = new MediaPreferences(SettingFragment.this);

    dataBaseHandler = new DataBaseHandler(SettingFragment.this);

    // Logs an event, opens the language picker and then calls showFullAds; show() does not block,
    // so the ads call runs right after the picker appears.
    findViewById(R.id.setting_chnage_language).setOnClickListener(view -> {
      FirebaseUtils.applyFirebaseAnalytics(this, "AN_FIRBASE_SETTINGS_CHANGE_LANG");
      changeLanguages(SettingFragment.this);
      showFullAds();
    });
    System.out.println("SettingFragment.initialize " + mediaPreferences.getpasswordEnable());
    // This runs before the listener below is attached, so setting the switch here neither writes
    // preferences nor opens the password page.
    if (mediaPreferences.getpasswordEnable()) {
      FirebaseUtils.applyFirebaseAnalytics(this, "AN_FIRBASE_SETTINGS_PASSWORD_SWITCH_ON");
      toggleButton_password_protection.setChecked(true);
    } else {
      FirebaseUtils.applyFirebaseAnalytics(this, "AN_FIRBASE_SETTINGS_PASSWORD_SWITCH_OFF");
      toggleButton_password_protection.setChecked(false);
    }
    // Turning on stores the flag and, if no hint question is saved yet (empty string), opens the
    // password page; turning off clears the hint question and the flag. The inner setChecked calls
    // repeat the current state, so they do not fire this listener again.
    toggleButton_password_protection.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (toggleButton_password_protection.isChecked()) {
        mediaPreferences.setpasswordEnable(true);
        toggleButton_password_protection.setChecked(true);
        if (dataBaseHandler.getHintqn().equals("")) {
          PasswordHander.callPasswordPage(this, AppBlockerUtils.current_package, "1", 0, "", "");
        }
      } else {
        dataBaseHandler.setHintqn("");
        mediaPreferences.setpasswordEnable(false);
        toggleButton_password_protection.setChecked(false);
      }
    });
    switchCompat = findViewById(R.id.strict_switch);
    // Turning on requests device admin and stores true at once; onActivityResult later overwrites
    // that with the real outcome. Turning off stores false and removes the admin if it is active.
    switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (switchCompat.isChecked()) {
        grantDeviceAdmin(this);
        mediaPreferences.setStrictSwitch(true);
        FirebaseUtils.applyFirebaseAnalytics(this, "AN_FIRBASE_SETTINGS_STRICT_UNINSTALL_ON");
      } else {
        mediaPreferences.setStrictSwitch(false);
        disableDeviceAdmin(this);
        FirebaseUtils.applyFirebaseAnalytics(this, "AN_FIRBASE_SETTINGS_STRICT_UNINSTALL_OFF");
      }
    });
    LinearLayout adsLayoutNative = findViewById(R.id.adsNative);
    adsLayoutNative.addView(getNativeMedium());

    LinearLayout adsLayout = findViewById(R.id.adsBanner);
    adsLayout.addView(getBanner());


  }

  @Override
  public void onResume() {
    super.onResume();
    // This fires the strict listener whenever it changes the switch: an off switch with stored
    // true runs grantDeviceAdmin, and an on switch with stored false runs disableDeviceAdmin.
    switchCompat.setChecked(mediaPreferences.getStrictSwitch());
    // Password protection survives only if the switch is on and a hint question exists; otherwise
    // switch and flag are forced off. So turning it on and coming back while the hint is still
    // empty shows it off again.
    if (toggleButton_password_protection.isChecked() && !dataBaseHandler.getHintqn().equals("")) {
      toggleButton_password_protection.setChecked(true);
      mediaPreferences.setpasswordEnable(true);
    } else {
      toggleButton_password_protection.setChecked(false);
      mediaPreferences.setpasswordEnable(false);
    }
  }

  /**
   * Lists languages through ChangeLanguageAdapter, starting from the saved position (0 if none).
   * Picking row which saves it under PREF_LANGUAGE_POSTION, applies that locale, then calls
   * Utils.restartPackage.
   */
  private void changeLanguages(final Context mContext) {
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    ChangeLanguageAdapter changeLanguageAdapter = new ChangeLanguageAdapter(SettingFragment.this, Prefs.getIntegerPref(mContext, "PREF_LANGUAGE_POSTION", 0));
    builder.setAdapter(changeLanguageAdapter, (dialog, which) -> {
      Prefs.setIntegerPref(mContext, "PREF_LANGUAGE_POSTION", which);
      setLaunguage(mContext, which);
      Utils.restartPackage(mContext);
    });
    LayoutInflater inflater = LayoutInflater.from(mContext);
    View view = inflater.inflate(R.layout.view_list_title, null);
    TextView tvTitle = view.findViewById(R.id.tv_title);
    tvTitle.setText(getResources().getString(R.string.select_language));
    builder.setCustomTitle(view);
    AlertDialog languageDialog = builder.create();
    languageDialog.show();

  }

  /**
   * Position 0 means the device's default language; any other position indexes
   * LanguageEnum.ENUM_VALUES, e.g. position 2 uses ENUM_VALUES[2].LANGUAGE_CODE, so it must be
   * inside the array.
   */
  private static void setLaunguage(final Context mContext, final int position) {
    Resources res = mContext.getResources();
    // Change locale settings in the app.
    DisplayMetrics dm = res.getDisplayMetrics();
    android.content.res.Configuration conf = res.getConfiguration();
    conf.locale = new Locale(position == 0 ? Locale.getDefault().getLanguage() : LanguageEnum.ENUM_VALUES[position].LANGUAGE_CODE);
    res.updateConfiguration(conf, dm);
  }

  /**
   * Starts the system screen for result with DEVICE_ADMIN_RESULT, so onActivityResult receives the
   * user's answer.
   */
  private void grantDeviceAdmin(Activity activity) {
    ComponentName mAdminComponentName = new ComponentName(activity, AdminReceiver.class);
    DevicePolicyManager devicePolicyManager = (DevicePolicyManager) activity.getSystemService(DEVICE_POLICY_SERVICE);
    // Restoring the stored switch on resume calls this too: an admin that is already active is not
    // asked for again.
    if (devicePolicyManager != null && devicePolicyManager.isAdminActive(mAdminComponentName)) return;
    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminComponentName);
    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "You need to activate Device Administrator to perform phonelost tasks!");
    activity.startActivityForResult(intent, DeviceAdminHelper.DEVICE_ADMIN_RESULT);
  }

  /**
   * Does nothing when AdminReceiver is not an active admin.
   */
  private void disableDeviceAdmin(Activity activity) {
    ComponentName mAdminComponentName = new ComponentName(activity, AdminReceiver.class);
    DevicePolicyManager devicePolicyManager = (DevicePolicyManager) activity.getSystemService(DEVICE_POLICY_SERVICE);
    if (devicePolicyManager != null && devicePolicyManager.isAdminActive(mAdminComponentName)) {
      devicePolicyManager.removeActiveAdmin(mAdminComponentName);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    // DEVICE_ADMIN_RESULT is the request code used in grantDeviceAdmin. Any result other than RESULT_OK,
    // including cancel, stores strict mode as off.
    if (requestCode == DeviceAdminHelper.DEVICE_ADMIN_RESULT) {
      if (resultCode == Activity.RESULT_OK) {
        mediaPreferences.setStrictSwitch(true);
      } else {
        mediaPreferences.setStrictSwitch(false);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    // The up arrow enabled in initialize closes this screen.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }
}
