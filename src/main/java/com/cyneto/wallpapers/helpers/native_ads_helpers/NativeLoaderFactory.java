package com.cyneto.wallpapers.helpers.native_ads_helpers;

import com.cyneto.wallpapers.data.KMNativeAdInfo;

public class NativeLoaderFactory {

    private static MopubNativeLoader mopubNativeLoader;
    private static AdmobNativeLoader admobNativeLoader;
    private static FacebookNatvieLoader facebookNatvieLoader;

    /**
     * One loader per network name is created on first use and reused while it is asked for with
     * the same network info; other info builds a new one. Any name other than these three returns
     * null.
     */
    public static NativeLoader generateNativeLoader(KMNativeAdInfo.NativeNetworkInfo nativeNetworkInfo) {
        NativeLoader loader = null;
        if ("mopub".equals(nativeNetworkInfo.networkName)) {
            if (mopubNativeLoader == null || mopubNativeLoader.nativeNetworkInfo != nativeNetworkInfo) {
                mopubNativeLoader = new MopubNativeLoader(nativeNetworkInfo);
            }
            loader = mopubNativeLoader;
        } else if ("google".equals(nativeNetworkInfo.networkName)) {
            if (admobNativeLoader == null || admobNativeLoader.nativeNetworkInfo != nativeNetworkInfo) {
                admobNativeLoader = new AdmobNativeLoader(nativeNetworkInfo);
            }
            loader = admobNativeLoader;
        } else if ("facebook".equals(nativeNetworkInfo.networkName)) {
            if (facebookNatvieLoader == null || facebookNatvieLoader.nativeNetworkInfo != nativeNetworkInfo) {
                facebookNatvieLoader = new FacebookNatvieLoader(nativeNetworkInfo);
            }
            loader = facebookNatvieLoader;
        }
        return loader;
    }
}
