/*
 * A LinearLayout that works as one button (an icon and texts inside): it is clickable and dims
 * while pressed, like MtaxiButton (PressDim).
 */
package com.obtetec.gettaxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.widget.LinearLayout;

public class MtaxiLinearLayoutButton extends LinearLayout {

    private final PressDim pressDim = new PressDim();

    public MtaxiLinearLayoutButton(Context context) {
        this(context, null);
    }

    public MtaxiLinearLayoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pressDim.onTouchEvent(this, event);
        return super.onTouchEvent(event);
    }
}
