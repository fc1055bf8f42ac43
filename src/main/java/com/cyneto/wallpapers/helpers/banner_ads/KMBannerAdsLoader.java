/*
 * Singleton loader for banner ads. It walks the banner rations in priority order, loading one ad
 * at a time until a network succeeds. It then caches that ad through BaseAdsLoader and hands it to
 * the newest waiting container. loadAds with a container shows a cached ad at once or queues the
 * container, while loadAds with null only tops up the cache. isLoading keeps a single ration walk
 * running at a time.
 */
package com.cyneto.wallpapers.helpers.banner_ads;

import android.content.Context;
import android.view.ViewGroup;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.data.KMAdsManager;
import com.cyneto.wallpapers.data.KMBannerInfo;
import com.cyneto.wallpapers.helpers.LogUtils;
import com.cyneto.wallpapers.helpers.ads_helper.AdsShowType;
import com.cyneto.wallpapers.helpers.ads_helper.BaseAdsLoader;
import com.cyneto.wallpapers.helpers.ads_helper.INativeAds;
import com.cyneto.wallpapers.helpers.ads_helper.INativeAdsFactory;
import com.cyneto.wallpapers.helpers.ads_helper.KMAdsListener;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KMBannerAdsLoader extends BaseAdsLoader {

    private static KMBannerAdsLoader bannerAdsLoader;
    private KMBannerInfo bannerInfo;

    private KMBannerAdsLoader(Context context) {
        this.context = context;
        // bannerInfo is still null here, so this load goes through reloadAdInfo, which sorts the
        // rations and starts the first walk only if KMAdsManager already has banner info.
        if (isMoreCachedAdsNeed()) {
            loadAds(null, null);
        }
    }

    public static synchronized KMBannerAdsLoader getInstance(Context context) {
        if (bannerAdsLoader == null) {
            bannerAdsLoader = new KMBannerAdsLoader(context);
        }
        return bannerAdsLoader;
    }

    @Override
    public void reloadAdInfo() {
        // References are compared, so only a new info object triggers sorting and a load. This
        // also ends the loadAds and reloadAdInfo recursion when the manager still has no usable
        // info.
        if (bannerInfo != KMAdsManager.getBannerInfo()) {
            bannerInfo = KMAdsManager.getBannerInfo();
            reloadNetworkInfo();
            loadAds(null, null);
        }
    }

    @Override
    public synchronized void loadAds(ViewGroup adContainer, AdsShowType adsShowType) {
        if (adContainer != null) {
            releaseView(adContainer);
            adContainer.setTag(R.id.tag_show_type, adsShowType);
            boolean showed = showCachedAds(adContainer, adsShowType);
            if (!showed)
            {
                // When nothing was shown, or only an already shown ad, the container goes to the
                // front of the queue, so showAdsToViewIfNeed fills the newest request first.
                adsContainersList.add(0, new WeakReference<>(adContainer));
            }
        }
        if (!isLoading && isMoreCachedAdsNeed()) {
            if (bannerInfo == null || bannerInfo.rations == null) {
                reloadAdInfo();
            } else {
                isLoading = true;
                loadAdsList(bannerInfo.rations, 0);
            }
        }
    }

    private void loadAdsList(final List<KMBannerInfo.Ration> rations, final int pos) {
        if (pos >= 0 && pos < rations.size()) {
            final INativeAds nativeAds = INativeAdsFactory.generateBannerAds(rations.get(pos));
            if (nativeAds != null) {
                LogUtils.e("Load ads: " + nativeAds.getClass().getSimpleName());
                nativeAds.loadAds(context, new KMAdsListener() {
                    @Override
                    public void onLoadSucceed() {
                        LogUtils.e("onLoadSucceed");
                        // isLoading is cleared before caching because showAdsToViewIfNeed may call
                        // loadAds again, and that call would otherwise be skipped.
                        isLoading = false;
                        addCachedAds(nativeAds);
                        showAdsToViewIfNeed();
                    }

                    @Override
                    public void onLoadFailed() {
                        LogUtils.e("onLoadFailed");
                        loadAdsList(rations, pos + 1);
                    }
                });
            } else {
                // No ad class for this network name: the next one is tried.
                loadAdsList(rations, pos + 1);
            }
        } else {
            // Running past the last ration ends the walk with nothing cached, and clearing
            // isLoading lets a later loadAds try again.
            isLoading = false;
        }
    }

    public static void releaseMemory() {
        bannerAdsLoader = null;
    }

    private void reloadNetworkInfo() {
        if (bannerInfo != null && bannerInfo.rations != null) {
            Collections.sort(bannerInfo.rations, new Comparator<KMBannerInfo.Ration>() {
                @Override
                public int compare(KMBannerInfo.Ration lhs, KMBannerInfo.Ration rhs) {
                    // Lower priority values sort first, so loadAdsList tries those networks first.
                    return lhs.priority - rhs.priority;
                }
            });
            LogUtils.e(bannerInfo.rations.toString());
        }
    }
}
