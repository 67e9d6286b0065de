/*
 * Reads and writes a few flags and counters in the default SharedPreferences, the same file
 * NotificationPreference uses. One editor is created in the constructor and reused by every
 * setter, and each setter commits at once, so values are on disk when the call returns.
 */
package com.drasator.websiteblocker.noticleaner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefrences {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;

    public Prefrences(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        editor = preferences.edit();
    }

    public void setFirstTime(boolean isFirstTime) {
        editor.putBoolean("splash_pref", isFirstTime);
        editor.commit();
    }

    /**
     * Defaults to true, so only an explicit setFirstTime(false) makes this return false.
     */
    public boolean isFirsttime() {
        return preferences.getBoolean("splash_pref", true);
    }

    public void setNavigationCount(int count) {
        editor.putInt("_nav_count", count);
        editor.commit();
    }

    public int getNavigationCount() {
        return preferences.getInt("_nav_count", 0);
    }

    /**
     * NotificationManagerActivity sets this to true whenever it opens with no stored
     * notifications; the getter defaults to false.
     */
    public void setsettinglaunch(boolean check) {
        editor.putBoolean("setting_pref", check);
        editor.commit();
    }
    public boolean getsettinglaunch() {
        return preferences.getBoolean("setting_pref",false);
    }

    /**
     * The counter stored under _count_nav_value is separate from _nav_count and defaults to 0.
     */
    public int getNavigationCountExit() {
        return preferences.getInt("_count_nav_value", 0);
    }

    public void setNavigationCountExit(int count) {
        editor.putInt("_count_nav_value", count);
        editor.commit();
    }

}
