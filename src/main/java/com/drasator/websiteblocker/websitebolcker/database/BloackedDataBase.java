package com.drasator.websiteblocker.websitebolcker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper over four tables: URL/word entries, URL history, blocked apps and notification packages.
 * The fetch methods close the shared database they opened; the next getReadableDatabase or
 * getWritableDatabase call reopens it.
 */
public class BloackedDataBase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "BlockedData";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME_URL_WORD = "blocked_record_url_word";
    private static final String TABLE_NAME_HISTORY = "blocked_url_history";
    private static final String TABLE_NAME_APPS = "blocked_apps";
    private static final String TABLE_NAME_PACKAGENAME = "_table_noti";
    private static final String KEY_BLOCKED_PACKAGE_NOTI = "_noti_package";
    private static final String KEY_BLOCKED_NOTI_STATUS = "_noti_package_status";
    private static final String KEY_APP_NAME = "_key_appname";
    private static final String KEY_TIME = "_time";
    private static final String KEY_DATE = "_date";
    private static final String KEY_BLOCKED_URL = "blocked_url";
    private static final String KEY_SAVED_FROM = "_saved_from";
    private static final String KEY_PACKAGE_NAME = "_key_packagename";
    private static final String KEY_ID = "_key_id_int";
    private static final String KEY_TEMP_BLOCKED = "key_temp_blocked";
    private static final String[] PROJECTION_APPS_NOTI = {

            KEY_BLOCKED_PACKAGE_NOTI,
            KEY_BLOCKED_NOTI_STATUS,
    };

    private static final String[] PROJECTION_APPS = {

            KEY_APP_NAME,
            KEY_TIME,
            KEY_DATE,
            KEY_PACKAGE_NAME,
    };
    private static final String[] PROJECTION_HISTORY = {
            KEY_BLOCKED_URL,
            KEY_TIME,
            KEY_PACKAGE_NAME,
            KEY_SAVED_FROM,
    };
    private static final String[] PROJECTION_URL_WORD = {
            KEY_BLOCKED_URL,
            KEY_TIME,
            KEY_DATE,
            KEY_SAVED_FROM,
            KEY_TEMP_BLOCKED,
    };

    public BloackedDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public BloackedDataBase(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // blocked_url is the primary key, so inserting the same URL or word again with
        // CONFLICT_REPLACE overwrites the earlier row. The time column is declared TEXT, but a
        // long is stored in it; SQLite keeps it as text and getLong reads it back as a number.
        String URL_WORD = "CREATE TABLE " + TABLE_NAME_URL_WORD
                + " (" + KEY_BLOCKED_URL + " TEXT" + " primary key" + ", "
                + KEY_TIME + " TEXT" + " not null" + ","
                + KEY_DATE + " TEXT" + " not null" + ","
                + KEY_SAVED_FROM + " TEXT" + " not null" + ","
                + KEY_TEMP_BLOCKED + " TEXT" + " not null" + ")";

        // The id is generated, so CONFLICT_REPLACE never matches an existing row here and every
        // insert adds a new history row.
        String HISTORY = "CREATE TABLE " + TABLE_NAME_HISTORY
                + " (" + KEY_ID + " INTEGER" + " primary key AUTOINCREMENT" + ", "
                + KEY_BLOCKED_URL + " TEXT" + " not null" + ", "
                + KEY_TIME + " TEXT" + " not null" + ","
                + KEY_PACKAGE_NAME + " TEXT" + " not null" + ","
                + KEY_SAVED_FROM + " TEXT" + " not null" + ")";

        // Rows are keyed by app name, not package name, so two apps with the same label share one
        // row and the later insert replaces the earlier one.
        String APPS = "CREATE TABLE " + TABLE_NAME_APPS
                + " (" + KEY_APP_NAME + " TEXT" + " primary key" + ", "
                + KEY_TIME + " TEXT" + " not null" + ","
                + KEY_DATE + " TEXT" + " not null" + ","
                + KEY_PACKAGE_NAME + " TEXT" + " not null" + ")";
        // One row per package; storing a package again replaces its status.
        String NOTI = "CREATE TABLE " + TABLE_NAME_PACKAGENAME
                + " (" + KEY_BLOCKED_PACKAGE_NOTI + " TEXT" + " primary key" + ", "
                + KEY_BLOCKED_NOTI_STATUS + " TEXT" + " not null" + ")";

        db.execSQL(URL_WORD);
        db.execSQL(HISTORY);
        db.execSQL(APPS);
        db.execSQL(NOTI);

    }

    /**
     * Left empty, so raising DATABASE_VERSION alone never changes an existing schema; onCreate
     * runs only when the database file does not exist yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    public void insertBlockedUrlHistory(String url, long time, String packageName, String savedFrom) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Create Url's ContentValues to add row
        ContentValues urlHistory = new ContentValues();
        urlHistory.put(KEY_BLOCKED_URL, url);
        urlHistory.put(KEY_TIME, time);
        urlHistory.put(KEY_PACKAGE_NAME, packageName);
        urlHistory.put(KEY_SAVED_FROM, savedFrom);

        // Insert it
        System.out.println("Database.insert --" + 1);
        // A null url, packageName or savedFrom breaks a NOT NULL column that has no default, so
        // the insert fails and returns -1, which is ignored here.
        db.insertWithOnConflict(TABLE_NAME_HISTORY, null, urlHistory, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertBlockedNotiFication(String packageName, String status) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues notiStatus = new ContentValues();
        notiStatus.put(KEY_BLOCKED_PACKAGE_NOTI, packageName);
        notiStatus.put(KEY_BLOCKED_NOTI_STATUS, status);


        // Insert it
        System.out.println("Database.insert --" + 1);
        db.insertWithOnConflict(TABLE_NAME_PACKAGENAME, null, notiStatus, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertBlockedApps(String appname, long time, String date, String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Create Url's ContentValues to add row
        ContentValues apps = new ContentValues();
        apps.put(KEY_APP_NAME, appname);
        apps.put(KEY_TIME, time);
        apps.put(KEY_DATE, date);
        apps.put(KEY_PACKAGE_NAME, packageName);

        // Insert it
        System.out.println("Database.insert --" + 1);
        db.insertWithOnConflict(TABLE_NAME_APPS, null, apps, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertBlockedUrlWord(String blocked_url, long time, String date, String saved_from, String key_temp_blocked) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Create Url's ContentValues to add row
        ContentValues urlWord = new ContentValues();
        urlWord.put(KEY_BLOCKED_URL, blocked_url);
        urlWord.put(KEY_TIME, time);
        urlWord.put(KEY_DATE, date);
        urlWord.put(KEY_SAVED_FROM, saved_from);
        urlWord.put(KEY_TEMP_BLOCKED, key_temp_blocked);

        // Insert it
        System.out.println("Database.insert --" + 1);
        // Re-adding an existing URL or word replaces its time, date, source and temp flag in one
        // step.
        db.insertWithOnConflict(TABLE_NAME_URL_WORD, null, urlWord, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<String> fetchAllBlockedNoti() {

        List<String> listNoti = new ArrayList<>();

        // reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // The status column is fetched but only column 0, the package name, goes into the result.
        Cursor cursor = db.query(
                TABLE_NAME_PACKAGENAME,
                PROJECTION_APPS_NOTI, // The array of columns to return
                null, //The columns for the WHERE clause
                null, //The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                null); // The sort order

        // A null cursor or an empty table yields an empty list.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    String pkgname = cursor.getString(0);
                    listNoti.add(pkgname);

                } while (cursor.moveToNext());
            }
        }
        // close cursor and db to prevent memory leaks, with or without rows
        if (cursor != null) cursor.close();
        db.close();
        return listNoti;
    }


    /**
     * No sort order is given, so callers must not rely on the order of history rows.
     */
    public List<POJO> fetchAllBlockedUrlHistory() {


        // create an empty list
        List<POJO> listHistoryData = new ArrayList<>();

        // reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        /*
        The query() method of SQLiteDatabase, passing in all of the parts of the query as parameters
         */
        Cursor cursor = db.query(
                TABLE_NAME_HISTORY,
                PROJECTION_HISTORY, // The array of columns to return
                null, //The columns for the WHERE clause
                null, //The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                null); // The sort order

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    POJO historyData = new POJO();

                    String blockedSite = cursor.getString(0);
                    // Column order follows PROJECTION_HISTORY: url, time, package, source.
                    // Reordering that array shifts these indexes.
                    long time = cursor.getLong(1);
                    String packageName = cursor.getString(2);
                    String savedFrom = cursor.getString(3);

                    historyData.setBlockedSite(blockedSite);
                    historyData.setTime(time);
                    historyData.setPackageName(packageName);
                    historyData.setSavedFrom(savedFrom);
                    listHistoryData.add(historyData);

                } while (cursor.moveToNext());
            }
        }
        // close cursor and db to prevent memory leaks, with or without rows
        if (cursor != null) cursor.close();
        db.close();
        return listHistoryData;
    }


    /**
     * Only reached through fetchAllBlockedData. The POJOs built here leave blockedSite null, which
     * tells them apart from URL/word rows.
     */
    private List<POJO> fetchAllBlockedApps() {

        // create an empty list
        List<POJO> listBlockedApps = new ArrayList<>();

        // reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME_APPS,
                PROJECTION_APPS,
                null,
                null,
                null,
                null,
                null);

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    POJO blockedApps = new POJO();
                    String appname = cursor.getString(0);
                    long time = cursor.getLong(1);
                    String date = cursor.getString(2);
                    String packageName = cursor.getString(3);

                    blockedApps.setApps(appname);
                    blockedApps.setTime(time);
                    blockedApps.setDate(date);
                    blockedApps.setPackageName(packageName);
                    listBlockedApps.add(blockedApps);

                } while (cursor.moveToNext());
            }
        }
        // close cursor and db to prevent memory leaks, with or without rows
        if (cursor != null) cursor.close();
        db.close();
        return listBlockedApps;
    }

    public List<POJO> fetchAllBlockedUrlWord() {

        // create an empty list
        List<POJO> listBlockedUrl_Word = new ArrayList<>();

        // reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        /*
        The query() method of SQLiteDatabase, passing in all of the parts of the query as parameters
         */
        Cursor cursor = db.query(
                TABLE_NAME_URL_WORD,
                PROJECTION_URL_WORD, // The array of columns to return
                null, //The columns for the WHERE clause
                null, //The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                null); // The sort order

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    POJO blockedUrl_Word = new POJO();

                    // Indexes follow PROJECTION_URL_WORD; the fifth column fills the temp-blocked
                    // flag.
                    String blockedUrl = cursor.getString(0);
                    long time = cursor.getLong(1);
                    String date = cursor.getString(2);
                    String savedFrom = cursor.getString(3);
                    String tempBlocked = cursor.getString(4);

                    blockedUrl_Word.setBlockedSite(blockedUrl);
                    blockedUrl_Word.setTime(time);
                    blockedUrl_Word.setDate(date);
                    blockedUrl_Word.setSavedFrom(savedFrom);
                    blockedUrl_Word.setTempBlockedSite(tempBlocked);
                    listBlockedUrl_Word.add(blockedUrl_Word);

                } while (cursor.moveToNext());
            }
        }
        // close cursor and db to prevent memory leaks, with or without rows
        if (cursor != null) cursor.close();
        db.close();
        return listBlockedUrl_Word;
    }

    /**
     * URL/word entries come first, then apps. Each fetch opens and closes the database in turn, so
     * the two reads are not one snapshot.
     */
    public List<POJO> fetchAllBlockedData() {

        // create an empty list
        List<POJO> listBlockedData = new ArrayList();

        /*
         * fetchAllBlockedUrlWord() -->> Return the list of Url's & Blocked word
         * fetchAllBlockedApps();   -->> Return the list of Apps
         */
        List<POJO> UrlWord = fetchAllBlockedUrlWord();
        List<POJO> apps = fetchAllBlockedApps();
        listBlockedData.addAll(UrlWord);
        listBlockedData.addAll(apps);

        return listBlockedData;
    }

    /**
     * Deletes by the same string in both tables, so a URL or word equal to an app name removes
     * both rows. A value with no match deletes nothing.
     */
    public void deleteBothRowUrl(String objectName) {
        System.out.println("MyDataBase.deleteRow > " + objectName);

        SQLiteDatabase db = this.getWritableDatabase();
        /*
         * Table name            --- Table
         * Key.COLUMN_NAME       --- Column Name
         * Object object         -- only name
         *
         */
        db.delete(TABLE_NAME_URL_WORD, KEY_BLOCKED_URL + " = ?", new String[]{objectName});
        db.delete(TABLE_NAME_APPS, KEY_APP_NAME + " = ?", new String[]{objectName});

    }

    public void deleteNotiPackage(String packagename) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME_PACKAGENAME, KEY_BLOCKED_PACKAGE_NOTI + " = ?", new String[]{packagename});

    }

    public void deleteAppLockApp(String objectName) {

        SQLiteDatabase db = this.getWritableDatabase();

        // Touches only the apps table; URL/word rows with the same text stay.
        db.delete(TABLE_NAME_APPS, KEY_APP_NAME + "=?", new String[]{objectName});
    }

    public void deleteHistroyData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every history row. AUTOINCREMENT keeps its counter, so new ids continue after
        // the highest id ever used.
        db.execSQL("delete from " + TABLE_NAME_HISTORY);

    }

}
