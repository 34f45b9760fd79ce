/*
 * A TextView that shows an old price struck through: a line across the text in the colour set by
 * setPaintColor (transparent hides it).
 */
package com.obtetec.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Strikes through only the first laid-out line; a text that wraps keeps any later lines unstruck.
 */
public class StrikeThroughSpanTextView extends AppCompatTextView {

    /**
     * Paint for the strike line: grey and a 2dp stroke by default, so a screen density of 3 gives
     * a 6-pixel line.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StrikeThroughSpanTextView(Context context) {
        // Passes null attributes so the one-argument path still reaches the constructor that sets
        // up the paint.
        this(context, null);
    }

    public StrikeThroughSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setPaintColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line is drawn after the text so it lies on top; with no layout yet or an empty text
        // there is nothing to cross.
        super.onDraw(canvas);
        if (getLayout() == null || getText().length() == 0) return;
        // The first line's left and right edges are shifted by the compound padding so the line
        // spans just the laid-out glyphs, and y is that line's middle below the extended top
        // padding.
        float left = getCompoundPaddingLeft() + getLayout().getLineLeft(0);
        float right = getCompoundPaddingLeft() + getLayout().getLineRight(0);
        float y = getExtendedPaddingTop() + (getLayout().getLineTop(0) + getLayout().getLineBottom(0)) / 2f;
        canvas.drawLine(left, y, right, y, linePaint);
    }
}
