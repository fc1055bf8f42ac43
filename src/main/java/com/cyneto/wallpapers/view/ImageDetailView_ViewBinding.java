/*
 * Connects ImageDetailView's annotated fields to the child views of the inflated layout and routes
 * clicks on the like, download and share views to its onClick. The constructor performs every
 * lookup at once and keeps the three click views, so that unbind can later detach their listeners.
 * unbind nulls every field, which is the state that ImageDetailView's null checks test for, and it
 * may run only once per binding.
 */
package com.cyneto.wallpapers.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyneto.wallpapers.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ImageDetailView_ViewBinding<T extends ImageDetailView> implements Unbinder {
  /**
   * Nulled by unbind; a second unbind finds it null and throws.
   */
  protected T target;

  /**
   * Kept, like the next two fields, only so that unbind can remove the click listener.
   */
  private View view2131558737;

  private View view2131558740;

  private View view2131558742;

  @UiThread
  public ImageDetailView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, with the quoted description in its message, if the id is missing or the
    // view has another type, so the layout must contain every one of these views.
    target.ivImageView = Utils.findRequiredViewAsType(source, R.id.ivImageView, "field 'ivImageView'", KMScaleAspectFillImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", CircularProgressBar.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.tvImageId = Utils.findRequiredViewAsType(source, R.id.tvImageId, "field 'tvImageId'", TextView.class);
    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tvCategory, "field 'tvCategory'", TextView.class);
    target.tvUploadedBy = Utils.findRequiredViewAsType(source, R.id.tvUploadedBy, "field 'tvUploadedBy'", TextView.class);
    target.tvImageWidth = Utils.findRequiredViewAsType(source, R.id.tvImageWidth, "field 'tvImageWidth'", TextView.class);
    target.tvImageHeight = Utils.findRequiredViewAsType(source, R.id.tvImageHeight, "field 'tvImageHeight'", TextView.class);
    target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tvAuthor, "field 'tvAuthor'", TextView.class);
    target.tvNotes = Utils.findRequiredViewAsType(source, R.id.tvNotes, "field 'tvNotes'", TextView.class);
    target.tvTag = Utils.findRequiredViewAsType(source, R.id.tvTag, "field 'tvTag'", TextView.class);
    target.imageInformationProgressBar = Utils.findRequiredViewAsType(source, R.id.imageInformationProgressBar, "field 'imageInformationProgressBar'", CircularProgressBar.class);
    target.adViewContainer = Utils.findRequiredViewAsType(source, R.id.adViewLargeContainer, "field 'adViewContainer'", FrameLayout.class);
    target.tvLikes = Utils.findRequiredViewAsType(source, R.id.tvLikes, "field 'tvLikes'", TextView.class);
    target.imageLikeFake = Utils.findRequiredViewAsType(source, R.id.imageLikeFake, "field 'imageLikeFake'", ImageButton.class);
    target.tvDownloads = Utils.findRequiredViewAsType(source, R.id.tvDownload, "field 'tvDownloads'", TextView.class);
    target.tvShares = Utils.findRequiredViewAsType(source, R.id.tvShare, "field 'tvShares'", TextView.class);
    view = Utils.findRequiredView(source, R.id.viewLikeFake, "method 'onClick'");
    view2131558737 = view;
    // DebouncingOnClickListener ignores repeat clicks delivered in quick succession, so a rapid
    // double tap on like does not toggle the favorite twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.viewDownloadFake, "method 'onClick'");
    view2131558740 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.viewShareFake, "method 'onClick'");
    view2131558742 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivImageView = null;
    target.progressBar = null;
    target.scrollView = null;
    target.tvImageId = null;
    target.tvCategory = null;
    target.tvUploadedBy = null;
    target.tvImageWidth = null;
    target.tvImageHeight = null;
    target.tvAuthor = null;
    target.tvNotes = null;
    target.tvTag = null;
    target.imageInformationProgressBar = null;
    target.adViewContainer = null;
    target.tvLikes = null;
    target.imageLikeFake = null;
    target.tvDownloads = null;
    target.tvShares = null;

    // The listeners are removed before the references are dropped, so these views stop holding the
    // target.
    view2131558737.setOnClickListener(null);
    view2131558737 = null;
    view2131558740.setOnClickListener(null);
    view2131558740 = null;
    view2131558742.setOnClickListener(null);
    view2131558742 = null;

    this.target = null;
  }
}
