/*
 * Binds the category list and loading view fields of a category fragment to the views with those
 * ids under the given root; a missing view or one of the wrong type fails. unbind nulls both
 * fields and the target, and a second unbind throws IllegalStateException.
 */
package com.cyneto.wallpapers.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyneto.wallpapers.R;

public class KMCategoryFragment_ViewBinding<T extends KMCategoryFragment> implements Unbinder {
  protected T target;

  @UiThread
  public KMCategoryFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.lvListCategories = Utils.findRequiredViewAsType(source, R.id.lvListCategories, "field 'lvListCategories'", ListView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.kmcw_main_list_loader_indicator, "field 'mLoadingView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A cleared target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvListCategories = null;
    target.mLoadingView = null;

    this.target = null;
  }
}
