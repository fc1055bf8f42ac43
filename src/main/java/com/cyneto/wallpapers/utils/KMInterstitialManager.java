/*
 * Picks, loads, caches and shows full-screen interstitial ads from several ad SDKs through one
 * process-wide instance. An entry point checks the configured position bitmask and request
 * interval, copies the configured backfill list, then picks a network by weighted random draw.
 * Each per-network fetcher either starts an asynchronous load or, when it cannot, polls the next
 * network id from that backfill list. SDK load callbacks put loaded ads into a FIFO cache, and the
 * head of the cache is shown only once the global and per-network display throttles pass. Ad
 * objects are held through soft references, and identity with those references is how callbacks,
 * display and cleanup tell which network an object came from.
 */
package com.cyneto.wallpapers.utils;

import android.app.Activity;
import android.os.Handler;

import com.cyneto.wallpapers.data.InterstitialNetworkInfo;
import com.cyneto.wallpapers.data.KMAdsManager;
import com.cyneto.wallpapers.data.KMInterstitialAdInfo;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.helpers.LogUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMLog;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.common.PHConfig;
import com.playhaven.src.publishersdk.content.PHContent;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;
import com.playhaven.src.publishersdk.open.PHPublisherOpenRequest;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Acts as the callback listener for the Millennial, MoPub, PlayHaven and Facebook SDKs itself;
 * AdMob callbacks go through the inner listener classes so that each callback carries its own ad
 * object.
 */
public class KMInterstitialManager implements RequestListener, MoPubInterstitial.InterstitialAdListener, PHPublisherContentRequest.ContentDelegate, PHPublisherContentRequest.FailureDelegate, InterstitialAdListener {
    /**
     * Five minutes in milliseconds, a floor under the configured inactive-cache expiration: the
     * cache is cleared only when the gap since the last fetch exceeds both.
     */
    public static final int MIN_INACTIVE_CACHE_TIME = 5 * 60 * 1000; //convert to milliseconds;
    public static final int MIN_DISPLAY_AD_INTERVAL_THRESHOLD = 15;
    /**
     * Position bit of the request in progress; fetchers use it to pick the key segment, and it is
     * the position handed to display when an SDK load callback arrives later.
     */
    protected int currentAdPosition;
    /**
     * Must be set by the caller first, since fetchAndDisplayInterstitialAtPosition returns quietly
     * when this yields no activity; being soft, the activity can also be collected, with the same
     * effect.
     */
    public SoftReference<Activity> activitySoftReferenceToDisplay = null;
    /**
     * One soft reference per network slot. A reference that still holds an object means that slot
     * already has an ad loading or cached, so its fetcher skips to the backfill list; cleanup
     * clears it so a new fetch can start. If the collector clears one, identity checks against it
     * stop matching.
     */
    protected SoftReference<InterstitialAd> admobInterstitialReference = null;
    protected SoftReference<PublisherInterstitialAd> admobDFPInterstitialReference = null;
    protected SoftReference<InterstitialAd> admobCPCInterstitialReference = null;
    protected SoftReference<InterstitialAd> admobAdXInterstitialReference = null;
    protected SoftReference<MMInterstitial> millennialInterstitialReference = null;
    protected SoftReference<MoPubInterstitial> mopubInterstitialReference = null;
    protected SoftReference<PHPublisherContentRequest> playHavenInterstitialReference = null;
    protected SoftReference<com.facebook.ads.InterstitialAd> facebookInterstitialReference = null;
    /**
     * Epoch milliseconds kept in doubles; set when a round starts and again on every network
     * attempt, then compared with the configured request interval.
     */
    protected double lastFetchTime = 0;
    /**
     * Set on a counted display and again when an ad closes; it drives the global display throttle
     * in displayInterstitial.
     */
    protected double lastDisplayTime = 0;
    protected double beginFetchAdTime = 0;
    /**
     * Scroll counters compared with the configured required counts; each is reset only when a
     * display attempt at its own scroll position ends with REMOVE_INTERSTITIAL.
     */
    protected int galleryScrolledCount;
    protected int fullscreenScrolledCount;
    /**
     * FIFO of loaded (or, for PlayHaven, preloading) ad objects of mixed SDK types;
     * displayCachedInterstitial only ever offers its head.
     */
    protected Queue<Object> cachedInterstitialQueue = new LinkedList<Object>();
    /**
     * Network ids still to try in the current round; a fresh copy of the configured list is made
     * per round, so polling here leaves the configuration's own list intact.
     */
    protected Queue<Integer> backfillQueue = null;
    /**
     * Network id to the time in milliseconds of its last counted display; checked against that
     * network's displayIntervalThreshold before fetching and before showing, and emptied together
     * with the cache.
     */
    protected Map<Integer, Long> lastTimestampDisplayedInterstitialMap = new HashMap<Integer, Long>();
    protected boolean didStartChartBoostSession = false;
    /**
     * The PlayHaven open request and Millennial SDK setup run only on the first fetch for that
     * network in this process.
     */
    protected boolean didStartPlayHavenSession = false;
    protected boolean didStartMillennialMediaSession = false;
    private Random random = new Random();
    /**
     * Created in a field initializer, so it posts to the looper of the thread that first calls
     * getInstance(); that thread needs a looper, and SDK fetch calls run on it.
     */
    private Handler m_handler = new Handler();
    /**
     * One event object reused for every post, so subscribers receive the same instance each time
     * and read isInterstitialAdsCached() for the actual state.
     */
    private EventCachedStateChanged eventCachedStateChanged;

    private static KMInterstitialManager _instance = null;
    /**
     * Private, so the only instance is the one built by getInstance().
     */
    private KMInterstitialManager() {
        eventCachedStateChanged = new EventCachedStateChanged();
    }

    /**
     * Synchronized lazy creation keeps two threads from each building their own instance.
     */
    public static synchronized KMInterstitialManager getInstance() {
        if (_instance == null) {
            _instance = new KMInterstitialManager();
        }

        return _instance;
    }

    /**
     * Counts gallery page scrolls and asks for an ad once the count reaches the configured
     * requirement. Example: with galleryScrolledCountRequired 3, the first two calls only count
     * and the third calls the positional fetch; later scrolls keep qualifying until a display at
     * this position resets the count. With no configuration the fetch is called on every scroll,
     * and it returns early by itself.
     */
    public static void fetchAndDisplayInterstitialAfterScrollToNewGalleryPage() {
        getInstance().galleryScrolledCount++;
        KMInterstitialAdInfo info = KMAdsManager.getInterstitialConfiguration();
        if (info == null || (getInstance().galleryScrolledCount >= info.galleryScrolledCountRequired)) {
            fetchAndDisplayInterstitialAtPosition(KMInterstitialAdPosition.POSITION_SCROLL_TO_NEW_GALLERY_PAGE.value);
        }
    }

    /**
     * Same as the gallery variant, using the fullscreen counter and its own required count.
     */
    public static void fetchAndDisplayInterstitialAfterScrollToNewFullscreenPage() {
        getInstance().fullscreenScrolledCount++;
        KMInterstitialAdInfo info = KMAdsManager.getInterstitialConfiguration();
        if (info == null || (getInstance().fullscreenScrolledCount >= info.fullscreenScrolledCountRequired)) {
            fetchAndDisplayInterstitialAtPosition(KMInterstitialAdPosition.POSITION_SCROLL_TO_NEW_FULLSCREEN_PAGE.value);
        }
    }

    /**
     * Trigger requests skip the position bitmask, the request interval and inactivity cache
     * clearing, and while currentAdPosition stays the trigger position the display throttles are
     * bypassed and displays are not stamped.
     */
    public static void fetchAndDisplayTriggerAds() {
        try {
            KMInterstitialManager sharedInterstitialManager = KMInterstitialManager.getInstance();
            // Set before fetching because the fetchers and the later load callback read
            // currentAdPosition for the key segment and display position.
            sharedInterstitialManager.currentAdPosition = KMInterstitialAdPosition.POSITION_TRIGGER_ADS.value;
            tryToFetchAdsImmediately();
        } catch (Exception ex) {
            KMLog.error(KMInterstitialManager.class.getSimpleName(), "displayAds() caught unexpected exception: ", ex);
        }
    }

    /**
     * Starts a fetch round with no position, interval or activity checks; only a loaded
     * configuration is required, and the stored position is left as the caller set it.
     */
    public static void tryToFetchAdsImmediately() {
        KMInterstitialAdInfo configuration = KMAdsManager.getInterstitialConfiguration();
        if (configuration != null) {
            KMInterstitialManager sharedInterstitialManager = KMInterstitialManager.getInstance();
            LogUtils.e("try To Fetch Ads Immediately");

            // Stamping the fetch time here makes the positional entry point's request interval
            // count from this round too.
            sharedInterstitialManager.lastFetchTime = System.currentTimeMillis();
            sharedInterstitialManager.beginFetchAdTime = sharedInterstitialManager.lastFetchTime;
            // Copied so this round can poll it down to empty without touching the configuration.
            sharedInterstitialManager.backfillQueue = new LinkedList<Integer>(KMAdsManager.getInterstitialConfiguration().backfillQueue);
            sharedInterstitialManager.attemptToFetchAnInterstitial();
        }
    }

    /**
     * Runs its gates in order: a display activity must be present, a configuration loaded, the
     * position's bit set in positionBitMask, and the request interval passed, which the exit
     * position skips. Exceptions are logged and swallowed so ad problems do not reach the caller.
     */
    public static void fetchAndDisplayInterstitialAtPosition(int position) {
        try {
            KMInterstitialManager sharedInterstitialManager = KMInterstitialManager.getInstance();
            // Without a display activity nothing is fetched and no timestamps change.
            if (sharedInterstitialManager.getActivityToDisplayOrNull() != null) {
                KMInterstitialAdInfo configuration = KMAdsManager.getInterstitialConfiguration();
                if (configuration != null) {
                    // Each position is a single bit, so this is a membership test. Example: a mask
                    // of 33 (bits 0 and 5) allows the splash position 1 and the exit position 32
                    // but not save-wallpaper 2.
                    boolean canDisplayAdAtPosition = (KMAdsManager.getInterstitialConfiguration().positionBitMask & position) != 0;
                    if (canDisplayAdAtPosition) {
                        // The exit position is let through regardless of how recently the last
                        // fetch ran.
                        boolean forceDisplay = position == KMInterstitialAdPosition.POSITION_EXIT_APPLICATION.value;

                        // Both values are epoch milliseconds; abs keeps the gap positive if the
                        // clock moved backwards.
                        double timeSinceFetchedLastAd = Math.abs(System.currentTimeMillis() - sharedInterstitialManager.lastFetchTime);
                        // Configured thresholds are in seconds, scaled to milliseconds. Example:
                        // requestIntervalThreshold 30 lets a new round start only 30,000 ms after
                        // the last fetch.
                        if (forceDisplay || timeSinceFetchedLastAd >= (configuration.requestIntervalThreshold * 1000)) {

                            // Clears only when the gap exceeds both limits. Example: an expiration
                            // of 60 s and a gap of 4 minutes (240,000 ms) keeps the cache because
                            // of the five-minute floor; a gap of 6 minutes clears it together with
                            // the per-network display stamps.
                            if (timeSinceFetchedLastAd > (configuration.inactiveCacheExpirationTime * 1000) &&
                                    timeSinceFetchedLastAd > MIN_INACTIVE_CACHE_TIME) {
                                //Clears all cached ads if the app has been inactive.
                                sharedInterstitialManager.clearCachedInterstitialQueue();
                            }

                            // Stored so the fetchers' key choice and the later display use this
                            // request's position.
                            if (sharedInterstitialManager.currentAdPosition != position) {
                                sharedInterstitialManager.currentAdPosition = position;
                            }

                            // Same round setup as tryToFetchAdsImmediately: stamp the times, copy
                            // the backfill list, then draw a network.
                            sharedInterstitialManager.lastFetchTime = System.currentTimeMillis();
                            sharedInterstitialManager.beginFetchAdTime = sharedInterstitialManager.lastFetchTime;
                            sharedInterstitialManager.backfillQueue = new LinkedList<Integer>(KMAdsManager.getInterstitialConfiguration().backfillQueue);
                            sharedInterstitialManager.attemptToFetchAnInterstitial();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            KMLog.error(KMInterstitialManager.class.getSimpleName(), "displayAds() caught unexpected exception: ", ex);
        }
    }

    //Fetch Internal Methods
    protected void attemptToFetchAnInterstitial() {
        // The weighted draw picks the first network; a null result (no configuration or all
        // rations zero) still falls through to the backfill list inside
        // fetchInterstitialWithNetworkInfo.
        InterstitialNetworkInfo networkInfo = getRandomAdNetworkInfo();
        fetchInterstitialWithNetworkInfo(networkInfo);
    }

    /**
     * Tries one network. A null info, or a network still inside its own display interval, moves
     * straight to the next backfill id; otherwise the SDK-specific fetcher runs on the handler
     * thread. Failures and skips come back here through
     * attemptToFetchInterstitialFromBackfillQueue, so a round ends when a load starts or the
     * backfill list runs out.
     */
    protected void fetchInterstitialWithNetworkInfo(final InterstitialNetworkInfo networkInfo) {
        // Each attempt refreshes the fetch time, so the request interval counts from the last
        // network tried.
        lastFetchTime = System.currentTimeMillis();

        if (networkInfo == null) {
            LogUtils.e("network info is null!");
            attemptToFetchInterstitialFromBackfillQueue();
        } else {
            // Exit and trigger requests are recognised from the stored position, which the entry
            // points set before this call.
            boolean isDisplayingAppCloseInterstitial = currentAdPosition == KMInterstitialAdPosition.POSITION_EXIT_APPLICATION.value;
            boolean isDisplayTriggerAds = currentAdPosition == KMInterstitialAdPosition.POSITION_TRIGGER_ADS.value;
            Long lastTimestampDisplayed = lastTimestampDisplayedInterstitialMap.get(networkInfo.networkId);
            // Exit and trigger requests skip the per-network throttle; a network never displayed
            // has no stamp and passes.
            if (!isDisplayTriggerAds && !isDisplayingAppCloseInterstitial && lastTimestampDisplayed != null) {
                //Check if interval threshold has passed for this network
                double timeInterval = System.currentTimeMillis() - lastTimestampDisplayed;
                // Example: displayIntervalThreshold 120 and a last display 90 s ago gives 90,000 <
                // 120,000, so this network is skipped for the round.
                if (timeInterval < (networkInfo.displayIntervalThreshold * 1000)) {
                    //Did not pass display interval threshold for this network.
                    //Force to try another network.
                    attemptToFetchInterstitialFromBackfillQueue();
                    return;
                }
            }

            // Posting moves SDK object creation and loads onto the handler's looper thread; the
            // caller returns before the fetch starts.
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Dispatch on the configured numeric id; the two ChartBoost ids and
                        // GreyStripe reach fetchers that only forward to the backfill list.
                        if (networkInfo.networkId == KMInterstitialAdNetworkID.ADMOB_ADS.value) {
                            fetchAdmobInterstitial(networkInfo, KMInterstitialAdNetworkID.ADMOB_ADS);
                        } else if (networkInfo.networkId == KMInterstitialAdNetworkID.ADMOB_DFP_AD.value) {
                            fetchAdmobDfpInterstitial(networkInfo);
                        } else if (networkInfo.networkId == KMInterstitialAdNetworkID.ADMOB_CPC_AD.value) {
                            fetchAdmobInterstitial(networkInfo, KMInterstitialAdNetworkID.ADMOB_CPC_AD);
                        } else if (networkInfo.networkId == KMInterstitialAdNetworkID.ADMOB_ADX_AD.value) {
                            fetchAdmobInterstitial(networkInfo, KMInterstitialAdNetworkID.ADMOB_ADX_AD);
                        } else if (networkInfo.networkId == KMInterstitialAdNetworkID.NEXAGE_ADS.value) {
                            // Nexage, AdColony and the Flurry category id have no fetcher here;
                            // drawing one just uses up a backfill step.
                            attemptToFetchInterstitialFromBackfillQueue();
                        } else if (networkInfo.networkId == KMInterstitialAdNetworkID.MILLENNIAL_ADS.value) {
                            fetchMillennialInterstitial(networkInfo);
                        } else if (networkInfo.networkId == KMInterstitialAdNetworkID.MOPUB_ADS.value) {
                            fetchMopubInterstitial(networkInfo);
                        } else if (networkInfo.networkId == KMInterstitialAdNetworkID.CHART_BOOST_ADS.value) {
                            fetchChartboostInterstitial(networkInfo, KMInterstitialAdNetworkID.CHART_BOOST_ADS);
                        } else if (networkInfo.networkId == KMInterstitialAdNetworkID.CHARTBOOST_MORE_APP.value) {
                            fetchChartboostInterstitial(networkInfo, KMInterstitialAdNetworkID.CHARTBOOST_MORE_APP);
                        } else if (networkInfo.networkId == KMInterstitialAdNetworkID.GREYSTRIPE_ADS.value) {
                            fetchGreyStripeInterstitial(networkInfo);
                        } else if (networkInfo.networkId == KMInterstitialAdNetworkID.ADCOLONY.value) {
                            attemptToFetchInterstitialFromBackfillQueue();
                        } else if (networkInfo.networkId == KMInterstitialAdNetworkID.FLURRY_CATEGORY.value) {
                            attemptToFetchInterstitialFromBackfillQueue();
                        } else if (networkInfo.networkId == KMInterstitialAdNetworkID.PLAY_HAVEN.value) {
                            fetchPlayHavenInterstitial(networkInfo);
                        } else if (networkInfo.networkId == KMInterstitialAdNetworkID.FACEBOOK_AD.value) {
                            fetchFacebookInterstitial(networkInfo);
                        } else {
                            //Unsupported network.
                    /* Fetch another ad from the backfill queue */
                            attemptToFetchInterstitialFromBackfillQueue();
                        }
                    } catch (Throwable t) {
                        // Errors from a fetcher are logged on the handler thread and do not reach
                        // the caller.
                        KMLog.error(KMInterstitialManager.class.getSimpleName(), "fetchInterstitialWithNetworkInfo() caught unexpected exception: ", t);
                    }
                }
            });
        }
    }

    //Interstitial Request Failed
    protected void interstitialRequestFailed(Object interstitialFailedRequestObject) {
        // Common failure path for every SDK: release the failed object and its listener, then try
        // the next backfill network.
        KMLog.warning(KMInterstitialManager.class.getSimpleName(), "interstitialRequestFailed() for interstitial %s", interstitialFailedRequestObject);
        interstitialResourceCleanup(interstitialFailedRequestObject);
        attemptToFetchInterstitialFromBackfillQueue();
    }

    protected void attemptToFetchInterstitialFromBackfillQueue() {
        // poll removes the head, so each id is tried at most once per round unless the configured
        // list repeats it; an empty list yields null and the round stops with nothing loaded.
        Integer nextInterstitialAdNetworkId = backfillQueue.poll();
        if (nextInterstitialAdNetworkId != null) {
            // An id missing from networkInfoArray gives null here, which
            // fetchInterstitialWithNetworkInfo treats as one more skip.
            InterstitialNetworkInfo networkInfo = getNetworkInfoFromNetworkId(nextInterstitialAdNetworkId);
            fetchInterstitialWithNetworkInfo(networkInfo);
        }
    }

    /**
     * Weighted random choice over networkInfoArray by ration. Example: rations 30, 50 and 20 sum
     * to 100; a draw of 45 passes the first entry (running sum 30) and returns the second (running
     * sum 80 > 45). An entry with ration 0 never raises the running sum, so it is never chosen.
     */
    protected InterstitialNetworkInfo getRandomAdNetworkInfo() {
        KMInterstitialAdInfo configuration = KMAdsManager.getInterstitialConfiguration();
        if (configuration != null) {
            //Add up all the rations to get the sum of the rations
            int rationSum = 0;
            // First pass only totals the weights.
            for (InterstitialNetworkInfo interstitialNetworkInfo : configuration.networkInfoArray) {
                rationSum += interstitialNetworkInfo.ration;
            }

            // nextInt needs a positive bound, so a zero total becomes 100; with all rations zero
            // the second loop then matches nothing and null is returned.
            if (rationSum <= 0) {
                rationSum = 100;
            }

            int randomInteger = random.nextInt(rationSum);
            // Reused as the running cumulative sum for the second pass.
            rationSum = 0;

            for (InterstitialNetworkInfo interstitialNetworkInfo : configuration.networkInfoArray) {
                rationSum += interstitialNetworkInfo.ration;
                // Strict > gives each entry the draws from the previous running sum up to just
                // below its own, a span as wide as its ration.
                if (rationSum > randomInteger) {
                    return interstitialNetworkInfo;
                }
            }
        }

        return null;
    }

    /**
     * Null when no activity was registered or the soft reference was cleared; the fetchers that
     * build SDK objects check this and log instead of loading.
     */
    public Activity getActivityToDisplayOrNull() {
        Activity activity = null;
        if (activitySoftReferenceToDisplay != null) {
            activity = activitySoftReferenceToDisplay.get();
        }

        return activity;
    }

    /**
     * Shared AdMob fetcher for the plain, CPC and AdX slots; adNetType picks which soft reference
     * is checked and filled, so each slot has at most one ad in flight. The ad reaches the cache
     * through KMAdMobInterstitialAdListener once its load finishes.
     */
    public void fetchAdmobInterstitial(InterstitialNetworkInfo interstitialNetworkInfo, KMInterstitialAdNetworkID adNetType) {
        Activity activity = getActivityToDisplayOrNull();
        if (activity == null) {
            KMLog.warning(getClass().getSimpleName(), "Interstitial couldn't fetch ad network because activity is null");
        } else {
            SoftReference<?> interstitialReferenceToCheck = null;
            if (adNetType == KMInterstitialAdNetworkID.ADMOB_ADS) {
                interstitialReferenceToCheck = admobInterstitialReference;
            } else if (adNetType == KMInterstitialAdNetworkID.ADMOB_DFP_AD) {
                interstitialReferenceToCheck = admobDFPInterstitialReference;
            } else if (adNetType == KMInterstitialAdNetworkID.ADMOB_CPC_AD) {
                interstitialReferenceToCheck = admobCPCInterstitialReference;
            } else if (adNetType == KMInterstitialAdNetworkID.ADMOB_ADX_AD) {
                interstitialReferenceToCheck = admobAdXInterstitialReference;
            }

            // An object still held for this slot means a load or cached ad is pending, so another
            // network is tried instead.
            if (interstitialReferenceToCheck != null && interstitialReferenceToCheck.get() != null) {
                attemptToFetchInterstitialFromBackfillQueue();
            }
            else {
                // The position picks the key segment: splash uses the first part of the key, every
                // other position the second.
                String googleInterstitialUnitId = getNetworkKeyFromNetworkInfo(interstitialNetworkInfo, currentAdPosition);
                InterstitialAd admobInterstitial = new InterstitialAd(activity);
                admobInterstitial.setAdUnitId(googleInterstitialUnitId);
                // Stored before loadAd so the object passed back by the load callback matches this
                // reference in getNetworkIdWithInterstitial.
                SoftReference<InterstitialAd> newInterstitialReference = new SoftReference<>(admobInterstitial);
                if (adNetType == KMInterstitialAdNetworkID.ADMOB_ADS) {
                    admobInterstitialReference = newInterstitialReference;
                } else if (adNetType == KMInterstitialAdNetworkID.ADMOB_DFP_AD) {
                    PublisherInterstitialAd publisherInterstitial = new PublisherInterstitialAd(activity);
                    publisherInterstitial.setAdUnitId(googleInterstitialUnitId);

                    publisherInterstitial.setAdListener(new KMAdMobDfpInterstitialAdListener(publisherInterstitial));
                    admobDFPInterstitialReference = new SoftReference<>(publisherInterstitial);
                } else if (adNetType == KMInterstitialAdNetworkID.ADMOB_CPC_AD) {
                    admobCPCInterstitialReference = newInterstitialReference;
                } else if (adNetType == KMInterstitialAdNetworkID.ADMOB_ADX_AD) {
                    admobAdXInterstitialReference = newInterstitialReference;
                }

                // The listener holds this ad and passes that same object into the cache, where it
                // is matched by identity.
                admobInterstitial.setAdListener(new KMAdMobInterstitialAdListener(admobInterstitial));
                AdRequest.Builder builder = new AdRequest.Builder();
                AdRequest adRequest = builder.build();

                // Loading is asynchronous; the result arrives through the listener's onAdLoaded or
                // onAdFailedToLoad.
                admobInterstitial.loadAd(adRequest);
            }
        }
    }

    /**
     * Same flow as the AdMob fetcher, with the publisher ad type, its own reference slot and a
     * publisher ad request.
     */
    public void fetchAdmobDfpInterstitial(InterstitialNetworkInfo interstitialNetworkInfo) {
        Activity activity = getActivityToDisplayOrNull();
        if (activity == null) {
            KMLog.warning(getClass().getSimpleName(), "Interstitial couldn't fetch ad network because activity is null");
        } else if (admobDFPInterstitialReference != null && admobDFPInterstitialReference.get() != null) {
            attemptToFetchInterstitialFromBackfillQueue();
        } else {
            String googleInterstitialUnitId = getNetworkKeyFromNetworkInfo(interstitialNetworkInfo, currentAdPosition);

            PublisherInterstitialAd admobDfpInterstitial = new PublisherInterstitialAd(activity);
            admobDfpInterstitial.setAdUnitId(googleInterstitialUnitId);
            // Stored before loading so the callbacks can be matched to this slot.
            admobDFPInterstitialReference = new SoftReference<>(admobDfpInterstitial);

            admobDfpInterstitial.setAdListener(new KMAdMobDfpInterstitialAdListener(admobDfpInterstitial));
            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

            PublisherAdRequest adRequest = builder.build();
            admobDfpInterstitial.loadAd(adRequest);
        }
    }

    /**
     * Millennial fetch: sets up the SDK on first use, then creates an interstitial whose callbacks
     * come to this class's RequestListener methods.
     */
    public void fetchMillennialInterstitial(InterstitialNetworkInfo interstitialNetworkInfo) {
        Activity activity = getActivityToDisplayOrNull();
        if (activity == null) {
            KMLog.warning(getClass().getSimpleName(), "Interstitial couldn't fetch ad network because activity is null");
        } else if (millennialInterstitialReference != null && millennialInterstitialReference.get() != null) {
            attemptToFetchInterstitialFromBackfillQueue();
        } else {
            // One-time SDK setup guarded by the flag; the activity present on the first Millennial
            // fetch is the one passed to initialize.
            if (!didStartMillennialMediaSession) {
                didStartMillennialMediaSession = true;
                MMLog.setLogLevel(6);
                MMSDK.initialize(activity);
            }

            String millennialAppId = getNetworkKeyFromNetworkInfo(interstitialNetworkInfo, currentAdPosition);

            MMInterstitial millennialInterstitial = new MMInterstitial(activity);
            // Stored first, since requestCompleted and requestFailed read this reference rather
            // than their ad argument.
            millennialInterstitialReference = new SoftReference<>(millennialInterstitial);

            millennialInterstitial.setApid(millennialAppId);
            millennialInterstitial.setListener(this);
            millennialInterstitial.fetch(new MMRequest());
        }
    }

    /**
     * MoPub fetch: the ad unit id goes in at construction, and this class's MoPub listener methods
     * cache the ad when ready or fall back on failure.
     */
    public void fetchMopubInterstitial(InterstitialNetworkInfo interstitialNetworkInfo) {
        Activity activity = getActivityToDisplayOrNull();
        if (activity == null) {
            KMLog.warning(getClass().getSimpleName(), "Interstitial couldn't fetch ad network because activity is null");
        } else if (mopubInterstitialReference != null && mopubInterstitialReference.get() != null) {
            attemptToFetchInterstitialFromBackfillQueue();
        } else {
            String mopubAppId = getNetworkKeyFromNetworkInfo(interstitialNetworkInfo, currentAdPosition);
            MoPubInterstitial mopubInterstitial = new MoPubInterstitial(activity, mopubAppId);
            mopubInterstitialReference = new SoftReference<>(mopubInterstitial);
            mopubInterstitial.setInterstitialAdListener(this);
            mopubInterstitial.load();
        }
    }

    /**
     * Both ChartBoost ids land here, so drawing either one behaves like a skip.
     */
    public void fetchChartboostInterstitial(InterstitialNetworkInfo interstitialNetworkInfo, KMInterstitialAdNetworkID adNetworkId) {
    /* ChartBoost is disabled; fall through to the backfill queue */
        attemptToFetchInterstitialFromBackfillQueue();
    }

    /**
     * Drawing GreyStripe likewise behaves like a skip.
     */
    public void fetchGreyStripeInterstitial(InterstitialNetworkInfo interstitialNetworkInfo) {
    /* GreyStripe is disabled; fall through to the backfill queue */
        attemptToFetchInterstitialFromBackfillQueue();
    }

    /**
     * PlayHaven fetch: the key holds token and secret separated by ';'. An open request is sent
     * once per process, then a content request for the network info's placement is preloaded.
     */
    public void fetchPlayHavenInterstitial(final InterstitialNetworkInfo interstitialNetworkInfo) {
        Activity activity = getActivityToDisplayOrNull();
        if (activity == null) {
            KMLog.warning(getClass().getSimpleName(), "Interstitial couldn't fetch ad network because activity is null");
        } else if (playHavenInterstitialReference != null && playHavenInterstitialReference.get() != null) {
            attemptToFetchInterstitialFromBackfillQueue();
        } else {
            String tokenAndSecretString = getNetworkKeyFromNetworkInfo(interstitialNetworkInfo, currentAdPosition);
            // split takes a regex, hence the bracketed ';'. Example: key "T;S" gives token T and
            // secret S; a key with no ';' splits to one element, so token and secret both become
            // the whole key.
            String[] keyStringArray = tokenAndSecretString.split("[;]");
            boolean hasToken = keyStringArray != null && keyStringArray.length > 0;
            boolean hasSecret = keyStringArray != null && keyStringArray.length > 1;

            // PHConfig fields are static, so they are set before any request is built.
            PHConfig.token = hasToken ? keyStringArray[0] : tokenAndSecretString;
            PHConfig.secret = hasSecret ? keyStringArray[1] : tokenAndSecretString;

            if (!didStartPlayHavenSession) {
                didStartPlayHavenSession = true;
                PHPublisherOpenRequest request = new PHPublisherOpenRequest(activity);
                request.send();
            }

            // The placement comes from interstitialNetworkInfo.position, not from
            // currentAdPosition.
            PHPublisherContentRequest request = new PHPublisherContentRequest(activity, interstitialNetworkInfo.position);
            playHavenInterstitialReference = new SoftReference<>(request);

            // This class is both content and failure delegate; a failure, or a dismiss with no
            // content, runs interstitialRequestFailed.
            request.setOnContentListener(this);
            request.setOnFailureListener(this);
            request.preload();

            // Cached while it preloads; requestSucceeded() passes it on once the content is in,
            // and send() in displayInterstitial() shows it.
            cachedInterstitialQueue.add(request);
        }
    }

    /**
     * Facebook fetch: the key segment is the placement id, and this class's onAdLoaded and onError
     * then cache the ad or fall back.
     */
    public void fetchFacebookInterstitial(InterstitialNetworkInfo interstitialNetworkInfo) {
        Activity activity = getActivityToDisplayOrNull();
        if (activity == null) {
            KMLog.warning(getClass().getSimpleName(), "Interstitial couldn't fetch ad network because activity is null");
        } else if (facebookInterstitialReference != null && facebookInterstitialReference.get() != null) {
            attemptToFetchInterstitialFromBackfillQueue();
        } else {
            String networkKey = getNetworkKeyFromNetworkInfo(interstitialNetworkInfo, currentAdPosition);
            com.facebook.ads.InterstitialAd interstitialAd;
            interstitialAd = new com.facebook.ads.InterstitialAd(activity, networkKey);
            facebookInterstitialReference = new SoftReference<>(interstitialAd);
            interstitialAd.setAdListener(this);
            interstitialAd.loadAd();
        }
    }

    /**
     * Called from the load callbacks. The object is cached once, then the head of the cache goes
     * through displayInterstitial(), which applies and stamps the display throttles and resets the
     * scroll counters; an ad a throttle holds back stays cached. The cached-state event is posted
     * every time.
     */
    public void displayOrCacheInterstitialWithObject(Object interstitialAdObject) {
        // The check keeps an object that was queued before it finished loading, as PlayHaven
        // requests are, from being added a second time.
        if (!cachedInterstitialQueue.contains(interstitialAdObject)) {
            cachedInterstitialQueue.add(interstitialAdObject);
        }
        // Uses currentAdPosition, the position of the request that started this load, since the
        // callback carries no position.
        displayCachedInterstitial(currentAdPosition);

        EventBus.getDefault().post(eventCachedStateChanged);
    }

    /**
     * Offers only the queue head to displayInterstitial and applies its verdict:
     * REMOVE_INTERSTITIAL drops it, PUSH_AD_TO_BACK_OF_QUEUE rotates it, DO_NOTHING leaves it as
     * head for a later call.
     */
    public void displayCachedInterstitial(int position) {
        LogUtils.e("Display cached interstitial ads: " + position);
        if (cachedInterstitialQueue != null) {
            // peek leaves the head in place until the verdict is known.
            Object interstitial = cachedInterstitialQueue.peek();
            if (interstitial != null) {
                try {
                    KMDisplayReturnStatus status = displayInterstitial(interstitial, position);
                    if (status != KMDisplayReturnStatus.DO_NOTHING) {
                        if (status == KMDisplayReturnStatus.REMOVE_INTERSTITIAL) {
                            // remove(Object) takes the first equal element, which is the head just
                            // peeked.
                            cachedInterstitialQueue.remove(interstitial);
                        } else if (status == KMDisplayReturnStatus.PUSH_AD_TO_BACK_OF_QUEUE) {
                            // Remove then add rotates the head to the tail, so the next call
                            // offers a different ad.
                            cachedInterstitialQueue.remove(interstitial);
                            cachedInterstitialQueue.add(interstitial);
                        }
                    }
                } catch (Throwable t) {
                }
            } else {
                cachedInterstitialQueue.remove(interstitial);
            }
        }
    }

    /**
     * Decides whether to show one cached object now and returns what the cache should do with it:
     * global display throttle, network lookup by identity, per-network throttle, then the
     * SDK-specific show. The status starts as REMOVE_INTERSTITIAL, so an ad whose SDK reports it
     * not loaded or not ready, or an object that matches no reference, is still dropped from the
     * cache.
     */
    public KMDisplayReturnStatus displayInterstitial(Object objectToDisplay, int position) {
        KMDisplayReturnStatus returnStatus = KMDisplayReturnStatus.REMOVE_INTERSTITIAL;

        try {
            boolean didDisplayInterstitial = false;
            boolean isDisplayingAppCloseInterstitial = position == KMInterstitialAdPosition.POSITION_EXIT_APPLICATION.value;
            boolean isDisplayTriggerAds = position == KMInterstitialAdPosition.POSITION_TRIGGER_ADS.value;
            // Measured from the last display or close; before any display lastDisplayTime is 0, so
            // the first check passes. Example: displayIntervalThreshold 20 and a close 12 s ago
            // gives 12,000 < 20,000, so non-exit, non-trigger positions leave the ad cached.
            double displayedElapsedTimeDifference = System.currentTimeMillis() - lastDisplayTime;
            if (!isDisplayTriggerAds && !isDisplayingAppCloseInterstitial && displayedElapsedTimeDifference < KMAdsManager.getInterstitialConfiguration().displayIntervalThreshold * 1000) {
                LogUtils.e("Do nothing... in threshold: " + KMAdsManager.getInterstitialConfiguration().displayIntervalThreshold);
                returnStatus = KMDisplayReturnStatus.DO_NOTHING;
            } else {
                // Identity against the soft references; a cleared or replaced reference gives
                // INVALID_ADS.
                int networkId = getNetworkIdWithInterstitial(objectToDisplay);
                // Only ids 1 through 20 (ADMOB_ADS up to just below UNUSED_LAST_AD) are handled;
                // anything else keeps the REMOVE status and is dropped without being shown.
                if (networkId == KMInterstitialAdNetworkID.INVALID_ADS.value || networkId < KMInterstitialAdNetworkID.ADMOB_ADS.value || networkId >= KMInterstitialAdNetworkID.UNUSED_LAST_AD.value) {
                    //If network ID is invalid, or is greater than what the current app supports, return out.
                } else {
                    // Per-network thresholds come from this id's configuration entry.
                    InterstitialNetworkInfo networkInfo = getNetworkInfoFromNetworkId(networkId);
                    Long lastTimestampDisplayed = lastTimestampDisplayedInterstitialMap.get(networkInfo.networkId);
                    // Same per-network rule as at fetch time, now for the network that produced
                    // this ad.
                    if (!isDisplayTriggerAds && !isDisplayingAppCloseInterstitial && lastTimestampDisplayed != null) {
                        //Check if interval threshold has passed for this network
                        double timeInterval = System.currentTimeMillis() - lastTimestampDisplayed;
                        if (timeInterval < (networkInfo.displayIntervalThreshold * 1000)) {
                            // Releases this ad's reference and listener and leaves the queue
                            // untouched; the early return also skips the scroll counter reset
                            // below.
                            interstitialResourceCleanup(objectToDisplay);
                            return KMDisplayReturnStatus.DO_NOTHING;
                        }
                    }

                    KMLog.info(KMInterstitialManager.class.getSimpleName(), "displayInterstitialWithObject(): interstitial %s", objectToDisplay);

                    //check to see which display method to call on objectToDisplay
                    if (objectToDisplay instanceof PublisherInterstitialAd) {
                        PublisherInterstitialAd adMobDfpInterstitial = (PublisherInterstitialAd) objectToDisplay;
                        if (adMobDfpInterstitial.isLoaded()) {
                            adMobDfpInterstitial.show();
                            didDisplayInterstitial = true;
                        }
                    } else if (objectToDisplay instanceof InterstitialAd) {
                        InterstitialAd adMobInterstitial = (InterstitialAd) objectToDisplay;
                        if (adMobInterstitial.isLoaded()) {
                            adMobInterstitial.show();
                            didDisplayInterstitial = true;
                        }
                    } else if ((millennialInterstitialReference != null) && (objectToDisplay == (millennialInterstitialReference.get()))) {
                        MMInterstitial millennialInterstitial = millennialInterstitialReference.get();
                        if (millennialInterstitial != null && millennialInterstitial.isAdAvailable()) {
                            didDisplayInterstitial = millennialInterstitial.display();
                        }

                        if (!didDisplayInterstitial) {
                            interstitialResourceCleanup(millennialInterstitial);
                        }
                    } else if (objectToDisplay instanceof MoPubInterstitial) {
                        MoPubInterstitial mopubInterstitial = (MoPubInterstitial) objectToDisplay;

                        if (mopubInterstitial.isReady()) {
                            mopubInterstitial.show();
                            didDisplayInterstitial = true;
                        }
                    } else if ((playHavenInterstitialReference != null) && (objectToDisplay == playHavenInterstitialReference.get())) {
                        PHPublisherContentRequest request = playHavenInterstitialReference.get();
                        // send() shows the preloaded content, and the ad counts as displayed once
                        // the request is sent.
                        if (request != null) {
                            request.send();
                            didDisplayInterstitial = true;
                        }
                    } else if ((facebookInterstitialReference != null) && (objectToDisplay == facebookInterstitialReference.get())) {
                        //display interstitial ad for FB
                        com.facebook.ads.InterstitialAd facebookInterstitial = facebookInterstitialReference.get();
                        // show() is called without a loaded check; the ad counts as displayed once
                        // show() returns.
                        if (facebookInterstitial != null) {
                            facebookInterstitial.show();
                            didDisplayInterstitial = true;
                        }
                    }

                    // Trigger displays are not stamped, so they start neither the global nor the
                    // per-network throttle; exit displays are stamped.
                    if (didDisplayInterstitial && (position != KMInterstitialAdPosition.POSITION_TRIGGER_ADS.value)) {
                        long currentTime = System.currentTimeMillis();
                        // One timestamp stamps both the global and the per-network throttle.
                        lastDisplayTime = currentTime;
                        lastTimestampDisplayedInterstitialMap.put(networkId, currentTime);
                    }
                }
            }
        } catch (Throwable t) {
            KMLog.printThrowableError(getClass().getSimpleName(), t);
        }

        // Only a REMOVE outcome at a scroll position resets that counter; after DO_NOTHING the
        // count stays at or above the requirement, so the next scroll asks again straight away.
        boolean shouldRemoveReference = returnStatus == KMDisplayReturnStatus.REMOVE_INTERSTITIAL;
        if (shouldRemoveReference) {
            if (position == KMInterstitialAdPosition.POSITION_SCROLL_TO_NEW_GALLERY_PAGE.value) {
                galleryScrolledCount = 0;
            } else if (position == KMInterstitialAdPosition.POSITION_SCROLL_TO_NEW_FULLSCREEN_PAGE.value) {
                fullscreenScrolledCount = 0;
            }

        }

        return returnStatus;
    }

    /**
     * Runs on each SDK's dismiss callback. Setting lastDisplayTime to the close moment makes the
     * global display interval count from when the ad was closed, not from when it appeared. An ad
     * shown through displayCachedInterstitial has already left the cache, so only its reference
     * and listener are released here.
     */
    protected void interstitialDidClose(Object interstitialDidCloseObject) {
        KMLog.info(KMInterstitialManager.class.getSimpleName(), "interstitialDidClose(): interstitial %s", interstitialDidCloseObject);
        lastDisplayTime = System.currentTimeMillis();
        interstitialResourceCleanup(interstitialDidCloseObject);
    }

    /**
     * Releases every cached object and empties the queue, then clears the per-network display
     * stamps so every network is eligible again.
     */
    public void clearCachedInterstitialQueue() {
        if (cachedInterstitialQueue != null) {
            // Each object is released before the queue is emptied so listeners and slot references
            // do not outlive the cache.
            for (Object interstitial : cachedInterstitialQueue) {
                if (interstitial != null) {
                    interstitialResourceCleanup(interstitial);
                }
            }

            cachedInterstitialQueue.clear();
        }

        //Clear the map holding interstitial network displayed timestamp
        lastTimestampDisplayedInterstitialMap.clear();
    }

    /**
     * Works out which SDK the object belongs to, detaches its listener and clears that network's
     * soft reference so its fetcher can load again. AdMob slots, PlayHaven and Facebook are
     * matched by identity with their reference; Millennial and MoPub by type.
     */
    protected void interstitialResourceCleanup(Object cleanupResourceObject) {
        try {
            if (admobInterstitialReference != null && admobInterstitialReference.get() == cleanupResourceObject) {
                InterstitialAd admobInterstitial = (InterstitialAd) cleanupResourceObject;
                admobInterstitial.setAdListener(null);
                admobInterstitialReference.clear();
            } else if (admobDFPInterstitialReference != null && admobDFPInterstitialReference.get() == cleanupResourceObject) {
                PublisherInterstitialAd admobInterstitial = (PublisherInterstitialAd) cleanupResourceObject;
                admobInterstitial.setAdListener(null);
                admobDFPInterstitialReference.clear();
            } else if (admobCPCInterstitialReference != null && admobCPCInterstitialReference.get() == cleanupResourceObject) {
                InterstitialAd admobInterstitial = (InterstitialAd) cleanupResourceObject;
                admobInterstitial.setAdListener(null);
                admobCPCInterstitialReference.clear();
            } else if (admobAdXInterstitialReference != null && admobAdXInterstitialReference.get() == cleanupResourceObject) {
                InterstitialAd admobInterstitial = (InterstitialAd) cleanupResourceObject;
                admobInterstitial.setAdListener(null);
                admobAdXInterstitialReference.clear();
            } else if (cleanupResourceObject instanceof MMInterstitial) {
                MMInterstitial millennialAdView = (MMInterstitial) cleanupResourceObject;
                millennialAdView.setListener(null);
                millennialInterstitialReference.clear();
            } else if (cleanupResourceObject instanceof MoPubInterstitial) {
                MoPubInterstitial mopubInterstitial = (MoPubInterstitial) cleanupResourceObject;
                mopubInterstitial.setInterstitialAdListener(null);
                // MoPub objects are also destroyed, not only detached.
                mopubInterstitial.destroy();
                mopubInterstitialReference.clear();
            } else if ((playHavenInterstitialReference != null) && (cleanupResourceObject == playHavenInterstitialReference.get())) {
                PHPublisherContentRequest request = playHavenInterstitialReference.get();
                if (request != null) {
                    request.setDelegates(null);
                }

                playHavenInterstitialReference.clear();
            } else if ((facebookInterstitialReference != null) && (cleanupResourceObject == facebookInterstitialReference.get())) {
                //remove reference to ad
                com.facebook.ads.InterstitialAd facebookInterstitial = facebookInterstitialReference.get();
                if (facebookInterstitial != null) {
                    facebookInterstitial.setAdListener(null);
                }

                facebookInterstitialReference.clear();
            }
        } catch (Throwable t) {
            // Errors are logged so cleanup does not break the callback path that called it.
            KMLog.warning(KMInterstitialManager.class.getSimpleName(), "removeInterstitialReference caught: ", t);
        }
    }

    //Millennial Ad Listener
    @Override
    public void MMAdOverlayLaunched(MMAd ad) {

    }
    @Override
    public void MMAdRequestIsCaching(MMAd ad) {

    }
    /**
     * The Millennial callbacks below ignore their MMAd argument and use the stored reference, so
     * only one Millennial ad is tracked at a time.
     */
    @Override
    public void requestCompleted(MMAd ad) {
        MMInterstitial millennialInterstitial = (millennialInterstitialReference != null) ? millennialInterstitialReference.get() : null;
        displayOrCacheInterstitialWithObject(millennialInterstitial);
    }
    @Override
    public void requestFailed(MMAd ad, MMException exception) {
        // Failure releases the Millennial object and moves on to the next backfill network.
        KMLog.warning(getClass().getSimpleName(), "Millennial Ad View Failed");
        MMInterstitial millennialInterstitial = (millennialInterstitialReference != null) ? millennialInterstitialReference.get() : null;
        interstitialRequestFailed(millennialInterstitial);
    }
    @Override
    public void MMAdOverlayClosed(MMAd ad) {
        // Dismissal restarts the display interval and frees the Millennial slot.
        MMInterstitial millennialInterstitial = (millennialInterstitialReference != null) ? millennialInterstitialReference.get() : null;
        interstitialDidClose(millennialInterstitial);
    }
    @Override
    public void onSingleTap(MMAd ad) {

    }

    //MoPub Interstitial Ad Listener
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // A loaded callback is double-checked with isReady; an ad that loaded but is not ready
        // counts as a failure and the round moves on.
        try {
            if (interstitial.isReady()) {
                displayOrCacheInterstitialWithObject(interstitial);
            } else {
                KMLog.info(getClass().getSimpleName(), "MoPubInterstitialListener Interstitial could not be shown. Try reloading.");
                interstitialRequestFailed(interstitial);
            }
        } catch (Throwable t) {
            // Exceptions while caching or falling back are logged here instead of reaching the
            // SDK.
            KMLog.warning(KMInterstitialManager.class.getSimpleName(), "MoPubInterstitialListener OnInterstitialLoaded caught: ", t);
        }
    }
    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        KMLog.warning(getClass().getSimpleName(), "MoPubInterstitialListener OnInterstitialFailed");
        interstitialRequestFailed(interstitial);
    }
    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }
    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }
    /**
     * Dismissal stamps the close time and, through cleanup, destroys the MoPub object.
     */
    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        interstitialDidClose(interstitial);
    }

    //PlayHaven
    @Override
    public void requestFailed(PHAPIRequest request, Exception exception) {
        // PlayHaven request errors take the common failure path.
        KMLog.warning(getClass().getSimpleName(), "play haven requestFailed: ", exception);
        interstitialRequestFailed(request);
    }
    @Override
    public void requestSucceeded(PHAPIRequest request, JSONObject responseData) {
        KMLog.info(getClass().getSimpleName(), "play haven requestSucceeded with request = %s, jsonObject = %s", request, responseData);
        displayOrCacheInterstitialWithObject(request);
    }
    /**
     * contentDidFail and didFail both release the request and try the next network.
     */
    @Override
    public void contentDidFail(PHPublisherContentRequest request, Exception exception) {
        KMLog.warning(getClass().getSimpleName(), "play haven contentDidFail: ", exception);
        interstitialRequestFailed(request);
    }
    @Override
    public void didFail(PHPublisherContentRequest request, String error) {
        KMLog.warning(getClass().getSimpleName(), "play haven didFail with request = %s, error = %s", request, error);
        interstitialRequestFailed(request);
    }
    @Override
    public void didDismissContent(PHPublisherContentRequest request, PHPublisherContentRequest.PHDismissType type) {
        KMLog.warning(getClass().getSimpleName(), "play haven didDismissContent with request = %s, dismissType = %s", request, type);
        // A dismiss with no content counts as a failed load, so the next backfill network is
        // tried; other dismiss types are real closes.
        if (type == PHPublisherContentRequest.PHDismissType.NoContentTriggered) {
            interstitialRequestFailed(request);
        } else {
            interstitialDidClose(request);
        }
    }
    /**
     * Display start needs no state change here; the throttles were stamped when send() was called.
     */
    @Override
    public void didDisplayContent(PHPublisherContentRequest request, PHContent content) {
        KMLog.info(getClass().getSimpleName(), "play haven didDisplayContent with request = %s, content = %s", request, content);
    }
    @Override
    public void willDisplayContent(PHPublisherContentRequest request, PHContent content) {
        KMLog.info(getClass().getSimpleName(), "play haven willDisplayContent with request = %s, content = %s", request, content);
    }
    @Override
    public void willGetContent(PHPublisherContentRequest request) {
        KMLog.info(getClass().getSimpleName(), "play haven willGetContent with request = %s", request);
    }

    //Facebook InterstitialAds
    @Override
    public void onAdClicked(Ad ad) { }
    @Override
    public void onLoggingImpression(Ad ad) { }
    @Override
    public void onAdLoaded(Ad ad) {
        // Display matches this argument by identity with facebookInterstitialReference, so it has
        // to be the object created in fetchFacebookInterstitial.
        KMLog.info(getClass().getSimpleName(), "Facebook interstitial did load");

        //call display cached ad with object
        displayOrCacheInterstitialWithObject(ad);
    }
    @Override
    public void onError(Ad ad, AdError error) {
        // Load failure releases the Facebook object and moves on through the backfill list.
        KMLog.warning(getClass().getSimpleName(), "Facebook interstitial failed to load: ", error);
        interstitialRequestFailed(ad);
    }
    /**
     * Dismissal restarts the display interval and frees the Facebook slot.
     */
    @Override
    public void onInterstitialDismissed(Ad ad) {
        interstitialDidClose(ad);
    }
    @Override
    public void onInterstitialDisplayed(Ad ad) { }

    /**
     * A key may hold two ids separated by '|': the first for the splash position, the second for
     * every other position. Example: key "A|B" gives A at splash and B elsewhere; a key with no
     * '|' is returned whole for either. split takes a regex, hence the bracketed bar.
     */
    public static String getNetworkKeyFromNetworkInfo(InterstitialNetworkInfo interstitialNetworkInfo, int position) {
        int keyIndex = (position == KMInterstitialAdPosition.POSITION_SPLASH_SCREEN.value) ? 0 : 1;

        String[] networkKeyArray = interstitialNetworkInfo.key.split("[|]");
        return (networkKeyArray != null && networkKeyArray.length > keyIndex) ? networkKeyArray[keyIndex] : interstitialNetworkInfo.key;
    }

    /**
     * Linear search by id; returns the first match, or null when absent or with no configuration.
     */
    public InterstitialNetworkInfo getNetworkInfoFromNetworkId(int networkId) {
        KMInterstitialAdInfo configuration = KMAdsManager.getInterstitialConfiguration();
        if (configuration != null) {
            for (InterstitialNetworkInfo interstitialNetworkInfo : configuration.networkInfoArray) {
                if (interstitialNetworkInfo.networkId == networkId) {
                    return interstitialNetworkInfo;
                }
            }
        }

        return null;
    }

    /**
     * Maps an object back to its network by identity with each soft reference, checked in a fixed
     * order; null, a cleared reference or a replaced one gives INVALID_ADS, which
     * displayInterstitial drops.
     */
    public int getNetworkIdWithInterstitial(Object interstitialObject) {
        int networkId = KMInterstitialAdNetworkID.INVALID_ADS.value;
        if (interstitialObject == null) {
            networkId = KMInterstitialAdNetworkID.INVALID_ADS.value;
        } else if ((admobInterstitialReference != null) && (interstitialObject == (admobInterstitialReference.get()))) {
            networkId = KMInterstitialAdNetworkID.ADMOB_ADS.value;
        }else if ((admobDFPInterstitialReference != null) && (interstitialObject == (admobDFPInterstitialReference.get()))) {
            networkId = KMInterstitialAdNetworkID.ADMOB_DFP_AD.value;
        }else if ((admobCPCInterstitialReference != null) && (interstitialObject == (admobCPCInterstitialReference.get()))) {
            networkId = KMInterstitialAdNetworkID.ADMOB_CPC_AD.value;
        }else if ((admobAdXInterstitialReference != null) && (interstitialObject == (admobAdXInterstitialReference.get()))) {
            networkId = KMInterstitialAdNetworkID.ADMOB_ADX_AD.value;
        } else if ((millennialInterstitialReference != null) && (interstitialObject == (millennialInterstitialReference.get()))) {
            networkId = KMInterstitialAdNetworkID.MILLENNIAL_ADS.value;
        } else if ((mopubInterstitialReference != null) && (interstitialObject == (mopubInterstitialReference.get()))) {
            networkId = KMInterstitialAdNetworkID.MOPUB_ADS.value;
        } else if ((playHavenInterstitialReference != null) && (interstitialObject == (playHavenInterstitialReference.get()))) {
            networkId = KMInterstitialAdNetworkID.PLAY_HAVEN.value;
        } else if ((facebookInterstitialReference != null) && (interstitialObject == (facebookInterstitialReference.get()))) {
            networkId = KMInterstitialAdNetworkID.FACEBOOK_AD.value;
        }

        return networkId;
    }

    /**
     * Event Bus Event
     */
    public static class EventCachedStateChanged  {}


    /**
     * True while any ad is queued, including PlayHaven requests from the moment their preload
     * starts.
     */
    public boolean isInterstitialAdsCached() {
        return cachedInterstitialQueue != null && (cachedInterstitialQueue.size() > 0);
    }

    /**
     * Each position is a distinct bit so positions combine into the configuration's
     * positionBitMask; POSITION_SPLASH_SCREEN also selects the first key segment.
     */
    public enum KMInterstitialAdPosition {
        POSITION_SPLASH_SCREEN(1 << 0),
        POSITION_SAVE_WALLPAPER(1 << 1),
        POSITION_CLOSED_FULLSCREEN(1 << 2),
        POSITION_OPENED_FULLSCREEN(1 << 3),
        POSITION_NEW_GALLERY_LOAD(1 << 4),
        POSITION_EXIT_APPLICATION(1 << 5),
        POSITION_PIC_COLLAGE_FULLSCREEN(1 << 6),
        POSITION_PIC_SKINS_FULLSCREEN(1 << 7),
        POSITION_PIC_EFFECTS_FULLSCREEN(1 << 8),

        POSITION_FETCH_NEW_THUMBNAIL_GALLERY_CHUNK(1 << 9),
        POSITION_FETCH_NEW_FULLSCREEN_GALLERY_CHUNK(1 << 10),
        POSITION_SCROLL_TO_NEW_GALLERY_PAGE(1 << 11),
        POSITION_SCROLL_TO_NEW_FULLSCREEN_PAGE(1 << 12),
        /**
         * Set by fetchAndDisplayTriggerAds directly, with no bitmask test.
         */
        POSITION_TRIGGER_ADS(1 << 13);

        public final int value;

        private KMInterstitialAdPosition(int newValue) {
            this.value = newValue;
        }
    }
    /**
     * Numeric ids match networkId in the configuration and in its backfill list; ADMOB_ADS and
     * UNUSED_LAST_AD bound the range displayInterstitial accepts.
     */
    public enum KMInterstitialAdNetworkID {
        INVALID_ADS(0),
        ADMOB_ADS(1),
        INMOBI_ADS(2),
        NEXAGE_ADS(3),
        MILLENNIAL_ADS(4),
        MOPUB_ADS(5),
        CHART_BOOST_ADS(6),
        GREYSTRIPE_ADS(7),
        ADCOLONY(9),
        CHARTBOOST_MORE_APP(10),
        FLURRY_CATEGORY(11),
        FLURRY_TAKEOVER(12),
        FLURRY_VIDEO(13),
        PLAY_HAVEN(14),
        FLURRY_RE_ENGAGE(15),
        VUNGLE_AD(16),
        ADMOB_CPC_AD(17),
        ADMOB_DFP_AD(18),
        ADMOB_ADX_AD(19),
        FACEBOOK_AD(20),
        UNUSED_LAST_AD(21);

        public final int value;

        private KMInterstitialAdNetworkID(int newValue) {
            this.value = newValue;
        }
    }
    /**
     * Verdict from displayInterstitial telling displayCachedInterstitial to keep, rotate or drop
     * the head ad; displayCachedInterstitial handles all three.
     */
    public enum KMDisplayReturnStatus {
        DO_NOTHING, PUSH_AD_TO_BACK_OF_QUEUE, REMOVE_INTERSTITIAL
    }

    /**
     * One listener per AdMob ad, holding that ad so each callback passes on the exact object its
     * soft reference points to.
     */
    private class KMAdMobInterstitialAdListener extends AdListener {
        private InterstitialAd adMobInterstitialAd;

        KMAdMobInterstitialAdListener(InterstitialAd interstitialAd) {
            adMobInterstitialAd = interstitialAd;
        }

        @Override
        public void onAdLoaded() {
            if (adMobInterstitialAd != null) {
                LogUtils.e("AdMob AdListener onReceiveAd");
                displayOrCacheInterstitialWithObject(adMobInterstitialAd);
            }
        }

        @Override
        public void onAdFailedToLoad(int error) {
            if (adMobInterstitialAd != null) {
                KMLog.warning(getClass().getSimpleName(), "AdMob AdListener failed to receive ad (%d)", error);
                interstitialRequestFailed(adMobInterstitialAd);
            }
        }

        /**
         * Close runs the shared dismissal path for this ad.
         */
        @Override
        public void onAdClosed() {
            interstitialDidClose(adMobInterstitialAd);
        }
    }

    /**
     * Same as the AdMob listener, typed for publisher ads.
     */
    private class KMAdMobDfpInterstitialAdListener extends AdListener {
        private PublisherInterstitialAd adMobDfpInterstitialAd;

        KMAdMobDfpInterstitialAdListener (PublisherInterstitialAd interstitialAd) {
            adMobDfpInterstitialAd = interstitialAd;
        }

        @Override
        public void onAdLoaded() {
            // Passes the publisher ad itself so it matches admobDFPInterstitialReference by
            // identity.
            if (adMobDfpInterstitialAd != null) {
                LogUtils.e("AdMob AdListener onReceiveAd");
                displayOrCacheInterstitialWithObject(adMobDfpInterstitialAd);
            }
        }

        @Override
        public void onAdFailedToLoad(int error) {
            if (adMobDfpInterstitialAd != null) {
                KMLog.warning(getClass().getSimpleName(), "AdMob AdListener failed to receive ad (%d)", error);
                interstitialRequestFailed(adMobDfpInterstitialAd);
            }
        }

        @Override
        public void onAdClosed() {
            interstitialDidClose(adMobDfpInterstitialAd);
        }
    }
}
