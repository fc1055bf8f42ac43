/*
 * Feeds a category list with two fixed rows ahead of the real categories: position 0 is show all,
 * position 1 is favorites, and category i appears at position i + 2. Each row's ViewHolder is
 * bound with ButterKnife and filled in setData, which loads icons or thumbnails through Glide and
 * shows a checkmark on the selected position. getCount and getItem translate between list
 * positions and indices into the underlying category list.
 */
package com.cyneto.wallpapers.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.data.Category;
import com.cyneto.wallpapers.view.AutoResizingTextView;
import com.cyneto.wallpapers.view.CategoryCellViewLinearLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class CategoryAdapter extends BaseArrayAdapter<Category> {

  public static final int FIRST_CATEGORY_ROW_OFFSET = 2;
  public static final int SHOW_ALL_INDEX = 0;
  public static final int SHOW_FAVORITES_INDEX = 1;
  /**
   * Holds a list position, not a category index, so 0 and 1 select the fixed rows.
   */
  private int selectedPosition = SHOW_ALL_INDEX;

  public CategoryAdapter(Activity context, List<Category> objects) {
    super(context, R.layout.kmcw_category_row_layout, objects);
  }

  /**
   * Only stores the position; a row shows or hides its checkmark the next time setData runs for
   * it.
   */
  public void setSelectedRow(int position) {
     selectedPosition = position;
  }

  @Override
  protected ViewHolderBase getViewHolder() {
    return new ViewHolder();
  }

  class ViewHolder implements ViewHolderBase {

    @BindView(R.id.kmcw_category_thumb_progress) ProgressBar progressBar;
    @BindView(R.id.kmcw_category_thumb_image) ImageView imageThumb;
    @BindView(R.id.kmcw_category_name) AutoResizingTextView kmcwCategoryName;
    @BindView(R.id.kmcw_checkmark) CheckBox checkmark;
    @BindView(R.id.kmcw_select_row) CategoryCellViewLinearLayout selectedRow;

    public ViewHolder() {}

    @Override
    public void findViews(View convertView) {
      ButterKnife.bind(this, convertView);
    }

    @Override
    public void setData(int position) {
      // Hidden first because a recycled row may still show it from an earlier load; only the
      // thumbnail branch turns it back on.
      progressBar.setVisibility(View.GONE);

      if (position == SHOW_ALL_INDEX) {
        kmcwCategoryName.setText(R.string.Show_All);
        Glide.with(mActivity).load(R.drawable.kmcw_icon_showall).into(imageThumb);
      } else if (position == SHOW_FAVORITES_INDEX) {
        kmcwCategoryName.setText(R.string.Favorites);
        Glide.with(mActivity).load(R.drawable.kmcw_icon_fav).into(imageThumb);
      } else if (position - FIRST_CATEGORY_ROW_OFFSET >= 0) {
        Category category = getItem(position);
        String categoryName = category.getName();
        kmcwCategoryName.setText(categoryName);

        // Visible while Glide loads the thumbnail; the listener hides it on both success and
        // failure. Returning false from each callback lets Glide continue with its default
        // handling, such as setting the image.
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(mActivity)
            .load(category.getThumb())
            .fitCenter()
            .listener(new RequestListener<String, GlideDrawable>() {
              @Override public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                  boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
              }

              @Override
              public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                  boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
              }
            })
            .crossFade(500)
            .into(imageThumb);
      }

      // Set on every row, so a recycled row that once held the selection loses its checkmark.
      checkmark.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public int getCount() {
    // N categories give N + 2 rows; an empty list gives 0, so the two fixed rows appear only when
    // there is at least one category.
    return super.getCount() > 0 ? super.getCount() + FIRST_CATEGORY_ROW_OFFSET : 0;
  }

  @Override
  public Category getItem(int position) {
    // Positions 0 and 1 call getItem(2) and so return the first category. Example: position 5 maps
    // to super.getItem(3).
    return position - FIRST_CATEGORY_ROW_OFFSET < 0 ? getItem(FIRST_CATEGORY_ROW_OFFSET)
        : super.getItem(position - FIRST_CATEGORY_ROW_OFFSET);
  }
}
