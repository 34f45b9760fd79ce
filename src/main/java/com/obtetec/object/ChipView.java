/*
 * A wrapping row of chips, one per Chip of its ChipViewAdapter. Chips flow left to right and wrap
 * onto new lines. A tap on a chip calls the OnChipClickListener; a pressed chip shows the
 * selected background colour. Changes of the list made through the adapter or this view's
 * add/remove/setChipList redraw the chips.
 */
package com.obtetec.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

public class ChipView extends FlexboxLayout {
    private ChipViewAdapter mAdapter;
    private OnChipClickListener mListener;

    public ChipView(Context context) {
        // Passes on to the two-argument constructor, so the wrap setting below is made in one
        // place for both ways of creating the view.
        this(context, null);
    }

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With wrapping on, a chip that does not fit on the current line moves to the next line
        // instead of all chips being squeezed into one row.
        setFlexWrap(FlexWrap.WRAP);
    }

    public void setAdapter(ChipViewAdapter adapter) {
        mAdapter = adapter;
        // The adapter's change callback becomes this view's refresh, so any list, layout or colour
        // change made on the adapter rebuilds every chip view; only the last ChipView given this
        // adapter gets those calls.
        mAdapter.setOnChanged(this::refresh);
        refresh();
    }

    public ChipViewAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * This and the other delegating setters and list methods need setAdapter first, since mAdapter
     * is null until then.
     */
    public void setChipLayoutRes(int layoutRes) {
        mAdapter.setChipLayoutRes(layoutRes);
    }

    public void setChipBackgroundColor(int color) {
        mAdapter.setChipBackgroundColor(color);
    }

    public void setChipBackgroundColorSelected(int color) {
        mAdapter.setChipBackgroundColorSelected(color);
    }

    public void setOnChipClickListener(OnChipClickListener listener) {
        mListener = listener;
    }

    public void setChipList(List<Chip> chipList) {
        mAdapter.setChipList(chipList);
    }

    public List<Chip> getChipList() {
        return mAdapter.getChipList();
    }

    public void add(Chip chip) {
        mAdapter.add(chip);
    }

    public void remove(Chip chip) {
        mAdapter.remove(chip);
    }

    /**
     * Unlike the other delegating methods, count also works before an adapter is set, and then
     * gives 0.
     */
    public int count() {
        return mAdapter == null ? 0 : mAdapter.count();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void refresh() {
        // All chip views are dropped and built again on each change, so any state held only in a
        // chip view is lost.
        removeAllViews();
        // Without a chip layout there is nothing to inflate, so the view stays empty;
        // setChipLayoutRes itself triggers a refresh once it is set.
        if (mAdapter == null || mAdapter.getChipLayoutRes() == 0) {
            return;
        }
        for (int i = 0; i < mAdapter.count(); i++) {
            final Chip chip = mAdapter.getChip(i);
            final View view = mAdapter.getView(this, i);
            view.setOnTouchListener((v, event) -> {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(mAdapter.getChipBackgroundColorSelected());
                    mAdapter.onLayout(v, chip, true);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundColor(mAdapter.getChipBackgroundColor());
                    mAdapter.onLayout(v, chip, false);
                }
                // Returning false leaves the event to the view's own handling, so the click
                // listener below still fires on release while this listener only swaps the colour
                // and calls onLayout.
                return false;
            });
            view.setOnClickListener(v -> {
                // The listener is read at tap time, so one set after the chips were built is still
                // used.
                if (mListener != null) {
                    mListener.onChipClick(chip);
                }
            });
            addView(view);
        }
    }
}
