package com.cyneto.wallpapers.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyneto.wallpapers.R;

/**
 * Binds the root activity's toolbar and the strip that shows it again. Both are required, so
 * binding throws if the content view lacks either id.
 */
public class KMPSRootViewActivity_ViewBinding<T extends KMPSRootViewActivity> implements Unbinder {
  protected T target;

  @UiThread
  public KMPSRootViewActivity_ViewBinding(T target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KMPSRootViewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.btnShowToolbar = Utils.findRequiredView(source, R.id.btnShowToolBar, "field 'btnShowToolbar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding is allowed once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.btnShowToolbar = null;

    this.target = null;
  }
}
