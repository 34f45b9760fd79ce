/*
 * Touch listener for a view inside a map marker's info window (see MapWrapperLayout): it shows
 * the view pressed while touched, redraws the window so the press is seen, and reports a tap
 * through onClickConfirmed with the marker whose window it is.
 */
package com.obtetec.util;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

public abstract class OnInfoWindowItemTouchListener implements View.OnTouchListener {

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Marker marker;
    private boolean pressed = false;

    private final Runnable confirmClickRunnable = new Runnable() {
        public void run() {
            if (endPress()) {
                onClickConfirmed(view, marker);
            }
        }
    };

    public OnInfoWindowItemTouchListener(View view) {
        this.view = view;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View touchedView, MotionEvent event) {
        if (0 <= event.getX() && event.getX() <= view.getWidth() && 0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;
                // The press stays visible for a moment so the user sees what was tapped.
                case MotionEvent.ACTION_UP:
                    handler.postDelayed(confirmClickRunnable, 150);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
                default:
                    break;
            }
        } else {
            // A finger that slides off the view cancels the press.
            endPress();
        }
        return false;
    }

    private void startPress() {
        if (!pressed) {
            pressed = true;
            handler.removeCallbacks(confirmClickRunnable);
            view.setPressed(true);
            if (marker != null) marker.showInfoWindow();
        }
    }

    private boolean endPress() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(confirmClickRunnable);
            view.setPressed(false);
            if (marker != null) marker.showInfoWindow();
            return true;
        }
        return false;
    }

    public abstract void onClickConfirmed(View v, Marker marker);
}
