/*
 * A RecyclerView that reports taps on its rows: the listener gets the row's view, its adapter
 * position and the adapter's view type for that row (so a list with several kinds of rows can
 * tell a work from the "call another car" row).
 */
package com.obtetec.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class ClickableRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onClick(View view, int position, int id);
    }

    private OnItemClickListener onItemClickListener;
    private final GestureDetector gestureDetector;

    public ClickableRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ClickableRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickableRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (onItemClickListener == null || !gestureDetector.onTouchEvent(e)) return false;
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child == null) return false;
                int position = rv.getChildAdapterPosition(child);
                if (position == NO_POSITION || rv.getAdapter() == null) return false;
                // A tap that a clickable view inside the row takes (a button) stays with it.
                if (hasClickableChildUnder(child, e.getX() - child.getLeft(), e.getY() - child.getTop())) return false;
                onItemClickListener.onClick(child, position, rv.getAdapter().getItemViewType(position));
                return false;
            }
        });
    }

    private static boolean hasClickableChildUnder(View view, float x, float y) {
        if (!(view instanceof android.view.ViewGroup)) return false;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View c = group.getChildAt(i);
            if (c.getVisibility() != VISIBLE || x < c.getLeft() || x >= c.getRight() || y < c.getTop() || y >= c.getBottom())
                continue;
            if (c.isClickable() || hasClickableChildUnder(c, x - c.getLeft(), y - c.getTop())) return true;
        }
        return false;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
