/*
 * Wraps the app's default SharedPreferences in typed getters and setters for several boolean
 * flags, an int item index and a long timestamp. The constructor creates one editor, and every
 * setter reuses it. Each setter commits synchronously, so the value is written before the call
 * returns. Getters read straight from the preferences and fall back to a fixed default when the
 * key is absent.
 */
package com.drasator.websiteblocker.websitebolcker.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MediaPreferences {

    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * The preferences must be set before edit() is called on them, so these two lines must stay in
     * this order.
     */
    public MediaPreferences(Context context) {
        setPreferences(PreferenceManager.getDefaultSharedPreferences(context));
        this.editor = getPreferences().edit();
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        return preferences;
    }

    private void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }
    public void setBliockedUrlClicked(boolean value) {
        editor.putBoolean("blockedurl", value);
        editor.commit();
    }

    public boolean getBliockedUrlClicked() {
        // Defaults to true, unlike every other boolean here, so an unset key reads as clicked.
        return getPreferences().getBoolean("blockedurl", true);
    }

    public void setClickedItem(int value) {
        editor.putInt("clicked_item", value);
        editor.commit();
    }

    public int getClickedItem() {
        // Returns 0 until setClickedItem has been called.
        return getPreferences().getInt("clicked_item", 0);
    }

    public void setCurrentTime(long time) {
        editor.putLong("current_time", time);
        editor.commit();
    }

    public long getCurrentTime() {
        // Returns exactly the long passed to setCurrentTime, with no unit conversion, or 0 if it
        // was never set.
        return getPreferences().getLong("current_time", 0);
    }

    public void setSuperProtectionViolence(boolean value) {
        // The key strings must stay exactly as written; a changed key would no longer find values
        // already stored under the old one.
        editor.putBoolean("super_voilence", value);
        editor.commit();
    }

    public boolean getSuperProtectionViolence() {
        return getPreferences().getBoolean("super_voilence", false);
    }

    public void setSuperProtectionAdult(boolean value) {
        editor.putBoolean("super_adult", value);
        editor.commit();
    }

    public boolean getSuperProtectionAdult() {
        return getPreferences().getBoolean("super_adult", false);
    }

    public void setSuperProtectionGamble(boolean value) {
        editor.putBoolean("super_gambling", value);
        editor.commit();
    }

    public boolean getSuperProtectionGamble() {
        return getPreferences().getBoolean("super_gambling", false);
    }

    public void setpasswordEnable(boolean value) {
        editor.putBoolean("password_enable", value);
        editor.commit();
    }

    public boolean getpasswordEnable(){
        return getPreferences().getBoolean("password_enable",false);
    }

    public void enableHiddenCamera(boolean value){
        editor.putBoolean("enable_hidden_camera",value);
        editor.commit();
    }

    public boolean isEnableHiddenCamera(){
        return getPreferences().getBoolean("enable_hidden_camera",false);
    }

    public void setStrictSwitch(boolean value) {
        // Does the same put-then-commit as the other setters, chained in one expression.
        editor.putBoolean("strict_switch", value).commit();
    }

    public boolean getStrictSwitch() {
        return getPreferences().getBoolean("strict_switch", false);
    }

}
