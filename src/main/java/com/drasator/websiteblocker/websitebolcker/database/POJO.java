/*
 * Carries one row read back by BloackedDataBase, in one of three shapes. History rows fill
 * blockedSite, time, packageName and savedFrom. URL-or-word rows fill blockedSite, time, date,
 * savedFrom and tempBlockSite. App rows fill apps, time, date and packageName. A field that a
 * row's shape lacks stays null, or 0 for time.
 */
package com.drasator.websiteblocker.websitebolcker.database;

public class POJO {

    private String blockedSite;
    private String apps;
    private String packageName;
    /**
     * The tables store time as TEXT, and the reader takes it back with getLong.
     */
    private long time;
    private String date;
    private String savedFrom;
    private String tempBlockSite;

    public String getApps() {
        return apps;
    }

    /**
     * set DataBase Attributes value
     */
    public void setApps(String apps) {
        this.apps = apps;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSavedFrom() {
        return savedFrom;
    }

    /**
     * This setter, like those for blockedSite and tempBlockSite, is package-private, so only
     * classes in the database package can set these three fields.
     */
    void setSavedFrom(String savedFrom) {
        this.savedFrom = savedFrom;
    }

    public String getBlockedSite() {
        return blockedSite;
    }

    void setBlockedSite(String blockedSite) {
        this.blockedSite = blockedSite;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return this.time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTempBlockedSite() {
        return tempBlockSite;
    }

    void setTempBlockedSite(String tempBlockSite) {
        this.tempBlockSite = tempBlockSite;
    }
}
