/*
 * Base RecyclerView adapter that records which positions are selected and declares the
 * list-editing methods that subclasses must supply. toggleSelection flips one position and asks
 * RecyclerView to rebind that row, so the row's look can follow its selection state.
 */
package com.main.callinglock.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import com.main.callinglock.item.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that keeps which positions are selected.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Holds only true entries, because deselecting deletes the key, so size() equals the number of
     * selected rows.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    public boolean isSelected(int position) {
        // Positions that were never stored count as not selected.
        return selectedItems.get(position, false);
    }

    public void toggleSelection(int position) {
        if (isSelected(position)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        // Rebinds just this row so that its selected look is redrawn.
        notifyItemChanged(position);
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public abstract void addItem(ListItem listItem);

    public abstract void setListItems(ArrayList<ListItem> listItems);

    public abstract List<ListItem> getListItems();

    public abstract ListItem getItem(int i);

    public abstract void removeItem(int position);

    public abstract void removeItems(List<Integer> positions);
}
