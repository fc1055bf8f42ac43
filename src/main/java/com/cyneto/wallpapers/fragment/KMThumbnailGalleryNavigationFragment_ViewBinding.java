/*
 * Fills a gallery fragment's progress bar and grid fields from its inflated view at construction,
 * then unbind sets both back to null and drops the fragment, so the binding is single-use.
 */
package com.cyneto.wallpapers.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyneto.wallpapers.R;

/**
 * Binds the gallery's progress bar and grid by id. A missing view or a wrong type fails at bind
 * time.
 */
public class KMThumbnailGalleryNavigationFragment_ViewBinding<T extends KMThumbnailGalleryNavigationFragment> implements Unbinder {
  protected T target;

  @UiThread
  public KMThumbnailGalleryNavigationFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The lookups run in turn, so if the first one throws, recyclerView is never assigned.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Both fields are cleared together so the fragment keeps no reference into the released view.
    target.progressBar = null;
    target.recyclerView = null;

    this.target = null;
  }
}
