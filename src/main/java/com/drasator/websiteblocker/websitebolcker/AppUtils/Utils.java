/*
 * Helpers used across the app. They check whether accessibility services are enabled through the
 * secure settings and whether a service is running. Others download a site's favicon, restart the
 * dashboard task, look up an installed app's icon and label, and format millisecond timestamps as
 * date and time strings. Apart from the public constants, the helpers share no state, and each
 * call works only from its arguments and the system services.
 */
package com.drasator.websiteblocker.websitebolcker.AppUtils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.WindowManager;

import com.drasator.websiteblocker.FetchAndBlockedService;
import com.drasator.websiteblocker.dashboard.DashboardActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Locale;

public class Utils {

    public static final Integer DELETE_FROM = 19898;

    public static final String FROM_WORD = "from_Word";
    public static final int LayoutParamFlags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    public static final String channelName = "Website Blocker";
    public static final String FROM_HISTORY = "from_history";
    public static final String FROM_WEBSITE = "from_Website";

    /**
     * Unlike isAccessibilitySettingsOn, this ignores the global ACCESSIBILITY_ENABLED switch and
     * only looks for accessibilityService in the enabled list, matching without regard to case. A
     * null or empty setting gives false.
     */
    public boolean isAccessServiceEnabled(Context context, String accessibilityService) {
        String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        Log.d("Utils", "Hello isAccessServiceEnabled hfhsjghask " + enabledServicesSetting);
        if (enabledServicesSetting == null || enabledServicesSetting.equals("")) {
            return false;
        }
        // The setting lists the enabled services separated by ':'.
        for (String enabled : enabledServicesSetting.split(":")) {
            if (enabled.equalsIgnoreCase(accessibilityService)) return true;
        }
        return false;
    }


    /**
     * True only when accessibility is switched on globally (ACCESSIBILITY_ENABLED == 1) and the
     * colon-separated enabled list contains
     * "<package>/com.drasator.websiteblocker.FetchAndBlockedService". The comparison ignores
     * case.
     */
    public static boolean isAccessibilitySettingsOn(Context mContext) {
        // Starts at 0, so when the setting is missing (caught below) control falls into the
        // disabled branch and the method returns false.
        int accessibilityEnabled = 0;
        final String service = mContext.getPackageName() + "/" + FetchAndBlockedService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v("Constraints", "accessibilityEnabled = " + accessibilityEnabled);

        } catch (Settings.SettingNotFoundException e) {
            Log.e("Constraints", "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v("Constraints", "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // With accessibility on but no enabled-services list, the loop is skipped and the
            // result is false.
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v("Constraints", "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v("Constraints", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("Constraints", "***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }

    public Bitmap fetchFavicon(Uri uri) {
        Uri favIconUri = uri.buildUpon().path("favicon.ico").build();
        Bitmap img = null;
        Log.i("Constraints", "Fetching favicon from: " + favIconUri);
        try {
            // Above Froyo the calling thread's policy is loosened with permitAll before
            // connecting. Apart from that, both branches fetch and decode in the same way.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                URL url = new URL(favIconUri.toString());
                URLConnection conn = url.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is, 1080);
                // decodeStream gives null for data it cannot decode, so callers get null both on a
                // network failure and on a response that is not an image.
                img = BitmapFactory.decodeStream(bis);
                bis.close();
            } else {
                URL url = new URL(favIconUri.toString());
                URLConnection conn = url.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is, 1080);
                img = BitmapFactory.decodeStream(bis);
                bis.close();
            }
        } catch (IOException e) {
            // I/O errors are logged and swallowed, and img stays null.
            Log.w("Constraints", "Failed to fetch favicon from " + favIconUri, e);
        }
        return img;
    }

    public static void restartPackage(Context context) {
        Intent dialogIntent = new Intent(context, DashboardActivity.class);
        ComponentName cn = dialogIntent.getComponent();
        // makeRestartActivityTask builds an intent that clears the existing task and starts
        // DashboardActivity as its new root.
        Intent mainIntent = Intent.makeRestartActivityTask(cn);
        context.startActivity(mainIntent);
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names against each running service the system reports,
        // and returns true on the first match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    public static Drawable getAppIcon(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        Intent appIntent = null;
        Drawable d = null;
        try {
            // The icon comes from the package's launch activity. The result is null when the
            // package has no launch intent or its activity cannot be found.
            appIntent = pm.getLaunchIntentForPackage(pkgName);
            if (appIntent != null) {
                d = pm.getActivityIcon(appIntent);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return d;
    }

    public static String getAppNameFromPkgName(Context context, String pkgName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // The label is cast to String. An unknown package name gives "" instead of null.
            return (String) packageManager.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String getLongToDate(long time) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(time);
        // In the pattern "dd MMM yyyy", dd is a two-digit day, MMM an abbreviated month name and
        // yyyy a four-digit year.
        return DateFormat.format("dd MMM yyyy", calendar).toString();
    }

    public static String getLongToTime(long time) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(time);
        // hh is the 12-hour clock (01–12), and aa adds the AM/PM marker, so 13:05 shows as 01:05
        // PM.
        return DateFormat.format("hh:mm aa", calendar).toString();
    }

    public static String getHistoryTime(long time) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(time);
        // Joins the time and date patterns above, time first, separated by a comma.
        return DateFormat.format("hh:mm aa, dd MMM yyyy", calendar).toString();
    }

}
