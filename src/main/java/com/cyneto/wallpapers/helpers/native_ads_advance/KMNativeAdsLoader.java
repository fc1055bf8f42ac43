/*
 * Keeps a single app-wide loader that decides which native ad network to request next and fills ad
 * containers from a cache of loaded ads. Network settings come from KMAdsManager. reloadAdInfo
 * builds a backfill list and reduces the rations, and getNextNativeAdsNetwork hands out networks
 * in proportion to those rations. loadAds either shows a cached ad in the given container or
 * queues the container. Then, when no load is running and more ads are wanted, it tries the chosen
 * network and then each backfill network until one succeeds, with isLoading keeping one such chain
 * at a time.
 */
package com.cyneto.wallpapers.helpers.native_ads_advance;

import android.content.Context;
import android.view.ViewGroup;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.data.KMAdsManager;
import com.cyneto.wallpapers.data.KMNativeAdInfo;
import com.cyneto.wallpapers.helpers.LogUtils;
import com.cyneto.wallpapers.helpers.ads_helper.AdsShowType;
import com.cyneto.wallpapers.helpers.ads_helper.BaseAdsLoader;
import com.cyneto.wallpapers.helpers.ads_helper.INativeAds;
import com.cyneto.wallpapers.helpers.ads_helper.INativeAdsFactory;
import com.cyneto.wallpapers.helpers.ads_helper.KMAdsListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KMNativeAdsLoader extends BaseAdsLoader {
    /**
     * Held by reference to compare against KMAdsManager, and reloadNetworkInfo reorders and
     * rewrites the rations of this same object in place.
     */
    private KMNativeAdInfo nativeAdInfo;
    private static KMNativeAdsLoader mKMNativeAdsLoader;
    /**
     * Networks named by the backfillQueue ids, in that id order, tried after the chosen network
     * fails.
     */
    private List<KMNativeAdInfo.NativeNetworkInfo> backFillQueue = new ArrayList<>();


    /**
     * Since nativeAdInfo starts null, a load begun here finds no network and goes through
     * reloadAdInfo to fetch the settings first.
     */
    private KMNativeAdsLoader(Context context) {
        super();
        this.context = context;
        if (isMoreCachedAdsNeed()) {
            loadAds(null, null);
        }
    }

    /**
     * The first caller's context is kept, and later calls return the same loader whatever context
     * they pass until releaseMemory clears it.
     */
    public static synchronized KMNativeAdsLoader getInstance(Context context) {
        if (mKMNativeAdsLoader == null) {
            mKMNativeAdsLoader = new KMNativeAdsLoader(context);
        }
        return mKMNativeAdsLoader;
    }

    @Override
    public void reloadAdInfo() {
        // Compared by reference, so the backfill list and rations are rebuilt only when
        // KMAdsManager returns a different object.
        if (nativeAdInfo != KMAdsManager.getNativeAdsInfo()) {
            nativeAdInfo = KMAdsManager.getNativeAdsInfo();
            reloadNetworkInfo();
            loadAds(null, null);
        }
    }


    @Override
    public synchronized void loadAds(ViewGroup viewGroup, AdsShowType adsShowType) {
        // A non-null container is first cleared and tagged with its show type. If no cached ad
        // fits it, it goes to the front of adsContainersList to be filled when a later load
        // succeeds.
        if (viewGroup != null) {
            releaseView(viewGroup);
            viewGroup.setTag(R.id.tag_show_type, adsShowType);
            boolean showed = showCachedAds(viewGroup, adsShowType);
            if (!showed) {
                adsContainersList.add(0, new WeakReference<ViewGroup>(viewGroup));
            }
        }
        if (!isLoading && isMoreCachedAdsNeed()) {
            final KMNativeAdInfo.NativeNetworkInfo nativeNetworkInfo = getNextNativeAdsNetwork();
            if (nativeNetworkInfo == null) {
                // No usable settings yet, and reloadAdInfo starts a new load only if the settings
                // object changed, so this does not loop.
                reloadAdInfo();
            } else {
                isLoading = true;
                // The chosen network first, then the backfill networks as fallbacks
                List<KMNativeAdInfo.NativeNetworkInfo> nativeNetworkInfos = new ArrayList<>();
                nativeNetworkInfos.add(nativeNetworkInfo);
                nativeNetworkInfos.addAll(backFillQueue);
                loadAdsList(nativeNetworkInfos, 0);
            }
        }
    }

    /**
     * Tries networks one at a time by index, moving to pos + 1 on a failed load or a network with
     * no ad class. Success caches the ad and fills waiting containers, and running past the end
     * clears isLoading with nothing cached.
     */
    private void loadAdsList(final List<KMNativeAdInfo.NativeNetworkInfo> nativeNetworkInfos, final int pos) {
        if (pos >= 0 && pos < nativeNetworkInfos.size()) {
            final INativeAds nativeAds = INativeAdsFactory.generateNativeAds(nativeNetworkInfos.get(pos));
            if (nativeAds != null) {
                LogUtils.e("Load ads: " + nativeAds.getClass().getSimpleName());
                nativeAds.loadAds(context, new KMAdsListener() {
                    @Override
                    public void onLoadSucceed() {
                        LogUtils.e("onLoadSucceed");
                        isLoading = false;
                        addCachedAds(nativeAds);
                        showAdsToViewIfNeed();
                    }

                    @Override
                    public void onLoadFailed() {
                        LogUtils.e("onLoadFailed");
                        loadAdsList(nativeNetworkInfos, pos + 1);
                    }
                });
            } else {
                // No ad class for this network name: the next one is tried.
                loadAdsList(nativeNetworkInfos, pos + 1);
            }
        } else {
            isLoading = false;
        }
    }

    public static void releaseMemory(){
        mKMNativeAdsLoader = null;
    }

    // Picks the first network whose ration quota is not used up; once all are used, the counts restart
    private KMNativeAdInfo.NativeNetworkInfo getNextNativeAdsNetwork() {
        if (nativeAdInfo != null && nativeAdInfo.networkInfoArray != null && !nativeAdInfo.networkInfoArray.isEmpty()) {
            for (KMNativeAdInfo.NativeNetworkInfo nativeNetworkInfo : nativeAdInfo.networkInfoArray) {
                if (nativeNetworkInfo.ration > 0 && nativeNetworkInfo.count < nativeNetworkInfo.ration) {
                    nativeNetworkInfo.count++;
                    return nativeNetworkInfo;
                }
            }
            for (KMNativeAdInfo.NativeNetworkInfo nativeNetworkInfo : nativeAdInfo.networkInfoArray) {
                nativeNetworkInfo.count = 0;
            }
            // After a reset the first entry is returned and counted; once reloadNetworkInfo has
            // sorted the list it has the largest ration, and if every ration is zero it is
            // returned on every call.
            nativeAdInfo.networkInfoArray.get(0).count++;
            return nativeAdInfo.networkInfoArray.get(0);
        } else {
            return null;
        }

    }

    private void reloadNetworkInfo() {
        if (nativeAdInfo != null && nativeAdInfo.networkInfoArray != null) {
            backFillQueue.clear();
            if (nativeAdInfo.backfillQueue != null) {
                // Ids with no matching network are skipped, and an id matching several entries
                // adds each of them.
                for (int id : nativeAdInfo.backfillQueue) {
                    for (KMNativeAdInfo.NativeNetworkInfo nativeNetworkInfo : nativeAdInfo.networkInfoArray) {
                        if (id == nativeNetworkInfo.networkId) {
                            backFillQueue.add(nativeNetworkInfo);
                        }
                    }
                }
            }
            Collections.sort(nativeAdInfo.networkInfoArray, new Comparator<KMNativeAdInfo.NativeNetworkInfo>() {

                @Override
                public int compare(KMNativeAdInfo.NativeNetworkInfo lhs, KMNativeAdInfo.NativeNetworkInfo rhs) {
                    // Sorts by descending ration, so positive rations come first and the loop
                    // below can stop at the first one that is zero or less.
                    return rhs.ration - lhs.ration;
                }
            });
            // Reduce the positive rations by their greatest common divisor
            List<Integer> integerList = new ArrayList<>();
            for (KMNativeAdInfo.NativeNetworkInfo nativeNetworkInfo : nativeAdInfo.networkInfoArray) {
                if (nativeNetworkInfo.ration <= 0) {
                    break;
                }
                integerList.add(nativeNetworkInfo.ration);

            }
            int gcd = findGCD(integerList);
            // Example: rations 6, 4 and 0 give a divisor of 2 and become 3, 2 and 0, while a list
            // whose largest ration already equals the divisor is left as is.
            if (!nativeAdInfo.networkInfoArray.isEmpty() && nativeAdInfo.networkInfoArray.get(0).ration > gcd) {
                for (KMNativeAdInfo.NativeNetworkInfo nativeNetworkInfo : nativeAdInfo.networkInfoArray) {
                    if (nativeNetworkInfo.ration > 0) {
                        nativeNetworkInfo.ration = (int) Math.ceil(nativeNetworkInfo.ration / gcd);
                    }

                }
                LogUtils.e("Network info Array: " + nativeAdInfo.networkInfoArray.toString());
            }
        }
    }


}
