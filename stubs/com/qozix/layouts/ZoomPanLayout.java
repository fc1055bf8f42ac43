/* Stand-in for the qozix layouts, which no registry serves: shows its children at a base size times
   its scale, kept between the scale limits; a drag or fling scrolls them, a pinch scales them about
   the fingers and a double tap zooms in fully or back out. Listeners hear of each gesture,
   with points in the scaled content, whether or not a child also takes the touch. */
package com.qozix.layouts;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.LinkedHashSet;
import java.util.Set;

public class ZoomPanLayout extends ViewGroup {

    private final Set<ZoomPanListener> zoomPanListeners = new LinkedHashSet<>();
    private final Set<GestureListener> gestureListeners = new LinkedHashSet<>();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private final OverScroller scroller;

    private int baseWidth;
    private int baseHeight;
    private double scale = 1;
    private double minScale = 0;
    private double maxScale = 1;
    private boolean scaleToFit = true;
    private boolean dragging;
    private boolean pinching;
    private boolean flinging;

    public ZoomPanLayout(Context context) {
        super(context);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                scroller.forceFinished(true);
                flinging = false;
                for (GestureListener listener : gestureListeners) {
                    listener.onFingerDown(contentPoint(event));
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                for (GestureListener listener : gestureListeners) {
                    listener.onTap(contentPoint(event));
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                for (GestureListener listener : gestureListeners) {
                    listener.onDoubleTap(contentPoint(event));
                }
                notifyZoomStart();
                scaleAbout((scale < maxScale) ? maxScale : minScale, event.getX(), event.getY());
                notifyZoomComplete();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent event, float distanceX, float distanceY) {
                if (!pinching) {
                    dragging = true;
                    scrollToConstrained(getScrollX() + (int) distanceX, getScrollY() + (int) distanceY);
                    for (GestureListener listener : gestureListeners) {
                        listener.onDrag(contentPoint(event));
                    }
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent down, MotionEvent event, float velocityX, float velocityY) {
                if (pinching) {
                    return false;
                }
                Point start = new Point(getScrollX(), getScrollY());
                scroller.fling(start.x, start.y, (int) -velocityX, (int) -velocityY, 0, maxScrollX(), 0, maxScrollY());
                flinging = true;
                Point end = new Point(scroller.getFinalX(), scroller.getFinalY());
                for (GestureListener listener : gestureListeners) {
                    listener.onFling(start, end);
                }
                postInvalidateOnAnimation();
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                pinching = true;
                for (GestureListener listener : gestureListeners) {
                    listener.onPinchStart(focusPoint(detector));
                }
                notifyZoomStart();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleAbout(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                for (GestureListener listener : gestureListeners) {
                    listener.onPinch(focusPoint(detector));
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                pinching = false;
                for (GestureListener listener : gestureListeners) {
                    listener.onPinchComplete(focusPoint(detector));
                }
                notifyZoomComplete();
            }
        });
    }

    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        requestLayout();
        scrollToConstrained(getScrollX(), getScrollY());
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public int getBaseHeight() {
        return baseHeight;
    }

    /** When true, the content may never be scaled smaller than the view. */
    public void setScaleToFit(boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
        setScale(scale);
    }

    public void setScaleLimits(double min, double max) {
        minScale = min;
        maxScale = max;
        setScale(scale);
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double newScale) {
        double lowest = minScale;
        if (scaleToFit && baseWidth > 0 && baseHeight > 0) {
            lowest = Math.max(lowest, Math.max(getWidth() / (double) baseWidth, getHeight() / (double) baseHeight));
        }
        newScale = Math.max(lowest, Math.min(maxScale, newScale));
        if (newScale != scale) {
            scale = newScale;
            requestLayout();
            scrollToConstrained(getScrollX(), getScrollY());
            for (ZoomPanListener listener : zoomPanListeners) {
                listener.onScaleChanged(scale);
                listener.onZoomPanEvent();
            }
        }
    }

    public void scrollToPoint(Point point) {
        scrollToConstrained(point.x, point.y);
    }

    public void addZoomPanListener(ZoomPanListener listener) {
        zoomPanListeners.add(listener);
    }

    public void removeZoomPanListener(ZoomPanListener listener) {
        zoomPanListeners.remove(listener);
    }

    public void addGestureListener(GestureListener listener) {
        gestureListeners.add(listener);
    }

    public void removeGestureListener(GestureListener listener) {
        gestureListeners.remove(listener);
    }

    /** Scales while the content point under (x, y) in the view stays under it. */
    private void scaleAbout(double newScale, float x, float y) {
        double contentX = (getScrollX() + x) / scale;
        double contentY = (getScrollY() + y) / scale;
        setScale(newScale);
        scrollToConstrained((int) (contentX * scale - x), (int) (contentY * scale - y));
    }

    private int scaledWidth() {
        return (int) (baseWidth * scale);
    }

    private int scaledHeight() {
        return (int) (baseHeight * scale);
    }

    private int maxScrollX() {
        return Math.max(0, scaledWidth() - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, scaledHeight() - getHeight());
    }

    private void scrollToConstrained(int x, int y) {
        scrollTo(Math.max(0, Math.min(maxScrollX(), x)), Math.max(0, Math.min(maxScrollY(), y)));
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        for (ZoomPanListener listener : zoomPanListeners) {
            listener.onScrollChanged(x, y);
            listener.onZoomPanEvent();
        }
    }

    private void notifyZoomStart() {
        for (ZoomPanListener listener : zoomPanListeners) {
            listener.onZoomStart(scale);
        }
    }

    private void notifyZoomComplete() {
        for (ZoomPanListener listener : zoomPanListeners) {
            listener.onZoomComplete(scale);
        }
    }

    private Point contentPoint(MotionEvent event) {
        return new Point((int) event.getX() + getScrollX(), (int) event.getY() + getScrollY());
    }

    private Point focusPoint(ScaleGestureDetector detector) {
        return new Point((int) detector.getFocusX() + getScrollX(), (int) detector.getFocusY() + getScrollY());
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollToConstrained(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (flinging) {
            flinging = false;
            Point end = new Point(getScrollX(), getScrollY());
            for (GestureListener listener : gestureListeners) {
                listener.onFlingComplete(end);
            }
        }
    }

    /** Every touch goes to the gesture detectors, whichever child takes it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        boolean handled = super.dispatchTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            Point point = contentPoint(event);
            for (GestureListener listener : gestureListeners) {
                listener.onFingerUp(point);
                if (dragging && !flinging) {
                    listener.onScrollComplete(point);
                }
            }
            dragging = false;
        }
        return handled;
    }

    /** A drag or a pinch is taken from the children. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragging || pinching;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = MeasureSpec.makeMeasureSpec(scaledWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(scaledHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthSpec, heightSpec);
        }
        setMeasuredDimension(getDefaultSize(scaledWidth(), widthMeasureSpec), getDefaultSize(scaledHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        scrollToConstrained(getScrollX(), getScrollY());
    }

    public interface ZoomPanListener {
        void onScaleChanged(double scale);
        void onScrollChanged(int x, int y);
        void onZoomStart(double scale);
        void onZoomComplete(double scale);
        void onZoomPanEvent();
    }

    public interface GestureListener {
        void onFingerDown(Point point);
        void onFingerUp(Point point);
        void onScrollComplete(Point point);
        void onDrag(Point point);
        void onDoubleTap(Point point);
        void onTap(Point point);
        void onPinch(Point point);
        void onPinchStart(Point point);
        void onPinchComplete(Point point);
        void onFling(Point startPoint, Point finalPoint);
        void onFlingComplete(Point point);
    }
}
