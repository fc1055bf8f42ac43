/*
 * Shows one page of a paged grid of categories for search, with up to twelve categories from a
 * full list in four columns. The page number comes from the arguments, and the list is either
 * passed in by newInstance or taken from the parent categories fragment. A tap toggles that
 * category's index across all pages in a selection collection shared through SharedManager, so
 * every page reads the same selections and each redraw shows them. The first cell of page 0 also
 * resets search data and reports show-all to a weakly held listener.
 */
package com.cyneto.wallpapers.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.adapters.BaseViewHolder;
import com.cyneto.wallpapers.adapters.CategorySearchAdapter;
import com.cyneto.wallpapers.data.Category;
import com.cyneto.wallpapers.utils.OnNavigationClickListener;
import com.cyneto.wallpapers.utils.SharedManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class KMSearchCategoriesPageFragment extends BaseFragment implements BaseViewHolder.ViewHolderClickListener {

    /**
     * Categories per page: page p covers list indices p*12 to p*12+11.
     */
    public static final int MAX_ITEM_IN_GRID = 12;
    private static final String PAGE_KEY = "page";
    private List<Category> mList = null;
    private CategorySearchAdapter mAdapter;
    private int mPage = 0;
    private WeakReference<OnNavigationClickListener> onNavigationClickListenerWeakReference;

    /**
     * Null when no reference was passed or its listener has been collected.
     */
    private OnNavigationClickListener getCategoryClickListener() {
        return (onNavigationClickListenerWeakReference != null && onNavigationClickListenerWeakReference.get() != null) ? onNavigationClickListenerWeakReference.get() : null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_dialog_tab_cate;
    }

    @BindView(R.id.my_recycler_view)
    RecyclerView mRecyclerView;

    private GridLayoutManager mLayoutManager;

    public static KMSearchCategoriesPageFragment newInstance(List<Category> allCategoryList,
                                                             int page, WeakReference<OnNavigationClickListener> onNavigationClickListenerWeakReference) {
        KMSearchCategoriesPageFragment kmSearchSubTabFragmnet = new KMSearchCategoriesPageFragment();
        // The page is kept in the arguments too, which the system hands back to a fragment it
        // recreates; such a fragment takes the list from the categories fragment holding it.
        Bundle arguments = new Bundle();
        arguments.putInt(PAGE_KEY, page);
        kmSearchSubTabFragmnet.setArguments(arguments);
        kmSearchSubTabFragmnet.mList = allCategoryList;
        kmSearchSubTabFragmnet.mPage = page;
        kmSearchSubTabFragmnet.onNavigationClickListenerWeakReference = onNavigationClickListenerWeakReference;
        return kmSearchSubTabFragmnet;
    }


    @Override
    protected void initializeViews(View rootView, Bundle savedInstanceState) {
        ButterKnife.bind(this, rootView);

        // The page stored in the arguments wins, so a recreated page keeps its number.
        if (getArguments() != null) {
            mPage = getArguments().getInt(PAGE_KEY);
        }

        // Starts empty; setupCategoryData fills it with this page's slice.
        mAdapter = new CategorySearchAdapter(getActivity(), new ArrayList<Category>(),mPage,this);


        mRecyclerView.setHasFixedSize(true);

        // use a layout manager
        mLayoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // set adapter
        mRecyclerView.setAdapter(mAdapter);

        // Data is loaded first so the redraw that follows shows it.
        setupCategoryData();
        setupSelectedPosition();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Redraws when the page becomes visible, so selections made on other pages show here. A
        // recreated page that had no list yet takes it now.
        if (isVisible()) {
            if (mList == null) {
                setupCategoryData();
            }
            setupSelectedPosition();
        }
    }

    @Override
    public void onItemClick(int position) {
        if(mAdapter != null){
            // Converts a cell to an index in the full list, e.g. page 2, cell 5 gives 2*12+5 = 29.
            int selectedPosInAllPages = mPage * MAX_ITEM_IN_GRID + position;
            SharedManager sharedManager = SharedManager.getInstance();
            if(sharedManager.getSelectedSearchCategoryPositions().contains(selectedPosInAllPages)){
                // The Object cast removes the value 29 itself; without it, remove(int) would
                // remove whatever sits at index 29.
                sharedManager.getSelectedSearchCategoryPositions().remove((Object)selectedPosInAllPages);
            }else{
                sharedManager.getSelectedSearchCategoryPositions().add(selectedPosInAllPages);
            }

            // Redraws so the changed selection shows.
            mAdapter.notifyDataSetChanged();

            // The toggle above has already run when the first cell of page 0 also resets search
            // data and reports show-all.
            if (position == 0 && mPage == 0){
                SharedManager.getInstance().resetSearchData();
                if( getCategoryClickListener() != null ){
                    getCategoryClickListener().didSelectShowAllCell();
                }
            }
        }
    }

    private void setupSelectedPosition() {
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setupCategoryData() {
        // A recreated page gets no list from newInstance and takes the parent's list, if the
        // parent is a categories fragment.
        if (mList == null && getParentFragment() instanceof KmSearchCategoriesFragment) {
            mList = ((KmSearchCategoriesFragment) getParentFragment()).mList;
        }
        if(mList !=  null){
            // Cleared first so calling again does not duplicate cells.
            mAdapter.clear();
            int startPos = mPage*MAX_ITEM_IN_GRID;
            int endPos = startPos + MAX_ITEM_IN_GRID;
            // Stops at whichever comes first, the page end or the list end: with 30 categories,
            // page 2 runs from 24 to 29 and shows 6 cells; a page past the list stays empty.
            for(int i = startPos; i < mList.size() && i < endPos; i++){
                mAdapter.add(mList.get(i));
            }
        }

    }
}
