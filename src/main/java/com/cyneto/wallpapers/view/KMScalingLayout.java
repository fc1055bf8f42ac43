package com.cyneto.wallpapers.view;

import android.content.Context;
import android.view.MotionEvent;

import com.qozix.layouts.ScalingLayout;

/**
 * We extend ScalingLayout so any onTouch listeners listening for touch events will know
 *    the correct x and y scaled off of the zoom percentage being used.
 */
public class KMScalingLayout extends ScalingLayout {

    public KMScalingLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float zoomScale = (float) getScale();

        // Coordinates are scaled only for a positive scale. Otherwise the event passes through
        // unchanged and no division by zero happens.
        if (zoomScale > 0) {
            MotionEvent ev = MotionEvent.obtain(event);
            // Example: at scale 2.0 a touch at (200, 100) becomes (100, 50).
            float x = event.getX() / zoomScale;
            float y = event.getY() / zoomScale;

            ev.setLocation(x, y);

            return super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(event);
        }
    }
}
