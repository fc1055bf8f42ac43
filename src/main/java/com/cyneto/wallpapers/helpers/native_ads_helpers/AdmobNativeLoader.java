/*
 * Loads one Google native express ad, full width and 300 high, for the network key in the stored
 * network info, and adds it to the given container once it arrives. A failed load is reported
 * through the listener so KMNativeAdsManager can move on to its next network. A container already
 * marked as cancelled by KMNativeAdsManager is left untouched.
 */
package com.cyneto.wallpapers.helpers.native_ads_helpers;

import android.view.ViewGroup;

import com.cyneto.wallpapers.data.KMNativeAdInfo;
import com.cyneto.wallpapers.helpers.LogUtils;
import com.cyneto.wallpapers.helpers.ViewHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdmobNativeLoader extends NativeLoader {

    public AdmobNativeLoader(KMNativeAdInfo.NativeNetworkInfo nativeNetworkInfo) {
        super(nativeNetworkInfo);
    }

    @Override
    public void loadAds(final ViewGroup viewGroup, final NativeLoaderListener nativeLoaderListener) {
        final NativeExpressAdView nativeLargeAdview = new NativeExpressAdView(viewGroup.getContext());
        // AdSize.FULL_WIDTH makes the ad's width follow the container; 300 is the height.
        nativeLargeAdview.setAdSize(new AdSize(AdSize.FULL_WIDTH, 300));
        nativeLargeAdview.setAdUnitId(this.nativeNetworkInfo.networkKey);

        AdRequest adRequest = new AdRequest.Builder().build();
        nativeLargeAdview.loadAd(adRequest);

        nativeLargeAdview.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad can arrive after the screen has cancelled loading, so this tag check
                // keeps a late ad out of a container that was given up.
                if (KMNativeAdsManager.isViewDestroyed(viewGroup)) {
                    LogUtils.e("View group is destroyed!");
                    return;
                }
                ViewHelper.addViewToParentView(nativeLargeAdview, viewGroup);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (nativeLoaderListener != null) nativeLoaderListener.onLoadedFail();
            }
        });
    }
}
