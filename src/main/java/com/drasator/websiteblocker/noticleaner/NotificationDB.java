/*
 * SQLite store behind notification cleaning, with two tables in one database file.
 * junk_notifications keeps one row per captured notification: its package, its text fields, icon
 * and picture bytes, intent bytes and a time value stored as text. apps_list keeps the package
 * names that are switched off, one per row, kept unique by the column constraint. The adapter and
 * fragment read apps_list through getBlockedAppsList and edit it with addPackageToList and
 * deletePackageFromList. Junk rows are written by addNotification, read back by time, and removed
 * one time value at a time or all at once.
 */
package com.drasator.websiteblocker.noticleaner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationDB extends SQLiteOpenHelper {
    /**
     * onUpgrade runs only when this number is raised above the version stored in an existing file.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "notification_cleaner_webblocker";
    private static final String KEY_NAME = "package_name";
    private static final String KEY_TITLE = "noti_title";
    private static final String KEY_TITLE_BIG = "noti_title_big";
    private static final String KEY_TEXT = "noti_text";
    private static final String KEY_SUBTEXT = "noti_subtext";
    private static final String KEY_INFO_TEXT = "noti_info_text";
    private static final String KEY_SUMMARY_TEXT = "noti_summary_ext";
    private static final String KEY_BIG_TEXT = "noti_big_text";
    private static final String KEY_SMALL_ICON = "noti_small_icon";
    private static final String KEY_LARGE_ICON = "noti_large_icon";
    private static final String KEY_LARGE_ICON_BIG = "noti_large_icon_big";
    private static final String KEY_PICTURE = "noti_picture";
    private static final String KEY_TEXTLINES = "noti_textlines";
    private static final String KEY_TEMPLATE = "noti_template";
    private static final String KEY_DISPLAY_NAME = "noti_display_name";
    private static final String KEY_CONV_TITLE = "noti_conv_title";
    private static final String KEY_MESSAGE = "noti_message";
    private static final String KEY_TICKER = "noti_ticker";
    private static final String KEY_INTENT = "noti_intent";
    private static final String KEY_TIME = "noti_time";
    private static final String TABLE_JUNK_NOTI = "junk_notifications";
    private static final String TABLE_LIST = "apps_list";
    private Context mContext;

    public NotificationDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    /**
     * Runs once, on the first getReadableDatabase or getWritableDatabase call when the database
     * file does not exist yet, and creates both tables in that call.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the indexes 0 to 19 that getNotification and
        // getAllJunkNotifications read by position; adding or moving a column means changing those
        // reads too.
        String CREATE_JUNK_NOTI_TABLE = "CREATE TABLE " + TABLE_JUNK_NOTI + "("
                + KEY_NAME + " TEXT,"
                + KEY_TITLE + " TEXT,"
                + KEY_TITLE_BIG + " TEXT,"
                + KEY_TEXT + " TEXT,"
                + KEY_SUBTEXT + " TEXT,"
                + KEY_INFO_TEXT + " TEXT,"
                + KEY_SUMMARY_TEXT + " TEXT,"
                + KEY_BIG_TEXT + " TEXT,"
                + KEY_SMALL_ICON + " BLOB,"
                + KEY_LARGE_ICON + " BLOB,"
                + KEY_LARGE_ICON_BIG + " BLOB,"
                + KEY_PICTURE + " BLOB,"
                + KEY_TEXTLINES + " TEXT,"
                + KEY_TEMPLATE + " TEXT,"
                + KEY_DISPLAY_NAME + " TEXT,"
                + KEY_CONV_TITLE + " TEXT,"
                + KEY_MESSAGE + " TEXT,"
                + KEY_TICKER + " TEXT,"
                + KEY_INTENT + " BLOB,"
                + KEY_TIME + " TEXT"
                + ")";
        db.execSQL(CREATE_JUNK_NOTI_TABLE);

        // UNIQUE makes a second insert of the same package fail instead of storing a duplicate.
        String CREATE_APPS_LIST = "CREATE TABLE " + TABLE_LIST + "("
                + KEY_NAME + " TEXT UNIQUE"
                + ")";
        db.execSQL(CREATE_APPS_LIST);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each call adds a new row, even when a row with the same package and time already exists;
     * SQLiteDatabase.insert returns -1 on failure rather than throwing.
     */
    public void addNotification(JunkNotification notification) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, notification.package_name);
        values.put(KEY_TITLE, notification.title);
        values.put(KEY_TITLE_BIG, notification.title_big);
        values.put(KEY_TEXT, notification.text);
        values.put(KEY_SUBTEXT, notification.subtext);
        values.put(KEY_INFO_TEXT, notification.infotext);
        values.put(KEY_SUMMARY_TEXT, notification.summarytext);
        values.put(KEY_BIG_TEXT, notification.bigtext);
        values.put(KEY_SMALL_ICON, notification.small_icon);
        values.put(KEY_LARGE_ICON, notification.large_icon);
        values.put(KEY_LARGE_ICON_BIG, notification.large_icon_big);
        values.put(KEY_PICTURE, notification.picture);
        values.put(KEY_TEXTLINES, notification.textlines);
        values.put(KEY_TEMPLATE, notification.template);
        values.put(KEY_DISPLAY_NAME, notification.displayname);
        values.put(KEY_CONV_TITLE, notification.conversationtitle);
        values.put(KEY_MESSAGE, notification.message);
        values.put(KEY_TICKER, notification.ticker);
        values.put(KEY_INTENT, notification.intent);
        values.put(KEY_TIME, notification.time);


        // Inserting Row
        db.insert(TABLE_JUNK_NOTI, null, values);
    }

    public JunkNotification getNotification(String packageName) {
        SQLiteDatabase db = this.getReadableDatabase();

        // all columns are read below, so the whole row is selected
        Cursor cursor = db.query(TABLE_JUNK_NOTI, null, KEY_NAME + "=?",
                new String[]{packageName}, null, null, null, null);
        // Takes the first matching row; with several rows for one package, which one comes first
        // is not fixed because the query has no ordering. Returns null when nothing matches, and
        // the cursor is closed on both paths.
        if (cursor != null && cursor.moveToFirst()) {
            JunkNotification junkNotification = new JunkNotification();
            junkNotification.package_name = cursor.getString(0);
            junkNotification.title = cursor.getString(1);
            junkNotification.title_big = cursor.getString(2);
            junkNotification.text = cursor.getString(3);
            junkNotification.subtext = cursor.getString(4);
            junkNotification.infotext = cursor.getString(5);
            junkNotification.summarytext = cursor.getString(6);
            junkNotification.bigtext = cursor.getString(7);
            junkNotification.small_icon = cursor.getBlob(8);
            junkNotification.large_icon = cursor.getBlob(9);
            junkNotification.large_icon_big = cursor.getBlob(10);
            junkNotification.picture = cursor.getBlob(11);
            junkNotification.textlines = cursor.getString(12);
            junkNotification.template = cursor.getString(13);
            junkNotification.displayname = cursor.getString(14);
            junkNotification.conversationtitle = cursor.getString(15);
            junkNotification.message = cursor.getString(16);
            junkNotification.ticker = cursor.getString(17);
            junkNotification.intent=cursor.getBlob(18);
            junkNotification.time = cursor.getString(19);
            cursor.close();

            return junkNotification;
        }else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    public List<JunkNotification> getAllJunkNotifications() {
        List<JunkNotification> junkNotificationList = new ArrayList<>();
        // time is a TEXT column, so DESC sorts as strings: "9" comes before "10". The order is
        // numeric only while every stored value has the same number of digits.
        String selectQuery = "SELECT * FROM " + TABLE_JUNK_NOTI+" ORDER BY "+KEY_TIME+" DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Blocked names are read once before the loop, so each isBlocked reflects apps_list as it
        // was at this call.
        List<String> blockedAppsList=getBlockedAppsList();

        if (cursor.moveToFirst()) {
            do {
                JunkNotification junkNotification = new JunkNotification();
                junkNotification.package_name = cursor.getString(0);
                junkNotification.title = cursor.getString(1);
                junkNotification.title_big = cursor.getString(2);
                junkNotification.text = cursor.getString(3);
                junkNotification.subtext = cursor.getString(4);
                junkNotification.infotext = cursor.getString(5);
                junkNotification.summarytext = cursor.getString(6);
                junkNotification.bigtext = cursor.getString(7);
                junkNotification.small_icon = cursor.getBlob(8);
                junkNotification.large_icon = cursor.getBlob(9);
                junkNotification.large_icon_big = cursor.getBlob(10);
                junkNotification.picture = cursor.getBlob(11);
                junkNotification.textlines = cursor.getString(12);
                junkNotification.template = cursor.getString(13);
                junkNotification.displayname = cursor.getString(14);
                junkNotification.conversationtitle = cursor.getString(15);
                junkNotification.message = cursor.getString(16);
                junkNotification.ticker = cursor.getString(17);
                junkNotification.intent=cursor.getBlob(18);
                junkNotification.time = cursor.getString(19);
                junkNotification.isBlocked=blockedAppsList.contains(junkNotification.package_name);

                junkNotificationList.add(junkNotification);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return junkNotificationList;
    }

    /**
     * Deletes every row whose time text equals the argument, so two notifications stored with the
     * same time are removed together; returns true when at least one row went.
     */
    public boolean deleteNotification(String time) {
        SQLiteDatabase db = this.getWritableDatabase();
        int i=db.delete(TABLE_JUNK_NOTI, KEY_TIME+ " = ?", new String[]{time});
        System.out.println("NotificationDB.deleteNotification "+i+" "+time);
        return i > 0;
    }

    /**
     * Empties junk_notifications only; apps_list is left as is, so the per-app switches survive.
     */
    public void cleanJunk(){
        SQLiteDatabase db = this.getWritableDatabase();
        String query="delete from "+TABLE_JUNK_NOTI;
        db.execSQL(query);
    }

    /**
     * A name already present is rejected by the UNIQUE column, and insert then returns -1 rather
     * than throwing, so repeated calls store the name once.
     */
    public void addPackageToList(String name) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);

        // Inserting Row
        db.insert(TABLE_LIST, null, values);
    }

    /**
     * A name that is not stored deletes 0 rows and raises no error.
     */
    public void deletePackageFromList(String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        int i=db.delete(TABLE_LIST, KEY_NAME+ " = ?", new String[]{name});
        System.out.println("NotificationDB.deletePackageFromList "+i);
    }

    /**
     * Builds a new ArrayList on each call from column 0 of apps_list, empty when there are no
     * rows; callers such as the adapter add to and remove from that list without touching the
     * table.
     */
    public List<String> getBlockedAppsList() {
        List<String> blockedAppsList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_LIST;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                blockedAppsList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return blockedAppsList;
    }

    public void addPredefinedBlockedList() {
    }
}
