/*
 * Shows a list of saved number entries in a RecyclerView with multi-select, and keeps the list in
 * step with the database for tab position 1. Each row shows a name, a number and an icon: a check
 * box when the row is selected, otherwise a contact photo or a generic account icon. Row taps and
 * long-presses go to the ClickListener given to the constructor. Adding and removing entries
 * changes the in-memory list, notifies the RecyclerView and writes to DBHelper. The Context
 * captured on attach is needed by the methods that touch the database or show toasts.
 */
package com.main.callinglock.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.callinglock.R;
import com.main.callinglock.db.DBHelper;
import com.main.callinglock.item.ListItem;
import com.main.callinglock.utils.Utilities;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WhitelistAdapter extends SelectableAdapter<WhitelistAdapter.ViewHolder> {

    private Context context;
    /**
     * Receives row taps and long-presses with the row's adapter position; may be null, in which
     * case taps do nothing and long-presses report false.
     */
    private final ViewHolder.ClickListener clickListener;
    /**
     * Held by reference and changed in place by addItem and removal, so the caller's list sees the
     * same changes.
     */
    private List<ListItem> listItems;

    public WhitelistAdapter(List<ListItem> items, final ViewHolder.ClickListener clickListener) {
        listItems = items;
        this.clickListener = clickListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // addItem, removeItem and setListItems use the context, even before any row is created.
        context = recyclerView.getContext();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Refreshes the context from the parent, which belongs to the same RecyclerView.
        context = viewGroup.getContext();
        View v = LayoutInflater.from(context)
                .inflate(R.layout.row_list, viewGroup, false);
        return new ViewHolder(v, clickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        ListItem listItem = listItems.get(i);
        viewHolder.textViewName.setText(listItem.getTextName());
        viewHolder.textViewNumber.setText(listItem.getTextNumber());
        // Rows are recycled, so the icon is cleared first and a previous row's image cannot show
        // while this row's image is chosen.
        viewHolder.iconView.setImageResource(android.R.color.transparent);

        if (isSelected(i)) {
            viewHolder.iconView.setImageResource(R.mipmap.ic_check_box_black_24dp);
        } else {

            if (listItem.getContact_id() == null) {
                viewHolder.iconView.setImageResource(R.mipmap.ic_account_box_black_24dp);
            } else {
                // contact_id must be a decimal number string here, or Long.valueOf throws
                // NumberFormatException.
                Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(listItem.getContact_id()));
                Uri photoUri = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                // The stream is used only to test whether the contact has a photo; when it is null
                // the generic icon is shown instead.
                InputStream iS = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), person);

                if (iS != null) {
                    viewHolder.iconView.setImageURI(photoUri);
                } else {
                    viewHolder.iconView.setImageResource(R.mipmap.ic_account_box_black_24dp);
                }
            }

        }

        viewHolder.selectedOverlay.setVisibility(isSelected(i) ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public void addItem(ListItem listItem) {

        // Duplicates are judged by ListItem.equals; a duplicate is neither shown nor stored, and
        // only a toast appears.
        if (!listItems.contains(listItem)) {
            listItems.add(listItem);
            // The list and the screen are updated before the insert; SQLiteDatabase.insert returns
            // -1 on failure, which only shows a toast.
            notifyDataSetChanged();
            DBHelper dbHelper = DBHelper.getDBInstance(context);
            long resultCheck = dbHelper.insertListRecording(1, listItem);
            if (resultCheck < 0) {
                Utilities.showToast(context, "Error!");
            }
        } else {
            Utilities.showToast(context, context.getString(R.string.duplicate_number));
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final TextView textViewName;
        private final TextView textViewNumber;
        private final ImageView iconView;
        private final View selectedOverlay;
        private final ViewHolder.ClickListener listener;

        ViewHolder(View v, final ViewHolder.ClickListener listener) {
            super(v);
            textViewName = v.findViewById(R.id.contact_name);
            textViewNumber = v.findViewById(R.id.contact_number);
            iconView = v.findViewById(R.id.contact_image);
            // Tapping the icon is routed to onLongClick, so a tap on the icon reports the same as
            // a long-press on the row.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLongClick(v);
                }
            });
            selectedOverlay = v.findViewById(R.id.selected_overlay);
            this.listener = listener;
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition is passed on unchecked and can be RecyclerView.NO_POSITION
                // (-1) when the holder is not bound to a position.
                listener.onItemClicked(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return listener != null && listener.onItemLongClicked(getAdapterPosition());
        }

        public interface ClickListener {
            void onItemClicked(int position);

            boolean onItemLongClicked(int position);
        }
    }

    @Override
    public void setListItems(ArrayList<ListItem> listItems) {
        // The adapter now holds the given list itself; AsyncTask.execute returns at once, so the
        // screen refreshes without waiting for the task.
        this.listItems = listItems;
        DBAsyncTask dbAsyncTask = new DBAsyncTask(1, context);
        dbAsyncTask.execute(listItems);
        notifyDataSetChanged();
    }

    @Override
    public List<ListItem> getListItems() {
        return listItems;
    }

    @Override
    public ListItem getItem(int i) {
        return listItems.get(i);
    }

    @Override
    public void removeItem(int position) {
        // The stored row is deleted before the list entry, because getItem(position) needs the
        // entry still present; every row with the same time string is deleted too.
        DBHelper dbHelper = DBHelper.getDBInstance(context);
        dbHelper.deleteItemByTime(1, getItem(position).getTimeInMillis());
        listItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void removeItems(List<Integer> positions) {
        // Sorting in descending order means each removal leaves the positions still waiting
        // unchanged; the caller's list is reordered and emptied.
        Collections.sort(positions, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return rhs - lhs;
            }
        });

        while (!positions.isEmpty()) {
            if (positions.size() == 1) {
                removeItem(positions.get(0));
                positions.remove(0);
            } else {
                int count = 1;
                // Counts a run of consecutive positions; for example [5,4,3,2] gives count 4 and
                // one removeRange(2, 4), while [7,5,4] removes 7 alone, then runs removeRange(4,
                // 2).
                while (positions.size() > count && positions.get(count).equals(positions.get(count - 1) - 1)) {
                    ++count;
                }

                if (count == 1) {
                    removeItem(positions.get(0));
                } else {
                    removeRange(positions.get(count - 1), count);
                }

                for (int i = 0; i < count; ++i) {
                    positions.remove(0);
                }
            }
        }
    }

    private void removeRange(int positionStart, int itemCount) {
        DBHelper dbHelper = DBHelper.getDBInstance(context);
        for (int i = 0; i < itemCount; ++i) {
            dbHelper.deleteItemByTime(1, getItem(positionStart).getTimeInMillis());
            // Each removal shifts the later entries down, so removing at positionStart itemCount
            // times removes the whole range.
            listItems.remove(positionStart);
        }
        notifyItemRangeRemoved(positionStart, itemCount);
    }


}
