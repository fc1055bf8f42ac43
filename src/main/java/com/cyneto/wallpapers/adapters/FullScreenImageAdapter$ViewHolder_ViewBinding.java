/*
 * Binds and unbinds the full-screen view holder's ImageDetailView: the constructor looks it up in
 * the item view by R.id.imageDetailView, failing if it is absent or of another type, and unbind
 * clears it.
 */
package com.cyneto.wallpapers.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.view.ImageDetailView;

public class FullScreenImageAdapter$ViewHolder_ViewBinding<T extends FullScreenImageAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FullScreenImageAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.imageDetailView = Utils.findRequiredViewAsType(source, R.id.imageDetailView, "field 'imageDetailView'", ImageDetailView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // The first unbind sets target to null, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageDetailView = null;

    this.target = null;
  }
}
