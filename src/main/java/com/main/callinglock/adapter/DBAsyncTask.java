/*
 * Replaces the rows of one tab's table with the items of a given list, on AsyncTask's background
 * thread. It first deletes all of that tab's rows and then inserts the list. Only the first list
 * passed to execute is used.
 */
package com.main.callinglock.adapter;

import android.content.Context;
import android.os.AsyncTask;

import com.main.callinglock.db.DBHelper;
import com.main.callinglock.item.ListItem;

import java.util.ArrayList;

/**
 * Makes the table of a tab hold exactly the given list, off the main thread.
 */
public class DBAsyncTask extends AsyncTask<ArrayList<ListItem>, Void, Void> {

    /**
     * Tab index that DBHelper uses to choose the table: 0 Blacklist, 1 Whitelist, 2 Log, as mapped
     * in Utilities.
     */
    private final int tabPosition;
    private final Context context;

    public DBAsyncTask(int tabPosition, Context context) {
        this.tabPosition = tabPosition;
        this.context = context;
    }

    @SafeVarargs
    @Override
    protected final Void doInBackground(ArrayList<ListItem>... lists) {
        DBHelper dbHelper = DBHelper.getDBInstance(context);
        // The delete must run before the insert, or the old rows would stay beside the new ones.
        dbHelper.deleteListAllRecordings(tabPosition);
        // execute must be given at least one list, or lists[0] throws
        // ArrayIndexOutOfBoundsException.
        dbHelper.insertListRecordingAsList(tabPosition, lists[0]);
        return null;
    }
}
