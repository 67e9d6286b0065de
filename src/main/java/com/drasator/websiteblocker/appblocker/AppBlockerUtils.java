/*
 * Holds two process-wide static values used by the lock screens and the service, and reads or
 * writes a few settings in the "appblocker_utils" preference file. Each accessor opens the
 * preferences from the given Context on every call, so instances carry no state and any instance
 * sees the same values. Only the timeout has a setter here; the other keys are read with their
 * defaults.
 */
package com.drasator.websiteblocker.appblocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

/**
 * Shared values and stored settings of the app blocker. The defaults keep protection on.
 */
public class AppBlockerUtils {

    /**
     * This app's own package: Lockservice never blocks it.
     */
    public static String current_package = "com.drasator.websiteblocker";

    /**
     * Screen brightness for the lock screens; the default follows the system.
     */
    public static float brihtness_value = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

    private static final String PREF_NAME = "appblocker_utils";

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True when the PIN is the lock, false for the pattern.
     */
    public boolean get_defaultpin(Context context) {
        return prefs(context).getBoolean("default_pin", true);
    }

    public int get_count(Context context) {
        return prefs(context).getInt("count", 0);
    }

    public int get_adstock(Context context) {
        return prefs(context).getInt("adstock", 0);
    }

    /**
     * 0 when no timeout is running.
     */
    public long get_timeout(Context context) {
        return prefs(context).getLong("timeout", 0);
    }

    public void set_timeout(Context context, long time) {
        // commit() blocks until the value is written to disk and reports success as a boolean,
        // which is ignored here.
        prefs(context).edit().putLong("timeout", time).commit();
    }

    public boolean get_notification(Context context) {
        return prefs(context).getBoolean("notification", true);
    }
}
