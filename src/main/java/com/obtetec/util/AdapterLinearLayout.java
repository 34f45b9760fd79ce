/*
 * A LinearLayout that shows every row of a list adapter at once (for short lists inside a scroll
 * view): it rebuilds its children when the adapter's data changes and reports row taps like a
 * ListView does.
 */
package com.obtetec.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class AdapterLinearLayout extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(AdapterLinearLayout parent, View view, int position, long id);
    }

    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    /**
     * A single observer is kept so setAdapter can unregister exactly the one it registered; both a
     * change and an invalidation rebuild all rows.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillChildren();
        }

        @Override
        public void onInvalidated() {
            fillChildren();
        }
    };

    public AdapterLinearLayout(Context context) {
        super(context);
    }

    public AdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter first stops its later changes from rebuilding this layout;
        // a null adapter leaves the layout empty.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        fillChildren();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void fillChildren() {
        removeAllViews();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No convertView is passed, so each rebuild asks the adapter for a fresh view per row
            // and no row is ever reused.
            final View child = adapter.getView(i, null, this);
            // This replaces any click listener the adapter put on the row view; the position is
            // captured per row, while the listener and the item id are looked up when the row is
            // tapped.
            child.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(this, child, position, adapter.getItemId(position));
                }
            });
            addView(child);
        }
    }
}
