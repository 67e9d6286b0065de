/*
 * Logs one event under the given name on the context's analytics instance, with a null parameter
 * bundle.
 */
package com.drasator.websiteblocker.firebase;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends a named analytics event, without parameters.
 */
public class FirebaseUtils {

    public static void applyFirebaseAnalytics(Context context, String eventName) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, null);
    }
}
