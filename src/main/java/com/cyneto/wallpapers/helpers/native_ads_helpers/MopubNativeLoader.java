/*
 * Requests one MoPub native ad for the network key in the stored network info. When the ad
 * arrives, it is rendered into the view_native_ads_mopub layout and added to the given container.
 * The listener hears success after the view is attached and failure when the request fails, which
 * lets KMNativeAdsManager try its next network. The renderer is registered before makeRequest, so
 * an ad that loads can be turned into a view.
 */
package com.cyneto.wallpapers.helpers.native_ads_helpers;

import android.view.View;
import android.view.ViewGroup;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.data.KMNativeAdInfo;
import com.cyneto.wallpapers.helpers.LogUtils;
import com.cyneto.wallpapers.helpers.ViewHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

public class MopubNativeLoader extends NativeLoader {

    private static final String MOPUB_DEBUG_KEY = "YOUR_MOPUB_AD_UNIT_ID";

    public MopubNativeLoader(KMNativeAdInfo.NativeNetworkInfo nativeNetworkInfo) {
        super(nativeNetworkInfo);
    }

    @Override
    public void loadAds(final ViewGroup viewGroup, final NativeLoaderListener nativeLoaderListener) {
        MoPubNative moPubNative = new MoPubNative(viewGroup.getContext(), this.nativeNetworkInfo.networkKey, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                // A load that finishes after the container was cancelled is dropped here, and in
                // that case the listener hears neither success nor failure.
                if (KMNativeAdsManager.isViewDestroyed(viewGroup)) {
                    LogUtils.e("View group is destroyed!");
                    return;
                }
                // createAdView inflates the layout held by the registered renderer's binder, and
                // renderAdView fills the bound views. Then prepare runs on the filled view before
                // it is attached.
                View adView = nativeAd.createAdView(viewGroup.getContext(), null);
                nativeAd.renderAdView(adView);
                nativeAd.prepare(adView);
                ViewHelper.addViewToParentView(adView, viewGroup);

                if (nativeLoaderListener != null) {
                    nativeLoaderListener.onLoadedSuccess();
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                LogUtils.e("onNativeFail");
                if (nativeLoaderListener != null) nativeLoaderListener.onLoadedFail();
            }
        });

        // Each id must exist inside view_native_ads_mopub; the binder maps the ad's image, icon,
        // title, text and button onto those views.
        final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.view_native_ads_mopub)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .callToActionId(R.id.native_cta)
                .build();
        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        moPubNative.registerAdRenderer(adRenderer);
        moPubNative.makeRequest();
    }
}
