/*
 * Picks the shared ad loader from an int mode. TYPE_ADS gives the banner loader, while
 * TYPE_THUMBNAIL and any other value give the native loader. Before returning one singleton it
 * clears the other's static instance through releaseMemory, so a later switch back builds a fresh
 * loader. Both are built with the application instance as context.
 */
package com.cyneto.wallpapers.helpers.ads_helper;

import com.cyneto.wallpapers.activity.KMWallpaperApplication;
import com.cyneto.wallpapers.helpers.LogUtils;
import com.cyneto.wallpapers.helpers.banner_ads.KMBannerAdsLoader;
import com.cyneto.wallpapers.helpers.native_ads_advance.KMNativeAdsLoader;

public class AdsLoaderFactory {

    public static BaseAdsLoader generateAdsLoader(int shouldUseNativeBanners) {
        BaseAdsLoader baseAdsLoader = null;
        switch (shouldUseNativeBanners) {
            case KMAdsConfig.TYPE_ADS:
                LogUtils.e("Using KMBannerAdsLoader");
                KMNativeAdsLoader.releaseMemory();
                baseAdsLoader = KMBannerAdsLoader.getInstance(KMWallpaperApplication.getInstance());
                break;
            case KMAdsConfig.TYPE_THUMBNAIL:
            default:
                LogUtils.e("Using KMNativeAdsLoader");
                KMBannerAdsLoader.releaseMemory();
                baseAdsLoader = KMNativeAdsLoader.getInstance(KMWallpaperApplication.getInstance());
                break;
        }

        return baseAdsLoader;
    }


}
