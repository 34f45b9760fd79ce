/*
 * The app's button. It dims while pressed, as touch feedback, and a disabled button is drawn
 * faded so it reads as unavailable.
 */
package com.obtetec.gettaxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

public class MtaxiButton extends AppCompatButton {

    private final PressDim pressDim = new PressDim();

    public MtaxiButton(Context context) {
        super(context);
    }

    public MtaxiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MtaxiButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pressDim.onTouchEvent(this, event);
        return super.onTouchEvent(event);
    }
}
