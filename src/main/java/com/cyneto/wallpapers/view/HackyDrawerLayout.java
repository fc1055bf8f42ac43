package com.cyneto.wallpapers.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cyneto.wallpapers.helpers.KMLog;

/**
 * DrawerLayout for the root screen. Multi-touch zoom inside its content (the PhotoView in
 * KMScaleAspectFillImageView) can make DrawerLayout's drag helper throw
 * IllegalArgumentException ("pointerIndex out of range"). That error is logged and the event is
 * treated as not handled instead of crashing.
 */
public class HackyDrawerLayout extends DrawerLayout {

    public HackyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            KMLog.warning(HackyDrawerLayout.class.getSimpleName(), ex);
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            KMLog.warning(HackyDrawerLayout.class.getSimpleName(), ex);
            return false;
        }
    }
}
