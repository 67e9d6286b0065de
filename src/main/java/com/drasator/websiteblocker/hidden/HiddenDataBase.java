/*
 * Stores captured-image records in one SQLite table, each row holding a package string, an app
 * name, a timestamp and the image location. HiddenItem carries values both ways: insert writes its
 * fields into a row, and getAllImages rebuilds one HiddenItem per row. deleteRow removes rows by
 * image location, and removeAll empties the table. Every method opens its own connection and
 * closes it before returning, so no handle is kept between calls.
 */
package com.drasator.websiteblocker.hidden;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class HiddenDataBase extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "WebSiteBlocker";

    private static final String FILE_DIR = "WebSiteBlocker";

    // Table name
    private static final String TABLE_NAME = "hidden_image";

    // Table column names
    private static final String KEY_ID = "auto_id";
    private static final String KEY_PKG_NAME = "pkg_name";
    private static final String KEY_APP_NAME = "app_name";
    private static final String KEY_INSTL_DATE = "install_date";
    private static final String KEY_ICON = "app_icon";

    /**
     * Column order matters here: getAllImages reads by index, with auto_id at 0 and pkg_name,
     * app_name, install_date and app_icon at 1 to 4.
     */
    private String CREATE_TABLE= "CREATE TABLE " + TABLE_NAME + "("+
            "auto_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "pkg_name TEXT," +
            "app_name TEXT," +
            "install_date TEXT," +
            "app_icon TEXT)";

    public HiddenDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLiteOpenHelper calls this only when the database file does not exist yet, so the table
        // is created once.
        db.execSQL(CREATE_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void insert(HiddenItem hiddenItem) {
        // Open database connection
        SQLiteDatabase db = this.getWritableDatabase();

        // Insert values
        ContentValues values = new ContentValues();
        values.put(KEY_PKG_NAME, hiddenItem.pkgName);
        values.put(KEY_APP_NAME, hiddenItem.appName);
        // The long timestamp is put into a TEXT column, so SQLite keeps it as text; getAllImages
        // reads it back with getLong, which converts it to a number.
        values.put(KEY_INSTL_DATE, hiddenItem.install);
        values.put(KEY_ICON, hiddenItem.captureImage);
        // The image location goes into the app_icon column, which deleteRow later matches on.
        // insertWithOnConflict returns the new row id, or -1 when the row was not inserted.
        long id = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);

        System.out.println("here is the long id "+id);

        // Closing database connection
        db.close();
    }

    public ArrayList<HiddenItem> getAllImages() {
        ArrayList<HiddenItem> captureImageList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // The nested finally blocks close the cursor and then the database even if reading a
            // row throws. Errors raised while closing are swallowed, so they cannot replace an
            // exception thrown earlier.
            try {
                // Looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    // The do-while loop runs only after moveToFirst succeeds, so an empty table
                    // gives an empty list.
                    do {
                        HiddenItem hiddenItem = new HiddenItem();
                        // Index 0 (auto_id) is skipped, so the id field of each returned item
                        // keeps its default of 0.
                        hiddenItem.pkgName = cursor.getString(1);
                        hiddenItem.appName = cursor.getString(2);
                        hiddenItem.install = cursor.getLong(3);
                        hiddenItem.captureImage = cursor.getString(4);
                        // Adding item to list
                        captureImageList.add(hiddenItem);
                    } while (cursor.moveToNext());
                }
            } finally {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
        } finally {
            try {
                db.close();
            } catch (Exception ignore) {
            }
        }

        // return item list
        return captureImageList;
    }

    public void deleteRow(String location) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row whose app_icon equals location; a location with no matching row
        // deletes nothing. The value is bound as a parameter rather than joined into the SQL.
        String delQry = "DELETE FROM "+ TABLE_NAME + " WHERE "
                + KEY_ICON +"=?";

        db.execSQL(delQry, new Object[]{location});
        db.close();
    }

    public void removeAll() {
        // If whereClause is null, it will delete all rows.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        db.close();
    }
}
