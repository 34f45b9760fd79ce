/*
 * A ListView that keeps touch gestures for itself. It intercepts every touch from its rows, and
 * while it reports that it can scroll it asks its parent not to take the gesture over.
 */
package com.obtetec.gettaxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class BottomSheetListView extends ListView {

    public BottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The request is sent again on each event because a parent ViewGroup clears it when a new
        // gesture starts.
        if (canScrollVertically(this)) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Tells if the given list can scroll vertically.
     *
     * @param view the list to check
     * @return true if the list is not at its top position, false otherwise.
     */
    public boolean canScrollVertically(AbsListView view) {
        if (view != null && view.getChildCount() > 0) {
            boolean canScrollUp;
            boolean canScrollDown = false;

            int firstVisibleTopPosition = 0;
            int firstVisibleTop = 0;
            int lastVisibleBottomPosition = 0;
            int childCount = 0;

            firstVisibleTopPosition = view.getFirstVisiblePosition();
            firstVisibleTop = view.getChildAt(0).getTop();
            lastVisibleBottomPosition = view.getLastVisiblePosition();
            childCount = view.getChildCount();

            // Up is blocked only when item 0 is first and its top is at 0. canScrollDown is
            // checked only when up is possible, so at the very top this method returns false.
            canScrollUp = !(firstVisibleTopPosition == 0 && firstVisibleTop == 0);
            if (canScrollUp) {
                canScrollDown = (lastVisibleBottomPosition == childCount);
            }

            return canScrollUp || canScrollDown;
        }
        return false;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

}
