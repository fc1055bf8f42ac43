/*
 * Binds ten views of the image information layout to fields of the target fragment. Each id is
 * looked up in source and checked against the field's type, and unbind sets the fields back to
 * null. No click listeners are attached, so the binding holds only the target.
 */
package com.cyneto.wallpapers.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyneto.wallpapers.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Binds the information dialog's report button, progress bar and text fields by id. A missing
 * view or a wrong type fails at bind time.
 */
public class ImageInformationFragment_ViewBinding<T extends ImageInformationFragment> implements Unbinder {
  /**
   * Null after unbind; the second-call check tests this.
   */
  protected T target;

  @UiThread
  public ImageInformationFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException, with the quoted field name in its
    // message, if the id is absent or the view is not of the given class.
    target.btnReport = Utils.findRequiredViewAsType(source, R.id.btnReport, "field 'btnReport'", ImageButton.class);
    // The view must be a CircularProgressBar from that library, not the platform ProgressBar.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", CircularProgressBar.class);
    target.tvUploadedBy = Utils.findRequiredViewAsType(source, R.id.tvUploadedBy, "field 'tvUploadedBy'", TextView.class);
    target.tvNotes = Utils.findRequiredViewAsType(source, R.id.tvNotes, "field 'tvNotes'", TextView.class);
    target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tvAuthor, "field 'tvAuthor'", TextView.class);
    target.tvTag = Utils.findRequiredViewAsType(source, R.id.tvTag, "field 'tvTag'", TextView.class);
    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tvCategory, "field 'tvCategory'", TextView.class);
    target.tvImageId = Utils.findRequiredViewAsType(source, R.id.tvImageId, "field 'tvImageId'", TextView.class);
    target.tvImageHeight = Utils.findRequiredViewAsType(source, R.id.tvImageHeight, "field 'tvImageHeight'", TextView.class);
    target.tvImageWidth = Utils.findRequiredViewAsType(source, R.id.tvImageWidth, "field 'tvImageWidth'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields lets the fragment let go of its views while it stays alive.
    target.btnReport = null;
    target.progressBar = null;
    target.tvUploadedBy = null;
    target.tvNotes = null;
    target.tvAuthor = null;
    target.tvTag = null;
    target.tvCategory = null;
    target.tvImageId = null;
    target.tvImageHeight = null;
    target.tvImageWidth = null;

    this.target = null;
  }
}
