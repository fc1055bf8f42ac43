/* Stand-in for the SlidingMenu library as the project's fork has it, which no registry serves: the
   content of a SlidingMenu. It moves sideways between three pages (left menu uncovered, content,
   right menu uncovered), reports its movement as a pager of those pages does, and starts a drag
   only where its scroll delegate allows one; while a menu is uncovered, a tap on it closes the
   menu. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class CustomViewAbove extends FrameLayout {

    static final int LEFT_MENU = 0;
    static final int CONTENT = 1;
    static final int RIGHT_MENU = 2;
    private static final int TOUCHMODE_NONE = 2;

    public WeakReference<CustomScrollSlidingMenuDelegate> scrollDelegateReference;

    private final SlidingMenu slidingMenu;
    private final int touchSlop;
    private OnPageChangeListener onPageChangeListener;
    private ValueAnimator animator;
    int touchMode;
    int page = CONTENT;
    private int selectedPage = CONTENT;
    private float downX;
    private float downY;
    private float downOffset;
    private boolean canDrag;
    private boolean dragging;

    CustomViewAbove(Context context, SlidingMenu slidingMenu) {
        super(context);
        this.slidingMenu = slidingMenu;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    /** Goes to a page; a page whose menu is not there is ignored. */
    void setPage(int newPage, boolean animate) {
        if ((newPage == LEFT_MENU && slidingMenu.leftFrame() == null)
                || (newPage == RIGHT_MENU && slidingMenu.rightFrame() == null)) {
            return;
        }
        stopAnimation();
        page = newPage;
        float target = offsetOf(newPage);
        if (!animate || getTranslationX() == target) {
            moveTo(target);
            pageReached();
            return;
        }
        final ValueAnimator pageAnimator = ValueAnimator.ofFloat(getTranslationX(), target);
        // The slide always takes 250 ms in this stub, however far the content has to go. The
        // library's view scales the duration with the distance and the fling speed.
        pageAnimator.setDuration(250);
        pageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        pageAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == pageAnimator) {
                    animator = null;
                    pageReached();
                }
            }
        });
        animator = pageAnimator;
        pageAnimator.start();
    }

    /** After a size change the shown page keeps its place. */
    void keepPage() {
        float target = offsetOf(page);
        if (animator == null && !dragging && getTranslationX() != target) {
            moveTo(target);
        }
    }

    private void stopAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    private float offsetOf(int page) {
        if (page == LEFT_MENU) {
            return slidingMenu.menuWidth();
        }
        return (page == RIGHT_MENU) ? -slidingMenu.menuWidth() : 0;
    }

    private void pageReached() {
        if (page != selectedPage) {
            selectedPage = page;
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(page);
            }
            if (page == CONTENT) {
                slidingMenu.notifyClosed();
            }
        }
    }

    /** Position is the page left of the view, offset how far the next page has come in. */
    private void moveTo(float x) {
        setTranslationX(x);
        slidingMenu.updateBehind();
        if (onPageChangeListener != null) {
            int menuWidth = slidingMenu.menuWidth();
            float fraction = (menuWidth == 0) ? 0 : Math.abs(x) / menuWidth;
            int position = (x > 0) ? LEFT_MENU : CONTENT;
            float offset = (x > 0) ? 1 - fraction : fraction;
            if (offset >= 1) {
                position++;
                offset = 0;
            }
            onPageChangeListener.onPageScrolled(position, offset, Math.round(offset * menuWidth));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(event);
                return page != CONTENT;
            case MotionEvent.ACTION_MOVE:
                return checkDrag(event);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(event);
                return canDrag;
            case MotionEvent.ACTION_MOVE:
                if (checkDrag(event)) {
                    moveTo(clamp(downOffset + parentX(event) - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float half = slidingMenu.menuWidth() / 2f;
                    float x = getTranslationX();
                    // The page is chosen here only by where the content lies at release, past half
                    // the menu width or not, and the fling speed is ignored. The library's view
                    // also weighs the speed and distance of a fling, so a quick, short flick that
                    // opens a menu there settles back in this stub.
                    setPage((x > half) ? LEFT_MENU : (x < -half) ? RIGHT_MENU : CONTENT, true);
                } else if (page != CONTENT) {
                    setPage(CONTENT, true);
                }
                return true;
            default:
                return true;
        }
    }

    /** The x of an event in the sliding menu, which does not move with this view. */
    private float parentX(MotionEvent event) {
        return event.getX() + getTranslationX();
    }

    private void startGesture(MotionEvent event) {
        downX = parentX(event);
        downY = event.getY();
        downOffset = getTranslationX();
        dragging = false;
        CustomScrollSlidingMenuDelegate delegate =
                (scrollDelegateReference != null) ? scrollDelegateReference.get() : null;
        canDrag = (page != CONTENT)
                || ((touchMode != TOUCHMODE_NONE) && (delegate != null) && delegate.shouldScrollWithEvent(event));
    }

    private boolean checkDrag(MotionEvent event) {
        if (!dragging && canDrag) {
            float dx = Math.abs(parentX(event) - downX);
            dragging = (dx > touchSlop) && (dx > Math.abs(event.getY() - downY));
            if (dragging) {
                stopAnimation();
            }
        }
        return dragging;
    }

    private float clamp(float x) {
        float menuWidth = slidingMenu.menuWidth();
        float min = (slidingMenu.rightFrame() != null) ? -menuWidth : 0;
        float max = (slidingMenu.leftFrame() != null) ? menuWidth : 0;
        return Math.max(min, Math.min(max, x));
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageSelected(int position);
    }

    public interface CustomScrollSlidingMenuDelegate {
        boolean shouldScrollWithEvent(MotionEvent event);
    }
}
