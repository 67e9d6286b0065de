/*
 * Opens PermissionActivity with a title passed as an extra.
 */
package com.drasator.websiteblocker.noticleaner;

import android.content.Context;
import android.content.Intent;

public class PermissionUtils {

    public final static String TAG_PERMISSION_TITLE = "_permission_title";

    public static void showPermission(Context context, String permissionTitle) {
        Intent intent = new Intent(context, PermissionActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as a service.
        intent.putExtra(TAG_PERMISSION_TITLE, permissionTitle).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
