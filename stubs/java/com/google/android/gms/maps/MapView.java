/*
 * Stand-in for the Maps SDK's MapView: the view that holds a stand-in GoogleMap and hands it to
 * getMapAsync callers on the main thread. It draws the map's polylines and markers and the open
 * info window (rendered from its view, as the SDK does) on a plain background, no tiles; a tap
 * clicks a marker or the map, a drag pans the camera.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * Touch becomes only taps and one-finger pans, so pinch, double-tap, rotate and tilt gestures,
 * which the SDK's view handles, do nothing here, and the zoom changes only through camera updates.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap infoWindow;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setBackgroundColor(0xFFE8E6E1);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }

    // The activity or fragment forwards its lifecycle; the stand-in needs only the end of it.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        map.onDestroy();
    }

    void onCameraChanged() {
        invalidate();
    }

    /** Shows the view of an info window (framed when it is only the contents), or none. */
    void showInfoWindow(View window, boolean framed) {
        infoWindow = null;
        if (window != null) {
            int pad = framed ? dp(8) : 0;
            int maxW = (getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels) - 2 * pad;
            int maxH = (getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels) - 2 * pad;
            window.measure(MeasureSpec.makeMeasureSpec(Math.max(1, maxW), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(Math.max(1, maxH), MeasureSpec.AT_MOST));
            int w = window.getMeasuredWidth(), h = window.getMeasuredHeight();
            window.layout(0, 0, w, h);
            infoWindow = Bitmap.createBitmap(Math.max(1, w + 2 * pad), Math.max(1, h + 2 * pad), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(infoWindow);
            // The frame is a plain white rectangle, without the pointer and shadow of the SDK's
            // default info window.
            if (framed) {
                canvas.drawColor(Color.WHITE);
            }
            canvas.translate(pad, pad);
            window.draw(canvas);
        }
        invalidate();
    }

    View defaultInfoContents(String title, String snippet) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String text : new String[]{title, snippet}) {
            if (text != null) {
                TextView line = new TextView(getContext());
                line.setText(text);
                line.setTextColor(text == title ? Color.BLACK : Color.DKGRAY);
                layout.addView(line);
            }
        }
        return layout;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getWidth() > 0 && getHeight() > 0) {
            map.onLaidOut();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        for (Polyline line : map.polylines) {
            if (!line.isVisible() || line.getPoints().size() < 2) {
                continue;
            }
            Path path = new Path();
            boolean first = true;
            for (LatLng point : line.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (first) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
                first = false;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers) {
            if (!marker.isVisible()) {
                continue;
            }
            Rect bounds = map.markerBounds(marker, projection);
            Bitmap icon = map.markerIcon(marker);
            paint.setAlpha(Math.round(255 * marker.getAlpha()));
            if (icon != null) {
                drawAt(canvas, icon, bounds.left, bounds.top, paint);
            } else {
                // A marker with no icon is drawn here as a red circle, not as the SDK's default
                // red pin.
                paint.setColor(Color.RED);
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 3f, paint);
            }
            paint.setAlpha(255);
        }
        Marker open = map.infoWindowMarker();
        if (open != null && infoWindow != null) {
            Rect bounds = map.markerBounds(open, projection);
            drawAt(canvas, infoWindow, bounds.centerX() - infoWindow.getWidth() / 2f, bounds.top - infoWindow.getHeight(), null);
        }
    }

    private static void drawAt(Canvas canvas, Bitmap bitmap, float left, float top, Paint paint) {
        canvas.save();
        canvas.translate(left, top);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && map.getUiSettings().isScrollGesturesEnabled()
                        && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    map.onDragStarted();
                }
                if (dragging) {
                    map.onDrag(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.onDragEnded();
                } else {
                    performClick();
                    map.onTap(Math.round(x), Math.round(y));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.onDragEnded();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
