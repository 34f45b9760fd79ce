/*
 * A ConstraintLayout that works as one button (an icon and texts inside): it is clickable and dims
 * while pressed, like MtaxiButton.
 */
package com.obtetec.gettaxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class MtaxiConstraintLayoutButton extends ConstraintLayout {

    private float restAlpha = 1f;

    public MtaxiConstraintLayoutButton(Context context) {
        this(context, null);
    }

    public MtaxiConstraintLayoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClickable() && isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    restAlpha = getAlpha();
                    setAlpha(restAlpha * 0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setAlpha(restAlpha);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
