/*
 * Fills a colour page fragment's grid field from its view at construction and clears it in unbind;
 * a second unbind throws because target is then null.
 */
package com.cyneto.wallpapers.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyneto.wallpapers.R;

/**
 * Binds the colour page's grid by id. A missing view or a wrong type fails at bind time.
 */
public class KMSearchColorFragment_ViewBinding<T extends KMSearchColorFragment> implements Unbinder {
  protected T target;

  @UiThread
  public KMSearchColorFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted text names the field in the exception raised when the view is missing or of
    // another type.
    target.myRecyclerView = Utils.findRequiredViewAsType(source, R.id.my_recycler_view, "field 'myRecyclerView'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.myRecyclerView = null;

    this.target = null;
  }
}
