package com.cyneto.wallpapers.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.utils.SharedManager;

/**
 * One tag chip of the search dialog's tag page. It knows its index in the tag list, and its
 * selected state comes from SharedManager's selected tag positions.
 */
public class TagTextView extends TextView {

    private static final int CORNER_RADIUS_DIPS = 14;
    private static final int STROKE_WIDTH_DIPS = 1;

    private int position;

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Reads the selection again and redraws the chip: filled with the tab colour when selected,
     * outlined when not. Position 0 ("show all") is never stored in the list, so it always looks
     * unselected.
     */
    public void resetBackground() {
        boolean selected = SharedManager.getInstance().getSelectedTagPositions().contains(position);
        setSelected(selected);

        float density = getResources().getDisplayMetrics().density;
        int color = ContextCompat.getColor(getContext(), R.color.kmcw_nav_search_tab_selected_color);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(CORNER_RADIUS_DIPS * density);
        background.setStroke((int) Math.ceil(STROKE_WIDTH_DIPS * density), color);
        background.setColor(selected ? color : Color.TRANSPARENT);
        setBackground(background);
        setTextColor(selected ? Color.WHITE : color);
    }
}
