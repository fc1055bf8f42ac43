/*
 * Lets the user pick a search category from a paged grid with dot tabs, where each page is a
 * KMSearchCategoriesPageFragment showing one slice of the list. The categories come from the
 * shared KMCategoryInfoStore. If they are not loaded yet, this fragment registers as the store's
 * delegate and fills its list when loading finishes. The list always gets a "Show All" entry at
 * index 0, and the adapter and tabs are rebuilt whenever it changes. The navigation listener
 * reference is handed on to every page.
 */
package com.cyneto.wallpapers.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.data.Category;
import com.cyneto.wallpapers.data.KMCategoryInfoStore;
import com.cyneto.wallpapers.utils.OnNavigationClickListener;
import com.cyneto.wallpapers.utils.SharedManager;
import com.cyneto.wallpapers.view.SlidingTabLayout;
import com.cyneto.wallpapers.view.ViewPagerCustomPaging;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class KmSearchCategoriesFragment extends BaseFragment implements KMCategoryInfoStore.KMCategoryInfoStoreDelegate {

    /**
     * Null until categories arrive, and the adapter reports zero pages while it is null.
     */
    List<Category> mList;
    @BindView(R.id.slidingTabLayout)
    SlidingTabLayout mSlidingTabLayout;
    private MyCategoryPagerAdapter myPagerAdapter;
    private WeakReference<OnNavigationClickListener> onNavigationClickListenerWeakReference;
    @BindView(R.id.viewPager)
    ViewPagerCustomPaging viewPager;


    public KmSearchCategoriesFragment() {
    }

    public static KmSearchCategoriesFragment newInstance(WeakReference<OnNavigationClickListener> onNavigationClickListenerWeakReference) {
        KmSearchCategoriesFragment kmSearchCategoriesFragment = new KmSearchCategoriesFragment();
        // The listener reference is kept in a field and passed unchanged to every page the adapter
        // creates.
        kmSearchCategoriesFragment.onNavigationClickListenerWeakReference = onNavigationClickListenerWeakReference;
        return kmSearchCategoriesFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_nav_search_cate;
    }

    @Override
    protected void initializeViews(View mainView, Bundle savedInstanceState) {
        ButterKnife.bind(KmSearchCategoriesFragment.this, mainView);
        myPagerAdapter = new MyCategoryPagerAdapter(getChildFragmentManager());
        // The adapter is set before any data exists, so the pager starts empty and fills in later
        // through updateCategories.
        viewPager.setAdapter(myPagerAdapter);
        updateTabIcons();

        fetchCategoryInfoList();
    }

    private void fetchCategoryInfoList() {
        // Skips the fetch when pages already exist. If the shared store is null, nothing is
        // loaded.
        if (myPagerAdapter.getCount() <= 0) {
            KMCategoryInfoStore categoryInfoStore = SharedManager.getInstance().categoryInfoStore;
            if (categoryInfoStore != null) {
                if (categoryInfoStore.categoriesInfoList == null) {
                    if (getActivity() != null) {
                        // The request is made only while attached to an activity; completion comes
                        // back through didFinishLoadingCategoryInfoArray.
                        categoryInfoStore.requestCategoryInfoArrayIfDoesNotExist(getActivity(), KmSearchCategoriesFragment.this);
                    }
                } else {
                    updateCategories();
                }
            }
        }
    }

    private void updateCategories() {
        if (getActivity() != null && SharedManager.getInstance().categoryInfoStore != null && SharedManager.getInstance().categoryInfoStore.categoriesInfoList != null) {
            // Copies the store's list so that inserting "Show All" does not change the shared
            // data.
            mList = new ArrayList<>(SharedManager.getInstance().categoryInfoStore.categoriesInfoList);
            Category showAll = new Category();
            showAll.setName(getActivity().getString(R.string.Show_All));
            mList.add(0, showAll);
            if (myPagerAdapter != null) {
                myPagerAdapter.notifyDataSetChanged();
                // The tabs are bound to the pager again so the dot count matches the new page
                // count.
                updateTabIcons();
            }
        }
    }

    private void updateTabIcons() {
        mSlidingTabLayout.setCustomTabView(R.layout.view_tab_dot, 0);
        mSlidingTabLayout.setSelectedIndicatorColors(android.R.color.transparent);
        mSlidingTabLayout.setCenterAllTabs();
        mSlidingTabLayout.setViewPager(viewPager);
    }

    @Override
    public void didFinishLoadingCategoryInfoArray() {
        updateCategories();
    }

    @Override
    public void didFailLoadingCategoryInfoArray() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private class MyCategoryPagerAdapter extends FragmentPagerAdapter {

        public MyCategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return KMSearchCategoriesPageFragment.newInstance(mList, position, onNavigationClickListenerWeakReference);
        }

        @Override
        public int getCount() {
            // 12 categories per page
            return mList == null ? 0 : (int) Math.ceil(mList.size() / (float) KMSearchCategoriesPageFragment.MAX_ITEM_IN_GRID);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so pages made
            // before the list changed are not kept.
            return POSITION_NONE;
        }
    }
}
