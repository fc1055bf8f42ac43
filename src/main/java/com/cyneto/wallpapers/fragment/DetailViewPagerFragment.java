/*
 * Shows wallpapers full screen in a horizontal, snapping RecyclerView, paging through either the
 * shared gallery list or a single deep-linked wallpaper, with buttons to favorite, share and save.
 * currentPosition starts as a gallery list index, is converted to an adapter position that counts
 * inserted ad slots, and is then kept in step as scrolling settles. Every button action reads the
 * wallpaper at that position. Loading more pages goes through the gallery-info delegate callbacks,
 * which refresh the adapter. Saving checks the storage permission, shows an options dialog, then
 * saves on a worker thread from a cached bitmap or a fresh download, and finishes with an EXIF
 * date, a media scan and an alert. EventBus events reach this fragment only between onStart and
 * onStop.
 */
package com.cyneto.wallpapers.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.activity.KMPSRootViewActivity;
import com.cyneto.wallpapers.adapters.FullScreenImageAdapter;
import com.cyneto.wallpapers.adapters.GalleryImagesAdapter;
import com.cyneto.wallpapers.cache.DiskCacheHelper;
import com.cyneto.wallpapers.cropimage.KMCropRotateAndSaveWallpaperActivity;
import com.cyneto.wallpapers.data.DeepLinkWallpaper;
import com.cyneto.wallpapers.data.EventWallpaperListChanged;
import com.cyneto.wallpapers.data.FakeSocialAction;
import com.cyneto.wallpapers.data.KMAdsManager;
import com.cyneto.wallpapers.data.KMGalleryInfo;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.helpers.DownloadTask;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.helpers.LogUtils;
import com.cyneto.wallpapers.helpers.ViewHelper;
import com.cyneto.wallpapers.helpers.ads_helper.KMAdsConfig;
import com.cyneto.wallpapers.utils.KMInterstitialManager;
import com.cyneto.wallpapers.utils.ShareWallpaperRunnable;
import com.cyneto.wallpapers.utils.SharedManager;
import com.cyneto.wallpapers.utils.TwitterAdapter;
import com.cyneto.wallpapers.view.ImageDetailView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both gallery-info delegate interfaces, so that gallery fetches started from here
 * report back and can refresh the adapter.
 */
public class DetailViewPagerFragment extends BaseFragment implements View.OnClickListener, KMGalleryInfo.KMUpdateGalleryArrayDelegate, KMGalleryInfo.KMGalleryInfoDelegate {
    public static final String TagDetailViewPagerFragment = "DetailViewPagerFragment";
    /**
     * Passed to startActivityForResult when the crop screen opens, so the result comes back tagged
     * with this code.
     */
    public static final int REQUEST_CODE_CROP_IMAGE_ACTIVITY = 4097;
    private static final String COOL_WALLPAPERS_FOLDER = "Cool Wallpapers";
    /**
     * Must match the case in onRequestPermissionsResult, which is the only place the permission
     * answer is handled.
     */
    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 15;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.btnShare)
    ImageButton btnShare;
    @BindView(R.id.btnFavorite)
    ImageButton btnFavorite;
    @BindView(R.id.btnDownload)
    ImageButton btnDownload;
    @BindView(R.id.btnNextImage)
    ImageButton btnNextImage;
    @BindView(R.id.btnPreImage)
    ImageButton btnPreImage;
    @BindView(R.id.viewBottomToolBar)
    LinearLayout viewBottomToolBar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.adViewContainer)
    LinearLayout adViewContainterLayout;
    @BindView(R.id.viewShareSubMenu)
    View viewShareSubMenu;

    /**
     * Created in initializeViews and null before then, which is why the delegate and event
     * callbacks check it before use.
     */
    FullScreenImageAdapter adapter;

    /**
     * Set only through newInstance, and asked to dismiss the details view when the close button is
     * pressed.
     */
    private KMDetailAndOptionFragment.DetailFragmentDelegate delegate;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Holds a gallery list index from newInstance until initializeViews converts it to an adapter
     * position that includes ad slots. From then on it is an adapter position.
     */
    private int currentPosition = 0;
    private DeepLinkWallpaper mDeepLinkWallpaper;
    /**
     * Read when the adapter is built, so it must be set through setShowingDeepLink before the view
     * is created.
     */
    private boolean isShowingDeepLink = false;
    /**
     * Bitmaps of fully loaded images, keyed by wallpaper id. Soft references let the garbage
     * collector reclaim them under memory pressure. Every access locks on the array itself,
     * because writes come from the main thread and reads come from the save thread.
     */
    private SparseArray<SoftReference<Bitmap>> softReferenceSparseArray = new SparseArray<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_option_viewpager;
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            showFavoriteIconIfNeed(position);
            onNewPageScrolled(position);
            KMInterstitialManager.fetchAndDisplayInterstitialAfterScrollToNewFullscreenPage();
            currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Looks the wallpaper up by gallery array index, so the position it receives must be a list
     * index and not an adapter position. It does nothing for a deep link or before the button is
     * bound.
     */
    private void showFavoriteIconIfNeed(int position) {
        if (!isShowingDeepLink && btnFavorite != null) {
            Wallpaper wallpaper = SharedManager.getInstance().galleryInfo.getWallpaperOrNullAtArrayIndex(position);
            if (wallpaper != null) {
                btnFavorite.setSelected(SharedManager.getInstance().isWallpaperFavorited(wallpaper, getContext()));
            }
        }
    }

    /**
     * Unlike the index overload, a null wallpaper clears the selected state instead of leaving the
     * icon unchanged.
     */
    private void showFavoriteIconIfNeed(Wallpaper wallpaper) {
        if (!isShowingDeepLink && btnFavorite != null) {
            if (wallpaper != null) {
                btnFavorite.setSelected(SharedManager.getInstance().isWallpaperFavorited(wallpaper, getContext()));
            } else {
                btnFavorite.setSelected(false);

            }
        }
    }

    @Override
    protected void initializeViews(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        // Horizontal and not reversed, so adapter position 0 is the leftmost page.
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // A deep link shows its one wallpaper; otherwise the pager pages through the gallery.
        adapter = new FullScreenImageAdapter(isShowingDeepLink ? new ArrayList<Wallpaper>(Collections.singletonList(mDeepLinkWallpaper))
                : SharedManager.getInstance().galleryInfo.currentWallpaperList, recyclerView, null);
        // Stable ids tell the RecyclerView that items keep their identity across
        // notifyDataSetChanged calls, which the gallery refreshes below rely on.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // Snaps each fling to a single item, so the list behaves like a pager.
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        // Turns the list index into an adapter position that counts ad slots. The scroll happens
        // only when the result lies inside the adapter's range.
        currentPosition = getPositionWithAds(currentPosition);
        if (currentPosition >= 0 && currentPosition < adapter.getItemCount()) {
            recyclerView.scrollToPosition(currentPosition);
        }
        ((KMPSRootViewActivity) getActivity()).lockOrUnlockNavigationDrawer(true);
        showFavoriteIconIfNeed(adapter.getItem(currentPosition));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // The current page is only recomputed once scrolling stops, not on every frame.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //IDLE STATE
                        int newPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                        if (newPosition >= 0 && newPosition != currentPosition) {
                            currentPosition = newPosition;
                            showFavoriteIconIfNeed(adapter.getItem(currentPosition));
                            LogUtils.e("Current position: " + currentPosition);
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The deep-link page has no gallery pages to load.
        adapter.setOnLoadingListener(isShowingDeepLink ? null : new GalleryImagesAdapter.OnLoadingListener() {
            @Override
            public void onLoadingMore(int totalCount) {
                // Derives the page to request from the list size, using integer division. For
                // example, 27 loaded wallpapers request page 3 and 30 also request page 3.
                checkAndRequestWallpaperIfNecessary(SharedManager.getInstance().galleryInfo.currentWallpaperList.size() / 9);
            }
        });
        // Asks for an interstitial at the "opened fullscreen" slot each time the view is built.
        KMInterstitialManager.getInstance().fetchAndDisplayInterstitialAtPosition(KMInterstitialManager.KMInterstitialAdPosition.POSITION_OPENED_FULLSCREEN.value);
    }

    public void checkAndRequestWallpaperIfNecessary(int pageIndex) {
        // Passes this fragment to the gallery request only through a weak reference, so a pending
        // request does not keep the fragment reachable.
        WeakReference<KMGalleryInfo.KMUpdateGalleryArrayDelegate> updateGalleryArrayDelegateReference = new WeakReference<KMGalleryInfo.KMUpdateGalleryArrayDelegate>(this);
        Activity activity = getActivity();
        if (activity != null) {
            // Returns whether a new gallery request was actually started. The chunk-fetch
            // interstitial is requested only in that case.
            boolean isRequestingGalleryInfo = KMThumbnailGalleryNavigationFragment.checkAndRequestWallpaperIfNecessary(activity, this, updateGalleryArrayDelegateReference, pageIndex);
            if (isRequestingGalleryInfo) {
                KMInterstitialManager.fetchAndDisplayInterstitialAtPosition(KMInterstitialManager.KMInterstitialAdPosition.POSITION_FETCH_NEW_THUMBNAIL_GALLERY_CHUNK.value);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The activity can already be detached here, so the drawer is unlocked only when one is
        // present.
        if (getActivity() != null) {
            ((KMPSRootViewActivity) getActivity()).lockOrUnlockNavigationDrawer(false);
        }
        super.onDestroyView();
    }

    /**
     * Sets the delegate and starting list index directly on fields and not through fragment
     * arguments.
     */
    public static DetailViewPagerFragment newInstance(int currentPosition, KMDetailAndOptionFragment.DetailFragmentDelegate delegate) {
        DetailViewPagerFragment detailViewPagerFragment = new DetailViewPagerFragment();
        detailViewPagerFragment.delegate = delegate;
        detailViewPagerFragment.currentPosition = currentPosition;
        return detailViewPagerFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means no subscriber method below runs
        // while the fragment is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    @OnClick({R.id.btnClose, R.id.btnDownload, R.id.btnShare, R.id.btnFavorite, R.id.btnNextImage, R.id.btnPreImage,
            R.id.btnShareTwitter, R.id.btnShareFacebook, R.id.btnShareGmail, R.id.btnShareAction, R.id.viewNext, R.id.viewPrevious})
    public void onClick(View v) {
        switch (v.getId()) {
            //SHARE AREA
            case R.id.btnShareAction: {
                if (getCurrentWallpaper() != null) {
                    hideShareSubMenu();
                    shareOtherNetwork();
                }
            }
            break;
            case R.id.btnShareGmail: {
                if (getCurrentWallpaper() != null) {
                    hideShareSubMenu();
                    shareGmail();
                }
            }
            break;
            case R.id.btnShareTwitter: {
                if (getCurrentWallpaper() != null) {
                    hideShareSubMenu();
                    shareTwitter();
                }
            }
            break;
            // This button only closes the submenu and starts no share.
            case R.id.btnShareFacebook: {
                if (getCurrentWallpaper() != null) {
                    hideShareSubMenu();
                }
            }
            break;
            case R.id.viewPrevious: {
                // Called directly: ButterKnife drops a click made from inside another click.
                onClick(btnPreImage);
            }
            break;
            case R.id.btnPreImage: {
                // Steps back one page. When the previous item has view type 1, cached ads are
                // available and currentPosition is at least 2, it steps back two pages instead.
                // For example, from position 5 with item 4 of type 1, it scrolls to 3. Otherwise
                // it scrolls to 4.
                if (currentPosition - 1 >= 0) {
                    int preType = adapter.getItemViewType(currentPosition - 1);
                    if (preType == 1 && KMAdsManager.getAdsLoader().isCachedAdsAvailable() && currentPosition >= 2) {
                        recyclerView.smoothScrollToPosition(currentPosition - 2);
                    } else {
                        recyclerView.smoothScrollToPosition(currentPosition - 1);
                    }
                }
            }
            break;
            case R.id.btnFavorite: {
                if (getCurrentWallpaper() != null) {
                    // The icon is flipped first. onFavoriteClick then decides from the stored
                    // favorite state, which still holds the old value, so the icon and the store
                    // end up agreeing.
                    btnFavorite.setSelected(!btnFavorite.isSelected());
                    onFavoriteClick();
                }
            }
            break;
            case R.id.btnDownload: {
                if (getCurrentWallpaper() != null) {
                    onDownloadClick();
                }
            }
            break;
            case R.id.btnShare: {
                if (getCurrentWallpaper() != null) {
                    showOrHideShareSubMenu();
                }
            }
            break;
            case R.id.viewNext: {
                // Called directly: ButterKnife drops a click made from inside another click.
                onClick(btnNextImage);
            }
            break;
            case R.id.btnNextImage: {
                // Mirrors the previous-page case. From position 5 with item 6 of type 1 and cached
                // ads available, it jumps to 7, but only while 7 is still inside the adapter.
                // Otherwise it moves to 6.
                if (currentPosition + 1 < adapter.getItemCount()) {
                    int nextType = adapter.getItemViewType(currentPosition + 1);
                    if (nextType == 1 && KMAdsManager.getAdsLoader().isCachedAdsAvailable() && currentPosition + 2 < adapter.getItemCount()) {
                        recyclerView.smoothScrollToPosition(currentPosition + 2);
                    } else {
                        recyclerView.smoothScrollToPosition(currentPosition + 1);
                    }
                }
            }
            break;
            case R.id.btnClose: {
                // Falls through into default, which only breaks.
                pauseBannerAdAndDismissView();
            }
            default:
                break;
        }
    }

    @Subscribe
    public void onFakeButtonClick(FakeSocialAction.FakeAction fakeAction) {
        if (fakeAction == FakeSocialAction.FakeAction.Share) {
            showOrHideShareSubMenu();
        } else if (fakeAction == FakeSocialAction.FakeAction.Like) {
            btnFavorite.setSelected(!btnFavorite.isSelected());
        }
    }

    public void showOrHideShareSubMenu() {
        // Showing sets VISIBLE at once. Hiding leaves the view visible until the fade-out ends, so
        // a tap during the fade starts another hide.
        if (viewShareSubMenu.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
            viewShareSubMenu.startAnimation(animation);
            viewShareSubMenu.setVisibility(View.VISIBLE);
        } else {
            hideShareSubMenu();
        }
    }

    public void hideShareSubMenu() {
        // The submenu becomes GONE only when the fade-out animation finishes, not when it starts.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewShareSubMenu.setVisibility(View.GONE);
                viewShareSubMenu.setSelected(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewShareSubMenu.startAnimation(animation);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEventFired(ImageDetailView.DownloadEvent downloadEvent) {
        // Only the upper bound is checked. The download always acts on the current page's
        // wallpaper, not on the event's position.
        if (downloadEvent.position < adapter.getItemCount()) {
            onDownloadClick();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageFullyLoaded(ImageDetailView.ImageFullyLoadEvent imageFullyLoadEvent) {
        LogUtils.e("Image fully loaded: " + imageFullyLoadEvent.wallpaper.toString());
        // Stores the loaded bitmap so a later save can write it out without downloading the image
        // again.
        synchronized (softReferenceSparseArray) {
            softReferenceSparseArray.put(imageFullyLoadEvent.wallpaper.getId(), imageFullyLoadEvent.bitmapSoftReference);
        }
    }

    private Wallpaper getCurrentWallpaper() {
        // Returns null whenever currentPosition lies outside the adapter, and every button action
        // checks for that null before doing anything.
        return currentPosition >= 0 && currentPosition < adapter.getItemCount() ? adapter.getItem(currentPosition) : null;
    }

    private void onFavoriteClick() {
        Wallpaper wallpaper = getCurrentWallpaper();
        // The stored favorite state decides between adding and removing, never the button's
        // selected state.
        boolean isFavorite = SharedManager.getInstance().isWallpaperFavorited(wallpaper, getContext());
        int messageStringID;
        if (isFavorite) {
            SharedManager.getInstance().removeWallpaperFromFavoritedMap(wallpaper, getContext());
            messageStringID = R.string.Removed_from_Favorites;
            FirebaseAnalytics.getInstance(getContext()).logEvent("Remove_From_Favorite", null);
            SharedManager.getInstance().fakeSocialAction.changeFakeNumber(wallpaper.getId(), FakeSocialAction.FakeAction.Like, false);
        } else {
            // Adding also records SharedManager.currentSearchHostNumber with the favorite, and
            // removing needs no such value.
            SharedManager.getInstance().addWallpaperToFavoritedMap(wallpaper, getContext(), SharedManager.currentSearchHostNumber);
            messageStringID = R.string.Added_to_Favorites;
            FirebaseAnalytics.getInstance(getContext()).logEvent("Add_Favorite", null);
            SharedManager.getInstance().fakeSocialAction.changeFakeNumber(wallpaper.getId(), FakeSocialAction.FakeAction.Like, true);
        }
        // Rebinds only the current page, so its displayed like count picks up the change.
        adapter.notifyItemChanged(currentPosition);
        Toast overlay = SharedManager.getSharedToast(getContext(), messageStringID, Toast.LENGTH_SHORT);
        // Places the toast a quarter of the screen height below the top. For example, a
        // metricHeight of 1920 gives a 480-pixel offset.
        int yOffset = SharedManager.metricHeight / 4;
        overlay.setGravity(Gravity.TOP, 0, yOffset);
        overlay.show();
    }

    private void shareTwitter() {
        // Posts first and then bumps the share count for the current page, if one exists.
        shareCurrentWallpaperOnTwitter();
        Wallpaper wallpaper = getCurrentWallpaper();
        if (wallpaper != null) {
            SharedManager.getInstance().fakeSocialAction.changeFakeNumber(wallpaper.getId(), FakeSocialAction.FakeAction.Share, true);
            adapter.notifyItemChanged(currentPosition);
        }
    }

    private void shareOtherNetwork() {
        Activity activity = getActivity();
        Wallpaper wallpaper = getCurrentWallpaper();
        if (activity != null) {
            // Opens the system share chooser for the wallpaper, and does so only while the
            // fragment is attached to an activity.
            ShareWallpaperRunnable.sendWallpaperByNativeChooser(activity, wallpaper);
            FirebaseAnalytics.getInstance(activity).logEvent("Share_With_Native_Actions", null);
            if (wallpaper != null) {
                SharedManager.getInstance().fakeSocialAction.changeFakeNumber(wallpaper.getId(), FakeSocialAction.FakeAction.Share, true);
                adapter.notifyItemChanged(currentPosition);
            }
        }
    }

    private void shareGmail() {
        if (getActivity() != null) {
            Wallpaper wallpaper = getCurrentWallpaper();
            // The activity is held only weakly, so a share still running on the executor does not
            // keep a finished activity alive.
            ShareWallpaperRunnable shareWallpaperRunnable = new ShareWallpaperRunnable(new WeakReference(getActivity()), wallpaper);
            SharedManager.executeRunnable(shareWallpaperRunnable);
            FirebaseAnalytics.getInstance(getContext()).logEvent("Share_Email", null);
            if (wallpaper != null) {
                SharedManager.getInstance().fakeSocialAction.changeFakeNumber(wallpaper.getId(), FakeSocialAction.FakeAction.Share, true);
                adapter.notifyItemChanged(currentPosition);
            }
        }
    }

    public void shareCurrentWallpaperOnTwitter() {
        Resources resources = getResources();
        Wallpaper wallpaper = getCurrentWallpaper();
        if (resources != null && wallpaper != null) {
            String topTwitterMessage = resources.getString(R.string.Cool_Wallpapers_Text_for_Twitter_Post_Android);
            // Appends a share marker to the wallpaper's download description. For example, a value
            // X becomes X&share=twitter.
            String landingPageURLString = String.format("%s&share=twitter", wallpaper.getDescriptionDownload());
            // Builds three lines: the resource text, the landing link, and a fixed store link,
            // each followed by a newline and a space before the next.
            String twitterMessage = String.format("%s\n %s\n %s\n", topTwitterMessage, landingPageURLString,
                    "https://itunes.apple.com/us/app/cool-wallpapers-hd-retina/id342643402?mt=8");
            // Casts the context, so this requires the fragment to be attached to an Activity.
            TwitterAdapter.postToTwitter((Activity) getContext(), twitterMessage);
            FirebaseAnalytics.getInstance(getContext()).logEvent("Share_Twitter", null);
        }
    }

    private void onDownloadClick() {
        checkPermissionOrShowDownloadOptions();
        // The analytics event is logged on every tap, whether the permission was already granted
        // or is still being requested.
        FirebaseAnalytics.getInstance(getContext()).logEvent("Download_Image", null);
    }

    /*
    *------------SAVE WALLPAPER FLOW -----------*/
    public void displaySetWallpaperAlert() {
        try {
            final Activity activity = getActivity();
            if (activity != null) {
                // With wallpaper support the dialog has two items, index 0 "set as wallpaper" and
                // index 1 "save". Without it there is only "save", at index 0.
                final boolean doesDeviceSupportSavingWallpaper = doesDeviceSupportSavingWallpaper(activity);
                final String[] items;
                if (doesDeviceSupportSavingWallpaper) {
                    items = new String[]{
                            activity.getString(R.string.Set_as_Wallpaper),
                            activity.getString(R.string.Save_to_Gallery),
                    };
                } else {
                    items = new String[]{
                            activity.getString(R.string.Save_to_Gallery),
                    };
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.Save_Options_Title)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int itemPosition) {
                                // Index 0 means cropping only when the wallpaper item is present.
                                // Otherwise index 0 is the save item.
                                boolean isShowingCroppingWallpaperScreen = doesDeviceSupportSavingWallpaper && itemPosition == 0;
                                // The wallpaper is read when an item is tapped, not when the
                                // dialog opens.
                                final Wallpaper wallpaper = getCurrentWallpaper();
                                if (isShowingCroppingWallpaperScreen) {
                                    Intent intent = new Intent(activity, KMCropRotateAndSaveWallpaperActivity.class);
                                    intent.putExtra(KMCropRotateAndSaveWallpaperActivity.INTENT_DATA_WALLPAPER_INFO_KEY, wallpaper);
                                    // Started from the fragment, so the result is delivered back
                                    // to this fragment with the crop request code.
                                    startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE_ACTIVITY);
                                    KMInterstitialManager.fetchAndDisplayInterstitialAtPosition(KMInterstitialManager.KMInterstitialAdPosition.POSITION_SAVE_WALLPAPER.value);
                                } else {
                                    // The save runs through SharedManager.executeRunnable and not
                                    // in the dialog callback. The download counter below is bumped
                                    // at once, before the save finishes and whatever its outcome.
                                    SharedManager.executeRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            saveWallpaperByteArrayToGallery(wallpaper);
                                        }
                                    });
                                    if (wallpaper != null) {
                                        SharedManager.getInstance().fakeSocialAction.changeFakeNumber(wallpaper.getId(), FakeSocialAction.FakeAction.Download, true);
                                        adapter.notifyItemChanged(currentPosition);
                                    }
                                }
                            }
                        })
                        .setNegativeButton(R.string.Cancel, null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    private void checkPermissionOrShowDownloadOptions() {
        // When the permission is missing, only the request is made. The dialog opens later, once
        // the answer arrives as a PermissionRequestMessage event.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else {
            displaySetWallpaperAlert();
        }
    }

    @Subscribe
    public void onRequestPermissionsResult(KMDetailAndOptionFragment.PermissionRequestMessage permissionRequestMessage) {
        switch (permissionRequestMessage.requestCode) {
            case REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE:
                // An empty result array, as returned when the request is cancelled, is handled the
                // same way as a denial.
                if (permissionRequestMessage.grantResults.length > 0 && permissionRequestMessage.grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    displaySetWallpaperAlert();
                } else {
                    ViewHelper.showAlert(getActivity(), R.string.permission_deny_title, R.string.permission_deny_message);
                }
                break;
        }
    }

    /**
     * Returns null when there is no entry for the id, when the soft reference was cleared, or when
     * the bitmap was recycled. Any of these sends the caller down the download path.
     */
    private Bitmap getBitmap(Wallpaper wallpaper) {
        if (wallpaper == null) return null;
        SoftReference<Bitmap> bitmapSoftReference;
        // Read on the save thread while the main thread stores new bitmaps.
        synchronized (softReferenceSparseArray) {
            bitmapSoftReference = softReferenceSparseArray.get(wallpaper.getId());
        }
        if (bitmapSoftReference != null && bitmapSoftReference.get() != null && !bitmapSoftReference.get().isRecycled()) {
            return bitmapSoftReference.get();
        } else return null;
    }

    protected void saveWallpaperByteArrayToGallery(Wallpaper savingWallpaper) {
        try {
            File wallpaperGalleryDirectory;
            // The target is a "Cool Wallpapers" folder inside the public Pictures directory,
            // created when it is missing or is not a directory.
            File galleryDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            wallpaperGalleryDirectory = new File(galleryDirectory.getAbsolutePath() + File.separator + COOL_WALLPAPERS_FOLDER);

            if (!wallpaperGalleryDirectory.exists() || !wallpaperGalleryDirectory.isDirectory()) {
                wallpaperGalleryDirectory.mkdirs();
            }
            String outputImageFileName = DiskCacheHelper.getImageFileName(savingWallpaper);
            final File outputImageFile = new File(wallpaperGalleryDirectory, outputImageFileName);

            // An existing file with the same name is deleted first, so a new save replaces it.
            if (outputImageFile.exists()) {
                outputImageFile.delete();
            }
            // Posted to the UI thread through showHideProgressBar, because this method runs on the
            // executor thread.
            showHideProgressBar(View.VISIBLE);
            Bitmap bitmap = getBitmap(savingWallpaper);
            if (bitmap != null) {
                LogUtils.e("Download using loaded bitmap");
                // In the cached path, onDownloadFinished runs right here on the save thread.
                boolean isSuccess = saveBitmapAsImage(bitmap, outputImageFile);
                onDownloadFinished(isSuccess, outputImageFile);
            } else {
                LogUtils.e("Download new image");
                DownloadTask downloadTask = new DownloadTask() {
                    @Override
                    protected void onPostExecute(Boolean success) {
                        onDownloadFinished(success, outputImageFile);
                    }
                };
                // Passes the wallpaper's download location and the target file path. onPostExecute
                // reports the result to the same finish handler as the cached path.
                downloadTask.execute(new DownloadTask.DownloadParams(savingWallpaper.getDownload(), outputImageFile.getAbsolutePath()));
            }
        } catch (Exception exception) {
            // On any failure the progress bar is hidden. The alert names USB sharing when external
            // storage is in the MEDIA_SHARED state, that is, mounted on a computer, and gives a
            // general error otherwise.
            showHideProgressBar(View.GONE);
            if (Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState())) {
                KMLog.printThrowableError(getClass().getSimpleName(), exception);
                ViewHelper.showAlert(getActivity(), R.string.Image_Download_Failure_Title, R.string.Save_Wallpaper_Usb_Not_Disconnect_Message);
            } else {
                KMLog.printThrowableError(getClass().getSimpleName(), exception);
                ViewHelper.showAlert(getActivity(), R.string.Image_Download_Failure_Title, R.string.Save_Wallpaper_Error_Message);
            }
            // After the alert, the exception is also sent to Firebase crash reporting.
            FirebaseCrash.report(exception);
        }
    }

    private boolean saveBitmapAsImage(Bitmap bitmap, File outputImageFile) throws Exception {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputImageFile);
            // Writes at JPEG quality 100 and returns the result of compress. An exception while
            // opening or writing returns false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    // The stream is closed in finally whichever way the write ended, and a failure
                    // while closing is ignored.
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void onDownloadFinished(boolean success, File outputImageFile) {
        showHideProgressBar(View.GONE);
        if (success) {
            //Rewrite the EXIF date to the current time
            String outputImageFilePathName = outputImageFile.getAbsolutePath();
            // The EXIF DateTime tag expects this colon-separated layout. Locale.US keeps the
            // digits ASCII on every device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
            String currentTimestampString = dateFormat.format(new Date());
            try {
                ExifInterface exif = new ExifInterface(outputImageFilePathName);
                exif.setAttribute(ExifInterface.TAG_DATETIME, currentTimestampString);
                exif.saveAttributes();
            } catch (Exception e) {
                //I'm not care if this fails to write the meta data
            }
            if (getActivity() != null) {
                // The media scan makes the new file appear in the system gallery, and the success
                // alert is shown only when the scan completes.
                MediaScannerConnection.scanFile(getActivity(), new String[]{outputImageFilePathName}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        ViewHelper.showAlert(getActivity(), R.string.Successful, R.string.Save_Wallpaper_Success_Message);
                    }
                });
                // The save interstitial is requested only after a successful save.
                KMInterstitialManager.fetchAndDisplayInterstitialAtPosition(KMInterstitialManager.KMInterstitialAdPosition.POSITION_SAVE_WALLPAPER.value);
            }
        } else {
            if (getActivity() != null) {
                ViewHelper.showImageDownloadErrorAlert(getActivity(), null);
            }
        }
    }


    private void showHideProgressBar(final int visible) {
        if (getActivity() != null && progressBar != null) {
            // The update is posted to the UI thread because callers run on the save thread as well
            // as the main thread. Nothing happens once the fragment is detached or before the view
            // is bound.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(visible);
                }
            });
        }
    }

    /**
     * Returns true unless WallpaperManager.getInstance returns null or throws. A throw is logged
     * and treated as not supported.
     */
    public static boolean doesDeviceSupportSavingWallpaper(Context context) {
        boolean isWallpaperManagerAvailable = false;
        try {
            if (WallpaperManager.getInstance(context) != null) {
                isWallpaperManagerAvailable = true;
            }
        } catch (Throwable throwable) {
            KMLog.printThrowableError(KMDetailAndOptionFragment.class.getSimpleName(), throwable);
            isWallpaperManagerAvailable = false;
        }

        return isWallpaperManagerAvailable;
    }

    private class FullScreenViewPagerAdapter extends FragmentStatePagerAdapter {

        public FullScreenViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private int getItemViewType(int position) {
            return (position != 0 && (position + 1) % (KMAdsConfig.NUMBER_SHOW_ADS_IN_FULLSCREEN + 1) == 0) ? 1 : 0;
        }

        @Override
        public Fragment getItem(int position) {
            int realPosition = position - (position / (KMAdsConfig.NUMBER_SHOW_ADS_IN_FULLSCREEN + 1));
            Fragment fragment = null;
            if (isShowingDeepLink) {
                fragment = KMDetailAndOptionFragment.newInstance(mDeepLinkWallpaper, realPosition, position).setShowingDeepLink(true);
            } else if (SharedManager.getInstance().galleryInfo == null) {
                fragment = new Fragment();
            } else {
                int type = getItemViewType(position);

                if (type == 1) {
                    fragment = new NativeAdsFragment();
                } else {
                    Wallpaper wallpaper = SharedManager.getInstance().galleryInfo.getWallpaperOrNullAtArrayIndex(realPosition);
                    fragment = wallpaper != null ? KMDetailAndOptionFragment.newInstance(wallpaper, realPosition, position) : new Fragment();
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return isShowingDeepLink ? 1 : SharedManager.getCurrentWallpaperGalleryCount() + SharedManager.getCurrentWallpaperGalleryCount() / KMAdsConfig.NUMBER_SHOW_ADS_IN_FULLSCREEN;
        }

    }

    /**
     * Requests the close interstitial, lets the delegate dismiss its view, then pops one
     * back-stack entry if there is one. With an empty back stack it only logs the count.
     */
    protected void pauseBannerAdAndDismissView() {
        if (getActivity() != null) {
            KMInterstitialManager.fetchAndDisplayInterstitialAtPosition(KMInterstitialManager.KMInterstitialAdPosition.POSITION_CLOSED_FULLSCREEN.value);
            if (delegate != null) {
                delegate.dismissDetailsAndOptionsView();
            }
            final FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager.getBackStackEntryCount() <= 0) {
                LogUtils.e("entry count: " + fragmentManager.getBackStackEntryCount());
            } else {
                try {
                    fragmentManager.popBackStack();
                } catch (Exception e) {
                    // OK to do nothing - we just want to ensure that we don't crash
                }

            }
        }
    }

    /**
     * Must be called before the view is created, because initializeViews and the scroll and load
     * listeners read these values when they are set up.
     */
    public void setShowingDeepLink(boolean isShowingDeepLink, DeepLinkWallpaper deepLinkWallpaper) {
        this.isShowingDeepLink = isShowingDeepLink;
        mDeepLinkWallpaper = deepLinkWallpaper;
    }

    /**
     * Maps a gallery list index p to p + p / NUMBER_SHOW_ADS_IN_FULLSCREEN, using integer
     * division, which adds one slot for each full group. For example, p = 2 ×
     * NUMBER_SHOW_ADS_IN_FULLSCREEN maps to p + 2.
     */
    public int getPositionWithAds(int wallpaperPosInList) {
        return wallpaperPosInList / KMAdsConfig.NUMBER_SHOW_ADS_IN_FULLSCREEN + wallpaperPosInList;
    }

    /**
     * Set new page count and update
     */
    @Override
    public void setGalleryPagerAdapterPageCountAndUpdatePageIndex() {
        // Refreshes the whole list and then calls setLoaded. The retrieval success and both
        // failure callbacks below do the same, so a failed fetch is handled exactly like a
        // finished one.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
        }
    }

    /**
     * KMGalleryInfoDelegate callbacks
     */
    @Override
    public void newGalleryInfoRetrievedSuccessfully(KMGalleryInfo galleryInfo) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
        }
    }

    @Override
    public void newGalleryInfoRetrievalFailure(KMGalleryInfo galleryInfo) {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
        }
    }

    @Override
    public void newGalleryInfoRetrievalFailure(KMGalleryInfo galleryInfo, int errorStatusCode) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWallpaperListChanged(EventWallpaperListChanged eventWallpaperListChanged) {
        // Only refreshes the list, without calling setLoaded as the delegate callbacks do.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A marker event with no data. Receiving it only refreshes the adapter.
     */
    public static class EventNewWallpaperLoaded {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPagesLoaded(EventNewWallpaperLoaded eventNewWallpaperLoaded) {
        // Unlike the other refresh callbacks, this one does not check the adapter for null.
        adapter.notifyDataSetChanged();
    }

    /**
     * Carries the position passed to onNewPageScrolled when the event fires.
     */
    public static class EventFullscreenPageScrolled {
        public int position;

        public EventFullscreenPageScrolled(int position) {
            this.position = position;
        }
    }

    /**
     * Counts page changes, starting at 1. Only onNewPageScrolled increments it, and only while the
     * fragment is attached.
     */
    private int pageViewdNumber = 1;

    /**
     * The event is posted when the incremented count is a multiple of LoopNumber: with a value of
     * 3, (n-3)%3 == 0 already forces (n-2)%3 == 1. Traced from the start value of 1, the counts 3,
     * 6 and 9 are reached on the 2nd, 5th and 8th calls, which post the event.
     */
    public void onNewPageScrolled(int newPagePosition) {
        if (getActivity() != null) {
            pageViewdNumber++;
            if (((pageViewdNumber - (2)) % LoopNumber) != 0 && ((pageViewdNumber - (3)) % LoopNumber == 0)) {
                EventBus.getDefault().post(new EventFullscreenPageScrolled(newPagePosition));
            }
        }
    }

    /**
     * The period of the page-scroll event in onNewPageScrolled: one event for every LoopNumber
     * page changes.
     */
    public static final int LoopNumber = 3;
    public static final int OffSetAds = 3;
    public static final int OffSetCached = 2;
}
