/*
 * Binds the four views of a GalleryThumbnailFragment to its fields by id when constructed, and
 * clears them again on unbind.
 */
package com.cyneto.wallpapers.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.view.KMThumbnailPageLayout;

public class GalleryThumbnailFragment_ViewBinding<T extends GalleryThumbnailFragment> implements Unbinder {
  protected T target;

  @UiThread
  public GalleryThumbnailFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the source view or the view has
    // another type, naming the field in the message.
    target.kmThumbnailPageLayout = Utils.findRequiredViewAsType(source, R.id.tableLayout1, "field 'kmThumbnailPageLayout'", KMThumbnailPageLayout.class);
    target.adViewContainerBottom = Utils.findRequiredViewAsType(source, R.id.adViewContainerBottom, "field 'adViewContainerBottom'", ViewGroup.class);
    target.adViewContainerTop = Utils.findRequiredViewAsType(source, R.id.adViewContainerTop, "field 'adViewContainerTop'", ViewGroup.class);
    target.adViewContainerMid = Utils.findRequiredViewAsType(source, R.id.adViewContainerMid, "field 'adViewContainerMid'", ViewGroup.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws, since the first unbind cleared it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.kmThumbnailPageLayout = null;
    target.adViewContainerBottom = null;
    target.adViewContainerTop = null;
    target.adViewContainerMid = null;

    this.target = null;
  }
}
