/*
 * An ImageView the user can zoom with two fingers (1x to 4x) and move while zoomed; a double tap
 * goes back to the whole picture. The picture starts fitted in the view.
 */
package com.obtetec.gettaxi.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PinchImageView extends AppCompatImageView {

    /**
     * Zoom is measured against the fitted picture, so 4 means four times the size it has when it
     * first fits the view.
     */
    private static final float MAX_SCALE = 4f;

    /**
     * baseMatrix fits the picture to the view, zoomMatrix holds the user's zoom and pan on top of
     * it, and drawMatrix is their product, which is what gets drawn. Keeping them apart lets a
     * double tap drop the zoom while the fit stays.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        super(context);
        init(context);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getZoom();
                // The factor is clamped so the resulting zoom stays between 1 and MAX_SCALE. At
                // zoom 3 a gesture factor of 2 is cut to 4/3, and at zoom 1 a factor of 0.5 is
                // raised to 1. Scaling about the focus keeps the point between the fingers in
                // place.
                float factor = Math.max(1f / current, Math.min(detector.getScaleFactor(), MAX_SCALE / current));
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At zoom 1 the whole picture fits, so a drag is left unhandled.
                if (getZoom() <= 1f) return false;
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Single taps are turned into clicks here because onTouchEvent never hands events
                // to the base class.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomMatrix.reset();
                applyMatrix();
                return true;
            }
        });
    }

    private float getZoom() {
        float[] v = new float[9];
        zoomMatrix.getValues(v);
        // Only MSCALE_X is read; the zoom is scaled with equal factors on both axes, so X and Y
        // agree.
        return v[Matrix.MSCALE_X];
    }

    /**
     * Keeps the zoomed picture over the view: no gap opens at an edge while it is larger than the
     * view.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        // The picture's intrinsic rectangle is mapped through drawMatrix to get its drawn bounds.
        // Only an axis where the picture is larger than the view is corrected. For example, a view
        // 500 wide with the picture mapped from 30 to 1030 gives dx = -30.
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0, dy = 0;
            if (rect.width() > getWidth()) {
                if (rect.left > 0) dx = -rect.left;
                else if (rect.right < getWidth()) dx = getWidth() - rect.right;
            }
            if (rect.height() > getHeight()) {
                if (rect.top > 0) dy = -rect.top;
                else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;
            }
            // The shift also goes into zoomMatrix, so the next gesture starts from the corrected
            // position.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    private void fitPicture() {
        // The super constructor may set a picture before this view's own fields exist.
        if (scaleDetector == null) return;
        Drawable d = getDrawable();
        baseMatrix.reset();
        zoomMatrix.reset();
        // Without a picture, a size or a width, the base stays identity and the picture draws at
        // its intrinsic size from the top left. Otherwise CENTER scales it to fit and centres it,
        // so a 1000x500 picture in a 500x500 view gets scale 0.5 and a 125 px top offset.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture, like a new view size, drops any zoom and refits.
        fitPicture();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitPicture();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of each gesture coming after ACTION_DOWN, and both
        // detectors see every event.
        return true;
    }
}
