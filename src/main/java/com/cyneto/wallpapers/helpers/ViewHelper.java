package com.cyneto.wallpapers.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.data.ConfigurationManager;
import com.cyneto.wallpapers.utils.AlertAdapter;

/**
 * View tree helpers. Every method is null safe and must run on the main thread, except the
 * progress and alert methods, which post to the UI thread themselves.
 */
public class ViewHelper {

    /**
     * Moves the view into the parent, detaching it from any other parent first. A view that is
     * already a child of this parent stays where it is.
     */
    public static void addViewToParentView(View view, ViewGroup parentView) {
        if (view != null && parentView != null && view.getParent() != parentView) {
            removeFromSuperView(view);
            parentView.addView(view);
        }
    }

    /**
     * Same as above at the given child index, clamped to the parent's child range.
     *
     * @return the index the view was put at, or the requested index when nothing was added
     */
    public static int addViewToParentView(View view, ViewGroup parentView, int index) {
        int usedIndex = index;
        if (view != null && parentView != null) {
            removeFromSuperView(view);
            usedIndex = Math.max(0, Math.min(index, parentView.getChildCount()));
            parentView.addView(view, usedIndex);
        }
        return usedIndex;
    }

    public static void removeFromSuperView(View view) {
        ViewGroup parentView = getParentView(view);
        if (parentView != null) {
            parentView.removeView(view);
        }
    }

    public static ViewGroup getParentView(View view) {
        ViewParent parent = view != null ? view.getParent() : null;
        return parent instanceof ViewGroup ? (ViewGroup) parent : null;
    }

    /**
     * Adds the progress bar centred in the parent, unless the parent is no ViewGroup or already
     * holds it.
     */
    public static void addProgressBar(ProgressBar progressBar, View parentView) {
        if (progressBar != null && parentView instanceof ViewGroup && progressBar.getParent() != parentView) {
            int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (parentView instanceof RelativeLayout) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                progressBar.setLayoutParams(layoutParams);
            } else if (parentView instanceof FrameLayout) {
                progressBar.setLayoutParams(new FrameLayout.LayoutParams(wrapContent, wrapContent, Gravity.CENTER));
            }
            addViewToParentView(progressBar, (ViewGroup) parentView);
        }
    }

    /**
     * Sum of the layout offsets of the view and its ancestors up to the root view.
     */
    public static Point getChildViewOriginRelativeToRootView(View childView) {
        Point origin = new Point(0, 0);
        View rootView = childView.getRootView();
        View view = childView;
        while (view != null && view != rootView) {
            origin.x += view.getLeft();
            origin.y += view.getTop();
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return origin;
    }

    public static void addClickListenerToViewID(int viewId, View rootView, View.OnClickListener onClickListener) {
        View view = rootView != null ? rootView.findViewById(viewId) : null;
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
    }

    public static void showProgressView(Activity activity, View progressView) {
        setVisibilityOnUiThread(activity, progressView, View.VISIBLE);
    }

    public static void hideProgressView(Activity activity, View progressView) {
        setVisibilityOnUiThread(activity, progressView, View.GONE);
    }

    static void setVisibilityOnUiThread(Activity activity, final View view, final int visibility) {
        if (activity != null && view != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(visibility);
                }
            });
        }
    }

    /**
     * Only views with margin layout params are changed.
     */
    public static void updateViewMargin(View view, int left, int top, int right, int bottom) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.setMargins(left, top, right, bottom);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * A new full width divider with the configured height, carrying the divider ID so a later pass
     * finds it in its parent.
     */
    public static View getBannerDividerView(Context context) {
        View dividerView = new View(context);
        dividerView.setId(R.id.kmcw_banner_divider_view_id);
        updateBannerDividerViewHeight(dividerView, context);
        return dividerView;
    }

    /**
     * The configured divider height is in dp. For example, 10 becomes 30 px at density 3.
     */
    public static void updateBannerDividerViewHeight(View dividerView, Context context) {
        if (dividerView != null && context != null) {
            int dividerHeight = ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo().bannerDividerHeight;
            int dividerHeightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dividerHeight, context.getResources().getDisplayMetrics());

            ViewGroup.LayoutParams layoutParams = dividerView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeightInPixels);
            } else {
                layoutParams.height = dividerHeightInPixels;
            }
            dividerView.setLayoutParams(layoutParams);
        }
    }

    public static void showAlert(Activity activity, int headerId, int messageId) {
        AlertAdapter.showAlert(activity, headerId, messageId);
    }

    public static void showImageDownloadErrorAlert(Activity activity, VolleyError volleyError) {
        AlertAdapter.showImageDownloadErrorAlert(activity, volleyError);
    }
}
