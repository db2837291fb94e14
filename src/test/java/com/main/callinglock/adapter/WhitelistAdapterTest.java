/*
 * Tests for WhitelistAdapter covering adding items, rejecting a duplicate number, removing one or
 * several rows, replacing the whole list, and showing contact photos. The adapter under test is
 * the one MainActivity creates, reached through MainActivityTest.start. Each test checks the
 * adapter's items and also the Whitelist table, which numbers reads back in row order. tearDown
 * closes the shared DBHelper after every test.
 */
package com.main.callinglock.adapter;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;

import com.main.callinglock.R;
import com.main.callinglock.db.DBHelper;
import com.main.callinglock.item.ListItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.main.callinglock.MainActivityTest.ACCOUNT;
import static com.main.callinglock.MainActivityTest.iconOf;
import static com.main.callinglock.MainActivityTest.insert;
import static com.main.callinglock.MainActivityTest.row;
import static com.main.callinglock.MainActivityTest.start;
import static com.main.callinglock.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WhitelistAdapterTest {

    private static DBHelper db() {
        return DBHelper.getDBInstance(RuntimeEnvironment.getApplication());
    }

    /** The numbers in a table, in row order. */
    private static List<String> numbers(String table) {
        List<String> numbers = new ArrayList<>();
        Cursor cursor = db().getAllItems(table);
        while (cursor.moveToNext()) {
            numbers.add(cursor.getString(cursor.getColumnIndex(DBHelper.LIST_COLUMN_NUMBER)));
        }
        cursor.close();
        return numbers;
    }

    private static ListItem item(String name, String number, String time) {
        return new ListItem(name, number, null, time, null);
    }

    @After
    public void tearDown() {
        DBHelper.closeDBHelper();
    }

    @Test
    public void addItemToEmptyListWritesAndShowsItAndReportsAFailedInsert() {
        RecyclerView list = start();
        WhitelistAdapter adapter = (WhitelistAdapter) list.getAdapter();

        // Adding to an empty list writes the row straight away.
        adapter.addItem(item("Ann", "111", "1"));
        assertEquals(Collections.singletonList("111"), numbers(DBHelper.WHITELIST_TABLE_NAME));
        // Dropping the table makes the next insert fail; the test then expects an "Error!" toast,
        // with position 0 still showing Ann.
        db().getWritableDatabase().execSQL("DROP TABLE " + DBHelper.WHITELIST_TABLE_NAME);
        adapter.addItem(item("Bob", "222", "2"));

        assertEquals("Error!", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", text(row(list, 0), R.id.contact_name));
    }

    @Test
    public void addDuplicateNumberShowsToastAndAddsNothing() {
        insert("Ann", "111", "1");
        WhitelistAdapter adapter = (WhitelistAdapter) start().getAdapter();

        // Same number 111 but a different name and time; ListItem equality looks only at the
        // number, so this counts as a duplicate.
        adapter.addItem(item("Other", "111", "2"));

        // The expected result is no new item, no new table row, and the duplicate_number toast.
        assertEquals(1, adapter.getItemCount());
        assertEquals(Collections.singletonList("111"), numbers(DBHelper.WHITELIST_TABLE_NAME));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.duplicate_number), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removeItemDeletesRowAndItsStartsWithRows() {
        insert("Ann", "111", "1");
        insert("Bob", "222", "2");
        // These Starts_With rows share the times "1" and "2" with Ann and Bob, so removing Ann
        // should remove only the row with time "1", leaving "22".
        db().insertStartWithRecording("11", "1");
        db().insertStartWithRecording("22", "2");
        WhitelistAdapter adapter = (WhitelistAdapter) start().getAdapter();

        adapter.removeItem(0);

        assertEquals("222", adapter.getItem(0).getTextNumber());
        assertEquals(Collections.singletonList("222"), numbers(DBHelper.WHITELIST_TABLE_NAME));
        assertEquals(Collections.singletonList("22"), numbers(DBHelper.STARTS_WITH_TABLE_NAME));
    }

    @Test
    public void removeItemsRemovesEachRunInOneRange() {
        for (int i = 0; i < 5; i++) {
            // Five rows with numbers 100 to 104 and times 0 to 4.
            insert("", "10" + i, String.valueOf(i));
        }
        WhitelistAdapter adapter = (WhitelistAdapter) start().getAdapter();
        final List<String> ranges = new ArrayList<>();
        // Records each removal that the adapter reports, as "start+count".
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                ranges.add(positionStart + "+" + itemCount);
            }
        });

        // For positions 0, 3, 1, the expected ranges are "3+1" and then "0+2": removal runs from
        // the highest position down, so earlier removals do not shift later positions, and
        // neighbours 0 and 1 merge into one range.
        adapter.removeItems(new ArrayList<>(Arrays.asList(0, 3, 1)));

        assertEquals(Arrays.asList("3+1", "0+2"), ranges);
        // These items are built with a different time, but they still match because equality
        // compares only the numbers 102 and 104.
        assertEquals(Arrays.asList(item("", "102", ""), item("", "104", "")), adapter.getListItems());
        assertEquals(Arrays.asList("102", "104"), numbers(DBHelper.WHITELIST_TABLE_NAME));
    }

    @Test
    public void setListItemsShowsNewListAndTableHoldsIt() {
        // Runs AsyncTasks on the calling thread, so any database write started by setListItems has
        // finished before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        insert("Ann", "111", "1");
        RecyclerView list = start();

        ((WhitelistAdapter) list.getAdapter()).setListItems(new ArrayList<>(Arrays.asList(item("Bob", "222", "2"), item("Cy", "333", "3"))));

        assertEquals("Cy", text(row(list, 1), R.id.contact_name));
        // The table holds exactly the new list; Ann's row is gone.
        assertEquals(Arrays.asList("222", "333"), numbers(DBHelper.WHITELIST_TABLE_NAME));
    }

    @Test
    public void rowShowsContactPhotoOnlyWhereTheContactHasOne() {
        // Contact ids are 5 and 6; a photo is set up only for contact 5.
        db().insertListRecording(1, new ListItem("Ann", "111", "5", "1", null));
        db().insertListRecording(1, new ListItem("Bob", "222", "6", "2", null));
        RoboCursor photo = new RoboCursor();
        photo.setColumnNames(Collections.singletonList(ContactsContract.Contacts.Photo.PHOTO));
        // A single photo row holding a one-byte blob.
        photo.setResults(new Object[][]{{new byte[]{1}}});
        Uri photoUri = Uri.parse("content://com.android.contacts/contacts/5/photo");
        ShadowContentResolver contacts = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        contacts.setCursor(photoUri, photo);
        // The fake resolver also answers an input-stream open on the same URI, backed by a real
        // image resource.
        contacts.registerInputStream(photoUri, RuntimeEnvironment.getApplication().getResources().openRawResource(R.mipmap.ic_check_box_black_24dp));

        RecyclerView list = start();

        // Row 0 (contact 5) no longer shows the default icon, while row 1 (contact 6, no photo)
        // keeps it.
        assertNotEquals(ACCOUNT, iconOf(row(list, 0)));
        assertEquals(ACCOUNT, iconOf(row(list, 1)));
    }
}
