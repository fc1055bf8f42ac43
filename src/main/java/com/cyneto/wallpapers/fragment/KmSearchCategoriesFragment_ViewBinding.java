/*
 * Fills a category fragment's tab strip and pager fields from its inflated view at construction,
 * and unbind sets them back to null; unbind can run once, since it clears target and throws when
 * it finds it already null.
 */
package com.cyneto.wallpapers.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.view.SlidingTabLayout;
import com.cyneto.wallpapers.view.ViewPagerCustomPaging;

/**
 * Binds the dot tabs and the category pager by id. A missing view or a wrong type fails at bind
 * time.
 */
public class KmSearchCategoriesFragment_ViewBinding<T extends KmSearchCategoriesFragment> implements Unbinder {
  protected T target;

  @UiThread
  public KmSearchCategoriesFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mSlidingTabLayout = Utils.findRequiredViewAsType(source, R.id.slidingTabLayout, "field 'mSlidingTabLayout'", SlidingTabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPagerCustomPaging.class);
  }

  /**
   * Subclasses that override unbind must call this one, or the two fields and target stay set.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSlidingTabLayout = null;
    target.viewPager = null;

    this.target = null;
  }
}
