/*
 * Caches per-package details in a SQLite table and serves app lists from it: name, icon bitmap,
 * version, APK path and size, install time, permissions, and the system and installed flags.
 * getInstance returns one shared helper, which keeps the first Context it was given for
 * package-manager lookups. Rows are built from PackageInfo by createAppInfo and written by
 * insertApp. Reads go through queries whose column order must match the index-based reader
 * createAppInfo(Cursor). Boolean flags are stored as the integers 1 and 0 and filtered with the
 * TAG_TRUE and TAG_FALSE strings.
 */
package com.drasator.websiteblocker.noticleaner;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppCacheDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "app_info_cache.db";
    /**
     * Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade, which drops every cached row.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "app_info_cache";

    private static final String TAG_PKG_NAME = "package_name";
    private static final String TAG_APP_NAME = "app_name";
    private static final String TAG_APP_ICON = "app_icon";
    private static final String TAG_APP_VERSION = "app_version";
    private static final String TAG_APP_PATH = "path";
    private static final String TAG_APP_SIZE = "size";
    private static final String TAG_APP_INSTALLED = "installed_date";
    private static final String TAG_APP_PERMISSIONS = "app_permission";
    private static final String TAG_IS_SYSTEM_APP = "system_app";
    private static final String TAG_IS_INSTALLED = "installed";

    /**
     * String forms of the flag values. They are bound as selection arguments and turned into 1 and
     * 0 with Integer.valueOf on writes.
     */
    private static final String TAG_TRUE = "1";
    private static final String TAG_FALSE = "0";

    private static AppCacheDBHelper appCacheDBHelper;
    private Context context;

    private AppCacheDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Creates the helper on the first call and returns the same one afterwards. Later calls ignore
     * their context argument, so the first context is the one used for package lookups.
     */
    public static AppCacheDBHelper getInstance(Context context) {
        if (appCacheDBHelper == null) {
            appCacheDBHelper = new AppCacheDBHelper(context);
        }
        return appCacheDBHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Flags are INTEGER columns holding 1 or 0, and the icon is a BLOB of bitmap bytes. id is
        // autoincrement and package_name has no unique constraint, so one package can have several
        // rows.
        String sql = "CREATE TABLE " + TABLE_NAME
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + TAG_PKG_NAME + " TEXT" + ","
                + TAG_APP_NAME + " TEXT" + ","
                + TAG_APP_ICON + " BLOB" + ","
                + TAG_APP_VERSION + " INTEGER,"
                + TAG_APP_PATH + " TEXT" + ","
                + TAG_APP_SIZE + " BIGINT" + ","
                + TAG_APP_INSTALLED + " BIGINT" + ","
                + TAG_APP_PERMISSIONS + " TEXT" + ","
                + TAG_IS_SYSTEM_APP + " INTEGER" + ","
                + TAG_IS_INSTALLED + " INTEGER" + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade recreates the table empty; fetchAllApps then refills it from the installed
        // packages.
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * Builds an AppInfo through the package manager and inserts it as a new row, without checking
     * for an existing row for the same package.
     */
    public void addPackageInfo(PackageInfo packageInfo) {
        PackageManager packageManager = context.getPackageManager();
        insertApp(createAppInfo(packageInfo, packageManager));
    }

    /**
     * Removes every cached row in one DELETE; the table itself stays.
     */
    public void clearAllApps() {
        String deleteQuery = "DELETE FROM " + TABLE_NAME;
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(deleteQuery);
    }

    /**
     * Returns rows whose installed flag is 1 when canInstall is true, and rows flagged 0
     * otherwise. The column list leaves out system_app, and its nine entries must stay in the
     * order createAppInfo(Cursor) reads by index.
     */
    public List<AppInfo> fetchAppList(boolean canInstall) {
        SQLiteDatabase db = getReadableDatabase();

        String[] columns = new String[]{
                TAG_PKG_NAME,
                TAG_APP_NAME,
                TAG_APP_ICON,
                TAG_APP_VERSION,
                TAG_APP_PATH,
                TAG_APP_SIZE,
                TAG_APP_INSTALLED,
                TAG_APP_PERMISSIONS,
                TAG_IS_INSTALLED
        };

        String[] selectionArgs = new String[]{
                TAG_FALSE
        };

        // The argument defaults to "0"; for example, canInstall true changes it to "1", so only
        // installed rows match.
        if (canInstall) {
            selectionArgs[0] = TAG_TRUE;
        }

        Cursor cursor = db.query(
                TABLE_NAME,
                columns,
                TAG_IS_INSTALLED + "=?",
                selectionArgs,
                null,
                null,
                null
        );

        ArrayList<AppInfo> arrayList = new ArrayList<AppInfo>();
        // An empty result skips the loop and returns an empty list.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    AppInfo appInfo = createAppInfo(cursor);
                    arrayList.add(appInfo);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Filters on both flags. For example, (false, true) binds "0" and "1" and selects installed
     * non-system apps. Any exception, including one while opening the database, is printed, and
     * the list built so far is returned.
     */
    public List<AppInfo> fetchApps(boolean isSystemApp, boolean isInstalled) {
        ArrayList<AppInfo> arrayList = new ArrayList<AppInfo>();
        try {
            SQLiteDatabase db = getReadableDatabase();

            String[] columns = new String[]{
                    TAG_PKG_NAME,
                    TAG_APP_NAME,
                    TAG_APP_ICON,
                    TAG_APP_VERSION,
                    TAG_APP_PATH,
                    TAG_APP_SIZE,
                    TAG_APP_INSTALLED,
                    TAG_APP_PERMISSIONS,
                    TAG_IS_INSTALLED,
                    TAG_IS_SYSTEM_APP
            };

            String where = TAG_IS_SYSTEM_APP + "=?" + " AND " + TAG_IS_INSTALLED + "=?";
            String[] whereArgs = new String[]{isSystemApp ? TAG_TRUE : TAG_FALSE, isInstalled ? TAG_TRUE : TAG_FALSE};

            Cursor cursor = db.query(
                    TABLE_NAME,
                    columns,
                    where,
                    whereArgs,
                    null,
                    null,
                    null
            );

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    AppInfo appInfo = createAppInfo(cursor);
                    arrayList.add(appInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Syncs the cache with the package manager first, then returns every row flagged installed
     * except this app's own package.
     */
    public List<AppInfo> fetchAllApps() {
        ArrayList<AppInfo> arrayList = new ArrayList<AppInfo>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Installed packages that the cache doesn't hold yet are added first.
            for (PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
                // getAppInfobyPackage returns null only for packages with no row, so only new
                // packages are inserted; existing rows are left as they are.
                if (getAppInfobyPackage(packageInfo.packageName) == null) {
                    addPackageInfo(packageInfo);
                }
            }
            Cursor cursor = db.query(
                    TABLE_NAME,
                    new String[]{
                            TAG_PKG_NAME,
                            TAG_APP_NAME,
                            TAG_APP_ICON,
                            TAG_APP_VERSION,
                            TAG_APP_PATH,
                            TAG_APP_SIZE,
                            TAG_APP_INSTALLED,
                            TAG_APP_PERMISSIONS,
                            TAG_IS_INSTALLED,
                            TAG_IS_SYSTEM_APP
                    },
                    TAG_IS_INSTALLED + "=?",
                    new String[]{
                            TAG_TRUE
                    },
                    null,
                    null,
                    null
            );
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        AppInfo appInfo = createAppInfo(cursor);
                        // The calling app's own package is dropped from the result but stays in
                        // the table.
                        if (!appInfo.getPackageName().equals(context.getPackageName()))
                            arrayList.add(appInfo);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Returns null when the package has no row. With several rows for one package, only the last
     * row the cursor yields is used.
     */
    public AppInfo getAppInfobyPackage(String packageName) {
        SQLiteDatabase db = getReadableDatabase();

        String[] columns = new String[]{
                TAG_PKG_NAME,
                TAG_APP_NAME,
                TAG_APP_ICON,
                TAG_APP_VERSION,
                TAG_APP_PATH,
                TAG_APP_SIZE,
                TAG_APP_INSTALLED,
                TAG_APP_PERMISSIONS,
                TAG_IS_INSTALLED
        };

        Cursor cursor = db.query(
                TABLE_NAME,
                columns,
                TAG_PKG_NAME + "=?",
                new String[]{
                        packageName
                },
                null,
                null,
                null
        );


        AppInfo appInfo = null;
        if (cursor.getCount() > 0) {
            if (cursor.moveToPosition(cursor.getCount() - 1)) {
                appInfo = createAppInfo(cursor);
            }
        }
        cursor.close();

        return appInfo;
    }

    /**
     * Overwrites the permission text on every row with this package name. A null pkg returns false
     * at once. Otherwise the result is true unless an exception is thrown, so a package with no
     * row (res of 0) still returns true.
     */
    public boolean updateLastAppPerm(String pkg, StringBuffer perms) {

        if (pkg == null) {
            return false;
        }
        boolean success;
        try {

            SQLiteDatabase db = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            // Stored as the buffer's text unchanged; createAppInfo(Cursor) later splits this
            // column on '#'.
            contentValues.put(TAG_APP_PERMISSIONS, perms.toString());

            int res = db.update(TABLE_NAME, contentValues, TAG_PKG_NAME + "=?",
                    new String[]{pkg});

            System.out.println("<<<checking AppCacheDBHelper.updateLastAppPerm() " + res + " " + perms.toString());

            success = true;

        } catch (Exception e) {
            System.out.println("<<<checking AppCacheDBHelper.updateAppInstallStatus() e " + e);
            success = false;
        }
        return success;
    }

    /**
     * Sets the installed flag on all rows for pkg: stats true stores 1 and false stores 0. It
     * follows the same return rule as updateLastAppPerm, returning true whenever no exception
     * occurs, even if no row matched.
     */
    public boolean updateAppInstallStatus(String pkg, boolean stats) {

        if (pkg == null) {
            return false;
        }
        boolean success;
        try {

            String chkStatus = stats ? TAG_TRUE : TAG_FALSE;

            SQLiteDatabase db = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put(TAG_IS_INSTALLED, Integer.valueOf(chkStatus));

            int res = db.update(TABLE_NAME, contentValues, TAG_PKG_NAME + "=?",
                    new String[]{pkg});

            System.out.println("<<<checking AppCacheDBHelper.updateAppInstallStatus() " + res);
            success = true;

        } catch (Exception e) {
            System.out.println("<<<checking AppCacheDBHelper.updateAppInstallStatus() e " + e);
            success = false;
        }
        return success;

    }

    /**
     * Lists the rows for one package with the requested installed flag. Newest versions come first
     * because of the DESC order on app_version.
     */
    public List<AppInfo> fetchAppListByPackageName(String packageName, boolean canInstall) {
        AppInfo appInfo;
        SQLiteDatabase db = getReadableDatabase();

        String[] columns = new String[]{
                TAG_PKG_NAME,
                TAG_APP_NAME,
                TAG_APP_ICON,
                TAG_APP_VERSION,
                TAG_APP_PATH,
                TAG_APP_SIZE,
                TAG_APP_INSTALLED,
                TAG_APP_PERMISSIONS,
                TAG_IS_INSTALLED
        };


        // Ends with '=' so each branch appends the literal 1 or 0, giving for example
        // "package_name=? AND installed=1". Only the package name is a bound argument.
        String query = TAG_PKG_NAME + "=?"
                + " AND " + TAG_IS_INSTALLED + "=";

        List<AppInfo> appList = null;
        Cursor cursor = null;
        if (canInstall) {
            cursor = db.query(
                    TABLE_NAME,
                    columns,
                    query + TAG_TRUE,
                    new String[]{
                            packageName
                    },
                    null,
                    null,
                    TAG_APP_VERSION + " DESC"
            );
            appList = new ArrayList<AppInfo>();
            cursor.moveToFirst();
        } else {
            appInfo = null;
            cursor = db.query(TABLE_NAME, columns, query + TAG_FALSE, new String[]{packageName},
                    null, null, TAG_APP_VERSION + " DESC");
            appList = new ArrayList<AppInfo>();
            cursor.moveToFirst();
        }

        // For an empty result, moveToFirst fails and isAfterLast is true, so the loop is skipped
        // and an empty list is returned.
        while (!cursor.isAfterLast()) {
            appInfo = createAppInfo(canInstall, cursor);
            if (appInfo != null) {
                appList.add(appInfo);
            }
            cursor.moveToNext();
        }
        cursor.close();

        return appList;
    }

    /**
     * Reads by position, so every query feeding it must select package_name, app_name, app_icon,
     * app_version, path, size, installed_date, app_permission and installed as its first nine
     * columns, in that order.
     */
    private AppInfo createAppInfo(Cursor cursor) {
        AppInfo appInfo = new AppInfo(cursor.getString(0));
        appInfo.setAppName(cursor.getString(1));
        // Decodes the stored bytes back into a Bitmap; getBlob is called twice, once for the data
        // and once for its length.
        appInfo.setAppIcon(BitmapFactory.decodeByteArray(cursor.getBlob(2), 0, cursor.getBlob(2).length));
        appInfo.setAppVersion(cursor.getInt(3));
        appInfo.setPath(cursor.getString(4));
        appInfo.setAppSize(cursor.getLong(5));
        appInfo.setAppInstalledDate(cursor.getLong(6));
        // Splits the permission text on '#'; text with no '#' gives a one-element array.
        appInfo.setAppPermissions(cursor.getString(7).split("#"));
        // Only a stored 1 counts as installed; 0 or any other value reads as false.
        appInfo.setApkInstalled(cursor.getInt(8) == 1);
        return appInfo;
    }

    /**
     * The rows were selected by their installed flag, so the cursor holds the same columns as for
     * createAppInfo(Cursor).
     */
    private AppInfo createAppInfo(boolean canInstall, Cursor cursor) {
        return createAppInfo(cursor);
    }

    @SuppressLint("NewApi")
    public AppInfo createAppInfo(PackageInfo packageInfo, PackageManager packageManager) {
        AppInfo appInfo = new AppInfo(packageInfo.packageName);
        appInfo.setAppInstalledDate(packageInfo.firstInstallTime);
        appInfo.setAppVersion(packageInfo.versionCode);
        appInfo.setAppPermissions(packageInfo.requestedPermissions);
        appInfo.setPath(packageInfo.applicationInfo.publicSourceDir);
        appInfo.setAppName(packageManager.getApplicationLabel(packageInfo.applicationInfo).toString());
        // Writes publicSourceDir into both sourceDir and publicSourceDir of the caller's
        // PackageInfo.applicationInfo, so the passed object is changed as well.
        packageInfo.applicationInfo.sourceDir = appInfo.getPath();
        packageInfo.applicationInfo.publicSourceDir = appInfo.getPath();
        File file = new File(packageInfo.applicationInfo.publicSourceDir);
        // The APK size in bytes is the length of the file at publicSourceDir; File.length returns
        // 0 when the file is missing or unreadable.
        long length = file.length();
        appInfo.setAppSize(length);
        // Converts the icon Drawable to a Bitmap so that insertApp can store it as bytes.
        appInfo.setAppIcon(Utility.drawableToBitmap(packageManager.getApplicationIcon(packageInfo.applicationInfo)));
        appInfo.setApkInstalled(Utility.isPackageInstalled(this.context, packageInfo.packageName));
        appInfo.setIsSystemApp(Utility.isSystemPackage(packageInfo));
        return appInfo;
    }

    /**
     * Writes one new row from appInfo. Null input returns false; otherwise true means no exception
     * escaped. SQLiteDatabase.insert signals a failed insert by returning -1, and that value does
     * not affect the result.
     */
    public boolean insertApp(AppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }

        boolean success;
        try {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put(TAG_PKG_NAME, appInfo.getPackageName());
            contentValues.put(TAG_APP_NAME, appInfo.getAppName());
            contentValues.put(TAG_APP_ICON, Utility.bitmapToByteArray(appInfo.getAppIconBitmap()));
            contentValues.put(TAG_APP_VERSION, appInfo.getAppVersion());
            contentValues.put(TAG_APP_PATH, appInfo.getPath());
            contentValues.put(TAG_APP_SIZE, appInfo.getAppSize());
            contentValues.put(TAG_APP_INSTALLED, appInfo.getAppInstalledDate());
            contentValues.put(TAG_APP_PERMISSIONS, appInfo.getPermissions().toString());
            // Flags become the integers 1 or 0. SQLite applies the INTEGER column affinity when
            // comparing, so the "1" and "0" string arguments used in the filters match them.
            contentValues.put(TAG_IS_SYSTEM_APP, appInfo.isSystemApp() ? Integer.valueOf(TAG_TRUE) : Integer.valueOf(TAG_FALSE));
            contentValues.put(TAG_IS_INSTALLED, appInfo.isApkInstalled() ? Integer.valueOf(TAG_TRUE) : Integer.valueOf(TAG_FALSE));

            db.insert(TABLE_NAME, null, contentValues);

            success = true;

        } catch (Exception e) {
            System.out.println("<<<checking AppCacheDBHelper.insertApp() e " + e);
            success = false;
        }
        return success;
    }

    public boolean isApkInstalled(AppInfo appInfo) {
        SQLiteDatabase db = getReadableDatabase();

        // The version code is written into the SQL as a number, so only rows with exactly that
        // version, installed flag 1 and the bound package count. The method returns true when at
        // least one such row exists.
        String selection = TAG_PKG_NAME + "=? AND " + TAG_IS_INSTALLED + "=1" + " AND " +
                TAG_APP_VERSION + "=" + appInfo.getAppVersion();

        String selectionArgs[] = {appInfo.getPackageName()};

        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        int cnt = cursor.getCount();
        cursor.close();

        return cnt > 0;
    }

    /**
     * Same test as isApkInstalled, but for rows flagged 0 with the same package and version.
     */
    public boolean isAppArchived(AppInfo appInfo) {
        SQLiteDatabase db = getReadableDatabase();

        String selection = TAG_PKG_NAME + "=? AND " + TAG_IS_INSTALLED + "=0" + " AND " +
                TAG_APP_VERSION + "=" + appInfo.getAppVersion();

        String selectionArgs[] = {appInfo.getPackageName()};

        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        int cnt = cursor.getCount();
        cursor.close();


        return cnt > 0;
    }

    /**
     * Deletes only the rows flagged installed for this package; its rows flagged 0 are kept.
     */
    public void removeApp(String packageName) {
        String query = TAG_PKG_NAME + "=? AND " + TAG_IS_INSTALLED + "=1";
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, query, new String[]{packageName});
    }

    /**
     * A null appInfo does nothing. Otherwise this deletes rows that match the package, version and
     * installed flag taken from appInfo.
     */
    public void removeApp(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE "
                + TAG_PKG_NAME + "=? AND "
                + TAG_APP_VERSION + "=?" + " AND "
                + TAG_IS_INSTALLED + "=?", new Object[]{
                appInfo.getPackageName(),
                appInfo.getAppVersion(),
                appInfo.isApkInstalled()
        });
    }

    /**
     * Deletes every row whose installed flag equals canInstall, which is expected as "1" or "0"
     * like TAG_TRUE and TAG_FALSE. Locking is switched on only for the length of this DELETE.
     */
    public void clearAppsOnInstallStatus(String canInstall) {
        SQLiteDatabase db = getWritableDatabase();
        db.setLockingEnabled(true);
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE "
                + TAG_IS_INSTALLED + "=?", new Object[]{canInstall});
        db.setLockingEnabled(false);
    }
}
