/*
 * Loads every Whitelist row into ListItem objects when the activity is created, hands them to a
 * WhitelistAdapter, and shows them in a RecyclerView that fills the screen. The activity also
 * receives the adapter's row clicks. A long press always toggles a row's selection. A plain tap
 * toggles a row only while at least one row is already selected.
 */
package com.main.callinglock;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.main.callinglock.adapter.WhitelistAdapter;
import com.main.callinglock.db.DBHelper;
import com.main.callinglock.item.ListItem;

import java.util.ArrayList;

/**
 * The start: shows the Whitelist table.
 */
public class MainActivity extends Activity implements WhitelistAdapter.ViewHolder.ClickListener {

    /**
     * Kept after onCreate so that the click callbacks can read and change the adapter's selection.
     */
    private WhitelistAdapter whitelistAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The table is read only once, here, so rows written to the database later are not shown
        // until the activity is created again.
        ArrayList<ListItem> listItems = new ArrayList<>();
        Cursor cursor = DBHelper.getDBInstance(this).getAllItems(DBHelper.WHITELIST_TABLE_NAME);
        while (cursor.moveToNext()) {
            // Whitelist rows have no block-method column, so that field is null;
            // getColumnIndexOrThrow throws if any other expected column is missing.
            listItems.add(new ListItem(
                    cursor.getString(cursor.getColumnIndexOrThrow(DBHelper.LIST_COLUMN_NAME)),
                    cursor.getString(cursor.getColumnIndexOrThrow(DBHelper.LIST_COLUMN_NUMBER)),
                    cursor.getString(cursor.getColumnIndexOrThrow(DBHelper.LIST_COLUMN_CONTACT_ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(DBHelper.LIST_COLUMN_TIME)),
                    null));
        }
        // Closed as soon as it has been read, because the adapter gets the copied list and never
        // the cursor.
        cursor.close();

        whitelistAdapter = new WhitelistAdapter(listItems, this);
        // Built in code with no layout file; setContentView makes it the only child of the content
        // view, which the tests rely on to find it.
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(whitelistAdapter);
        setContentView(recyclerView);
    }

    @Override
    public void onItemClicked(int position) {
        // With 0 rows selected a tap is ignored; after a long press makes the count 1, tapping
        // another row adds it to the selection.
        if (whitelistAdapter.getSelectedItemCount() > 0) {
            whitelistAdapter.toggleSelection(position);
        }
    }

    @Override
    public boolean onItemLongClicked(int position) {
        whitelistAdapter.toggleSelection(position);
        // Returning true marks the long press as consumed.
        return true;
    }
}
