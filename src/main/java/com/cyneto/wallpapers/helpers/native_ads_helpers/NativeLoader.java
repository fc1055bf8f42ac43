/*
 * Base for the per-network loaders: each one keeps the network info it was built from and
 * implements loadAds to fill a container and report the outcome.
 */
package com.cyneto.wallpapers.helpers.native_ads_helpers;

import android.view.ViewGroup;

import com.cyneto.wallpapers.data.KMNativeAdInfo;

public abstract class NativeLoader {

    protected KMNativeAdInfo.NativeNetworkInfo nativeNetworkInfo;

    public NativeLoader(KMNativeAdInfo.NativeNetworkInfo nativeNetworkInfo) {
        this.nativeNetworkInfo = nativeNetworkInfo;
    }

    public abstract void loadAds(ViewGroup viewGroup, NativeLoaderListener nativeLoaderListener);

}
