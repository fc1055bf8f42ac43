package com.cyneto.wallpapers.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cyneto.wallpapers.adapters.KMThumbnailViewPagerAdapter;
import com.cyneto.wallpapers.adapters.KMViewPagerAdapter;

import java.lang.ref.WeakReference;

/**
 * Pager of thumbnail pages, nine cells per page (KMThumbnailPageLayout). The cells do not handle
 * clicks themselves: this view detects a single tap, finds the cell under it on the current page
 * and reports that wallpaper's array index to the delegate.
 */
public class KMThumbnailGalleryView extends ViewPager {

    public interface KMThumbnailGalleryViewDelegate {
        void didTapOnThumbnailWallpaperAtArrayIndex(int wallpaperArrayIndex);
    }

    private static final int CELLS_PER_PAGE = 9;

    /**
     * Held weakly so the view does not keep its fragment alive. Null means taps are ignored.
     */
    public WeakReference<KMThumbnailGalleryViewDelegate> delegateReference;

    private GestureDetector tapDetector;

    public KMThumbnailGalleryView(Context context) {
        super(context);
        setupTapDetector(context);
    }

    public KMThumbnailGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTapDetector(context);
    }

    private void setupTapDetector(Context context) {
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return didTapAt((int) event.getRawX(), (int) event.getRawY());
            }
        });
    }

    public void setDelegate(KMThumbnailGalleryViewDelegate delegate) {
        delegateReference = delegate == null ? null : new WeakReference<>(delegate);
    }

    public void next() {
        setCurrentItem(getCurrentItem() + 1, true);
    }

    public void prev() {
        setCurrentItem(getCurrentItem() - 1, true);
    }

    /**
     * Every event also goes to the tap detector. A swipe is not a single tap, so paging is not
     * affected.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        tapDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Screen coordinates are compared with each cell's visible rectangle. The index is the
     * shifted page index times 9 plus the cell, e.g. page 2, cell 4 gives 22.
     */
    private boolean didTapAt(int rawX, int rawY) {
        KMThumbnailGalleryViewDelegate delegate = delegateReference != null ? delegateReference.get() : null;
        PagerAdapter adapter = getAdapter();
        if (delegate == null || !(adapter instanceof KMViewPagerAdapter)) {
            return false;
        }

        int currentItem = getCurrentItem();
        View pageView = ((KMViewPagerAdapter) adapter).getCachedViewOrNull(currentItem);
        if (pageView == null) {
            return false;
        }

        Rect cellRect = new Rect();
        for (int i = 0; i < CELLS_PER_PAGE; i++) {
            View cellView = pageView.findViewById(KMThumbnailPageLayout.getCellViewID(i));
            if (cellView != null && cellView.getGlobalVisibleRect(cellRect) && cellRect.contains(rawX, rawY)) {
                int pageIndex = KMThumbnailViewPagerAdapter.getWallpaperInfoArrayIndex(currentItem);
                delegate.didTapOnThumbnailWallpaperAtArrayIndex(pageIndex * CELLS_PER_PAGE + i);
                return true;
            }
        }
        return false;
    }
}
