/*
 * Shows the colors from SharedManager's color and tag info in a four-column grid for the search
 * dialog. onViewLoaded binds the grid and attaches an adapter that is kept across view recreation,
 * and onColorAndTagsLoaded copies the colors into it.
 */
package com.cyneto.wallpapers.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.adapters.ColorAdapter;
import com.cyneto.wallpapers.data.KMColor;
import com.cyneto.wallpapers.utils.SharedManager;

import java.util.ArrayList;

public class KMSearchColorFragment extends ColorTagBaseFragment {

    private ColorAdapter mAdapter;

    @BindView(R.id.my_recycler_view)
    RecyclerView myRecyclerView;

    @Override
    protected void onColorAndTagsLoaded() {

        // Copies only into an adapter that exists and is still empty, so a repeated load callback
        // does not duplicate colors; if the info or its colors are null, nothing is shown.
        if (mAdapter != null && mAdapter.getItemCount() <= 0
                && SharedManager.getInstance().colorTagsInfo != null && SharedManager.getInstance().colorTagsInfo.getColors() != null) {

            for (KMColor color : SharedManager.getInstance().colorTagsInfo.getColors()) {
                mAdapter.getColors().add(color);
            }
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onViewLoaded(View viewRoot, Bundle savedInstanceState) {

        ButterKnife.bind(this, viewRoot);

        myRecyclerView.setHasFixedSize(true);
        // use a layout manager
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        myRecyclerView.setLayoutManager(gridLayoutManager);

        // Created once; a rebuilt view reuses it along with any colors already copied.
        if (mAdapter == null) {
            mAdapter = new ColorAdapter(new ArrayList<KMColor>());
        }
        myRecyclerView.setAdapter(mAdapter);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_dialog_tab_color;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
