package com.cyneto.wallpapers.adapters;

import android.view.View;

/**
 * Row holder of a BaseArrayAdapter: looks its views up once per row view, then shows a position.
 */
public interface ViewHolderBase {

    void findViews(View convertView);

    void setData(int position);
}
