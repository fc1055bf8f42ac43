/*
 * Wraps an Audience Network AdView of the RECTANGLE_HEIGHT_250 size as a banner ad stretched to
 * screen width. The constructor derives the scale, the scaled height and a top margin. loadAds
 * builds the view, maps its load and error callbacks onto the KMAdsListener, and starts loading.
 * The show methods size the container, scale the view and add it, so they need loadAds to have run
 * first.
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FacebookBanner extends INativeAds {

    private static final String DEBUG_ID = "304131128255_10152880552008256";
    private int marginTop = 0;
    private int adsHeight;
    private int adsWidth;
    private AdView adView;
    private float scale = 1f;

    public FacebookBanner(String adUnitId) {
        super(adUnitId);
        KMWallpaperApplication instance = KMWallpaperApplication.getInstance();
        adsHeight = instance.getResources().getDimensionPixelSize(R.dimen.ads_rect_banner_height);
        adsWidth = instance.getResources().getDimensionPixelSize(R.dimen.ads_rect_banner_width);
        // Scale is screen width over resource width, e.g. 1080 / 300 = 3.6.
        scale = (float) KMWallpaperApplication.getInstance().mScreenWidth / adsWidth;
        int oldAdsHeight = adsHeight;
        adsHeight = (int) (adsHeight * scale);
        // marginTop is half the height gained by scaling, plus 10 px. For example, a height of 250
        // at scale 3.6 becomes 900, so marginTop = (900 - 250) / 2 + 10 = 335.
        marginTop = (adsHeight - oldAdsHeight) / 2 + 10;
    }

    @Override
    public void loadAds(Context context, final KMAdsListener adsListener) {
        super.loadAds(context, adsListener);
        adView = new AdView(context, adUnitId, AdSize.RECTANGLE_HEIGHT_250);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                adsListener.onLoadSucceed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                adsListener.onLoadFailed();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Loading starts only after the listener is attached, so both the success and the error
        // callback reach adsListener.
        adView.loadAd();

    }

    @Override
    protected void showGalleryAds(ViewGroup view) {
        isShowed = true;
        view.getLayoutParams().height = adsHeight;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Gallery mode pins the view to the container top and pushes it down by marginTop, while
        // fullscreen centres it instead.
        layoutParams.topMargin = marginTop;

        adView.setScaleX(scale);
        adView.setScaleY(scale);
        adView.setLayoutParams(layoutParams);
        ViewHelper.addViewToParentView(adView, view);

    }

    @Override
    protected void showFullscreenAds(ViewGroup view) {
        view.getLayoutParams().width = KMWallpaperApplication.getInstance().mScreenWidth;
        isShowed = true;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.setLayoutParams(layoutParams);
        adView.setScaleX(scale);
        adView.setScaleY(scale);
        ViewHelper.addViewToParentView(adView, view);

    }
}
