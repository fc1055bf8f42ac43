/*
 * Feeds the same category row layout as a plain BaseAdapter that fills each row directly in
 * getView. The category list is held by reference and replaced only through
 * setCategoryInfoListOnUiThreadAndNotifyDataSetChanged, which swaps it and notifies observers on
 * the UI thread. getView uses fixed text and icons for positions 0 and 1, and for later positions
 * takes the category from getItem and asks the cell to load its thumbnail by URL.
 */
package com.cyneto.wallpapers.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.data.Category;
import com.cyneto.wallpapers.view.CategoryCellViewLinearLayout;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter {

    public static final int FIRST_CATEGORY_ROW_OFFSET = 2;
    public static final int SHOW_ALL_INDEX = 0;
    public static final int SHOW_FAVORITES_INDEX = 1;
    /**
     * View type for every position from 2 on; positions 0 and 1 reuse their index constants as
     * their types.
     */
    public static final int CATEGORY_FILTER_TYPE = 2;


    /**
     * Null until a list is set; while null the adapter reports no rows.
     */
    private List<Category> categoryInfoListToDisplayOrNull = null;


    @Override
    public int getCount() {
        // A list of 3 categories gives 5 rows and a null list gives 0, while an empty list still
        // gives the two fixed rows.
        return categoryInfoListToDisplayOrNull != null ? categoryInfoListToDisplayOrNull.size() + FIRST_CATEGORY_ROW_OFFSET : 0;
    }

    @Override
    public Category getItem(int position) {

        // Positions 0 and 1, positions past the end and a null list all return null. Example: with
        // 3 categories, position 4 gives index 2, the last category, and position 5 gives null.
        int index = position - FIRST_CATEGORY_ROW_OFFSET;
        return categoryInfoListToDisplayOrNull != null && index >= 0 && categoryInfoListToDisplayOrNull.size() > index ? categoryInfoListToDisplayOrNull.get(index) : null;


    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type = CATEGORY_FILTER_TYPE;
        switch (position) {
            case SHOW_ALL_INDEX:
                type=SHOW_ALL_INDEX;
                break;

            case SHOW_FAVORITES_INDEX:
                type = SHOW_FAVORITES_INDEX;
                break;

            default:
                type = CATEGORY_FILTER_TYPE;
        }

        return type;
    }


    @Override
   public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        CategoryCellViewLinearLayout cell = null;
        if (view instanceof CategoryCellViewLinearLayout) {
            cell = (CategoryCellViewLinearLayout) view;
            // A recycled cell first cancels its pending image request so a thumbnail meant for its
            // old row cannot arrive in the new one.
            cell.cancelImageRequest();
        } else if (parent!=null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (inflater != null) {
                // Inflated with the parent for layout params but not attached; the cast relies on
                // the layout's root being a CategoryCellViewLinearLayout.
                cell = (CategoryCellViewLinearLayout) inflater.inflate(R.layout.kmcw_category_row_layout, parent, false);
            }
        }

        if (cell!=null) {
            TextView textView = cell.getCategoryTextViewOrNull();
            ImageView imageView = cell.getCategoryImageViewOrNull();
            if (position==SHOW_ALL_INDEX) {

            textView.setText(R.string.Show_All);
            imageView.setImageResource(R.drawable.kmcw_icon_showall);

            } else if (position==SHOW_FAVORITES_INDEX) {

            textView.setText(R.string.Favorites);
            imageView.setImageResource(R.drawable.kmcw_icon_fav);

            } else {
                Category categoryInfo = getItem(position);
                if (categoryInfo!=null) {
                        String name = categoryInfo.getName();
                        textView.setText(name);
                        // Clears the previous image so the old thumbnail is not shown while the
                        // new URL loads.
                        imageView.setImageDrawable(null);
                        cell.updateImageViewWithURL(categoryInfo.getThumb());
                }
            }
        }
        return cell;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public  List<Category> getCategoryInfoListToDisplayOrNull() {
        return categoryInfoListToDisplayOrNull;
    }

    public void setCategoryInfoListOnUiThreadAndNotifyDataSetChanged(final List<Category> categoryInfoList, Activity activity) {
        // Passing the list already held is ignored, as is a null activity; the comparison is by
        // reference, so changing the held list in place does not trigger a refresh.
        if (categoryInfoListToDisplayOrNull != categoryInfoList && activity!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Swapping the list and notifying in the same UI-thread runnable keeps the row
                    // count and the rows the list view reads consistent with each other.
                    CategoryListAdapter.this.categoryInfoListToDisplayOrNull = categoryInfoList;
                    CategoryListAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

}
