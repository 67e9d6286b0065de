/*
 * Opens the unlock screen for a locked item, either the PIN screen (PinLock) or the pattern screen
 * (PasswordActivity). callPasswordPage takes the stored default from
 * AppBlockerUtils.get_defaultpin and lets forcedMode override it. It keeps the result in the
 * static mode and starts the chosen activity with the key and package details as extras.
 */
package com.drasator.websiteblocker.appblocker;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class PasswordHander {
    public static int MODE_PIN = 1, MODE_Pattern = 2;
    /**
     * Shared and mutable: it starts as PIN and is rewritten on every callPasswordPage call.
     */
    public static int mode = MODE_PIN;


    /**
     * forcedMode overrides the stored default: 1 forces PIN, 2 forces pattern, any other value keeps
     * what get_defaultpin chose. mode is static, so the last choice stays visible to other callers.
     */
    public static void callPasswordPage(final Context c, final String appdetails, final String key, final int forcedMode, String clickType, String clickValue) {
        System.out.println("PasswordHander.callPasswordPage 1001 mode: " + mode + " " + forcedMode + " " + appdetails);
        if (new AppBlockerUtils().get_defaultpin(c)) {
            mode = MODE_PIN;
        } else {
            mode = MODE_Pattern;
        }

        if (forcedMode == MODE_PIN) {
            mode = MODE_PIN;
        }
        if (forcedMode == MODE_Pattern) {
            mode = MODE_Pattern;

        }

        System.out.println("PasswordHander.callPasswordPage 2 mode: " + mode + " " + forcedMode);

        if (mode == MODE_PIN) {

            // Posted through a main-looper Handler so that killActivity runs on the UI thread,
            // whatever thread called this method.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    System.out.println("omega check handler");
                    PinLock.killActivity();
                }
            });

            System.out.println("PasswordHander.callPasswordPage here i am  " + key);
            Intent i = new Intent(c, PinLock.class);
            i.putExtra("data", key);
            i.putExtra("appdeatils", appdetails);
            i.putExtra("click_type", clickType);
            i.putExtra("click_value", clickValue);


            // NEW_TASK lets c be a non-activity context such as a service, and
            // EXCLUDE_FROM_RECENTS keeps the lock screen out of the recents list.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            i.putExtra("key", key);
            i.putExtra("pkg", appdetails);
            System.out.println("this is my checking mode");

            c.startActivity(i);


        } else {

            String patternKey = key;
            // Only the pattern path turns a key of "0" into "4"; the PIN path passes the key
            // unchanged. key must be non-null here, since equals is called on it.
            if (patternKey.equals("0")) {
                patternKey = "4";
            }

            Intent i = new Intent(c, PasswordActivity.class);
            i.putExtra("data", patternKey);
            i.putExtra("appdeatils", appdetails);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            i.putExtra("key", patternKey);
            i.putExtra("pkg", appdetails);

            System.out.println("this is my checking 0 " + patternKey + " " + appdetails);

            c.startActivity(i);

        }
    }
}
