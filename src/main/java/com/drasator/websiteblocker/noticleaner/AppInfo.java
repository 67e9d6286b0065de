/*
 * Holds one package's metadata, which is filled through setters after construction with only the
 * package name, and orders instances by the blocked flag. Permissions are kept as an array and
 * flattened into a single separated string for storage, so the list can be rebuilt by splitting.
 * The public isBlocked flag is set by callers and is the only thing compareTo reads, so it must be
 * set before a sort.
 */
package com.drasator.websiteblocker.noticleaner;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * One installed app as cached by AppCacheDBHelper and listed by NotificationAdapter.
 */
public class AppInfo implements Comparable<AppInfo> {
    private String packageName;
    private String appName;
    private Bitmap appIcon;
    private int appVersion;
    private String path;
    private long appSize;
    private long appInstalledDate;
    /**
     * Null until setAppPermissions runs. getPermissions treats null the same as an empty array.
     */
    private String[] appPermissions;
    private boolean apkInstalled;
    private boolean isSystemApp;
    /**
     * True when the package is in NotificationDB's apps_list, which means its switch is off.
     */
    public boolean isBlocked;

    /**
     * Every other field keeps its default (null, 0 or false) until its setter is called.
     */
    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Bitmap getAppIconBitmap() {
        return appIcon;
    }

    public void setAppIcon(Bitmap appIcon) {
        this.appIcon = appIcon;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public long getAppInstalledDate() {
        return appInstalledDate;
    }

    public void setAppInstalledDate(long appInstalledDate) {
        this.appInstalledDate = appInstalledDate;
    }

    public void setAppPermissions(String[] appPermissions) {
        this.appPermissions = appPermissions;
    }

    /**
     * The permissions joined by "#", the form AppCacheDBHelper stores and splits again. No
     * permissions give an empty buffer.
     */
    public StringBuffer getPermissions() {
        // For {"A","B","C"} the loop appends A, then #B, then #C, giving "A#B#C". The separator
        // goes before every element but the first, so nothing trails. A single element gives just
        // that element.
        StringBuffer permissions = new StringBuffer();
        if (appPermissions != null) {
            for (int i = 0; i < appPermissions.length; i++) {
                if (i > 0) {
                    permissions.append("#");
                }
                permissions.append(appPermissions[i]);
            }
        }
        return permissions;
    }

    public boolean isApkInstalled() {
        return apkInstalled;
    }

    public void setApkInstalled(boolean apkInstalled) {
        this.apkInstalled = apkInstalled;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public void setIsSystemApp(boolean isSystemApp) {
        this.isSystemApp = isSystemApp;
    }

    /**
     * Apps whose switch is off (isBlocked) come first; apps with the same flag compare equal, so a
     * stable sort keeps their earlier order.
     */
    @Override
    public int compareTo(@NonNull AppInfo o) {
        // The arguments are swapped so that true sorts before false. With this=false and o=true,
        // compare(true,false) is 1, so this goes after o.
        return Boolean.compare(o.isBlocked, isBlocked);
    }
}
