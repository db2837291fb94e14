/*
 * Static helpers that show a short toast and map a tab position to its table name.
 */
package com.main.callinglock.utils;

import android.content.Context;
import android.widget.Toast;

import com.main.callinglock.db.DBHelper;

public class Utilities {

    // Indexed by tab position: 0 Blacklist, 1 Whitelist, 2 Log.
    private static final String[] TABLE_NAMES = {
            DBHelper.BLACKLIST_TABLE_NAME, DBHelper.WHITELIST_TABLE_NAME, DBHelper.LOG_TABLE_NAME};

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static String getTableName(int tabPosition) {
        // Valid positions are 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
        return TABLE_NAMES[tabPosition];
    }
}
