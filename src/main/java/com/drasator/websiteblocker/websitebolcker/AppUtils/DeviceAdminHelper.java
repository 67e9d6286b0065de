/*
 * Reports whether this app's AdminReceiver is an active device administrator, and holds two static
 * values other code can share: a request code and a removal flag.
 */
package com.drasator.websiteblocker.websitebolcker.AppUtils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.drasator.websiteblocker.receiver.AdminReceiver;

public class DeviceAdminHelper {

    public static final int DEVICE_ADMIN_RESULT = 1113;
    public static boolean isAppRemoving = false;

    public static boolean isDeviceAdminEnabled(Context context) {
        DevicePolicyManager mgr = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A missing DevicePolicyManager counts as not enabled instead of throwing.
        return mgr != null && mgr.isAdminActive(new ComponentName(context, AdminReceiver.class));
    }

}
