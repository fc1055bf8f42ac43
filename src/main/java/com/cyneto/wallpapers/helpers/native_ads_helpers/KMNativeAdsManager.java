/*
 * Picks which native ad network fills a container and falls back through a backfill list when a
 * network fails. reloadNetworkInfo reduces the configured ratios to small turn counts and turns
 * the backfill id list into network objects. getNextNativeAdsNetwork rotates through networks by
 * those counts, and showNativeAds tries the chosen network and then each backfill network,
 * stopping at the first one that doesn't fail. Loading is cancelled per container through its view
 * tag, which the loaders also check before attaching a late ad.
 */
package com.cyneto.wallpapers.helpers.native_ads_helpers;

import android.view.ViewGroup;

import com.cyneto.wallpapers.data.KMAdsManager;
import com.cyneto.wallpapers.data.KMNativeAdInfo;
import com.cyneto.wallpapers.helpers.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KMNativeAdsManager {

    private KMNativeAdInfo nativeAdInfo;
    /**
     * Holds the backfill networks in the order of the configured id list; an id that matches no
     * network adds nothing.
     */
    private List<KMNativeAdInfo.NativeNetworkInfo> backFillQueue;
    private static KMNativeAdsManager nativeAdsManager;

    private KMNativeAdsManager() {
        this.backFillQueue = new ArrayList<>();
        this.nativeAdInfo = KMAdsManager.getNativeAdsInfo();
        reloadNetworkInfo();
    }

    public static synchronized KMNativeAdsManager getInstance() {
        if (nativeAdsManager == null) {
            nativeAdsManager = new KMNativeAdsManager();
        }
        return nativeAdsManager;
    }

    public void reloadAdInfo() {
        // The comparison is by reference, so only a different info object rebuilds the backfill
        // list and ratios; the rotation counts are not reset here.
        if (nativeAdInfo != KMAdsManager.getNativeAdsInfo()) {
            nativeAdInfo = KMAdsManager.getNativeAdsInfo();
            reloadNetworkInfo();
        }
    }

    private void reloadNetworkInfo() {
        if (nativeAdInfo == null || nativeAdInfo.networkInfoArray == null) return;

        this.backFillQueue.clear();

        if (nativeAdInfo.backfillQueue != null) {
            for (int id : nativeAdInfo.backfillQueue) {
                for (KMNativeAdInfo.NativeNetworkInfo networkInfo : nativeAdInfo.networkInfoArray) {
                    if (id == networkInfo.networkId) this.backFillQueue.add(networkInfo);
                }
            }
        }

        // Sorting largest ratio first lets the rotation serve the heaviest network first, and it
        // puts the positive ratios in a prefix, so the loop below can stop at the first
        // non-positive one.
        Collections.sort(nativeAdInfo.networkInfoArray, new Comparator<KMNativeAdInfo.NativeNetworkInfo>() {
            @Override
            public int compare(KMNativeAdInfo.NativeNetworkInfo o1, KMNativeAdInfo.NativeNetworkInfo o2) {
                return o2.ration - o1.ration;
            }
        });

        List<Integer> ratios = new ArrayList<>();

        for (KMNativeAdInfo.NativeNetworkInfo info : nativeAdInfo.networkInfoArray) {
            if (info.ration <= 0) break;
            ratios.add(info.ration);
        }

        int gcd = findGCD(ratios);

        // Ratios are divided by their common divisor, e.g. 6, 4, 2 become 3, 2, 1. With no
        // positive ratio gcd is 0 and the first ratio is not above it, so the division is skipped;
        // equal ratios skip it too.
        if (!nativeAdInfo.networkInfoArray.isEmpty() && nativeAdInfo.networkInfoArray.get(0).ration > gcd) {
            for (KMNativeAdInfo.NativeNetworkInfo info : nativeAdInfo.networkInfoArray) {
                if (info.ration <= 0) continue;
                info.ration = (int) Math.ceil(info.ration / gcd);
            }
        }
    }

    /**
     * Returns the first network, in sorted order, that still has turns this cycle, and uses up one
     * turn. With ratios 3, 2, 1, successive calls give A, A, A, B, B, C; the seventh call finds
     * every turn used, resets all counts and starts again with the first network.
     */
    private KMNativeAdInfo.NativeNetworkInfo getNextNativeAdsNetwork() {
        if (nativeAdInfo == null || nativeAdInfo.networkInfoArray == null || nativeAdInfo.networkInfoArray.isEmpty())
            return null;
        for (KMNativeAdInfo.NativeNetworkInfo info : nativeAdInfo.networkInfoArray) {
            if (info.ration > 0 && info.count < info.ration) {
                info.count++;
                return info;
            }
        }
        for (KMNativeAdInfo.NativeNetworkInfo info : nativeAdInfo.networkInfoArray) {
            info.count = 0;
        }
        nativeAdInfo.networkInfoArray.get(0).count++;
        return nativeAdInfo.networkInfoArray.get(0);
    }

    /**
     * A Boolean tag of true marks a container whose loading was cancelled; a false or non-Boolean
     * tag counts as live.
     */
    public static boolean isViewDestroyed(ViewGroup viewGroup) {
        boolean isDestroyed = false;
        if (viewGroup.getTag() instanceof Boolean) {
            LogUtils.e("ViewGroup is destroyed!!");
            isDestroyed = (Boolean) viewGroup.getTag();
        }
        return isDestroyed;
    }

    public void showNativeAds(final ViewGroup viewGroup) {
        // A container cancelled earlier loads again when it is shown again.
        viewGroup.setTag(false);
        KMNativeAdInfo.NativeNetworkInfo nextAdsNetwork = getNextNativeAdsNetwork();
        if (nextAdsNetwork != null) {
            List<KMNativeAdInfo.NativeNetworkInfo> loadingList = new ArrayList<>();
            loadingList.add(nextAdsNetwork);
            loadingList.addAll(backFillQueue);
            loadNativeAdsInAQueue(viewGroup, loadingList, 0);
        }
    }

    public void cancelLoadingNativeAds(ViewGroup viewGroup) {
        viewGroup.setTag(true);
    }

    private void loadNativeAdsInAQueue(final ViewGroup viewGroup, final List<KMNativeAdInfo.NativeNetworkInfo> list, final int pos) {
        // Each failure callback calls this with the next position, so networks are tried one at a
        // time. The chain ends on a success, past the end of the list, or when the container is
        // cancelled, and a network name without a loader is skipped at once.
        if (pos < 0 || pos >= list.size()) return;
        if (isViewDestroyed(viewGroup)) return;
        NativeLoader nativeLoader = NativeLoaderFactory.generateNativeLoader(list.get(pos));
        if (nativeLoader != null) {
            nativeLoader.loadAds(viewGroup, new NativeLoaderListener() {
                @Override
                public void onLoadedFail() {
                    super.onLoadedFail();
                    LogUtils.e("Load failed!!");
                    loadNativeAdsInAQueue(viewGroup, list, (pos + 1));
                }
            });
        } else {
            loadNativeAdsInAQueue(viewGroup, list, (pos + 1));
        }
    }

    // Find GCD
    private static int findGCD(int a, int b) {
        // Euclid's algorithm, where a zero argument returns the other one, e.g. (4, 6) → (6, 4) →
        // (4, 2) → (2, 0) → 2.
        if (a == 0 || b == 0) return a + b;
        return findGCD(b, a % b);
    }

    private static int findGCD(List<Integer> list) {
        // No positive ratios: nothing to reduce
        if (list.isEmpty()) return 0;
        Collections.sort(list, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o1 - o2;
            }
        });
        int ans = list.get(0);

        for (int i = 1; i < list.size(); i++) {
            ans = findGCD(ans, list.get(i));
        }
        return ans;
    }
}
