/*
 * Shows a full-height dialog listing wallpaper categories taken from the shared category store,
 * and reports the chosen row to a navigation listener. When the view is created, the list is
 * filled straight from the store's list if it is already loaded; otherwise the store is asked to
 * load it, with this fragment as its callback, and a loading view stays up until the store reports
 * success or failure. A tap marks the row as selected, then sends row 0 to show-all, row 1 to
 * favorites and any other row to a search by that category's name, and closes the dialog. The
 * listener is held only weakly; once it is gone, taps still move the selection but nothing is
 * reported and the dialog stays open.
 */
package com.cyneto.wallpapers.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.adapters.CategoryAdapter;
import com.cyneto.wallpapers.data.Category;
import com.cyneto.wallpapers.data.KMCategoryInfoStore;
import com.cyneto.wallpapers.helpers.LogUtils;
import com.cyneto.wallpapers.utils.AlertAdapter;
import com.cyneto.wallpapers.utils.OnNavigationClickListener;
import com.cyneto.wallpapers.utils.SharedManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class KMCategoryFragment extends QuickActionDialogFragment implements
        KMCategoryInfoStore.KMCategoryInfoStoreDelegate, AdapterView.OnItemClickListener {

    @BindView(R.id.lvListCategories)
    ListView lvListCategories;
    @BindView(R.id.kmcw_main_list_loader_indicator)
    LinearLayout mLoadingView;
    private CategoryAdapter mAdapter;
    /**
     * Public, but set through setDelegate; it stays null until a non-null listener is given.
     */
    public WeakReference<OnNavigationClickListener> delegateReference = null;

    @Override
    protected int getArrowImageViewId() {
        return R.id.ivArrow;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_nav_category;
    }

    @Override
    protected boolean isStatusBarVisible() {
        return false;
    }

    @Override
    protected int getDialogHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * A null argument is ignored, so it never clears a listener that was set earlier.
     */
    public void setDelegate(OnNavigationClickListener delegate) {
        if (delegate != null) {
            delegateReference = new WeakReference<>(delegate);
        }
    }

    /**
     * Returns null both when no listener was ever set and when the weakly held one has been
     * collected.
     */
    public OnNavigationClickListener getDelegateOrNull() {
        OnNavigationClickListener delegate = null;
        if (delegateReference != null) {
            delegate = delegateReference.get();
        }
        return delegate;
    }

    /**
     * Runs only while the adapter is empty, so a view rebuilt around a kept adapter does not load
     * again. With no store nothing happens. With no list yet, the store is asked to load it, and
     * the loader is shown only if the store says a request is in progress. Otherwise the list is
     * copied in at once.
     */
    private void fetchCategoryInfoList() {
        if (mAdapter.getCount() <= 0) {
            KMCategoryInfoStore categoryInfoStore = SharedManager.getInstance().categoryInfoStore;
            if (categoryInfoStore != null) {
                if (categoryInfoStore.categoriesInfoList == null) {
                    if (getActivity() != null) {
                        boolean requestingData =
                                categoryInfoStore.requestCategoryInfoArrayIfDoesNotExist(getActivity(),
                                        this);
                        if (requestingData) {
                            mLoadingView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    updateCategories();
                }
            }
        }
    }

    /**
     * Clears before adding, so repeated calls (on create and on load callback) never duplicate
     * rows; does nothing while the store or its list is null.
     */
    private void updateCategories() {
        if (SharedManager.getInstance().categoryInfoStore != null && SharedManager.getInstance()
                .categoryInfoStore.categoriesInfoList != null) {
            mAdapter.clear();
            for (Category info : SharedManager.getInstance().categoryInfoStore.categoriesInfoList) {
                mAdapter.add(info);
            }

            LogUtils.i("Showed category: " + mAdapter.getCount());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ButterKnife.bind(this, view);

        // The adapter is created once and kept when the view is recreated, so its rows and
        // selection survive and fetchCategoryInfoList then skips reloading.
        if (mAdapter == null) {
            mAdapter = new CategoryAdapter(getActivity(), new ArrayList<Category>());
        }
        lvListCategories.setAdapter(mAdapter);
        lvListCategories.setOnItemClickListener(this);

        // Must follow the adapter setup, because the fetch reads the adapter's count.
        fetchCategoryInfoList();

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
        if (mAdapter != null) {
            mAdapter.setSelectedRow(pos);
            mAdapter.notifyDataSetChanged();
        }

        OnNavigationClickListener delegate = getDelegateOrNull();
        if (delegate != null) {
            String keywordString = "";
            // Positions 0 and 1 never produce a search or an analytics event, whatever the adapter
            // holds there.
            if (pos == 0) {
                delegate.didSelectShowAllCell();
            } else if (pos == 1) {
                delegate.didSelectFavoriteCell();
            } else {
                // If the position is outside the adapter, the keyword stays empty and the search
                // is still sent with "".
                if (mAdapter != null && pos >= 0 && pos < mAdapter.getCount()) {
                    keywordString = mAdapter.getItem(pos).getName();
                }
                delegate.didSearchQuery(keywordString, R.id.kmcw_kappboom_image_btn, true);
                // Whitespace is removed from the event name, e.g. "Dark Sky" gives
                // "Change_Category_DarkSky"; an empty keyword gives "Change_Category_".
                FirebaseAnalytics.getInstance( getContext() ).logEvent("Change_Category_" + keywordString.replaceAll("\\s", ""),
                        null);

            }
            // Reached only when a listener exists.
            dismissAllowingStateLoss();
        }
    }

    /**
     * Called by the store after it loads; the null check covers a view that is no longer bound.
     */
    @Override
    public void didFinishLoadingCategoryInfoArray() {
        updateCategories();

        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void didFailLoadingCategoryInfoArray() {
        // The alert and the hiding of the loader both need the view and an attached activity; if
        // either is missing, the failure is only logged.
        LogUtils.i("didFailLoadingCategoryInfoArray");
        if (mLoadingView != null) {
            Activity activity = getActivity();
            if (activity != null) {
                AlertAdapter.showAlert(activity, R.string.General_Error_Title,
                        R.string.Categories_Error_Message);
                mLoadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the store's callback reference so it no longer points at this destroyed fragment.
        SharedManager.getInstance().categoryInfoStore.delegateReference = null;
    }
}
