/*
 * Shows a search dialog anchored to a view, with three tabs (categories, tags, colors) in a pager,
 * a text box, a search button and a radio group that picks the image source. When the user
 * searches, the typed text (URL-encoded) is joined with the categories, tags and color codes
 * selected in SharedManager into one comma-separated string. For any source other than
 * kmcw_kappboom_image_btn, the search can first be held behind a disclaimer alert that appears at
 * most once a day. The query and the checked radio id then go to a weakly held
 * OnNavigationClickListener, and the dialog closes. The delegate should be set through newInstance
 * before the tabs are built, because the category and tag tabs receive the same weak reference.
 */
package com.cyneto.wallpapers.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.data.Category;
import com.cyneto.wallpapers.data.KMColor;
import com.cyneto.wallpapers.helpers.LogUtils;
import com.cyneto.wallpapers.utils.OnNavigationClickListener;
import com.cyneto.wallpapers.utils.SharedManager;
import com.cyneto.wallpapers.view.ImageViewAutoAnimate;
import com.cyneto.wallpapers.view.SlidingTabLayout;
import com.cyneto.wallpapers.view.ViewPagerCustomPaging;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class KMSearchFragment extends QuickActionDialogFragment implements View.OnClickListener {

    /**
     * SharedManager preferences key for the time the user last accepted the disclaimer;
     * isDisclaimerShouldShow reads it and setFlagHideDisclaimerAlert writes it.
     */
    public static final String LAST_SHOWN_DISCLAIMER_ALERT_TIMESTAMP_KEY = "lastShownSearchDisclaimerAlertTimeStampKey";
    /**
     * 1000*60*60*24 = 86,400,000 ms, which fits in int arithmetic before being widened to long.
     */
    public static final long DISCLAIMER_ALERT_TIME_THRESHOLD_IN_MILLISECOND = 1000 * 60 * 60 * 24; // one day

    /**
     * Tab titles; the array length (3) is the page count, and the order must match the switch in
     * getItem: 0 categories, 1 tags, anything else colors.
     */
    private static final int[] TITLES = new int[]{R.string.nav_search_tab_title_cate,
            R.string.nav_search_tab_title_tag,
            R.string.nav_search_tab_title_color

    };
    @BindView(R.id.edtSearchBox)
    EditText edtSearchBox;

    @BindView(R.id.btnSearch)
    Button btnSearch;

    @BindView(R.id.kmcw_kappboom_image_btn)
    RadioButton mKappboomImageBtn;

    @BindView(R.id.kmcw_picassa_image_btn)
    RadioButton mPicassaImageBtn;

    @BindView(R.id.kmcw_flickr_image_btn)
    RadioButton mFlickrImageBtn;

    @BindView(R.id.kmcw_search_radio_group)
    RadioGroup mSearchRadioGroup;

    @BindView(R.id.slidingTabLayout)
    SlidingTabLayout mTabs;

    @BindView(R.id.pager)
    ViewPagerCustomPaging pager;

    /**
     * Weak, so the dialog does not keep the listener alive; it stays null until setDelegate
     * receives a non-null listener.
     */
    private WeakReference<OnNavigationClickListener> delegateReference;

    /**
     * Weak cache of the category tab; getItem creates a new fragment when this is unset or has
     * been cleared.
     */
    private WeakReference<KmSearchCategoriesFragment> searchCategoriesFragmentWeakReference;

    private WeakReference<KMSearchTagFragment> tagFragmentWeakReference;

    private WeakReference<KMSearchColorFragment> searchColorFragmentWeakReference;

    @Override
    protected int getArrowImageViewId() {
        return R.id.ivArrow;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_nav_search;
    }

    @Override
    protected int getDialogHeight() {
        // Landscape fills the height and portrait wraps it.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Stops the anchor's animation only when the anchor is an ImageViewAutoAnimate, then lets the
     * base class finish the dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mAnchorView != null && mAnchorView instanceof ImageViewAutoAnimate) {
            ((ImageViewAutoAnimate) mAnchorView).stopAnimation();
        }
        super.onDismiss(dialog);
    }

    /**
     * The listener is kept only in a field, not in the arguments Bundle, so a fragment the system
     * recreates has no delegate until setDelegate is called again.
     */
    public static KMSearchFragment newInstance(View anchorView, OnNavigationClickListener onNavigationClickListener) {
        KMSearchFragment kmSearchFragment = new KMSearchFragment();
        kmSearchFragment.setDelegate(onNavigationClickListener);
        kmSearchFragment.setAnchorView(anchorView);
        return kmSearchFragment;
    }

    /**
     * Gives every tab the same indicator color and links the tab strip to the pager; onCreateView
     * calls it after the adapter is set.
     */
    private void setupTabsView() {
        mTabs.setDistributeEvenly(true);
        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // The position is ignored, so every tab gets the same color.
                return ContextCompat.getColor(getActivity(), R.color.kmcw_nav_search_tab_selected_color);
            }
        });
        mTabs.setTabViewTextColorSelector(R.color.kmcw_selector_tabs_text);
        mTabs.setTabViewTextSize(getResources().getDimensionPixelSize(R.dimen.km_15sp));
        mTabs.setViewPager(pager);
    }

    private void setupViewPager() {
        pager.setPagingEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates getLayout(); the bind must run before any bound field below is
        // used.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, rootView);
        btnSearch.setOnClickListener(this);
        // The child fragment manager makes the tab fragments belong to this dialog rather than to
        // the activity.
        SearchPagerAdapter mAdapter = new SearchPagerAdapter(getChildFragmentManager());
        pager.setAdapter(mAdapter);
        setupTabsView();
        setupViewPager();
        return rootView;
    }

    /**
     * FragmentPagerAdapter calls getItem only when its fragment manager holds no fragment for a
     * position, so the weak references act as a second cache on top of that.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TITLES[position]);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:

                    // Reuses the earlier instance if it is still reachable; otherwise builds one
                    // that shares this dialog's delegate reference, which is null if no delegate
                    // was set.
                    if (searchCategoriesFragmentWeakReference == null || searchCategoriesFragmentWeakReference.get() == null) {
                        searchCategoriesFragmentWeakReference =
                                new WeakReference<>(KmSearchCategoriesFragment.newInstance(delegateReference));
                    }

                    return searchCategoriesFragmentWeakReference.get();
                case 1:

                    if (tagFragmentWeakReference == null || tagFragmentWeakReference.get() == null) {
                        tagFragmentWeakReference =
                                new WeakReference<>(KMSearchTagFragment.newInstance(delegateReference));
                    }

                    return tagFragmentWeakReference.get();
                // Covers position 2 and anything higher; getCount keeps positions below 3.
                default:

                    if (searchColorFragmentWeakReference == null || searchColorFragmentWeakReference.get() == null) {
                        searchColorFragmentWeakReference =
                                new WeakReference<>(new KMSearchColorFragment());
                    }

                    return searchColorFragmentWeakReference.get();
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // In onCreateView only btnSearch is registered with this listener.
        switch (v.getId()) {
            case R.id.btnSearch:
                onSearchButtonClick();
                break;
        }
    }

    /**
     * URL-encodes as UTF-8, e.g. "blue sky" becomes "blue+sky"; if the encoding is rejected, the
     * text is returned unchanged.
     */
    private String encodeParams(String string) {
        try {
            string = URLEncoder.encode(string, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return string;
    }

    /**
     * Keywords go in this order: typed text, categories, tags, color codes. Only the typed text is
     * encoded. Example: text "blue sky", one category "Nature", no tags or colors gives
     * "blue+sky,Nature". With nothing typed or selected the result is "".
     */
    private String buildSearchQeury() {

        List<String> keywords = new ArrayList<>();

        SharedManager sharedManager = SharedManager.getInstance();

        // Whitespace-only text adds no keyword.
        if (edtSearchBox.getText() != null
                && !TextUtils.isEmpty(edtSearchBox.getText().toString().trim())) {
            keywords.add(encodeParams(edtSearchBox.getText().toString().trim()));
        }

        List<Category> categories = sharedManager.getSelectedCategories();

        // A null list adds no category keywords; unlike tags and colors, an empty list needs no
        // separate check because the loop simply does nothing.
        if (categories != null) {

            for (Category category : categories) {
                keywords.add(category.getName());
            }
        }

        List<String> tags = sharedManager.getSelectedTags();
        if (tags != null && !tags.isEmpty()) {
            for (String tag : tags) {
                keywords.add(tag);
            }
        }

        List<KMColor> selectedColors = sharedManager.getSelectedColors();
        if (selectedColors != null && !selectedColors.isEmpty()) {
            for (KMColor color : selectedColors) {
                keywords.add(color.getCode());
            }
        }

        // Joining an empty list yields "", which onSearchButtonClick treats as nothing to search.
        String keywordParams = TextUtils.join(",", keywords);
        LogUtils.i("Build search Query: ||" + keywordParams + "||");
        return keywordParams;
    }

    /**
     * The kmcw_kappboom_image_btn source searches even with an empty query; every other source
     * needs a non-empty query. Otherwise nothing happens and no analytics event is logged.
     */
    private void onSearchButtonClick() {
        final boolean isSearchingFromKappboom;
        // Returns -1 when no button is checked, which counts as a non-Kappboom source.
        final int checkedButtonId = mSearchRadioGroup.getCheckedRadioButtonId();
        isSearchingFromKappboom = (checkedButtonId == R.id.kmcw_kappboom_image_btn);
        final String searchQueryString = buildSearchQeury();
        if (isSearchingFromKappboom || !TextUtils.isEmpty(searchQueryString)) {
            boolean isShowingAlert = false;
            // The disclaimer is considered only for other sources while attached to an activity;
            // when it shows, the search waits for OK, and Cancel drops the search.
            if (!isSearchingFromKappboom) {
                final Activity activity = getActivity();
                if (activity != null) {
                    isShowingAlert = isDisclaimerShouldShow();
                    if (isShowingAlert) {
                        showDisclaimerAlertDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The timestamp is written only on OK, so after Cancel the
                                // disclaimer appears again on the next search.
                                setFlagHideDisclaimerAlert(); // for not show disclaimer again in time threshold
                                fetchWallpaperFromSearchQueryText(searchQueryString, isSearchingFromKappboom);
                            }
                        });
                    }
                }
            }

            // Searches at once when no alert was shown, which includes the case where the activity
            // was null.
            if (!isShowingAlert) {
                fetchWallpaperFromSearchQueryText(searchQueryString, isSearchingFromKappboom);
            }

            // Logged when the search starts or is held behind the disclaimer, even if the user
            // then cancels; the Kappboom name also covers an unchecked group.
            String event = "Seach_By_Service_Kappboom";
            if (checkedButtonId == R.id.kmcw_flickr_image_btn) {
                event = "Seach_By_Service_Flickr";
            } else if (checkedButtonId == R.id.kmcw_picassa_image_btn) {
                event = "Seach_By_Service_Picasa";
            }
            FirebaseAnalytics.getInstance(getContext()).logEvent(event, null);
        }
    }

    /**
     * Checks the query again. With no view it returns without dismissing. If the view has no
     * RadioGroup under that id, it skips the delegate but still dismisses. The untrimmed query is
     * passed on.
     */
    protected void fetchWallpaperFromSearchQueryText(String searchKeyword, boolean isSearchFromKappboom) {
        if (getView() == null) {
            return;
        }
        View radioGroup = getView().findViewById(R.id.kmcw_search_radio_group);
        if (radioGroup instanceof RadioGroup) {
            String queryString = "";
            String trimmedQueryString = "";
            if (!TextUtils.isEmpty(searchKeyword)) {
                queryString = searchKeyword;
                trimmedQueryString = queryString.trim();
            }
            // Other sources need at least one non-space character; otherwise the method returns
            // and the dialog stays open.
            if (!isSearchFromKappboom
                    && (queryString.length() <= 0
                    || trimmedQueryString.length() <= 0)) {
                return;
            }
            // hide keyboard
            Activity activity = getActivity();
            if (activity != null) {
                InputMethodManager imm = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard using the search box's window token.
                imm.hideSoftInputFromWindow(edtSearchBox.getWindowToken(), 0);
            }
            // end hide keyboard
            int checkedButtonId = ((RadioGroup) radioGroup).getCheckedRadioButtonId();
            OnNavigationClickListener delegate = getDelegateOrNull();
            if (delegate != null) {
                delegate.didSearchQuery(queryString, checkedButtonId, false);
            }
        }
        // Closes the dialog after the delegate call, and also when the radio group lookup failed.
        dismiss();
    }

    /**
     * True when no timestamp is stored (the default 0 gives a huge distance), when more than a day
     * has passed, or when the clock moved backwards. Example: accepted 10 hours ago gives
     * 36,000,000 ms, which is under 86,400,000, so it returns false.
     */
    private boolean isDisclaimerShouldShow() {
        boolean shouldShow = false;
        long lastDisplayAlertTimestamp =
                SharedManager.getInstance().getSharedPreferences(getActivity())
                        .getLong(LAST_SHOWN_DISCLAIMER_ALERT_TIMESTAMP_KEY, 0);
        long distance = System.currentTimeMillis() - lastDisplayAlertTimestamp;
        if (distance < 0 || distance > DISCLAIMER_ALERT_TIME_THRESHOLD_IN_MILLISECOND) {
            shouldShow = true;
        }
        return shouldShow;
    }

    /**
     * Does nothing when detached; Cancel has no listener, so it only closes the alert.
     */
    protected void showDisclaimerAlertDialog(DialogInterface.OnClickListener onClickListener) {
        final Activity activity = getActivity();
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setNegativeButton(R.string.Cancel, null)
                    .setPositiveButton(R.string.OK, onClickListener)
                    .setTitle(R.string.Content_Provider_Disclaimer_Title)
                    .setMessage(R.string.Content_Provider_Disclaimer_Message)
                    .show();
        }
    }

    /**
     * Hands the write to SharedManager.executeRunnable. The activity is read only when the
     * runnable runs, so if the fragment is detached by then nothing is stored. Any error is
     * swallowed, which just means the disclaimer shows again next time.
     */
    protected void setFlagHideDisclaimerAlert() {
        final Runnable updateFlagRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        SharedPreferences sharedPreferences =
                                SharedManager.getInstance().getSharedPreferences(activity);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putLong(LAST_SHOWN_DISCLAIMER_ALERT_TIMESTAMP_KEY, System.currentTimeMillis());
                        editor.apply();
                    }
                } catch (Throwable e) {
                }
            }
        };
        SharedManager.executeRunnable(updateFlagRunnable);
    }

    public void setDelegate(OnNavigationClickListener delegate) {
        // A null listener is ignored and the previous reference is kept.
        if (delegate != null) {
            this.delegateReference = new WeakReference<>(delegate);
        }
    }

    /**
     * Returns null when no delegate was ever set or when the listener has been garbage-collected.
     */
    public OnNavigationClickListener getDelegateOrNull() {
        OnNavigationClickListener delegate = null;
        if (delegateReference != null) {
            delegate = delegateReference.get();
        }
        return delegate;
    }
}
