/*
 * Shows a three-column grid of wallpaper thumbnails backed by the shared
 * SharedManager.galleryInfo, and lets the user switch between browsing, favorites and search
 * results. onActivityCreated builds the grid and adapter and calls search, which either asks the
 * owning delegate to swap in the other fragment class or resets galleryInfo through
 * resetGalleryScrollViewWithPageIndex, which starts a new batch request. Results come back through
 * the KMGalleryInfoDelegate callbacks and setGalleryPagerAdapterPageCountAndUpdatePageIndex, which
 * sync the adapter with the shared list. Scrolling and load-more call
 * checkAndRequestWallpaperIfNecessary to fetch a missing nine-wallpaper page. Static SharedManager
 * fields (query, host, ordering, favorites flag, page offset) carry state between these steps;
 * tapping a thumbnail opens a detail pager, and dismissing it can reload favorites or show a
 * rating prompt.
 */
package com.cyneto.wallpapers.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.activity.KMPSRootViewActivity;
import com.cyneto.wallpapers.adapters.BaseViewHolder;
import com.cyneto.wallpapers.adapters.GalleryImagesAdapter;
import com.cyneto.wallpapers.data.ConfigurationManager;
import com.cyneto.wallpapers.data.DeepLinkWallpaper;
import com.cyneto.wallpapers.data.KMColor;
import com.cyneto.wallpapers.data.KMConfigurationInfo;
import com.cyneto.wallpapers.data.KMGalleryInfo;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.helpers.AppIndexingManager;
import com.cyneto.wallpapers.helpers.KMActivityHelper;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.helpers.LogUtils;
import com.cyneto.wallpapers.helpers.SlidingMenuHelper;
import com.cyneto.wallpapers.helpers.TriggerAdsHelper;
import com.cyneto.wallpapers.helpers.WallpaperImageHelpers;
import com.cyneto.wallpapers.helpers.ads_helper.KMAdsConfig;
import com.cyneto.wallpapers.utils.AlertAdapter;
import com.cyneto.wallpapers.utils.KMInterstitialManager;
import com.cyneto.wallpapers.utils.OnNavigationClickListener;
import com.cyneto.wallpapers.utils.SharedManager;
import com.cyneto.wallpapers.view.ImageViewAutoAnimate;
import com.cyneto.wallpapers.view.KMThumbnailGalleryView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One instance serves as the listener and delegate for toolbar clicks, ordering changes, category
 * and search choices, gallery-load callbacks, page changes, detail dismissal and grid cell taps,
 * so each of those paths ends up in the methods below.
 */
public class KMThumbnailGalleryNavigationFragment extends Fragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        OnNavigationClickListener,
        KMGalleryInfo.KMGalleryInfoDelegate,
        KMGalleryInfo.KMUpdateGalleryArrayDelegate,
        KMThumbnailGalleryView.KMThumbnailGalleryViewDelegate,
        ViewPager.OnPageChangeListener,
        KMDetailAndOptionFragment.DetailFragmentDelegate,
        BaseViewHolder.ViewHolderClickListener {
    /**
     * Created on the first categories tap and reused afterwards; its anchor view and alignment are
     * set only at that first creation.
     */
    private KMCategoryFragment categoryFragment;
    /**
     * Created on the first search tap, using mSearchImageView as its argument, and reused for
     * every later toggle.
     */
    private KMSearchFragment kmSearchFragment;

    private GalleryImagesAdapter galleryImagesAdapter;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Stays true while a freshly reset gallery waits for its first successful answer with
     * fetchedNextPages set; newGalleryInfoRetrievedSuccessfully clears it, so the total count, the
     * follow-up request and the no-image check run once per reset.
     */
    boolean isFirstLoad = true;
    /**
     * A weak reference, so this fragment does not keep its owner alive; it stays null until
     * setDelegateReference gets a non-null delegate, and without it search cannot swap fragment
     * classes.
     */
    public WeakReference<KMThumbnailGalleryNavigationFragmentDelegate> delegateReference = null;

    private ImageViewAutoAnimate mSearchImageView;
    private View mToolbarView;
    private View mViewtriggerAdsCachedState;
    /**
     * Created only when a toolbar view was set before onActivityCreated; the EventBus handler
     * checks it for null.
     */
    private TriggerAdsHelper triggerAdsHelper;
    /**
     * Preference flag written as true as soon as the rating dialog is shown, whichever button is
     * pressed, so the prompt appears at most once for this key.
     */
    private static final String HAS_RATED_KEY = "hasRated_1.4.4";
    /**
     * Two minutes, measured from the stored install timestamp in shouldShowRatingPromptAlertView.
     */
    private static final long RATE_ALERT_TIME_THRESHOLD = DateUtils.MINUTE_IN_MILLIS * 2L;
    /**
     * Guards the OK handler so that, for one fragment instance, the market page opens and the
     * event is logged only once.
     */
    boolean didClickOnRatingAlertOkButton = false;

    /**
     * Must be called before onActivityCreated; otherwise no toolbar listeners are attached and
     * mSearchImageView and triggerAdsHelper stay null. search hands the same view to any
     * replacement fragment.
     */
    public void setToolbarView(View view) {
        mToolbarView = view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.kmcw_thumbnail_gallery_navigation_layout, container, false);
        // Binds progressBar and recyclerView, which every later lifecycle step and callback uses;
        // they are null before this runs.
        ButterKnife.bind(this, contentView);
        return contentView;
    }

    /**
     * Builds a fresh adapter on each call around the given list, or an empty list when it is null;
     * callers then swap it into the RecyclerView. The load-more listener turns the current list
     * size into a page index.
     */
    private void createGalleryAdapter(List<Wallpaper> currentWallpapers) {
        galleryImagesAdapter = new GalleryImagesAdapter(currentWallpapers != null ? currentWallpapers : new ArrayList<Wallpaper>(), recyclerView, this);
        galleryImagesAdapter.setHasStableIds(true);
        galleryImagesAdapter.setOnLoadingListener(new GalleryImagesAdapter.OnLoadingListener() {
            @Override
            public void onLoadingMore(int wallPaperCount) {
                if (SharedManager.getInstance().galleryInfo != null
                        && SharedManager.getInstance().galleryInfo.currentDelegateReference != null
                        && SharedManager.getInstance().galleryInfo.currentWallpaperList != null) {
                    // 9 wallpapers make one page, so a list of 27 asks about page 3. This runs
                    // only while galleryInfo has a registered gallery delegate and a list (a new
                    // gallery has none until its first answer, which is already requested).
                    checkAndRequestWallpaperIfNecessary(SharedManager.getInstance().galleryInfo.currentWallpaperList.size() / 9);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SharedManager sharedManager = SharedManager.getInstance();
        KMGalleryInfo galleryInfo = sharedManager.galleryInfo;

        // Three columns; the span lookup below lets some items fill a whole row.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int span = 1;
                // View type 1 takes the full row.
                switch (galleryImagesAdapter.getItemViewType(position)) {
                    case 1:
                        // A span of 3 equals the column count, so an item of this type sits alone
                        // on its row; every other type takes one cell.
                        span = 3;
                        break;
                }

                return span;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        createGalleryAdapter(galleryInfo != null ? galleryInfo.currentWallpaperList : null);
        // Passing true removes and recycles the views of the previous adapter, so no stale cells
        // remain.
        recyclerView.swapAdapter(galleryImagesAdapter, true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only when scrolling stops: comparing the last fully visible position with
                // the previous one gives the direction. For example, settling at 20 after 11 hides
                // the toolbar, and settling at 5 after 11 shows it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                    if (position >= 0 && position != currentPosition) {
                        if (getActivity() != null) {
                            if (position > currentPosition) {
                                ((KMPSRootViewActivity) getActivity()).hideToolBar(true);
                            } else {
                                ((KMPSRootViewActivity) getActivity()).showToolBar();
                            }
                        }

                        // Updated whether or not an activity is attached, so the next comparison
                        // uses this position.
                        currentPosition = position;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The page of the first visible cell, 9 wallpapers a page (ad cells are not
                // wallpapers), goes to onPageSelected when it changes.
                int position = gridLayoutManager.findFirstVisibleItemPosition();
                // With N = NUMBER_SHOW_ADS, one cell in every N+1 is counted as an ad, so position
                // / (N+1) ad cells are subtracted before dividing by 9 to get a 0-based page.
                int page = (position - position / (KMAdsConfig.NUMBER_SHOW_ADS + 1)) / 9;
                // Calls onPageSelected only when the page differs from the last one recorded
                // there; that method updates mLastViewPagerPage only when the host is
                // KMPSRootViewActivity.
                if (position >= 0 && page != mLastViewPagerPage) {
                    onPageSelected(page);
                }
            }
        });
        // Toolbar wiring runs only with a toolbar view: the search icon and its container both
        // toggle the search dialog, and the radio group sends ordering changes to
        // onCheckedChanged.
        if (mToolbarView != null) {
            mSearchImageView = (ImageViewAutoAnimate) mToolbarView.findViewById(R.id.nav_search);
            mSearchImageView.setOnClickListener(this);
            mToolbarView.findViewById(R.id.nav_search_container).setOnClickListener(this);
            mToolbarView.findViewById(R.id.nav_categories).setOnClickListener(this);
            mToolbarView.findViewById(R.id.viewTriggerAds).setOnClickListener(this);
            mViewtriggerAdsCachedState = mToolbarView.findViewById(R.id.viewTriggerAdsNotify);
            triggerAdsHelper = new TriggerAdsHelper(getActivity());
            RadioGroup radioGroup = (RadioGroup) mToolbarView.findViewById(R.id.search_ordering);
            radioGroup.setOnCheckedChangeListener(this);
        }

        // Runs after the adapter exists, so a gallery reset triggered here has an adapter to
        // replace; false means no toast on this first load.
        search(false);
    }

    /**
     * True only when the shown page offset is at least 4, the rating alert is enabled (true when
     * there is no configuration), an activity is attached, the prompt was never shown, and the
     * install timestamp is over two minutes old. Example: offset 4 and install three minutes ago
     * gives true.
     */
    boolean shouldShowRatingPromptAlertView() {
        if (SharedManager.pageOffsetToShow >= 4) {
            KMConfigurationInfo configurationInfo = ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo();
            boolean isRatingAlertViewEnabled = configurationInfo != null ? configurationInfo.isRatingAlertViewEnabled : true;
            if (isRatingAlertViewEnabled) {
                Activity activity = getActivity();
                if (activity != null) {
                    SharedManager sharedManager = SharedManager.getInstance();
                    SharedPreferences sharedPreferences = sharedManager.getSharedPreferences(activity);
                    boolean haveNotShowAlert = !sharedPreferences.getBoolean(HAS_RATED_KEY, false);
                    if (haveNotShowAlert) {
                        // -1 marks a missing install timestamp; in that case the method falls
                        // through to false.
                        long initialTimestamp = sharedPreferences.getLong("APP_INSTALL_TIMESTAMP_KEY", -1L);

                        // For extra sanity checks.
                        boolean isTimestampValid = initialTimestamp != -1L;

                        if (isTimestampValid) {
                            return System.currentTimeMillis() - initialTimestamp > RATE_ALERT_TIME_THRESHOLD;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so onInterstitialAdsCachedStateChanged is
        // delivered only while the fragment is started; each register is paired with the
        // unregister below.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void search(boolean showQueryAlert) {
        // Search mode needs search ads enabled, a non-empty query and no favorites view, plus
        // either category search ads enabled or no category list being viewed; a missing
        // configuration means no search mode.
        KMConfigurationInfo configurationInfo = ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo();
        boolean isSearchMode = false;

        boolean isSearchAdsEnabled = configurationInfo != null ? configurationInfo.isSearchAdsEnabled : false;
        boolean isSearchAdsCategoriesEnabled = configurationInfo != null ? configurationInfo.isSearchAdsCategoriesEnabled : false;
        boolean canShowAds = SharedManager.cwCurrentSearchQuery != null && SharedManager.cwCurrentSearchQuery.length() > 0;
        if (isSearchAdsEnabled && canShowAds && !SharedManager.isViewingFavoriteList) {
            if ((isSearchAdsCategoriesEnabled || !SharedManager.isViewingCategoryList)) {
                isSearchMode = true;
            }
        }

        Class<?> navGalleryNavigationClassToShow = isSearchMode ? KMSearchThumbnailGalleryNavigationFragment.class : KMThumbnailGalleryNavigationFragment.class;

        // Compares the runtime class, so a KMSearchThumbnailGalleryNavigationFragment instance
        // stays in place while search mode holds. When the class must change, only the delegate
        // swap happens here, and with no delegate nothing happens at all.
        if (navGalleryNavigationClassToShow != getClass()) {
            KMThumbnailGalleryNavigationFragmentDelegate delegate = getDelegateOrNull();
            if (delegate != null) {
                if (navGalleryNavigationClassToShow == KMThumbnailGalleryNavigationFragment.class) {
                    KMThumbnailGalleryNavigationFragment thumbnailGalleryNavigationFragment = new KMThumbnailGalleryNavigationFragment();
                    thumbnailGalleryNavigationFragment.setToolbarView(mToolbarView);
                    delegate.swapCurrentThumbnailGalleryNavigationFragment(thumbnailGalleryNavigationFragment);
                } else {
                    KMSearchThumbnailGalleryNavigationFragment thumbnailGalleryNavigationFragment = new KMSearchThumbnailGalleryNavigationFragment();
                    thumbnailGalleryNavigationFragment.setToolbarView(mToolbarView);
                    delegate.swapCurrentThumbnailGalleryNavigationFragment(thumbnailGalleryNavigationFragment);
                }
            }
        } else {
            // The count is reset before any reload; the favorites path later sets it to the list
            // size, and otherwise checkAndStoreTotalPagesCount sets it after the first page
            // arrives.
            SharedManager.setCurrentWallpaperGalleryCount(0);

            boolean isSearching = SharedManager.cwCurrentSearchQuery != null && SharedManager.cwCurrentSearchQuery.length() > 0;
            // A new gallery is requested only for the kmcw_kappboom_image_btn host or a non-empty
            // query; otherwise the current galleryInfo is kept, and only the count reset and the
            // toast happen.
            boolean shouldRequestNewGallery = SharedManager.currentSearchHostNumber == R.id.kmcw_kappboom_image_btn || isSearching;

            if (shouldRequestNewGallery) {
                resetGalleryScrollViewWithPageIndex(0);
                // The interstitial request is made only together with a new gallery load.
                KMInterstitialManager.fetchAndDisplayInterstitialAtPosition(KMInterstitialManager.KMInterstitialAdPosition.POSITION_NEW_GALLERY_LOAD.value);
            }

            if (showQueryAlert) {
                String toastTitle = null;
                if (isSearching) {
                    String searchForStr = getString(R.string.Searching_For);
                    String URLHostStr = WallpaperImageHelpers.getImageContentHostNameFromId(SharedManager.currentSearchHostNumber);
                    String viaWebsiteStr = getString(R.string.Via);
                    // The four parts are joined with single spaces in this order: the searching
                    // label, the query, the via label and the host name. Color codes are then
                    // swapped for color names.
                    toastTitle = String.format("%s %s %s %s", searchForStr, SharedManager.cwCurrentSearchQuery, viaWebsiteStr, URLHostStr);

                    toastTitle = replaceColorCodeWithName(toastTitle);

                } else {
                    if (SharedManager.isViewingFavoriteList)
                        toastTitle = getString(R.string.Favorites);
                    else
                        toastTitle = getString(R.string.Show_All);
                }
                Activity activity = getActivity();
                if (activity != null) {
                    Toast toast = SharedManager.getSharedToast(activity, toastTitle, Toast.LENGTH_SHORT);
                    // Places the toast a quarter of metricHeight below the top edge.
                    int offset = SharedManager.metricHeight / 4;
                    toast.setGravity(Gravity.TOP, 0, offset);
                    toast.show();
                }
            }
        }
    }

    /*
    Replace color code string with real name.
     */
    private String replaceColorCodeWithName(String input) {
        // For each selected color, only the first occurrence of its code is replaced, in list
        // order on one builder. A null color list returns the input unchanged.
        List<KMColor> kmColors = SharedManager.getInstance().getSelectedColors();
        if (kmColors != null) {
            StringBuilder sb = new StringBuilder(input);
            for (KMColor color : kmColors) {
                int startPosition = sb.indexOf(color.getCode());
                if (startPosition != -1) {
                    sb.replace(startPosition, startPosition + color.getCode().length(), color.getColorName());
                }
            }

            return sb.toString();
        }

        return input;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Toggles the search dialog: it is dismissed when added or visible, otherwise the icon
     * animates and the dialog is shown. Nothing happens without a toolbar, because
     * mSearchImageView stays null.
     */
    synchronized public void onSearchNavigationClicked() {
        if(mSearchImageView!=null){
            if(kmSearchFragment==null){
                kmSearchFragment = KMSearchFragment.newInstance(mSearchImageView, this);
            }
            if(kmSearchFragment.isVisible()||kmSearchFragment.isAdded()){
                kmSearchFragment.dismiss();
            }else {
                mSearchImageView.startAnimation();
                kmSearchFragment.show(getFragmentManager(), null);
            }
        }
    }

    public void hideSearchDialog(){
        if(kmSearchFragment!=null&&kmSearchFragment.isVisible()){
            kmSearchFragment.dismiss();
        }
    }
    /**
     * Toggles the category dialog based on whether its Dialog is showing. Exceptions from show are
     * swallowed, for example the IllegalStateException that a fragment commit throws after state
     * has been saved, so a late tap does nothing.
     */
    synchronized private void onCategoriesNavigationClicked(View v) {
        if(categoryFragment==null){
            categoryFragment = new KMCategoryFragment();
            categoryFragment.setAnchorView(v);
            categoryFragment.setAligmentFlags(Gravity.CENTER_HORIZONTAL | Gravity.CLIP_VERTICAL);
            categoryFragment.setDelegate(this);
        }

        Dialog dialog = categoryFragment.getDialog();
        if (dialog == null || !dialog.isShowing()) {
            try {
                categoryFragment.show(getFragmentManager(), null);
            } catch (Exception e) {
            }

        } else {
            categoryFragment.dismissAllowingStateLoss();
        }
    }

    public void hideCategoryDialog() {
        if(categoryFragment!=null&&categoryFragment.isVisible()){
            categoryFragment.dismissAllowingStateLoss();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_categories: {
                // Each toolbar button hides the other dialog before toggling its own, so the
                // category and search dialogs are never open together.
                hideSearchDialog();
                onCategoriesNavigationClicked(v);
                break;
            }
            case R.id.nav_search_container:
            case R.id.nav_search: {
                // Both the search icon and its container end up in onSearchNavigationClicked.
                hideCategoryDialog();
                onSearchNavigationClicked();
                break;
            }

            case R.id.viewTriggerAds: {
                // Display trigger ads.
                triggerAdsHelper.showTriggerAdsConfirm();
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                mFirebaseAnalytics.logEvent("Tap_Trigger_Ads", null);
                break;
            }
        }
    }

    /**
     * The event's contents are ignored; any cached-state change makes the helper react.
     */
    @Subscribe
    public void onInterstitialAdsCachedStateChanged(KMInterstitialManager.EventCachedStateChanged event) {
        if (triggerAdsHelper != null) {
            triggerAdsHelper.onAdsCacheLoaded();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The converted index becomes the shared page offset, which
        // shouldShowRatingPromptAlertView checks against 4 and the request logic compares with to
        // pick a direction.
        int wallpaperInfoArrayIndex = GalleryThumbnailFragment.getWallpaperInfoArrayIndex(position);
        SharedManager.pageOffsetToShow = wallpaperInfoArrayIndex;

        changePageNumberAndRequestNextWallpaperInfoChunkIfNecessary(wallpaperInfoArrayIndex);

        // An interstitial may be requested on every page change, including those that onScrolled
        // reports.
        KMInterstitialManager.fetchAndDisplayInterstitialAfterScrollToNewGalleryPage();
        if (getActivity() != null && getActivity() instanceof KMPSRootViewActivity) {
            // A higher page hides the toolbar and a lower one shows it; the same page leaves it
            // alone.
            if (mLastViewPagerPage < position) {
                ((KMPSRootViewActivity) getActivity()).hideToolBar(true);
            } else if (mLastViewPagerPage > position) {
                ((KMPSRootViewActivity) getActivity()).showToolBar();
            }
            // Updated only inside the KMPSRootViewActivity check, so with another host the
            // recorded page stays at 0.
            mLastViewPagerPage = position;

        }
    }

    /**
     * Last fully visible grid position seen when scrolling went idle; only the scroll listener
     * reads or writes it.
     */
    private int currentPosition = 0;
    /**
     * Last page passed to onPageSelected; onScrolled compares against it to avoid repeated calls
     * for the same page.
     */
    private int mLastViewPagerPage = 0;

    protected void changePageNumberAndRequestNextWallpaperInfoChunkIfNecessary(int wallpaperArrayIndex) {
        // Page numbers are 1-based: index 2 is reported as page 3 to didChangePageNumber, which is
        // empty in this class.
        int newPageNumber = wallpaperArrayIndex + 1;
        didChangePageNumber(newPageNumber);

        checkAndRequestWallpaperIfNecessary(wallpaperArrayIndex);
    }

    /**
     * Same request check without reporting a page number; it is used once after the first
     * successful load.
     */
    protected void initiallyChangePageNumberAndRequestNextWallpaperInfoChunkIfNecessary(int wallpaperArrayIndex) {

        checkAndRequestWallpaperIfNecessary(wallpaperArrayIndex);
    }

    protected void setSearchOrdering(int searchOrder) {
        // Acts only on a real change; it leaves the favorites view and reloads with a toast.
        // onCheckedChanged maps the radio buttons to orders 0, 1 and 2.
        if (SharedManager.cwCurrentSearchOrder != searchOrder) {
            SharedManager.cwCurrentSearchOrder = searchOrder;
            SharedManager.isViewingFavoriteList = false;

            search(true);
        }
    }


    /**
     * Sets only the text size: focusSize while the view is pressed, normalSize otherwise. The
     * color is not changed.
     */
    public static void updateTextViewColorAndTextSize(TextView textView, float normalSize, float focusSize) {
        float currentTextSize = normalSize;
        if (textView.isPressed()) {
            currentTextSize = focusSize;
        }

        textView.setTextSize(currentTextSize);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches this fragment from the shared galleryInfo and clears its update-array
        // reference, whichever fragment that reference points to.
        SharedManager sharedManager = SharedManager.getInstance();
        KMGalleryInfo galleryInfo = sharedManager.galleryInfo;
        if (galleryInfo != null) {
            galleryInfo.unregisterDelegateIfNecessary(this);
            galleryInfo.currentUpdateArrayDelegateReference = null;
        }
    }

    KMThumbnailGalleryNavigationFragmentDelegate getDelegateOrNull() {
        KMThumbnailGalleryNavigationFragmentDelegate delegate = null;
        // Returns null when no delegate was set or the referenced delegate has been collected.
        if (delegateReference != null) {
            delegate = delegateReference.get();
        }
        return delegate;
    }

    public void setDelegateReference(KMThumbnailGalleryNavigationFragmentDelegate delegate) {
        // A null argument is ignored, so an existing reference cannot be cleared through this
        // method.
        if (delegate != null) {
            this.delegateReference = new WeakReference<KMThumbnailGalleryNavigationFragmentDelegate>(delegate);
        }
    }

    public void resetGalleryScrollViewWithPageIndex(int wallpaperArrayIndex) {
        // Replaces the shared galleryInfo with a new one reporting array updates to this fragment.
        // Favorites are filled from the stored map. Otherwise, unless the order is 2, the adapter
        // swap and spinner are posted to the main thread and a batch is requested. With no
        // activity, galleryInfo is still replaced but nothing is requested.
        SharedManager.pageOffsetToShow = wallpaperArrayIndex;

        SharedManager sharedManager = SharedManager.getInstance();
        sharedManager.galleryInfo = new KMGalleryInfo();
        sharedManager.galleryInfo.currentUpdateArrayDelegateReference = new WeakReference<KMGalleryInfo.KMUpdateGalleryArrayDelegate>(this);

        if (SharedManager.isViewingFavoriteList) {

            resetGalleryInfoAsFavoritesWithPageIndex(wallpaperArrayIndex);

        } else {
            final Activity activity = getActivity();
            if (activity != null) {
                // Search order 2 (live wallpapers) does not load a new gallery here.
                if (SharedManager.cwCurrentSearchOrder != 2) {
                    SharedManager.executeRunnableOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            replaceGalleryView();
                            showProgressBar();
                        }
                    });

                    // Set before the request so its first successful answer runs the one-time
                    // steps in newGalleryInfoRetrievedSuccessfully.
                    isFirstLoad = true;

                    // The request starts at the beginning of the eight-page block; for example
                    // index 13 becomes 8.
                    int _wallpaperInfoArrayIndexAtZero = KMThumbnailGalleryNavigationFragment.getPageOffsetAtInfoArrayIndexZero(wallpaperArrayIndex);

                    // true is passed as the forward-direction argument, unlike the static request
                    // path, which derives it from the shown page offset.
                    sharedManager.galleryInfo.initializeNewBatchOfImages(activity, this, _wallpaperInfoArrayIndexAtZero, true, SharedManager.currentSearchHostNumber);

                }
            }
        }
    }

    /**
     * Builds a new adapter from the current shared list and swaps it in; it does nothing while no
     * activity is attached.
     */
    public void replaceGalleryView() {
        Activity activity = getActivity();
        if (activity != null) {

            SharedManager sharedManager = SharedManager.getInstance();
            KMGalleryInfo galleryInfo = sharedManager.galleryInfo;
            createGalleryAdapter(galleryInfo != null ? galleryInfo.currentWallpaperList : null);
            recyclerView.swapAdapter(galleryImagesAdapter, true);
        }
    }

    /**
     * Rounds down to a multiple of 8 using Java integer division: 0 to 7 give 0, and 13 gives 8.
     * Because division truncates toward zero, -9 gives -8.
     */
    public static int getPageOffsetAtInfoArrayIndexZero(int pageOffset) {
        int counter = pageOffset / 8;

        return counter * 8;
    }

    /**
     * Relies on the galleryInfo that resetGalleryScrollViewWithPageIndex has just created; without
     * an activity or galleryInfo nothing changes. A null favorites list sets the count to 0.
     */
    void resetGalleryInfoAsFavoritesWithPageIndex(int wallpaperArrayIndex) {
        final Activity activity = getActivity();
        if (activity != null) {

            SharedManager sharedManager = SharedManager.getInstance();
            KMGalleryInfo galleryInfo = sharedManager.galleryInfo;

            if (galleryInfo != null) {
                final List<Wallpaper> favoritedWallpaperList = sharedManager.getFavoriteWallpaperListFromCurrentFavoritedWallpaperMap(activity);
                galleryInfo.currentWallpaperList = favoritedWallpaperList;

                SharedManager.pageOffsetToShow = wallpaperArrayIndex;

                if (favoritedWallpaperList != null) {
                    SharedManager.setCurrentWallpaperGalleryCount(favoritedWallpaperList.size());
                } else {
                    SharedManager.setCurrentWallpaperGalleryCount(0);
                }


                // Replace gallery display immediately after this.
                SharedManager.executeRunnableOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        // An empty favorites list shows an explanation alert, but the gallery is
                        // still replaced so the old thumbnails disappear.
                        if (WallpaperImageHelpers.isWallpaperListEmpty(favoritedWallpaperList)) {
                            AlertAdapter.showAlert(activity, R.string.Explain_Favorites_List_Title, R.string.Explain_Favorites_List_Message);
                        }

                        replaceGalleryView();

                        // Syncs the new adapter with the favorites list placed in galleryInfo
                        // above.
                        setGalleryPagerAdapterPageCountAndUpdatePageIndex();
                    }
                });
            }
        }
    }

    /**
     * Wraps this fragment weakly as the update-array delegate for a galleryInfo that the static
     * method might create. It adds an interstitial only when a request was actually made, and does
     * nothing without an activity.
     */
    public void checkAndRequestWallpaperIfNecessary(int wallpaperArrayIndex) {
        WeakReference<KMGalleryInfo.KMUpdateGalleryArrayDelegate> updateGalleryArrayDelegateReference = new WeakReference<KMGalleryInfo.KMUpdateGalleryArrayDelegate>(KMThumbnailGalleryNavigationFragment.this);

        Activity activity = getActivity();
        if (activity != null) {
            boolean didRequestNewInfo = checkAndRequestWallpaperIfNecessary(activity, this, updateGalleryArrayDelegateReference, wallpaperArrayIndex);

            if (didRequestNewInfo) {
                KMInterstitialManager.fetchAndDisplayInterstitialAtPosition(KMInterstitialManager.KMInterstitialAdPosition.POSITION_FETCH_NEW_THUMBNAIL_GALLERY_CHUNK.value);
            }
        }
    }

    public static boolean checkAndRequestWallpaperIfNecessary(Context context, KMGalleryInfo.KMGalleryInfoDelegate galleryInfoDelegate, WeakReference<KMGalleryInfo.KMUpdateGalleryArrayDelegate> updateGalleryArrayDelegateReference, int wallpaperArrayIndex) {
        // With no galleryInfo, the given index is requested directly. Otherwise the first slot of
        // the next page is checked: index 2 checks slot 27 and requests page 3 if it is empty. If
        // that slot is filled, slot 9 of page 1 is checked the same way. Index 0 never looks
        // backward.
        boolean requestForNewInfo = false;

        int wallpaperArrayIndexToRequest = -1;

        SharedManager sharedManager = SharedManager.getInstance();
        KMGalleryInfo galleryInfo = sharedManager.galleryInfo;
        if (galleryInfo == null) {
            wallpaperArrayIndexToRequest = wallpaperArrayIndex;
        } else {
            int currentPageNumber = wallpaperArrayIndex + 1;
            Wallpaper nextWallpaper = galleryInfo.getWallpaperOrNullAtArrayIndex(currentPageNumber * 9);
            if (nextWallpaper == null) {
                wallpaperArrayIndexToRequest = currentPageNumber;
            } else {
                currentPageNumber = wallpaperArrayIndex - 1;
                if (currentPageNumber >= 0) {
                    Wallpaper previousWallpaper = galleryInfo.getWallpaperOrNullAtArrayIndex(currentPageNumber * 9);
                    if (previousWallpaper == null) {
                        wallpaperArrayIndexToRequest = currentPageNumber;
                    }
                }
            }
        }

        boolean canRequestForNewInfo = wallpaperArrayIndexToRequest != -1;
        if (canRequestForNewInfo) {
            // The favorites view never makes network requests, even when a page is found missing.
            if (!SharedManager.isViewingFavoriteList) {
                if (sharedManager.galleryInfo == null) {
                    sharedManager.galleryInfo = new KMGalleryInfo();
                    sharedManager.galleryInfo.currentUpdateArrayDelegateReference = updateGalleryArrayDelegateReference;
                }

                // The direction compares the shown page offset with the page to request; for
                // example an offset of 2 and request 3 gives forward.
                boolean isGoingForward = SharedManager.pageOffsetToShow < wallpaperArrayIndexToRequest;

                int _wallpaperInfoArrayIndexAtZero = getPageOffsetAtInfoArrayIndexZero(wallpaperArrayIndexToRequest);
                // The request is keyed on the first wallpaper of the eight-page block: page 11
                // gives block 8 and slot 72. It is sent only when that slot is empty, so a filled
                // block start means no request.
                int index = _wallpaperInfoArrayIndexAtZero * 9;

                if (sharedManager.galleryInfo.getWallpaperOrNullAtArrayIndex(index) == null) {
                    sharedManager.galleryInfo.initializeNewBatchOfImages(context, galleryInfoDelegate, _wallpaperInfoArrayIndexAtZero, isGoingForward, SharedManager.currentSearchHostNumber);

                    requestForNewInfo = true;
                }
            }
        }

        return requestForNewInfo;
    }

    /**
     * Looks the wallpaper up by array index in the shared galleryInfo. It stores the favorites
     * count first, so dismissDetailsAndOptionsView can tell whether favorites changed while the
     * detail view was open.
     */
    @Override
    public void didTapOnThumbnailWallpaperAtArrayIndex(final int wallpaperArrayIndex) {
        SharedManager sharedManager = SharedManager.getInstance();
        if (sharedManager.galleryInfo == null) {
            KMLog.error(getClass().getSimpleName(), "didTapOnThumbnailWallpaperAtArrayIndex: galleryInfo should not be null here.");
            return;
        }

        final Wallpaper wallpaper = sharedManager.galleryInfo.getWallpaperOrNullAtArrayIndex(wallpaperArrayIndex);

        final Activity activity = getActivity();
        if (wallpaper != null && activity != null) {
            previousFavoritesListCount = sharedManager.getFavoritedWallpaperMapSize(activity);
            showWallpapersDetailsAndOptionsActivity(wallpaper, wallpaperArrayIndex, false);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.logEvent("Tap_On_Thumbnail", null);
        }
    }

    /**
     * Same steps as the array-index callback, but with the wallpaper taken straight from the
     * adapter.
     */
    private void didTabOnThumbnailWallpaper(Wallpaper wallpaper, int wallpaperArrayIndex) {
        final Activity activity = getActivity();
        if (wallpaper != null && activity != null) {
            previousFavoritesListCount = SharedManager.getInstance().getFavoritedWallpaperMapSize(activity);
            showWallpapersDetailsAndOptionsActivity(wallpaper, wallpaperArrayIndex, false);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.logEvent("Tap_On_Thumbnail", null);
        }
    }

    @Override
    public void onItemClick(int position) {
        // The adapter item is taken at the raw grid position, while the index handed on excludes
        // ad cells; with N = NUMBER_SHOW_ADS, position p becomes p - p/(N+1).
        Wallpaper wallpaper = galleryImagesAdapter.getItem(position);
       // Position of the wallpaper, not counting the ad items in the list
        didTabOnThumbnailWallpaper(wallpaper, position -(position/ (KMAdsConfig.NUMBER_SHOW_ADS+1)));
    }

    /**
     * Hides the toolbar, removes a detail pager already on top, then adds a new
     * DetailViewPagerFragment under a named back stack entry. commitAllowingStateLoss lets this
     * commit after state is saved without throwing. Deep-link data is passed only when the flag is
     * set and the wallpaper is a DeepLinkWallpaper.
     */
    public void showWallpapersDetailsAndOptionsActivity(final Wallpaper currentWallpaper, int wallpaperArrayIndex,boolean isShowingDeepLink) {
        Activity rootActivity = getActivity();
        if (currentWallpaper != null && rootActivity != null) {
            if (rootActivity instanceof KMPSRootViewActivity) {
                ((KMPSRootViewActivity) rootActivity).hideToolBar(false);
            }
            removeDuplicatedDetailFragmentIfNeed();
            final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            DetailViewPagerFragment pagerFragment = DetailViewPagerFragment.newInstance(wallpaperArrayIndex, this);
            if(isShowingDeepLink && currentWallpaper instanceof DeepLinkWallpaper){
                pagerFragment.setShowingDeepLink(isShowingDeepLink, (DeepLinkWallpaper) currentWallpaper);
            }
            fragmentTransaction.add(R.id.fragment_container, pagerFragment)
                    .addToBackStack(DETAIL_PAGER_FRAGMENT_BACK_STACK)
                    .commitAllowingStateLoss();
        }
    }
    /**
     * Back stack name that removeDuplicatedDetailFragmentIfNeed looks for on the top entry.
     */
    private static final String DETAIL_PAGER_FRAGMENT_BACK_STACK ="DetailViewPagerFragment";
    /**
     * Pops the detail fragment on top of the back stack so that it is not stacked twice.
     */
    private void removeDuplicatedDetailFragmentIfNeed() {
        // Only the top entry is inspected, and it is popped only when its name is the detail pager
        // name; an empty back stack is left alone.
        int backStackCount = getFragmentManager().getBackStackEntryCount();
        if(backStackCount > 0){
            FragmentManager.BackStackEntry backStackEntryAt = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1);
            String backStackName = backStackEntryAt.getName();
            if (DETAIL_PAGER_FRAGMENT_BACK_STACK.equals(backStackName)){
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Favorites count recorded when a thumbnail is tapped, compared in
     * dismissDetailsAndOptionsView.
     */
    protected int previousFavoritesListCount;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Only the popular and new choices log analytics events; unknown ids change nothing.
        if (checkedId == R.id.popular_search) {
            setSearchOrdering(0);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            mFirebaseAnalytics.logEvent("Show_Popular_Images", null);
        } else if (checkedId == R.id.new_search) {
            setSearchOrdering(1);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            mFirebaseAnalytics.logEvent("Show_New_Images", null);
        } else if (checkedId == R.id.live_wallpaper_search) {
            setSearchOrdering(2);
        }
    }

    /**
     * Implemented by the owner, which replaces the shown gallery fragment when search switches
     * between the plain and search classes.
     */
    public static interface KMThumbnailGalleryNavigationFragmentDelegate {
        public void swapCurrentThumbnailGalleryNavigationFragment(KMThumbnailGalleryNavigationFragment thumbnailGalleryNavigationFragment);
    }

    /**
     * Empty hook that receives the 1-based page number from
     * changePageNumberAndRequestNextWallpaperInfoChunkIfNecessary.
     */
    public void didChangePageNumber(int newPageNumber) {

    }

    /**
     * The flag is stored right after show, so cancelling or dismissing also prevents later
     * prompts. Any Throwable, such as showing while the window is gone, is logged and not
     * rethrown.
     */
    protected void showRatingAlertDialog() {
        try {
            final Activity activity = getActivity();
            if (activity != null) {
                int messageStringID = R.string.Rate_Us_Message;

                AlertDialog alertDialog = new AlertDialog.Builder(activity).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!didClickOnRatingAlertOkButton) {
                            didClickOnRatingAlertOkButton = true;
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                            mFirebaseAnalytics.logEvent("Rate_On_Market", null);
                            showAppStoreWebPageToPromptUserToReview();
                        }
                    }
                }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setTitle(R.string.Rate_Us_Alert_Title)
                        .setMessage(messageStringID)
                        .create();
                alertDialog.show();

                SharedManager sharedManager = SharedManager.getInstance();
                SharedPreferences sharedPreferences = sharedManager.getSharedPreferences(activity);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(HAS_RATED_KEY, true);
                editor.apply();
            }
        } catch (Throwable e) {
            KMLog.printThrowableError(getClass().getSimpleName(), e);
        }
    }

    /**
     * Opens the market or store page through KMActivityHelper with the currently attached
     * activity.
     */
    public void showAppStoreWebPageToPromptUserToReview() {
        final Activity activity = getActivity();
        KMActivityHelper.showAppMarketPageOrShowAppStoreWebPage(activity);
    }

    /**
     * Setting the host to kmcw_kappboom_image_btn makes search request a new gallery, and with the
     * favorites flag set, the reset fills it from stored favorites.
     */
    @Override
    public void didSelectFavoriteCell() {
        SharedManager.isViewingFavoriteList = true;
        SharedManager.cwCurrentSearchQuery = "";
        SharedManager.currentSearchHostNumber = R.id.kmcw_kappboom_image_btn;
        SharedManager.isViewingCategoryList = false;

        search(true);

        SlidingMenuHelper.showCenterSlidingMenu(this, true);
    }

    /**
     * Same state as the favorites choice but in browse mode; it also closes the search dialog.
     */
    @Override
    public void didSelectShowAllCell() {
        SharedManager.isViewingFavoriteList = false;
        SharedManager.cwCurrentSearchQuery = "";
        SharedManager.currentSearchHostNumber = R.id.kmcw_kappboom_image_btn;
        SharedManager.isViewingCategoryList = false;
        search(true);
        SlidingMenuHelper.showCenterSlidingMenu(this, true);
        hideSearchDialog();
    }

    /**
     * The category flag feeds search's decision between the plain and the search-ads fragment
     * class.
     */
    @Override
    public void didSearchQuery(String newCurrentSearchQuery, int newCurrentSearchHostNumber, boolean didTapOnCategoryCell) {
        SharedManager.isViewingFavoriteList = false;
        SharedManager.cwCurrentSearchQuery = newCurrentSearchQuery;
        SharedManager.currentSearchHostNumber = newCurrentSearchHostNumber;
        SharedManager.isViewingCategoryList = didTapOnCategoryCell;
        search(true);

        SlidingMenuHelper.showCenterSlidingMenu(this, true);
    }

    /**
     * Shows the general gallery error alert; it does nothing when no activity is given.
     */
    public static void showGeneralGalleryInfoRequestErrorAlert(Activity activity) {
        if (activity != null) {
            AlertAdapter.showAlert(activity, R.string.General_Error_Title, R.string.Gallery_Error_Message);
        }
    }

    public static void showGalleryInfoRequestErrorAlert(Activity activity, int errorStatusCode) {
        if (activity != null) {
            // Status 1: invalid search parameters, status 2: vendor network error.
            if (errorStatusCode == 1) {

                AlertAdapter.showAlert(activity, R.string.There_s_a_Problem, R.string.Invalid_Search_Error_Message);

            } else if (errorStatusCode == 2) {
                String vendorINT1 = "";
                String vendorINT2 = "";
                String vendorINT3 = "";

                // The current host is named first and the other two follow, filling the three
                // placeholders of the network error message.
                if (SharedManager.currentSearchHostNumber == R.id.kmcw_picassa_image_btn) {
                    vendorINT1 = "Picasa";
                    vendorINT2 = "Flickr";
                    vendorINT3 = "Kappboom";
                } else if (SharedManager.currentSearchHostNumber == R.id.kmcw_flickr_image_btn) {
                    vendorINT1 = "Flickr";
                    vendorINT2 = "Picasa";
                    vendorINT3 = "Kappboom";
                } else {
                    vendorINT1 = "Kappboom";
                    vendorINT2 = "Picasa";
                    vendorINT3 = "Flickr";
                }
                String vendorErrorMessage = activity.getResources().getString(R.string.Vendor_Search_Network_Error_Message, vendorINT1, vendorINT2, vendorINT3);
                AlertAdapter.showAlert(activity, R.string.Vendor_Server_Network_Error_Title, vendorErrorMessage);
            } else {
                AlertAdapter.showAlert(activity, R.string.General_Error_Title, R.string.Gallery_Error_Message);
            }
        }
    }

    /**
     * Hides the spinner and shows the general alert; the alert is skipped when no activity is
     * attached.
     */
    @Override
    public void newGalleryInfoRetrievalFailure(KMGalleryInfo galleryInfo) {

        dismissProgressBar();

        // Show an alert box displaying the reasons for failure.
        Activity activity = getActivity();

        showGeneralGalleryInfoRequestErrorAlert(activity);
    }

    /**
     * Hides the spinner and shows an alert chosen by the error status code.
     */
    @Override
    public void newGalleryInfoRetrievalFailure(KMGalleryInfo galleryInfo, int errorStatusCode) {

        dismissProgressBar();

        // Show an alert box displaying the reasons for failure.
        final Activity activity = getActivity();

        showGalleryInfoRequestErrorAlert(activity, errorStatusCode);

    }

    /**
     * Runs on a new background thread. It copies the list into a new ArrayList, so later changes
     * to currentWallpaperList do not affect the loop. Each wallpaper is indexed with its tag for
     * both first arguments and its id as text, and only while Google is connected.
     */
    private void indexAllImagesThread(final KMGalleryInfo galleryInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (galleryInfo != null) {
                    if (galleryInfo.currentWallpaperList != null) {
                        if (AppIndexingManager.getInstance(getActivity()).isGoogleConnected()) {
                            List<Wallpaper> allImage = new ArrayList<>(galleryInfo.currentWallpaperList);
                            for (Wallpaper wallpaper : allImage) {
                                AppIndexingManager.getInstance(getContext()).startIndexing(wallpaper.getTag(), wallpaper.getTag(), wallpaper.getId() + "", "https");
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Every success starts indexing and hides the spinner; the block below runs only on the first
     * answer after a reset that reports fetchedNextPages.
     */
    @Override
    public void newGalleryInfoRetrievedSuccessfully(KMGalleryInfo galleryInfo) {
        indexAllImagesThread(galleryInfo);
        dismissProgressBar();

        boolean didFetchPages = galleryInfo != null ? galleryInfo.fetchedNextPages : false;

        if (didFetchPages && isFirstLoad) {
            isFirstLoad = false;
            checkAndStoreTotalPagesCount();

            // Requests neighbouring pages for the shown offset without reporting a page number.
            initiallyChangePageNumberAndRequestNextWallpaperInfoChunkIfNecessary(SharedManager.pageOffsetToShow);

            SharedManager sharedManager = SharedManager.getInstance();
            if (sharedManager.galleryInfo != null) {
                if (sharedManager.galleryInfo.currentPageOffset == 0) {
                    List<Wallpaper> wallpaperList = sharedManager.galleryInfo.currentWallpaperList;
                    if (wallpaperList != null) {
                        if (wallpaperList.size() > 0) {
                            Wallpaper wallpaper = wallpaperList.get(0);
                            // A first wallpaper with id 0 at page offset 0 is treated as the
                            // marker for an empty result and triggers the no-image alert.
                            boolean isDisplayImage = wallpaper.getId() != 0;
                            if (!isDisplayImage) {
                                AlertAdapter.showAlert(getActivity(), R.string.No_Image_Found_Title, R.string.No_Image_Found_Message);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * The gallery total is read from the first wallpaper's getTotalImagesCount, and only when
     * galleryInfo is at page offset 0 and that wallpaper exists.
     */
    public void checkAndStoreTotalPagesCount() {
        KMGalleryInfo galleryInfo = SharedManager.getInstance().galleryInfo;
        if (galleryInfo != null)
            if (galleryInfo.currentPageOffset == 0) {

                Wallpaper wallpaper = galleryInfo.getWallpaperOrNullAtArrayIndex(0);
                if (wallpaper != null) {
                    SharedManager.setCurrentWallpaperGalleryCount(wallpaper.getTotalImagesCount());
                }
            }

    }

    public void showProgressBar() {
        // Null until ButterKnife binds the view in onCreateView, so callbacks arriving earlier
        // change nothing.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void dismissProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * In the favorites view, the gallery reloads at the current page offset only if the favorites
     * count differs from the value stored at tap time. Then the rating prompt may appear, and the
     * toolbar is hidden when the host is KMPSRootViewActivity.
     */
    @Override
    public void dismissDetailsAndOptionsView() {
        if (SharedManager.isViewingFavoriteList) {
            LogUtils.e("isViewingFavoriteList");
            // Reload the favorites gallery when the number of favorites has changed.

            final Activity activity = getActivity();
            if (activity != null) {

                SharedManager sharedManager = SharedManager.getInstance();

                int newSize = sharedManager.getFavoritedWallpaperMapSize(activity);
                boolean isNewFavoriteImageBeingAdded = newSize != previousFavoritesListCount;

                if (isNewFavoriteImageBeingAdded) {
                    resetGalleryScrollViewWithPageIndex(SharedManager.pageOffsetToShow);
                }
            }
        }
        if (shouldShowRatingPromptAlertView()) {
            showRatingAlertDialog();
        }
        if (getActivity() != null && getActivity() instanceof KMPSRootViewActivity) {
            ((KMPSRootViewActivity) getActivity()).hideToolBar(true);
        }
    }

    /**
     * Syncs the adapter items with the current wallpaper list of the gallery info on the main thread.
     */
    @Override
    public void setGalleryPagerAdapterPageCountAndUpdatePageIndex() {
        // Runs on the main thread and does nothing without an adapter or a list.
        SharedManager.executeRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                SharedManager sharedManager = SharedManager.getInstance();
                KMGalleryInfo galleryInfo = sharedManager.galleryInfo;
                if (galleryImagesAdapter != null) {
                    if (galleryInfo != null && galleryInfo.currentWallpaperList != null) {
                        int size = galleryImagesAdapter.getWallPapersCount();
                        // Three cases. When the adapter holds some but fewer wallpapers, only the
                        // tail is appended: 18 held and 27 listed appends items 18 to 26. When it
                        // is empty or holds more, it is cleared and refilled. When the counts are
                        // equal, nothing changes.
                        if (size > 0 && size < galleryInfo.currentWallpaperList.size()) {
                            galleryImagesAdapter.addItem(galleryInfo.currentWallpaperList.subList(size, galleryInfo.currentWallpaperList.size()));
                        } else if (size != galleryInfo.currentWallpaperList.size()) {
                            galleryImagesAdapter.clear();
                            galleryImagesAdapter.addItem(galleryInfo.currentWallpaperList);
                        }
                        // Called whenever a list exists, so the adapter's load-more state is reset
                        // after each sync.
                        galleryImagesAdapter.setLoaded();
                    }
                }
            }
        });
    }
}
