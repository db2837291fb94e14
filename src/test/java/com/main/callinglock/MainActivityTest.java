/*
 * Robolectric tests that start MainActivity and check the rows it shows and how clicks select
 * them. The static helpers are also imported by WhitelistAdapterTest. Rows must be inserted with
 * insert before calling start, because the activity reads the Whitelist table only in onCreate.
 * row idles the main looper first, so the pending layout has created the view holders before they
 * are looked up. tearDown releases the shared DBHelper after each test.
 */
package com.main.callinglock;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.callinglock.db.DBHelper;
import com.main.callinglock.item.ListItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Resource ids of the default contact icon and the check icon, compared with the resource each
     * row's image was loaded from.
     */
    public static final int ACCOUNT = R.mipmap.ic_account_box_black_24dp;
    public static final int CHECK = R.mipmap.ic_check_box_black_24dp;

    /** Starts the app as the launcher does and returns its list. */
    public static RecyclerView start() {
        // setup runs the activity through create, start and resume, so onCreate has already filled
        // the list.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is child 0 of the content view because MainActivity passes it straight to
        // setContentView.
        return (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The row at a position, after the pending layout has run. */
    public static View row(RecyclerView list, int position) {
        // Without running the pending layout, findViewHolderForAdapterPosition can return null for
        // rows that are not laid out yet.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static int iconOf(View row) {
        // getCreatedFromResId reports the resource the drawable came from, so a row that shows a
        // contact photo will not equal ACCOUNT.
        return shadowOf(((ImageView) row.findViewById(R.id.contact_image)).getDrawable()).getCreatedFromResId();
    }

    public static int overlayOf(View row) {
        return row.findViewById(R.id.selected_overlay).getVisibility();
    }

    public static void insert(String name, String number, String time) {
        // Tab 1 is the Whitelist; contact id and block method are left null.
        DBHelper.getDBInstance(RuntimeEnvironment.getApplication()).insertListRecording(1, new ListItem(name, number, null, time, null));
    }

    @After
    public void tearDown() {
        DBHelper.closeDBHelper();
    }

    @Test
    public void startShowsWhitelistAndSelectsByLongPressIconTapOrTapWhileSelecting() {
        insert("Ann", "111", "1");
        insert("Bob", "222", "2");
        RecyclerView list = start();

        assertEquals(2, list.getAdapter().getItemCount());
        // Bob was inserted second and appears at position 1, so rows keep their insert order.
        assertEquals("Bob", text(row(list, 1), R.id.contact_name));
        assertEquals("222", text(row(list, 1), R.id.contact_number));
        // With nothing selected, a plain tap leaves the row unchanged: default icon, overlay
        // hidden.
        row(list, 0).performClick();
        assertEquals(ACCOUNT, iconOf(row(list, 0)));
        assertEquals(View.INVISIBLE, overlayOf(row(list, 0)));

        // The long press is consumed and selects row 1, which then shows the check icon and a
        // visible overlay.
        assertTrue(row(list, 1).performLongClick());
        assertEquals(CHECK, iconOf(row(list, 1)));
        assertEquals(View.VISIBLE, overlayOf(row(list, 1)));
        // One row is now selected, so a plain tap on row 0 selects it as well.
        row(list, 0).performClick();
        assertEquals(CHECK, iconOf(row(list, 0)));
        // A tap on the contact image of a selected row deselects it.
        row(list, 0).findViewById(R.id.contact_image).performClick();
        assertEquals(ACCOUNT, iconOf(row(list, 0)));
        assertEquals(View.INVISIBLE, overlayOf(row(list, 0)));
    }
}
