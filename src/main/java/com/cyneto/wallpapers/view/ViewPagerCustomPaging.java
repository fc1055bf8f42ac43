/*
 * ViewPager whose swiping can be switched off. While it is disabled, both touch hooks return false
 * without consulting ViewPager, so it neither intercepts nor consumes touches. An
 * IllegalArgumentException thrown by ViewPager's touch handling is caught, printed and treated as
 * not handled.
 */
package com.cyneto.wallpapers.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerCustomPaging extends ViewPager {

    private boolean pagingEnabled = true;

    public ViewPagerCustomPaging(Context context) {
        super(context);
    }

    public ViewPagerCustomPaging(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect from the next touch event.
     */
    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intersept = false;
        if (pagingEnabled) {
            try {
                intersept = super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        return intersept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isTouch = false;
        if (pagingEnabled) {
            try {
                isTouch = super.onTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        return isTouch;
    }

}
