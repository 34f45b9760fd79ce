/*
 * A ConstraintLayout that works as one button (an icon and texts inside): it is clickable and dims
 * while pressed, like MtaxiButton (PressDim).
 */
package com.obtetec.gettaxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class MtaxiConstraintLayoutButton extends ConstraintLayout {

    private final PressDim pressDim = new PressDim();

    public MtaxiConstraintLayoutButton(Context context) {
        this(context, null);
    }

    public MtaxiConstraintLayoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pressDim.onTouchEvent(this, event);
        return super.onTouchEvent(event);
    }
}
