/*
 * Wraps a Google Mobile Ads AdView as a medium-rectangle banner ad. The constructor computes a
 * scale that stretches the banner's resource width to the screen width. loadAds creates the view,
 * requests an ad and forwards load success or failure to the KMAdsListener. The show methods then
 * scale that same view and add it to the given container, so loadAds must run before either show
 * method.
 */
package com.cyneto.wallpapers.helpers.banner_ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.activity.KMWallpaperApplication;
import com.cyneto.wallpapers.helpers.ViewHelper;
import com.cyneto.wallpapers.helpers.ads_helper.INativeAds;
import com.cyneto.wallpapers.helpers.ads_helper.KMAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobBanner extends INativeAds {

    private static final String DEBUG_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    private com.google.android.gms.ads.AdView adView;
    private float scale = 1f;
    private int adsHeight;
    private int adsWidth;

    public AdmobBanner(String adUnitId) {
        super(adUnitId);
        KMWallpaperApplication instance = KMWallpaperApplication.getInstance();
        adsHeight = instance.getResources().getDimensionPixelSize(R.dimen.ads_rect_banner_height);
        adsWidth = instance.getResources().getDimensionPixelSize(R.dimen.ads_rect_banner_width);
        // Example: a 1080 px screen and a 300 px resource width give scale 3.6, so a 250 px
        // resource height becomes 900 px.
        scale = (float) KMWallpaperApplication.getInstance().mScreenWidth / adsWidth;
        adsHeight = (int) (adsHeight * scale);
    }

    @Override
    public void loadAds(Context context, final KMAdsListener adsListener) {
        super.loadAds(context, adsListener);

        // A new AdView is built on every call, so each load replaces the view that this object
        // will later show.
        adView = new com.google.android.gms.ads.AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adUnitId);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adsListener.onLoadSucceed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adsListener.onLoadFailed();
            }
        });

    }

    @Override
    protected void showGalleryAds(ViewGroup view) {
        isShowed = true;
        // The container gets the scaled height because setScaleX and setScaleY only change how the
        // view is drawn, not the space it takes in layout.
        view.getLayoutParams().height = adsHeight;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        adView.setLayoutParams(layoutParams);
        adView.setScaleX(scale);
        adView.setScaleY(scale);
        ViewHelper.addViewToParentView(adView, view);

    }

    @Override
    protected void showFullscreenAds(ViewGroup view) {
        // Fullscreen sets the container width to the screen width and leaves its height alone,
        // then centres the scaled view inside it.
        view.getLayoutParams().width = KMWallpaperApplication.getInstance().mScreenWidth;

        isShowed = true;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.setScaleX(scale);
        adView.setScaleY(scale);
        adView.setLayoutParams(layoutParams);
        ViewHelper.addViewToParentView(adView, view);

    }
}
