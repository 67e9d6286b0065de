/*
 * Tracks screen state in Lockservice.screen_is_on from system broadcasts: ACTION_SCREEN_OFF sets
 * it false, ACTION_SCREEN_ON or ACTION_USER_PRESENT sets it true, and any other action leaves it
 * unchanged.
 */
package com.drasator.websiteblocker.appblocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by Lockservice: pauses the poll while the screen is off.
 */
public class LockReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Lockservice.screen_is_on = false;
        } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            Lockservice.screen_is_on = true;
        }
    }
}
