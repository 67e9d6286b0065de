package com.drasator.websiteblocker.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin component for strict mode: while it is active the app cannot be uninstalled
 * until the admin is removed (SettingFragment's strict switch).
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
