/*
 * Maps one network entry from the ad config to an ad object by matching the entry's name, and
 * passes that entry's key as the ad unit id. The native path serves native network entries, and
 * the banner path serves KMBannerAdsLoader's rations. Both return null for a null entry or an
 * unmatched name, and KMBannerAdsLoader answers null by moving on to the next ration.
 */
package com.cyneto.wallpapers.helpers.ads_helper;

import com.cyneto.wallpapers.data.KMBannerInfo;
import com.cyneto.wallpapers.data.KMNativeAdInfo;
import com.cyneto.wallpapers.helpers.banner_ads.AdmobBanner;
import com.cyneto.wallpapers.helpers.banner_ads.FacebookBanner;
import com.cyneto.wallpapers.helpers.banner_ads.MopubBanner;
import com.cyneto.wallpapers.helpers.native_ads_advance.AdmobAppInstallAds;
import com.cyneto.wallpapers.helpers.native_ads_advance.FacebookNativeAds;
import com.cyneto.wallpapers.helpers.native_ads_advance.MopubNativeAds;

public class INativeAdsFactory {

    public static INativeAds generateNativeAds(KMNativeAdInfo.NativeNetworkInfo nativeNetworkInfo) {
        INativeAds nativeAds = null;
        if (nativeNetworkInfo != null) {
            if ("google-adx-native-advanced".equals(nativeNetworkInfo.networkName)) {
                nativeAds = new AdmobAppInstallAds(nativeNetworkInfo.networkKey);
            } else if ("mopub".equals(nativeNetworkInfo.networkName)) {
                nativeAds = new MopubNativeAds(nativeNetworkInfo.networkKey);
            } else if ("google".equals(nativeNetworkInfo.networkName)) {
                // "google" network gets no native ads
            } else if ("facebook".equals(nativeNetworkInfo.networkName)) {
                nativeAds = new FacebookNativeAds(nativeNetworkInfo.networkKey);
            }
        }

        return nativeAds;
    }

    public static INativeAds generateBannerAds(KMBannerInfo.Ration ration) {
        INativeAds nativeAds = null;
        if (ration != null) {
            if ("admob".equals(ration.nname)) {
                nativeAds = new AdmobBanner(ration.key);
            } else if ("mopub".equals(ration.nname)) {
                nativeAds = new MopubBanner(ration.key);
            } else if (ration.nname.contains("facebook")) {
                nativeAds = new FacebookBanner(ration.key);
            }
        }

        return nativeAds;
    }
}
