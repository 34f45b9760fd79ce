/*
 * Turns a drawable resource (vector or bitmap) into a map marker icon at its own size.
 */
package com.obtetec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Draws a drawable resource into a new bitmap at the drawable's intrinsic size and wraps that
 * bitmap as a map marker icon.
 */
public class DrawableUtil {

    public static BitmapDescriptor bitmapDescriptorFromVector(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // A drawable with no intrinsic size, such as a plain colour, reports -1, and createBitmap
        // rejects a size below 1, so clamping to 1 gives a 1x1 icon instead.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        // Bounds must be set before drawing, or the drawable paints into its default empty bounds
        // and the bitmap stays blank.
        drawable.setBounds(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
