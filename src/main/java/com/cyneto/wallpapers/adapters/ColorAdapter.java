package com.cyneto.wallpapers.adapters;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.data.KMColor;
import com.cyneto.wallpapers.utils.SharedManager;

import java.util.List;

/**
 * Colour swatches of the search dialog. A tap toggles the colour's position in SharedManager's
 * selected colour positions (0-based, the same positions as the colour list).
 */
public class ColorAdapter extends BaseRecyclerArrayAdapter<KMColor> implements BaseViewHolder.ViewHolderClickListener {

    public ColorAdapter(List<KMColor> colors) {
        super(colors, R.layout.item_search_color);
    }

    /**
     * The live list: callers add to it and then call notifyDataSetChanged.
     */
    public List<KMColor> getColors() {
        return list;
    }

    @Override
    public BaseViewHolder<KMColor> getViewHolder(View view) {
        return new ViewHolder(view, this);
    }

    @Override
    public void onItemClick(int position) {
        List<Integer> selectedColorPositions = SharedManager.getInstance().getSelectedColorPositions();
        // Integer.valueOf makes this remove the value, not the element at that index.
        if (selectedColorPositions.contains(position)) {
            selectedColorPositions.remove(Integer.valueOf(position));
        } else {
            selectedColorPositions.add(position);
        }
        notifyItemChanged(position);
    }

    class ViewHolder extends BaseViewHolder<KMColor> {

        private final CheckBox checkmark;

        ViewHolder(View itemView, BaseViewHolder.ViewHolderClickListener listener) {
            super(itemView, listener);
            checkmark = (CheckBox) itemView.findViewById(R.id.kmcw_checkmark);
        }

        @Override
        public void setData(KMColor color) {
            int swatchColor = Color.TRANSPARENT;
            try {
                swatchColor = Color.parseColor(color.getCode());
            } catch (RuntimeException e) {
                // A missing or malformed code leaves the swatch empty.
            }
            itemView.setBackgroundColor(swatchColor);

            boolean isSelected = SharedManager.getInstance().getSelectedColorPositions().contains(getAdapterPosition());
            checkmark.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
    }
}
