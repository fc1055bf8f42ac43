package com.cyneto.wallpapers.helpers.ads_helper;

import android.content.Context;
import android.view.ViewGroup;

import com.cyneto.wallpapers.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Base logic for caching loaded ads and displaying them in waiting containers.
 */
public abstract class BaseAdsLoader {

    /**
     * Cache target for unshown ads. isMoreCachedAdsNeed asks for a load whenever fewer than this
     * many are unshown.
     */
    private static final int MAX_CACHED_ADS = 1;

    /**
     * Collection of Container which need Ads to be filled in
     * we keep reference of those container until some Ads for this was loaded.
     */
    protected List<WeakReference<ViewGroup>> adsContainersList;

    /**
     * Collection of cached Ads
     * We keep up to MAX_CACHED_ADS = 1 ads that have not been shown yet
     * and throw out already shown Ads when we have more than 1
     */
    protected List<INativeAds> cachedAdsList;

    protected Context context;

    protected boolean isLoading = false;


    protected BaseAdsLoader() {
        adsContainersList = new ArrayList<>();
        cachedAdsList = new ArrayList<>();
    }


    public abstract void reloadAdInfo();

    public abstract void loadAds(ViewGroup adContainer, AdsShowType adsShowType);


    /**
     * - Take the first waiting container, if any
     * - show the first cached ads inside it
     * <p>
     * - load more ads if the cache needs more
     */
    protected void showAdsToViewIfNeed() {
        if (!cachedAdsList.isEmpty()) {
            ViewGroup adContainer = getAdContainer(true);
            if (adContainer != null) {
                // A container without a tag is shown in Gallery mode. KMBannerAdsLoader tags
                // containers before it queues them.
                AdsShowType adsShowType = (adContainer.getTag(R.id.tag_show_type) != null) ? (AdsShowType) adContainer.getTag(R.id.tag_show_type) : AdsShowType.Gallery;
                // showAds removes this ad from the cache, so one loaded ad fills only one
                // container.
                showAds(adContainer, cachedAdsList.get(0), adsShowType);
                if (isMoreCachedAdsNeed()) {
                    // A null container only starts a background load to refill the cache.
                    loadAds(null, null);
                }
            }
        }
    }

    /**
     * Any other show type, including null, renders nothing, but the ad is still removed from the
     * cache.
     */
    protected void showAds(ViewGroup view, INativeAds adToShow, AdsShowType adsShowType) {

        if (adsShowType == AdsShowType.Gallery) {
            adToShow.showGalleryAds(view);
        } else if (adsShowType == AdsShowType.Fullscreen) {
            adToShow.showFullscreenAds(view);
        }
        if (cachedAdsList != null) {
            cachedAdsList.remove(adToShow);
        }
    }

    /**
     * Show a cached Ads on view, preferring one that has not been shown yet
     *
     * @return true if an ads not shown before was used
     */
    protected boolean showCachedAds(ViewGroup view, AdsShowType adsShowType) {
        // Returns false both when the cache is empty and when an already shown ad was reused.
        // KMBannerAdsLoader then still queues the container for a fresh ad.
        if (!cachedAdsList.isEmpty()) {
            INativeAds nativeAdsNotShow = null;
            for (INativeAds nativeAds : cachedAdsList) {
                if (!nativeAds.isAdsShow()) {
                    nativeAdsNotShow = nativeAds;
                    break;
                }
            }
            if (nativeAdsNotShow != null) {
                showAds(view, nativeAdsNotShow, adsShowType);
                return true;
            } else {
                showAds(view, cachedAdsList.get(0), adsShowType);
                return false;
            }
        }
        return false;
    }

    /**
     * Add the ads to the cache and drop already shown ads
     * until only one cached ads is left
     */
    protected void addCachedAds(INativeAds nativeAds) {
        // Unshown ads are never dropped, so the cache can hold more than one. Example: [shown,
        // new] becomes [new]. [unshown, new] stays as it is.
        cachedAdsList.add(nativeAds);
        if (cachedAdsList.size() > 1) {
            Iterator<INativeAds> lInterator = cachedAdsList.iterator();
            while (lInterator.hasNext()) {
                INativeAds lNativeAds = lInterator.next();
                if (lNativeAds.isAdsShow()) {
                    lInterator.remove();
                }
                if (cachedAdsList.size() > 1) {
                    //continue compare until .size() == 1
                    continue;
                } else break;
            }
        }


    }


    /**
     * check if cachedAds don't have enough ads which have not been shown yet
     */
    protected boolean isMoreCachedAdsNeed() {
        // With MAX_CACHED_ADS 1: an empty list needs more, [shown] needs more, [unshown] does not.
        if (cachedAdsList.size() >= MAX_CACHED_ADS) {
            int numberOfLoadAds = 0;
            for (INativeAds nativeAds : cachedAdsList) {
                if (!nativeAds.isAdsShow()) {
                    numberOfLoadAds++;
                }
            }
            if (numberOfLoadAds < MAX_CACHED_ADS) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * - drop references to containers that were already collected
     * - return the first live container from adsContainersList
     *
     * @param remove whether to remove the returned container from the list
     * @return the first live container, or null if none
     */
    protected ViewGroup getAdContainer(boolean remove) {
        ViewGroup adContainer = null;

        Iterator<WeakReference<ViewGroup>> iterator = adsContainersList.iterator();
        while (iterator.hasNext()) {
            WeakReference<ViewGroup> viewGroupWeakReference = iterator.next();
            if (viewGroupWeakReference == null || viewGroupWeakReference.get() == null) {
                iterator.remove();
                continue;
            } else {
                // With remove false, the container stays queued and the same one is returned next
                // time.
                if (remove) {
                    iterator.remove();
                }
                adContainer = viewGroupWeakReference.get();
                break;
            }
        }

        return adContainer;
    }


    /**
     * remove old Ads from the container and remove the container
     * from adsContainersList, along with collected references
     */
    public void releaseView(ViewGroup viewContainer) {
        // The whole list is scanned, so repeated entries for this container all go. Its children
        // are cleared only if it was queued.
        if (viewContainer != null) {
            Iterator<WeakReference<ViewGroup>> iterator = adsContainersList.iterator();
            while (iterator.hasNext()) {
                WeakReference<ViewGroup> viewGroupWeakReference = iterator.next();
                if (viewGroupWeakReference == null || viewGroupWeakReference.get() == null) {
                    iterator.remove();
                    continue;
                } else {
                    if (viewGroupWeakReference.get() == viewContainer) {
                        viewContainer.removeAllViews();
                        iterator.remove();
                    }
                }
            }
        }
    }


    /**
     * Euclid's algorithm. A zero argument returns the other one, so (0, 0) gives 0. Example: (12,
     * 8) becomes (8, 4), then (4, 0), giving 4.
     */
    protected static int findGCD(int number1, int number2) {
        if (number1 == 0 || number2 == 0) {
            return number1 + number2;
        }

        return findGCD(number2, number1 % number2);
    }

    /**
     * Sorts the caller's list in place, ascending. An empty list gives 0. Example: [12, 18, 8]
     * gives 2.
     */
    protected static int findGCD(List<Integer> arr) {
        if (arr.isEmpty()) {
            return 0;
        }
        Collections.sort(arr, new Comparator<Integer>() {

            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs - rhs;
            }
        });

        int result = arr.get(0);
        for (int i = 1; i < arr.size(); i++) {
            result = findGCD(result, arr.get(i));
        }
        return result;
    }

    public boolean isCachedAdsAvailable() {
        // True while any ad is cached, whether shown or not.
        return cachedAdsList != null && !cachedAdsList.isEmpty();
    }
}
