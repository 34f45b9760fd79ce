/*
 * The touch feedback of the app's buttons: a clickable, enabled view dims to half its alpha while
 * pressed and gets its alpha back when let go.
 */
package com.obtetec.gettaxi.view;

import android.view.MotionEvent;
import android.view.View;

final class PressDim {

    private float restAlpha = 1f;

    void onTouchEvent(View view, MotionEvent event) {
        if (view.isClickable() && view.isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    restAlpha = view.getAlpha();
                    view.setAlpha(restAlpha * 0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setAlpha(restAlpha);
                    break;
            }
        }
    }
}
