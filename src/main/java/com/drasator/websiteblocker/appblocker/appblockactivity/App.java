/*
 * Holds the data for one app in the block list. Each private field has a getter and setter with no
 * checks, so values are kept exactly as set and reference fields start null. IgnoreCaseComparator
 * sorts these objects by title.
 */
package com.drasator.websiteblocker.appblocker.appblockactivity;

/**
 * One row of the app list: a launcher app, and whether its notifications are blocked.
 */
public class App {

    private String title;
    private String packageName;
    private String versionName;
    private int versionCode;
    private String description;
    private String lockInfo;
    private String packageInfo;
    /**
     * Starts false, so a new App reads as not blocked until setIsnotiStatus is called.
     */
    private boolean isnotiStatus;

    /**
     * This is the sort key for IgnoreCaseComparator, which calls compareToIgnoreCase on it, so it
     * must be set to a non-null value before sorting.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLockInfo() {
        return lockInfo;
    }

    public void setLockInfo(String lockInfo) {
        this.lockInfo = lockInfo;
    }

    public String getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(String packageInfo) {
        this.packageInfo = packageInfo;
    }

    public boolean isIsnotiStatus() {
        return isnotiStatus;
    }

    public void setIsnotiStatus(boolean isnotiStatus) {
        this.isnotiStatus = isnotiStatus;
    }
}
