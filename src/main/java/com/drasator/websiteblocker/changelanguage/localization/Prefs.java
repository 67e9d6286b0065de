/*
 * Reads and writes int values by key on the shared preferences. A read of an absent key returns
 * the caller's default.
 */
package com.drasator.websiteblocker.changelanguage.localization;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Integer settings on the app's default shared preferences.
 */
public class Prefs {

    public static int getIntegerPref(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void setIntegerPref(Context context, String key, int value) {
        // commit blocks until the write finishes, and its boolean result is ignored.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }
}
