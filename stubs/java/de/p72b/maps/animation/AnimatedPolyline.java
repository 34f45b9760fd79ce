/*
 * Stand-in for the AnimatedPolyline library (not served by Maven): draws a route on a GoogleMap
 * as a polyline that grows from the first point to the last over the given time, eased by the
 * interpolator, and tells the listener when the run starts and ends. start() may be called again
 * after remove() for another run.
 */
package de.p72b.maps.animation;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AnimatedPolyline {
    private final GoogleMap map;
    private final List<LatLng> points;
    private final PolylineOptions options;
    private final long duration;
    private final TimeInterpolator interpolator;
    private final Animator.AnimatorListener listener;
    private final double[] distances;
    private ValueAnimator animator;
    private Polyline polyline;

    public AnimatedPolyline(GoogleMap map, List<LatLng> points, PolylineOptions options, long duration,
                            TimeInterpolator interpolator, Animator.AnimatorListener listener) {
        this.map = map;
        this.points = new ArrayList<>(points);
        this.options = options;
        this.duration = duration;
        this.interpolator = interpolator;
        this.listener = listener;
        distances = new double[this.points.size()];
        for (int i = 1; i < distances.length; i++) {
            LatLng a = this.points.get(i - 1), b = this.points.get(i);
            double dx = (b.longitude - a.longitude) * Math.cos(Math.toRadians((a.latitude + b.latitude) / 2));
            distances[i] = distances[i - 1] + Math.hypot(dx, b.latitude - a.latitude);
        }
    }

    public void start() {
        if (points.isEmpty()) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        if (polyline == null) {
            polyline = map.addPolyline(options);
        }
        showUpTo(0f);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(a -> showUpTo((float) a.getAnimatedValue()));
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /** Shows the part of the route that lies within the given share of its length. */
    private void showUpTo(float fraction) {
        if (polyline == null) {
            return;
        }
        double length = distances[distances.length - 1] * fraction;
        List<LatLng> shown = new ArrayList<>();
        shown.add(points.get(0));
        for (int i = 1; i < points.size(); i++) {
            if (distances[i] <= length) {
                shown.add(points.get(i));
                continue;
            }
            double part = (length - distances[i - 1]) / (distances[i] - distances[i - 1]);
            LatLng a = points.get(i - 1), b = points.get(i);
            shown.add(new LatLng(a.latitude + (b.latitude - a.latitude) * part, a.longitude + (b.longitude - a.longitude) * part));
            break;
        }
        polyline.setPoints(shown);
    }

    public void remove() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.removeAllUpdateListeners();
            running.removeAllListeners();
            running.cancel();
        }
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }
}
