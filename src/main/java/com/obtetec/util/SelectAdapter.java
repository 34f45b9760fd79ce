/*
 * A list adapter with one selected row: a tap on a row selects it and tells the listener; the
 * subclass draws rows by comparing their position with selected.
 */
package com.obtetec.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.TaxiApp;

import java.util.Objects;

/**
 * Keeps one selected row by position. A tap looks up the holder's current adapter position, calls
 * select to redraw the old and new rows, and then tells the listener. Subclasses bind their rows
 * and read selected. The diff callback compares items by identity for sameness and by equals for
 * content.
 */
public abstract class SelectAdapter<T, VH extends RecyclerView.ViewHolder> extends ListAdapter<T, VH> {

    public interface OnSelectListener {
        void onSelect(int position);
    }

    /**
     * The selected position, -1 for none.
     */
    public int selected = -1;
    public OnSelectListener onSelectListener;

    public SelectAdapter() {
        super(new DiffUtil.ItemCallback<T>() {
            @Override
            public boolean areItemsTheSame(@NonNull T oldItem, @NonNull T newItem) {
                // Identity, not equals: an equal but new object counts as a different item, so it
                // is removed and inserted rather than changed in place.
                return oldItem == newItem;
            }

            @Override
            public boolean areContentsTheSame(@NonNull T oldItem, @NonNull T newItem) {
                return Objects.equals(oldItem, newItem);
            }
        });
    }

    public TaxiApp getApp() {
        return (TaxiApp) TaxiApp.getAppContext();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void select(int position) {
        int old = selected;
        selected = position;
        // Both bounds are checked because selected may be -1 or past the end after the list
        // shrinks; select(2) from 0 redraws rows 0 and 2, while select(-1) redraws only the old
        // row.
        if (old >= 0 && old < getItemCount()) notifyItemChanged(old);
        if (position >= 0 && position < getItemCount()) notifyItemChanged(position);
    }

    public T getSelectedItem() {
        // Null with no selection, or when selected falls outside the current list.
        return selected >= 0 && selected < getItemCount() ? getItem(selected) : null;
    }

    /**
     * A subclass that overrides this must call super, or its rows get no tap handling.
     */
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time rather than captured at bind, because rows can move after binding;
            // NO_POSITION means the row is being removed.
            int p = holder.getBindingAdapterPosition();
            if (p == RecyclerView.NO_POSITION) return;
            select(p);
            if (onSelectListener != null) onSelectListener.onSelect(p);
        });
    }
}
