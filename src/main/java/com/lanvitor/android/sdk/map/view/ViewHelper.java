/*
 * Animates a tapped marker so it drops from 100 screen pixels above its spot and bounces onto it,
 * repositioning it every 16 ms on the main thread until the interpolated progress reaches 1.
 */
package com.lanvitor.android.sdk.map.view;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

public class ViewHelper {

    public static void jumpPoint(final Marker marker, final Projection proj) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = SystemClock.uptimeMillis();
        final LatLng markerLatlng = marker.getPosition();
        Point markerPoint = proj.toScreenLocation(markerLatlng);
        // Negative y is up on screen; converting the raised point back gives the start LatLng for
        // the current zoom.
        markerPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(markerPoint);
        final long duration = 1500;

        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Maps elapsed time to bounce progress: at 0 ms t is 0, so the marker sits at the
                // raised start, and at 1500 ms t is 1, so it rests at its original spot.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * markerLatlng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * markerLatlng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // Rescheduling ends once t reaches 1, leaving the marker at its original position.
                if (t < 1) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }
}
