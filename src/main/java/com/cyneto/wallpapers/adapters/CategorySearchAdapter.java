/*
 * Shows category cells for one search page: the base adapter inflates kmcw_category_row_layout,
 * getViewHolder wraps each row in a ViewHolder sharing this adapter's listener, and every bind
 * runs setData. setData sets the name, starts a Glide load for the thumbnail with a spinner shown
 * while it loads, and reads the checkmark state from SharedManager each time, so that shared
 * selection list is the only record of which cells are checked.
 */
package com.cyneto.wallpapers.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.data.Category;
import com.cyneto.wallpapers.fragment.KMSearchCategoriesPageFragment;
import com.cyneto.wallpapers.utils.SharedManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

/**
 * One page of the category grid in the search dialog. A cell is checked when its position across all
 * pages (page * MAX_ITEM_IN_GRID + cell) is among SharedManager's selected search category
 * positions; taps go to the listener with the cell's position in the page.
 */
public class CategorySearchAdapter extends BaseRecyclerArrayAdapter<Category> {

    private final Activity mActivity;
    /**
     * Page index that offsets this page's cell positions into positions across all pages.
     */
    private final int mPage;
    /**
     * May be null; BaseViewHolder then sets no click listener and taps do nothing.
     */
    private final BaseViewHolder.ViewHolderClickListener mListener;

    public CategorySearchAdapter(Activity activity, List<Category> list, int page, BaseViewHolder.ViewHolderClickListener listener) {
        super(list, R.layout.kmcw_category_row_layout);
        mActivity = activity;
        mPage = page;
        mListener = listener;
    }

    @Override
    public BaseViewHolder<Category> getViewHolder(View view) {
        return new ViewHolder(view, mListener);
    }

    class ViewHolder extends BaseViewHolder<Category> {

        private final ProgressBar progressBar;
        private final ImageView imageThumb;
        private final TextView categoryName;
        private final CheckBox checkmark;

        /**
         * The base constructor runs ButterKnife and the click wiring before these lookups by id.
         */
        ViewHolder(View itemView, BaseViewHolder.ViewHolderClickListener listener) {
            super(itemView, listener);
            progressBar = (ProgressBar) itemView.findViewById(R.id.kmcw_category_thumb_progress);
            imageThumb = (ImageView) itemView.findViewById(R.id.kmcw_category_thumb_image);
            categoryName = (TextView) itemView.findViewById(R.id.kmcw_category_name);
            checkmark = (CheckBox) itemView.findViewById(R.id.kmcw_checkmark);
        }

        @Override
        public void setData(Category category) {
            categoryName.setText(category.getName());

            // Only entries without a thumbnail (the "Show All" entry) use the show-all icon.
            if (category.getThumb() == null) {
                // The local show-all drawable needs no spinner.
                progressBar.setVisibility(View.GONE);
                Glide.with(mActivity).load(R.drawable.kmcw_icon_showall).into(imageThumb);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // Both callbacks hide the spinner and return false, so Glide still handles the
                // image or failure on imageThumb as usual.
                Glide.with(mActivity)
                        .load(category.getThumb())
                        .fitCenter()
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target,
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
                        .into(imageThumb);
            }

            // For example, with a grid of 9 cells, cell 4 on page 1 maps to 1 * 9 + 4 = 13.
            int positionInAllPages = mPage * KMSearchCategoriesPageFragment.MAX_ITEM_IN_GRID + getAdapterPosition();
            boolean isSelected = SharedManager.getInstance().getSelectedSearchCategoryPositions().contains(positionInAllPages);
            // Both outcomes set the visibility, so a recycled holder never keeps a checkmark from
            // its previous row.
            checkmark.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
    }
}
