/*
 * Wraps the default SharedPreferences, taken from the application context, to hold a first-run
 * flag and a service-enabled flag. Every write commits synchronously. Prefrences reads and writes
 * the same splash_pref key in the same default file.
 */
package com.drasator.websiteblocker.noticleaner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class NotificationPreference {
	private static final String KEY_IS_ENABLED = "is_notification_enabled";
	private static final String KEY_IS_ONCE_ENABLED = "is_notification_once_enabled";

	public NotificationPreference(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public void setFirstTime(boolean isFirstTime) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("splash_pref", isFirstTime);
		editor.commit();
	}

	public boolean isFirsttime() {
		// The flag reads true until setFirstTime stores false.
		return preferences.getBoolean("splash_pref", true);
	}
	public void setServiceEnabled(boolean isEnabled) {
		preferences.edit().putBoolean(KEY_IS_ENABLED, isEnabled).commit();
	}
	public boolean isServiceEnabled() {
		// The flag reads false until setServiceEnabled(true) is committed.
		return preferences.getBoolean(KEY_IS_ENABLED, false);
	}
	private SharedPreferences preferences;
}
