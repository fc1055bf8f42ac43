/*
 * Base for one loadable ad from a network. Subclasses build their SDK view in loadAds and report
 * through the stored KMAdsListener; a loader then calls showGalleryAds or showFullscreenAds to
 * place it. The show methods set isShowed, which loaders read to prefer unshown ads and evict
 * shown ones. The base versions also size the container and keep a weak reference to it in
 * parentView.
 */
package com.cyneto.wallpapers.helpers.ads_helper;

import android.content.Context;
import android.view.ViewGroup;

import com.cyneto.wallpapers.activity.KMWallpaperApplication;

import java.lang.ref.WeakReference;

public abstract class INativeAds {


    protected String adUnitId;
    protected Context context;

    protected WeakReference<ViewGroup> parentView;

    protected AdsShowType adsShowType;

    protected boolean isShowed;

    protected KMAdsListener adsListener;

    public INativeAds(String adUnitId) {
        isShowed = false;
        adsShowType = AdsShowType.Gallery;
        this.adUnitId = adUnitId;
    }

    /**
     * indicate that this ads has been shown in gallery or fullscreen mode
     */
    protected boolean isAdsShow() {
        return isShowed;
    }

    /**
     * Stores the context and listener; subclasses start the actual loading
     */
    public void loadAds(Context context, KMAdsListener adsListener) {
        this.context = context;
        this.adsListener = adsListener;
    }

    protected void showGalleryAds(ViewGroup view) {
        isShowed = true;
        // Gallery containers get a third of the screen height, e.g. a 1920 px screen gives 640 px.
        view.getLayoutParams().height = KMWallpaperApplication.getInstance().mScreenHeight / 3;
        view.removeAllViews();
        this.parentView = new WeakReference<>(view);
        adsShowType = AdsShowType.Gallery;
    }

    protected void showFullscreenAds(ViewGroup view) {
        isShowed = true;
        view.removeAllViews();
        this.parentView = new WeakReference<>(view);
        adsShowType = AdsShowType.Fullscreen;
        view.getLayoutParams().width = KMWallpaperApplication.getInstance().mScreenWidth;
    }

}
