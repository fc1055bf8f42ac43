/*
 * Assigns KMSearchTagFragment's flowLayout from the inflated view, throwing if it is missing or of
 * the wrong type, and clears it on unbind.
 */
package com.cyneto.wallpapers.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyneto.wallpapers.R;
import com.wefika.flowlayout.FlowLayout;

public class KMSearchTagFragment_ViewBinding<T extends KMSearchTagFragment> implements Unbinder {
  protected T target;

  @UiThread
  public KMSearchTagFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.flowLayout = Utils.findRequiredViewAsType(source, R.id.flowLayout, "field 'flowLayout'", FlowLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.flowLayout = null;

    this.target = null;
  }
}
