/*
 * Reads and writes the PIN and a few flags in the "appblocker_data" preference file. Every method
 * takes a Context and opens the file anew, so a DataHandler holds no state of its own. PinLock
 * writes the PIN here in setup mode and compares entries against get_pin() when unlocking.
 */
package com.drasator.websiteblocker.appblocker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference store for the PIN, the gallery lock state, the running state and the auto lock time.
 */
public class DataHandler {

    private static final String PREF_NAME = "appblocker_data";

    public DataHandler(Context context) {
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Empty until set_pin runs; PinLock's four-character minimum means an entry never matches this
     * empty default.
     */
    public String get_pin(Context context) {
        return prefs(context).getString("pin", "");
    }

    public void set_pin(Context context, String pin) {
        prefs(context).edit().putString("pin", pin).commit();
    }

    public void setActivateState(Context context, boolean state) {
        prefs(context).edit().putBoolean("activate_state", state).commit();
    }

    public boolean getActivateState(Context context) {
        return prefs(context).getBoolean("activate_state", false);
    }

    /**
     * Lockservice blocks nothing while this is true.
     */
    public boolean get_App_Running_State(Context context) {
        return prefs(context).getBoolean("app_running_state", false);
    }

    public void setAutoLockTimeInterval(Context context, long time) {
        prefs(context).edit().putLong("auto_lock_time", time).commit();
    }
}
