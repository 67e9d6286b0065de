/*
 * Wraps the "appblocker_database" preference file, opened once in the constructor, with typed
 * getters that fall back to defaults for the recovery hint, the pattern and the lock options.
 * Setters exist only for the hint, the pattern and the lock-all flag, and each commits
 * synchronously. PasswordActivity stores the pattern here and compares taps against getPattern(),
 * so the stored string is the tap order of the dots "1" to "9".
 */
package com.drasator.websiteblocker.appblocker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference store for the password protection: the hint question and answer, the pattern and
 * the lock settings. The defaults leave blocking on.
 */
public class DataBaseHandler {

    private SharedPreferences preferences;

    public DataBaseHandler(Context context) {
        preferences = context.getSharedPreferences("appblocker_database", Context.MODE_PRIVATE);
    }

    /**
     * Empty when no hint question is stored; an empty question means no password is set up.
     */
    public String getHintqn() {
        return preferences.getString("hint_qn", "");
    }

    public void setHintqn(String hintqn) {
        preferences.edit().putString("hint_qn", hintqn).commit();
    }

    public String getHintans() {
        return preferences.getString("hint_ans", "");
    }

    public void setHintans(String hintans) {
        preferences.edit().putString("hint_ans", hintans).commit();
    }

    /**
     * The empty default never matches an entry, because PasswordActivity rejects anything shorter
     * than four dots before it compares.
     */
    public String getPattern() {
        return preferences.getString("pattern", "");
    }

    public void setPattern(String pattern) {
        preferences.edit().putString("pattern", pattern).commit();
    }

    /**
     * 2 sends Recovery back to the PIN screen; any other value leaves the choice to the default.
     */
    public int getLockType() {
        return preferences.getInt("lock_type", 0);
    }

    public boolean getLockAllState() {
        return preferences.getBoolean("lock_all", false);
    }

    public void setLockAllState(boolean state) {
        preferences.edit().putBoolean("lock_all", state).commit();
    }

    public boolean isShowPassword() {
        return preferences.getBoolean("show_password", true);
    }

    /**
     * 0 (none) means every visit to a locked app is blocked.
     */
    public int getBriefExitTime() {
        return preferences.getInt("brief_exit_time", 0);
    }

    /**
     * The stored long is autoboxed into the Long return value, so the result is never null; it is
     * 0 when nothing was saved.
     */
    public Long getLastExitTime() {
        return preferences.getLong("last_exit_time", 0L);
    }
}
