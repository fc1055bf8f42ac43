/*
 * Binds the gallery view holder's three views, the cell layout, the thumbnail ImageView and the
 * CircularProgressBar. Each is looked up in the item view by id, and a missing or mistyped view
 * fails the lookup; unbind nulls all three so the holder no longer references them.
 */
package com.cyneto.wallpapers.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.view.KMThumbnailCellLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class GalleryImagesAdapter$ViewHolder_ViewBinding<T extends GalleryImagesAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public GalleryImagesAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.kmThumbnailCellLayout = Utils.findRequiredViewAsType(source, R.id.rowElement, "field 'kmThumbnailCellLayout'", KMThumbnailCellLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.kmcw_thumbnail_image_view, "field 'imageView'", ImageView.class);
    target.circularProgressBar = Utils.findRequiredViewAsType(source, R.id.kmcw_thumbnail_progress_bar, "field 'circularProgressBar'", CircularProgressBar.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // target is nulled on the first unbind, so a repeated call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.kmThumbnailCellLayout = null;
    target.imageView = null;
    target.circularProgressBar = null;

    this.target = null;
  }
}
