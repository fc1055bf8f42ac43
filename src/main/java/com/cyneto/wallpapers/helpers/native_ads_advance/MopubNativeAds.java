/*
 * Wraps one MoPub native ad as an INativeAds. loadAds sends a request for adUnitId with a static
 * renderer bound to the ad_native_ads_mopub layout and reports the result through the given
 * KMAdsListener. The loaded NativeAd is kept in a field, and both show methods build a view from
 * it and add it to the container, so they need a successful load first.
 */
package com.cyneto.wallpapers.helpers.native_ads_advance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.helpers.ViewHelper;
import com.cyneto.wallpapers.helpers.ads_helper.INativeAds;
import com.cyneto.wallpapers.helpers.ads_helper.KMAdsListener;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

public class MopubNativeAds extends INativeAds {
    /**
     * Null until onNativeLoad runs, and both show methods dereference it.
     */
    private NativeAd nativeAd;
    public static final String MOPUB_DEBUG_KEY = "YOUR_MOPUB_AD_UNIT_ID";

    public MopubNativeAds(String adUnitId) {
        super(adUnitId);

    }

    @Override
    public void loadAds(Context context, final KMAdsListener adsListener) {
        super.loadAds(context, adsListener);
        // A null listener is accepted and gets no report.
        MoPubNative moPubNative = new MoPubNative(context, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                MopubNativeAds.this.nativeAd = nativeAd;
                if (adsListener != null)
                    adsListener.onLoadSucceed();
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                if (adsListener != null) {
                    adsListener.onLoadFailed();
                }
            }
        });
        // Only the main image and privacy icon ids are bound, so the renderer fills just those
        // views of the layout.
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ad_native_ads_mopub)
                .mainImageId(R.id.native_main_image)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();
        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        moPubNative.registerAdRenderer(adRenderer);
        moPubNative.makeRequest();
    }

    @Override
    protected void showFullscreenAds(ViewGroup viewGroup) {
        super.showFullscreenAds(viewGroup);
        // createAdView, renderAdView and prepare are called in that order on the same view before
        // it is attached.
        View adView = nativeAd.createAdView(viewGroup.getContext(), null);
        nativeAd.renderAdView(adView);
        nativeAd.prepare(adView);
        // Fullscreen keeps the content height and centres the ad, which takes effect when the
        // container is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.setLayoutParams(params);
        ViewHelper.addViewToParentView(adView, viewGroup);
    }

    @Override
    protected void showGalleryAds(ViewGroup viewGroup) {
        super.showGalleryAds(viewGroup);
        // Gallery mode adds the view without setting layout params, unlike the fullscreen path.
        View adView = nativeAd.createAdView(viewGroup.getContext(), null);
        nativeAd.renderAdView(adView);
        nativeAd.prepare(adView);
        ViewHelper.addViewToParentView(adView, viewGroup);
    }
}
