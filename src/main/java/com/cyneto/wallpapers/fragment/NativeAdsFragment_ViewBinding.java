package com.cyneto.wallpapers.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyneto.wallpapers.R;

/**
 * Binds the native ad container by id. A missing view or a wrong type fails at bind time.
 */
public class NativeAdsFragment_ViewBinding<T extends NativeAdsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public NativeAdsFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.adviewContainer = Utils.findRequiredViewAsType(source, R.id.adViewContainer, "field 'adviewContainer'", RelativeLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.adviewContainer = null;

    this.target = null;
  }
}
