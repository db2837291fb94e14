/*
 * Robolectric tests for DBHelper against a real SQLite database in the test application's context.
 * They cover table creation, keeping rows across close and reopen, upgrading a version-6 file,
 * inserts per tab, number lookup with and without a country code, and deletes. rows turns a cursor
 * into strings joined by "|", so a whole table can be compared in one assertion. tearDown closes
 * the shared helper after each test.
 */
package com.main.callinglock.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.main.callinglock.item.ListItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private DBHelper db() {
        return DBHelper.getDBInstance(context);
    }

    /** Each row of the cursor as its columns joined by '|', in row order; closes the cursor. */
    private static List<String> rows(Cursor cursor) {
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            // getString of a NULL column gives null, which StringBuilder appends as "null".
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.append(i == 0 ? "" : "|").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }

    @After
    public void tearDown() {
        DBHelper.closeDBHelper();
    }

    @Test
    public void createsTablesAndKeepsRowsAcrossCloseAndReopen() {
        // android_metadata is the table Android adds to each database; it is left out so that only
        // the four app tables are compared.
        assertEquals(Arrays.asList("Blacklist", "Log", "Starts_With", "Whitelist"), rows(db().getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name != 'android_metadata' ORDER BY name", null)));
        db().insertListRecording(0, new ListItem("Ann", "111", null, "1", null));

        // Closing and then calling db() again shows the Blacklist row was stored in the database
        // file.
        DBHelper.closeDBHelper();

        // Blacklist rows have four columns: name, number, contact id and time, with no block
        // method.
        assertEquals(Collections.singletonList("Ann|111|null|1"), rows(db().getAllItems(DBHelper.BLACKLIST_TABLE_NAME)));
    }

    @Test
    public void upgradeAddsStartsWithAndKeepsRows() {
        // Builds by hand a version-6 CallBlocker.db that has a Whitelist table but no Starts_With
        // table.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("CallBlocker.db"), null);
        old.execSQL("CREATE TABLE Whitelist (name TEXT, number TEXT, contact_id TEXT, time TEXT)");
        old.execSQL("INSERT INTO Whitelist VALUES ('Ann', '111', NULL, '1')");
        old.setVersion(6);
        old.close();

        // A non-negative result shows that the Starts_With table exists after the upgrade; the
        // test also expects Ann kept and the version raised to 7.
        assertTrue(db().insertStartWithRecording("11", "1") >= 0);
        assertEquals(Collections.singletonList("Ann|111|null|1"), rows(db().getAllItems(DBHelper.WHITELIST_TABLE_NAME)));
        assertEquals(7, db().getReadableDatabase().getVersion());
    }

    @Test
    public void reopenKeepsVersionWhenVersionCodeIsHigher() {
        // Raises the package versionCode to 8; the database version is still expected to be 7.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 8;
        db().getReadableDatabase();
        DBHelper.closeDBHelper();

        assertEquals(7, db().getReadableDatabase().getVersion());
    }

    @Test
    public void recordsByTabWithNameFallbackAndBlockMethodOnLogOnly() {
        // A null name is stored as the number ("111|111"), and the block method is dropped because
        // Blacklist has no column for it.
        assertTrue(db().insertListRecording(0, new ListItem(null, "111", "5", "1", "silence")) >= 0);
        db().insertListRecordingAsList(2, new ArrayList<>(Arrays.asList(
                new ListItem("", "222", null, "2", "hang up"), new ListItem("Cy", "333", null, "3", null))));

        assertEquals(Collections.singletonList("111|111|5|1"), rows(db().getAllItems(DBHelper.BLACKLIST_TABLE_NAME)));
        // Log rows keep the block method; an empty name also falls back to the number, and Cy's
        // null block method is stored as null.
        assertEquals(Arrays.asList("222|222|null|2|hang up", "Cy|333|null|3|null"), rows(db().getAllItems(DBHelper.LOG_TABLE_NAME)));
        assertEquals(Collections.<String>emptyList(), rows(db().getAllItems(DBHelper.WHITELIST_TABLE_NAME)));
    }

    @Test
    public void findsNumberAsGivenWithoutAndWithCountryCode() {
        db().insertListRecording(1, new ListItem("Ann", "+441234", null, "1", null));
        db().insertListRecording(1, new ListItem("Bob", "5678", null, "2", null));

        // Lookups should match the exact number, "1234" against stored "+441234" by adding the
        // code, and "+445678" against stored "5678" by removing it.
        assertEquals(1, rows(db().getListDataByNumber(1, "+441234", "+44")).size());
        assertEquals(Collections.singletonList("Ann|+441234|null|1"), rows(db().getListDataByNumber(1, "1234", "+44")));
        assertEquals(Collections.singletonList("Bob|5678|null|2"), rows(db().getListDataByNumber(1, "+445678", "+44")));
        // The lookup searches only the table of the given tab, so the Blacklist finds nothing.
        assertEquals(0, rows(db().getListDataByNumber(0, "1234", "+44")).size());
    }

    @Test
    public void clearsOneList() {
        db().insertListRecording(0, new ListItem("Ann", "111", null, "1", null));
        db().insertListRecording(1, new ListItem("Bob", "222", null, "2", null));

        // The returned count is 1, and the Whitelist row is left in place.
        assertEquals(1, (int) db().deleteListAllRecordings(0));

        assertEquals(0, rows(db().getAllItems(DBHelper.BLACKLIST_TABLE_NAME)).size());
        assertEquals(1, rows(db().getAllItems(DBHelper.WHITELIST_TABLE_NAME)).size());
    }

    @Test
    public void deleteByTimeRemovesStartsWithRowsForListsOnly() {
        db().insertListRecording(0, new ListItem("Ann", "111", null, "1", null));
        db().insertListRecording(2, new ListItem("Bob", "222", null, "2", "hang up"));
        db().insertStartWithRecording("11", "1");
        db().insertStartWithRecording("22", "2");

        // Deleting the Log row with time "2" leaves Starts_With "22|2" in place.
        assertEquals(1, (int) db().deleteItemByTime(2, "2"));
        assertEquals(Arrays.asList("11|1", "22|2"), rows(db().getAllItems(DBHelper.STARTS_WITH_TABLE_NAME)));

        // Deleting a Blacklist row by time "1" also removes the Starts_With row whose time is "1".
        assertEquals(1, (int) db().deleteItemByTime(0, "1"));
        assertEquals(Collections.singletonList("22|2"), rows(db().getAllItems(DBHelper.STARTS_WITH_TABLE_NAME)));
        assertEquals(0, rows(db().getAllItems(DBHelper.BLACKLIST_TABLE_NAME)).size());
    }
}
