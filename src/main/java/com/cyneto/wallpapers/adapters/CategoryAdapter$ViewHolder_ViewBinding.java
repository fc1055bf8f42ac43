/*
 * Binds a CategoryAdapter.ViewHolder to the views of one category row: the constructor looks up
 * five views by id in the given source view and assigns them to the holder's fields, and unbind
 * nulls those fields again. findRequiredViewAsType throws an exception naming the field when a
 * view is missing or has the wrong type, so the row layout must contain all five ids.
 */
package com.cyneto.wallpapers.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.view.AutoResizingTextView;
import com.cyneto.wallpapers.view.CategoryCellViewLinearLayout;

public class CategoryAdapter$ViewHolder_ViewBinding<T extends CategoryAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public CategoryAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.kmcw_category_thumb_progress, "field 'progressBar'", ProgressBar.class);
    target.imageThumb = Utils.findRequiredViewAsType(source, R.id.kmcw_category_thumb_image, "field 'imageThumb'", ImageView.class);
    target.kmcwCategoryName = Utils.findRequiredViewAsType(source, R.id.kmcw_category_name, "field 'kmcwCategoryName'", AutoResizingTextView.class);
    target.checkmark = Utils.findRequiredViewAsType(source, R.id.kmcw_checkmark, "field 'checkmark'", CheckBox.class);
    target.selectedRow = Utils.findRequiredViewAsType(source, R.id.kmcw_select_row, "field 'selectedRow'", CategoryCellViewLinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once per binding; a second call throws because target was already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBar = null;
    target.imageThumb = null;
    target.kmcwCategoryName = null;
    target.checkmark = null;
    target.selectedRow = null;

    // Clearing target marks this binding as spent and releases the holder.
    this.target = null;
  }
}
