/*
 * Wraps a MoPubView as a fixed-height banner ad. loadAds builds the view with a full-width layout
 * whose height comes from the km_50dp resource, sets the ad unit id, forwards the loaded and
 * failed callbacks to the KMAdsListener, and starts loading. Both show methods do the same work:
 * they mark the ad shown, give the container that height and add the view, so gallery and
 * fullscreen look alike.
 */
package com.cyneto.wallpapers.helpers.banner_ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.activity.KMWallpaperApplication;
import com.cyneto.wallpapers.helpers.LogUtils;
import com.cyneto.wallpapers.helpers.ViewHelper;
import com.cyneto.wallpapers.helpers.ads_helper.INativeAds;
import com.cyneto.wallpapers.helpers.ads_helper.KMAdsListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MopubBanner extends INativeAds {

    private int height;
    MoPubView moPubView;


    public MopubBanner(String adUnitId) {
        super(adUnitId);
        height = KMWallpaperApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.km_50dp);
    }

    @Override
    public void loadAds(Context context, final KMAdsListener adsListener) {
        super.loadAds(context, adsListener);

        moPubView = new com.mopub.mobileads.MoPubView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The fixed height replaces WRAP_CONTENT, so the view matches the height that its
        // container is later given.
        params.height = height;
        moPubView.setLayoutParams(params);
        moPubView.setAdUnitId(adUnitId);
        moPubView.setBannerAdListener(new com.mopub.mobileads.MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                adsListener.onLoadSucceed();
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                // The error code is only logged; KMBannerAdsLoader answers any failure the same
                // way, by trying the next ration.
                LogUtils.e("Errorcode: " + errorCode);
                adsListener.onLoadFailed();
            }

            @Override
            public void onBannerClicked(MoPubView banner) {

            }

            @Override
            public void onBannerExpanded(MoPubView banner) {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });
        moPubView.loadAd();

    }

    @Override
    protected void showFullscreenAds(ViewGroup view) {
        isShowed = true;
        // Unlike the rectangle banners, no scaling is applied here; the container just takes the
        // banner height.
        view.getLayoutParams().height = height;
        ViewHelper.addViewToParentView(moPubView, view);
    }

    @Override
    protected void showGalleryAds(ViewGroup view) {
        isShowed = true;
        view.getLayoutParams().height = height;
        ViewHelper.addViewToParentView(moPubView, view);
    }
}
