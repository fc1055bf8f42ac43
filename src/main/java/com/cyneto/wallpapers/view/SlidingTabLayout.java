package com.cyneto.wallpapers.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Horizontal strip of tabs, one per page of a ViewPager. Tapping a tab selects its page, the
 * selected tab view is marked selected (so selectors in the tab layout apply), and a bar under it
 * follows the pager while it scrolls. The strip scrolls itself to keep the selected tab visible.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour for a tab position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int INDICATOR_THICKNESS_DIPS = 3;

    private final int mTitleOffset;
    private final SlidingTabStrip mTabStrip;

    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;

    /**
     * A colour state list resource id for the tab titles, 0 for the default colour.
     */
    private int mTabViewTextColorSelectorId;

    /**
     * Title text size in pixels, 0 for the default size.
     */
    private int mTabViewTextSize;

    private ViewPager mViewPager;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position < 0 || position >= mTabStrip.getChildCount()) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTab = mTabStrip.getChildAt(position);
            scrollToTab(position, (int) (positionOffset * selectedTab.getWidth()));
        }

        @Override
        public void onPageSelected(int position) {
            // A page picked without a drag (a tab tap or setCurrentItem) gets no scroll callbacks
            // of its own, so the indicator jumps here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            updateSelectedTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }
    };

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i) && mViewPager != null) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width, so evenly distributed or centered tabs work
        // when they are narrower than the view.
        setFillViewport(true);

        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * The colorizer decides the indicator colour of each tab. It replaces colours given to
     * setSelectedIndicatorColors.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setTabColorizer(tabColorizer);
    }

    /**
     * Colour values (not resource ids) for the indicator, used in turn for the tabs.
     */
    public void setSelectedIndicatorColors(final int... colors) {
        mTabStrip.setTabColorizer(new TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return colors[position % colors.length];
            }
        });
    }

    /**
     * Every tab gets the same share of the width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Tabs narrower in total than the view are centered in it.
     */
    public void setCenterAllTabs() {
        mTabStrip.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Inflates layoutResId for each tab. The page title goes into the TextView with id
     * textViewId; with 0 the tab shows no title.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Colour state list resource for the tab titles. Tab views are selected on their page, so
     * a state_selected entry marks the current tab.
     */
    public void setTabViewTextColorSelector(int colorSelectorResId) {
        mTabViewTextColorSelectorId = colorSelectorResId;
    }

    /**
     * Title text size in pixels.
     */
    public void setTabViewTextSize(int textSizeInPixels) {
        mTabViewTextSize = textSizeInPixels;
    }

    /**
     * Builds one tab per page of the pager's current adapter and follows the pager from now on.
     * Calling it again rebuilds the tabs, e.g. after the page count changed.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }

        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageChangeListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView = null;

            if (mTabViewLayoutId != 0) {
                tabView = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
                if (mTabViewTextViewId != 0) {
                    tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
                }
            } else {
                tabTitleView = createDefaultTabView();
                tabView = tabTitleView;
            }

            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
                if (mTabViewTextColorSelectorId != 0) {
                    tabTitleView.setTextColor(ContextCompat.getColorStateList(getContext(), mTabViewTextColorSelectorId));
                }
                if (mTabViewTextSize > 0) {
                    tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabViewTextSize);
                }
            }

            LinearLayout.LayoutParams layoutParams = tabView.getLayoutParams() instanceof LinearLayout.LayoutParams
                    ? (LinearLayout.LayoutParams) tabView.getLayoutParams()
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (mDistributeEvenly) {
                layoutParams.width = 0;
                layoutParams.weight = 1;
            }

            tabView.setOnClickListener(mTabClickListener);
            mTabStrip.addView(tabView, layoutParams);
        }

        int currentItem = mViewPager.getCurrentItem();
        mTabStrip.onViewPagerPageChanged(currentItem, 0f);
        updateSelectedTab(currentItem);
    }

    private TextView createDefaultTabView() {
        TextView textView = new TextView(getContext());
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void updateSelectedTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so the tab (plus positionOffset pixels) sits mTitleOffset from the left edge; the
     * first tab sits at the edge.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedTab = mTabStrip.getChildAt(tabIndex);
        if (selectedTab == null) {
            return;
        }

        int targetScrollX = selectedTab.getLeft() + positionOffset;
        if (tabIndex > 0 || positionOffset > 0) {
            targetScrollX -= mTitleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    /**
     * The row of tab views. It draws the indicator bar under the selected tab, moving it and
     * blending its colour toward the next tab while the pager scrolls.
     */
    private static class SlidingTabStrip extends LinearLayout {

        private final int mIndicatorThickness;
        private final Paint mIndicatorPaint = new Paint();

        private TabColorizer mTabColorizer;
        private int mSelectedPosition;
        private float mSelectionOffset;

        SlidingTabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        }

        void setTabColorizer(TabColorizer tabColorizer) {
            mTabColorizer = tabColorizer;
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int childCount = getChildCount();
            // Without a colorizer no indicator is drawn.
            if (mTabColorizer == null || mSelectedPosition < 0 || mSelectedPosition >= childCount) {
                return;
            }

            View selectedTab = getChildAt(mSelectedPosition);
            float left = selectedTab.getLeft();
            float right = selectedTab.getRight();
            int color = mTabColorizer.getIndicatorColor(mSelectedPosition);

            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                View nextTab = getChildAt(mSelectedPosition + 1);
                color = blendColors(mTabColorizer.getIndicatorColor(mSelectedPosition + 1), color, mSelectionOffset);
                left = mSelectionOffset * nextTab.getLeft() + (1f - mSelectionOffset) * left;
                right = mSelectionOffset * nextTab.getRight() + (1f - mSelectionOffset) * right;
            }

            int height = getHeight();
            mIndicatorPaint.setColor(color);
            canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
        }

        /**
         * Mixes two colours channel by channel: ratio 1 gives color1, 0 gives color2.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            float inverseRatio = 1f - ratio;
            return Color.argb(
                    (int) (Color.alpha(color1) * ratio + Color.alpha(color2) * inverseRatio),
                    (int) (Color.red(color1) * ratio + Color.red(color2) * inverseRatio),
                    (int) (Color.green(color1) * ratio + Color.green(color2) * inverseRatio),
                    (int) (Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio));
        }
    }
}
