/*
 * Opens the app's SQLite database through one shared helper and reads and writes its four tables:
 * Blacklist and Whitelist, Log, which has an extra block_method column, and Starts_With, which
 * holds only a number and a time. Callers pick a list table by tab position, which
 * Utilities.getTableName turns into a table name. Rows are written as text, and list rows are
 * deleted by their time string. Deleting from Blacklist or Whitelist also deletes Starts_With rows
 * with the same time. The public data methods are synchronized on the shared instance, so calls
 * from several threads run one at a time.
 */
package com.main.callinglock.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.main.callinglock.utils.Utilities;
import com.main.callinglock.item.ListItem;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class DBHelper extends SQLiteOpenHelper {

    public static final String LOG_TABLE_NAME = "Log";
    public static final String BLACKLIST_TABLE_NAME = "Blacklist";
    public static final String WHITELIST_TABLE_NAME = "Whitelist";
    public static final String STARTS_WITH_TABLE_NAME = "Starts_With";
    public static final String LIST_COLUMN_CONTACT_ID = "contact_id";
    public static final String LIST_COLUMN_NUMBER = "number";
    public static final String LIST_COLUMN_NAME = "name";
    public static final String LIST_COLUMN_TIME = "time";
    public static final String LIST_COLUMN_BLOCK_METHOD = "block_method";
    private static DBHelper dbHelperInstance = null;
    private static final String DATABASE_NAME = "CallBlocker.db";
    /**
     * Not final: the constructor overwrites it with the app's versionCode, and onUpgrade compares
     * against it.
     */
    private static int databaseVersion = 7;

    /**
     * Keeps the application context, not the caller's, since the instance lives until
     * closeDBHelper.
     */
    public static synchronized DBHelper getDBInstance(Context context) {
        if(dbHelperInstance == null) {
            dbHelperInstance = new DBHelper(context.getApplicationContext());
        }
        return dbHelperInstance;
    }

    /**
     * Closes the database; the next getDBInstance builds a new helper that opens it again.
     */
    public static synchronized void closeDBHelper() {
        if (dbHelperInstance != null) {
            dbHelperInstance.close();
            dbHelperInstance = null;
        }
    }

    private DBHelper(Context context)
    {
        // Every helper opens the database at version 7, also after closeDBHelper; databaseVersion
        // takes the app's versionCode below.
        super(context, DATABASE_NAME , null, 7);
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            databaseVersion = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            databaseVersion = 7;
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE " + BLACKLIST_TABLE_NAME + " ("
                + LIST_COLUMN_NAME + " TEXT, "
                + LIST_COLUMN_NUMBER + " TEXT, "
                + LIST_COLUMN_CONTACT_ID + " TEXT, "
                + LIST_COLUMN_TIME + " TEXT " + ")";
        db.execSQL(query);
        query = "CREATE TABLE " + WHITELIST_TABLE_NAME + " ("
                + LIST_COLUMN_NAME + " TEXT, "
                + LIST_COLUMN_NUMBER + " TEXT, "
                + LIST_COLUMN_CONTACT_ID + " TEXT, "
                + LIST_COLUMN_TIME + " TEXT " + ")";
        db.execSQL(query);
        query = "CREATE TABLE " + LOG_TABLE_NAME + " ("
                + LIST_COLUMN_NAME + " TEXT, "
                + LIST_COLUMN_NUMBER + " TEXT, "
                + LIST_COLUMN_CONTACT_ID + " TEXT, "
                + LIST_COLUMN_TIME + " TEXT, "
                + LIST_COLUMN_BLOCK_METHOD + " TEXT " + ")";
        db.execSQL(query);
        query = "CREATE TABLE " + STARTS_WITH_TABLE_NAME + " ("
                + LIST_COLUMN_NUMBER + " TEXT, "
                + LIST_COLUMN_TIME + " TEXT " + ")";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Runs only on an upgrade to version 7; for example, from version 6 with versionCode 7, 6
        // < 7 creates the table. IF NOT EXISTS makes a repeat run do nothing.
        if (oldVersion < databaseVersion) {
            String query = "CREATE TABLE IF NOT EXISTS " + STARTS_WITH_TABLE_NAME + " ("
                    + LIST_COLUMN_NUMBER + " TEXT, "
                    + LIST_COLUMN_TIME + " TEXT " + ")";
            db.execSQL(query);
        }

    }


    private synchronized long insertListRecording(int tabPosition, String name, String number, String contact_id, String time, String blockMethod){

        String tableName = Utilities.getTableName(tabPosition);
        // An empty or null name is stored as the number; for example name "" with number "555"
        // stores name "555".
        String nameOfItem = (name == null || name.isEmpty())? number : name;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(LIST_COLUMN_NAME, nameOfItem);
        contentValues.put(LIST_COLUMN_NUMBER, number);
        contentValues.put(LIST_COLUMN_CONTACT_ID, contact_id);
        contentValues.put(LIST_COLUMN_TIME, time);

        // Only Log has a block_method column, so adding it for any other table would make the
        // insert fail.
        if (blockMethod != null && tableName.equals(LOG_TABLE_NAME)) {
            contentValues.put(LIST_COLUMN_BLOCK_METHOD, blockMethod);
        }

        // Returns the new row ID, or -1 if the insert fails.
        return db.insert(tableName, null, contentValues);

    }

    public synchronized long insertListRecording(int tabPosition, ListItem item){
        return insertListRecording(tabPosition, item.getTextName(), item.getTextNumber(), item.getContact_id(), item.getTimeInMillis(), item.getBlockMethod());
    }

    public synchronized long insertListRecordingAsList(int tabPosition, ArrayList<ListItem> items) {
        // Returns only the result of the last insert, or -1 when the list is empty.
        long info = -1;
        for (ListItem item : items) {
            info = insertListRecording(tabPosition, item);
        }
        return info;
    }

    public synchronized long insertStartWithRecording(String number, String time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(LIST_COLUMN_NUMBER, number);
        contentValues.put(LIST_COLUMN_TIME, time);
        return db.insert(STARTS_WITH_TABLE_NAME, null, contentValues);
    }

    /**
     * table_name is placed into the SQL as given, so it must name an existing table; the caller
     * must close the returned Cursor.
     */
    public synchronized Cursor getAllItems(String table_name){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT  * FROM " + table_name;
        return db.rawQuery(query, null);
    }

    public synchronized Cursor getListDataByNumber(int tabPosition, String number, String countryCode){
        SQLiteDatabase db = this.getReadableDatabase();
        String tableName = Utilities.getTableName(tabPosition);
        // Matches the number as given, without the country code and with it prepended
        String query = "SELECT * FROM " + tableName
                + " WHERE "
                + LIST_COLUMN_NUMBER + " = ?"
                + " OR "
                + LIST_COLUMN_NUMBER + " = ?"
                + " OR "
                + LIST_COLUMN_NUMBER + " = ?";
        // countryCode is taken literally; for example number "+441234", code "+44" matches "1234".
        return db.rawQuery(query, new String[]{number, number.replaceFirst(Pattern.quote(countryCode), ""), countryCode + number});
    }

    public synchronized Integer deleteListAllRecordings (int tabPosition){
        String tableName = Utilities.getTableName(tabPosition);
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting with a null where clause removes every row and returns the number of rows
        // removed.
        return db.delete(tableName, null, null);
    }

    public synchronized Integer deleteItemByTime(int tabPosition, String item_time) {
        String tableName = Utilities.getTableName(tabPosition);
        SQLiteDatabase db = this.getWritableDatabase();
        // With no % or _ in item_time, LIKE matches only rows whose time equals it, for example
        // "1700" matches "1700" but not "17001".
        String where = LIST_COLUMN_TIME + " LIKE ?";
        if (tableName.equals(BLACKLIST_TABLE_NAME) || tableName.equals(WHITELIST_TABLE_NAME)) {
            db.delete(STARTS_WITH_TABLE_NAME, where, new String[]{item_time});
        }

        // The count covers only the list table, not any Starts_With rows deleted above.
        return db.delete(tableName, where, new String[]{item_time});
    }

}
