/*
 * Mask drawn over the camera preview of the QR scanner screens: dims everything outside a centred
 * square and outlines the square the user aims the code into.
 */
package com.zijunlin.Zxing.Capture.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public final class QrcodeScannerMask extends View {

    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Recomputed on every draw from the current view size.
     */
    public final Rect frame = new Rect();

    public QrcodeScannerMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 0x99 out of 0xFF is about 60% black over the preview outside the frame.
        maskPaint.setColor(Color.argb(0x99, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4f * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // 掃描框為短邊的 2/3,置中
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        frame.set(left, top, left + side, top + side);
        // Four bands that do not overlap, top and bottom at full width and left and right only
        // beside the frame, so the dimming is even and the square stays clear.
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        // The stroke is centred on the frame edge, so half of its 4dp width falls inside the
        // square.
        canvas.drawRect(frame, framePaint);
    }
}
