/*
 * Links a detail fragment to its layout: it finds the image, progress bars, scroll view,
 * information texts, ad container and count views by id and stores them in the fragment's fields.
 * It also routes clicks on three tap-target views to the fragment's single onClick. Those three
 * views are kept in this object only so unbind can detach their listeners. unbind nulls every
 * field, removes the listeners, then drops the target; a second call throws IllegalStateException.
 */
package com.cyneto.wallpapers.fragment;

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
import com.cyneto.wallpapers.view.KMScaleAspectFillImageView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class KMDetailAndOptionFragment_ViewBinding<T extends KMDetailAndOptionFragment> implements Unbinder {
  protected T target;

  /**
   * Kept, with the two views below, so unbind can remove the click listener set on it.
   */
  private View viewLikeFake;

  private View viewDownloadFake;

  private View viewShareFake;

  @UiThread
  public KMDetailAndOptionFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each of the three click views in turn.
    View view;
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
    // The downloads and shares fields bind to ids named tvDownload and tvShare, not to ids
    // matching the field names.
    target.tvDownloads = Utils.findRequiredViewAsType(source, R.id.tvDownload, "field 'tvDownloads'", TextView.class);
    target.tvShares = Utils.findRequiredViewAsType(source, R.id.tvShare, "field 'tvShares'", TextView.class);
    // The description names the method, so a missing view fails with a message saying which
    // binding needed it.
    view = Utils.findRequiredView(source, R.id.viewLikeFake, "method 'onClick'");
    viewLikeFake = view;
    // The debouncing listener drops a click that arrives before the previous click's reset has run
    // on the main thread, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three views share this one method, which receives the tapped view and must tell them
        // apart from it.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.viewDownloadFake, "method 'onClick'");
    viewDownloadFake = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.viewShareFake, "method 'onClick'");
    viewShareFake = view;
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
    // A null target means the bindings were already cleared.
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

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // target once it is unbound.
    viewLikeFake.setOnClickListener(null);
    viewLikeFake = null;
    viewDownloadFake.setOnClickListener(null);
    viewDownloadFake = null;
    viewShareFake.setOnClickListener(null);
    viewShareFake = null;

    this.target = null;
  }
}
