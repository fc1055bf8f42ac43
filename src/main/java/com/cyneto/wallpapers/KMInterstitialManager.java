package com.cyneto.wallpapers;

import android.app.Activity;
import android.os.Handler;

import com.cyneto.wallpapers.data.InterstitialNetworkInfo;
import com.cyneto.wallpapers.data.KMAdsManager;
import com.cyneto.wallpapers.data.KMInterstitialAdInfo;
import com.cyneto.wallpapers.helpers.GAITrackerWrapper;
import com.cyneto.wallpapers.helpers.KMLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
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
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

import org.json.JSONObject;

/**
 * Process-wide singleton that is itself the listener for the InMobi, Millennial, MoPub, PlayHaven
 * and Facebook SDKs, so those callbacks land directly on its methods. AdMob and DFP callbacks go
 * through the inner KMAdMobInterstitialAdListener and KMAdMobDfpInterstitialAdListener instead,
 * which forward to the same manager methods.
 */
public class KMInterstitialManager
        implements IMInterstitialListener,
        RequestListener,
        MoPubInterstitial.InterstitialAdListener,
        PHPublisherContentRequest.ContentDelegate,
        PHPublisherContentRequest.FailureDelegate,
        InterstitialAdListener {

    /**
     * Created lazily by getInstance(); every static entry point below goes through that
     * synchronized accessor, so all callers share this one instance and its state.
     */
    private static KMInterstitialManager _instance = null;

    /**
     * Extend this enum if adding any new ad network values.
     */
    public enum KMInterstitialAdNetworkID {
        INVALID_ADS            (0),    /// very first entry of enum; valid entries start @ 1
        ADMOB_ADS               (1),
        INMOBI_ADS             (2),
        NEXAGE_ADS             (3),
        MILLENNIAL_ADS         (4),
        MOPUB_ADS          (5),
        CHART_BOOST_ADS        (6),
        GREYSTRIPE_ADS         (7),
        ADCOLONY            (9),
        CHARTBOOST_MORE_APP (10),
        FLURRY_CATEGORY     (11),
        FLURRY_TAKEOVER     (12),
        FLURRY_VIDEO        (13),
        PLAY_HAVEN			(14),
        FLURRY_RE_ENGAGE	(15),
        VUNGLE_AD			(16),
        ADMOB_CPC_AD		(17),
        ADMOB_DFP_AD		(18),
        ADMOB_ADX_AD		(19),
        FACEBOOK_AD			(20),
        /**
         * displayInterstitial accepts ids from ADMOB_ADS.value up to but excluding this value, so
         * a new network constant must sit below it, and this value must be raised, or its ads are
         * never shown.
         */
        UNUSED_LAST_AD         (21);   /// first sequential entry after the final value of the enum above; used for enum bounds check

        /**
         * Numeric id compared with InterstitialNetworkInfo.networkId from the configuration and
         * used as the key of lastTimestampDisplayedInterstitialMap. No constant has the value 8,
         * so a configured id of 8 matches no branch in fetchInterstitialWithNetworkInfo and falls
         * straight through to the backfill queue.
         */
        public final int value;

        KMInterstitialAdNetworkID(int value) {
            this.value = value;
        }
    }

    public static final int MIN_DISPLAY_AD_INTERVAL_THRESHOLD = 15;        /// minimum allowable time to space out interstitials
    /**
     * Equals 300000 ms (five minutes) and acts as a floor under
     * configuration.inactiveCacheExpirationTime: the cache is cleared only when the time since the
     * last fetch exceeds both. With a configured expiration of 60 s, a gap of 200 s still keeps
     * the cache.
     */
    public static final int MIN_INACTIVE_CACHE_TIME = 5*60*1000;   /// if a cached ad isn't displayed in this many milliseconds, remove
    /**
     * Must be set before fetchAndDisplayInterstitialAtPosition is called; when it is null or its
     * Activity has been collected, the fetch and every per-network fetch method return early
     * without trying backfill.
     */
    public SoftReference<Activity> activitySoftReferenceToDisplay = null;        /// Activity to display ads within
    /**
     * Each of these slots holds at most the latest instance for one network or ad type. While a
     * slot's get() is non-null, a new fetch for that network is skipped in favour of backfill.
     * getNetworkIdWithInterstitial and interstitialResourceCleanup match an ad object to its
     * network by identity with these slots.
     */
    protected SoftReference<InterstitialAd> admobInterstitialReference = null;
    protected SoftReference<PublisherInterstitialAd> admobDFPInterstitialReference = null;
    protected SoftReference<InterstitialAd> admobCPCInterstitialReference = null;
    protected SoftReference<InterstitialAd> admobAdXInterstitialReference = null;
    protected SoftReference<IMInterstitial> inMobiInterstitialReference = null;
    protected SoftReference<MMInterstitial> millennialInterstitialReference = null;
    protected SoftReference<MoPubInterstitial> mopubInterstitialReference = null;
    protected SoftReference<PHPublisherContentRequest> playHavenInterstitialReference = null;
    protected SoftReference<com.facebook.ads.InterstitialAd> facebookInterstitialReference = null;

    /**
     * Milliseconds since the epoch, stored as a double. It starts at 0, so the first request
     * interval check sees a huge gap and passes. It is rewritten on every fetch attempt, including
     * backfill attempts.
     */
    protected double lastFetchTime = 0.0;
    /**
     * Global display throttle: stamped when an ad is shown and again when it is dismissed, and
     * compared with configuration.displayIntervalThreshold in displayInterstitial.
     */
    protected double lastDisplayTime = 0.0;
    /**
     * Start of the current fetch round; displayOrCacheInterstitialWithObject compares it with
     * requestExpirationTime to decide whether a splash ad that loads late is still shown
     * immediately.
     */
    protected double beginFetchAdTime = 0.0;
    /**
     * Position of the most recent request. Asynchronous SDK callbacks read it later, so a newer
     * request changes which key, throttle rules and splash behaviour apply to an ad that is still
     * loading.
     */
    protected int currentAdPosition = 0;
    /**
     * Scroll counters that are incremented by the two scroll entry points and reset only when
     * displayInterstitial returns REMOVE_INTERSTITIAL for the matching scroll position.
     */
    protected int galleryScrolledCount = 0;
    protected int fullscreenScrolledCount = 0;
    private Random random = new Random();
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that first built
     * the singleton; all SDK fetches run as Runnables on that looper.
     */
    private Handler m_handler = new Handler();

    public enum KMInterstitialAdPosition
    {
        /**
         * Each position is a distinct bit so it can be tested against
         * configuration.positionBitMask. For example, a mask of 33 (bits 0 and 5) enables only the
         * splash screen and exit positions.
         */
        POSITION_SPLASH_SCREEN 		    (1 << 0),
        POSITION_SAVE_WALLPAPER         (1 << 1),
        POSITION_CLOSED_FULLSCREEN		(1 << 2),
        POSITION_OPENED_FULLSCREEN		(1 << 3),
        POSITION_NEW_GALLERY_LOAD		(1 << 4),
        POSITION_EXIT_APPLICATION       (1 << 5),
        POSITION_PIC_COLLAGE_FULLSCREEN (1 << 6),
        POSITION_PIC_SKINS_FULLSCREEN   (1 << 7),
        POSITION_PIC_EFFECTS_FULLSCREEN (1 << 8),
        POSITION_FETCH_NEW_THUMBNAIL_GALLERY_CHUNK  (1 << 9),
        POSITION_FETCH_NEW_FULLSCREEN_GALLERY_CHUNK (1 << 10),
        POSITION_SCROLL_TO_NEW_GALLERY_PAGE     (1 << 11),
        POSITION_SCROLL_TO_NEW_FULLSCREEN_PAGE  (1 << 12);

        public final int value;

        KMInterstitialAdPosition(int value)
        {
            this.value = value;
        }
    };

    /**
     * Result of displayInterstitial that tells displayCachedInterstitial what to do with the queue
     * head it just tried.
     */
    public enum KMDisplayReturnStatus
    {
        DO_NOTHING,                 /// leave the ad in place without changing anything
        PUSH_AD_TO_BACK_OF_QUEUE,   /// pop the ad and push it to the back of the queue
        REMOVE_INTERSTITIAL            /// remove the ad from the queue
    }

    /// queue of interstitials that haven't been fired
    /// note this is a queue of SoftReference objects; one step removed from the actual object that's being stored here
    protected Queue<SoftReference<?>> cachedInterstitialQueue = new LinkedList<SoftReference<?>>();

    /**
     * Rebuilt for each fetch round as a copy of the configuration's backfill list, and polled one
     * id per failure or skip. It stays null until the first round sets it, so the fallback path
     * relies on a round having started.
     */
    protected Queue<Integer> backfillQueue = null;

    /**
     * Network id to the millisecond time of its last shown interstitial; drives the per-network
     * displayIntervalThreshold check both before fetching and before showing.
     */
    protected Map<Integer,Long> lastTimestampDisplayedInterstitialMap = new HashMap<Integer,Long>();

    /**
     * Keep track of if we've started an InMobi session
     */
    protected boolean didStartInMobiSession = false;

    /**
     * Keep track of if we've started a ChartBoost session
     */
    protected boolean didStartChartBoostSession = false;

    /**
     * Keep track of if we've started a PlayHaven session
     */
    protected boolean didStartPlayHavenSession = false;


    /**
     * Keep track of if we've started a Millennial session
     */
    protected boolean didStartMillennialMediaSession = false;

    /**
     * Synchronized so that concurrent first calls cannot create two managers.
     */
    public static synchronized KMInterstitialManager getInstance(){
        if(_instance == null) {
            _instance = new KMInterstitialManager();
        }
        return _instance;
    }

    /**
     * Private so that getInstance() is the only way to obtain the manager.
     */
    private KMInterstitialManager(){

    }


    /**
     * Counts gallery page scrolls and only fetches and displays an interstitial once
     * galleryScrolledCountRequired (or more) scrolls have happened.
     */
    public static void fetchAndDisplayInterstitialAfterScrollToNewGalleryPage()
    {
        // track the number of scrolls.  If at least
        // KMInterstitialAdInfo.galleryScrolledCountRequired, display the ad; otherwise wait til later.
        ++getInstance().galleryScrolledCount;

        // The configuration may be null here; in that case the guard below passes, but
        // fetchAndDisplayInterstitialAtPosition then returns at its own null check.
        KMInterstitialAdInfo configuration = KMAdsManager.getInterstitialConfiguration();

        // The counter is not reset on this path, only when displayInterstitial returns
        // REMOVE_INTERSTITIAL for this position, so once it reaches the requirement every later
        // scroll tries again. With a requirement of 3, scrolls one and two do nothing and scroll
        // three makes the call.
        if(configuration == null || (getInstance().galleryScrolledCount >= configuration.galleryScrolledCountRequired))
        {
            fetchAndDisplayInterstitialAtPosition(KMInterstitialAdPosition.POSITION_SCROLL_TO_NEW_GALLERY_PAGE.value);
        }
    }

    /**
     * Fullscreen counterpart of the gallery scroll entry point: it counts fullscreenScrolledCount
     * against fullscreenScrolledCountRequired with the same null and reset behaviour.
     */
    public static void fetchAndDisplayInterstitialAfterScrollToNewFullscreenPage()
    {
        // track the number of scrolls.  If at least
        // KMInterstitialAdInfo.fullscreenScrolledCountRequired, display the ad; otherwise wait til later.
        ++getInstance().fullscreenScrolledCount;
        KMInterstitialAdInfo configuration = KMAdsManager.getInterstitialConfiguration();

        if(configuration == null || (getInstance().fullscreenScrolledCount >= configuration.fullscreenScrolledCountRequired))
        {
            fetchAndDisplayInterstitialAtPosition(KMInterstitialAdPosition.POSITION_SCROLL_TO_NEW_FULLSCREEN_PAGE.value);
        }
    }


    /// check interstitial configuration to see if there's an ad available for the position displayed
    /// if so - attempt to display it
    /// note that EXIT_APPLICATION ad types don't do the request interval check
    public static void fetchAndDisplayInterstitialAtPosition(int position)
    {
        try
        {
            KMInterstitialManager adManager = KMInterstitialManager.getInstance();

            // Without a live Activity nothing can be built or shown, so the request is dropped and
            // backfillQueue and the timestamps stay untouched.
            if(adManager.getActivityToDisplayOrNull() == null)
            {
                KMLog.error(KMInterstitialManager.class.getSimpleName(), "must have a valid activity before calling fetchAndDisplayInterstitialAtPosition(position)");
                return;
            }

            KMInterstitialAdInfo configuration = KMAdsManager.getInterstitialConfiguration();

            if(configuration == null)
            {
                return;
            }

            // Reads the configuration again instead of using the local copy. A request at
            // POSITION_SCROLL_TO_NEW_GALLERY_PAGE (2048) passes against a mask of 2049 and stops
            // against a mask of 1.
            boolean doAdsDisplayAtThisPosition = (KMAdsManager.getInterstitialConfiguration().positionBitMask & position) != 0;

            // only display interstitials set in the bitmask
            if (!doAdsDisplayAtThisPosition)
            {
                return;
            }

            boolean displayingAppCloseInterstitial = (position == KMInterstitialAdPosition.POSITION_EXIT_APPLICATION.value);

            // only continue if an ad request wasn't made within the request interval threshold
            double timeSinceFetchedLastAd = Math.abs(System.currentTimeMillis() - adManager.lastFetchTime);

            // requestIntervalThreshold is in seconds. With 30 s configured and the last fetch 20 s
            // ago, 20000 < 30000 and the request is dropped. The exit-application position skips
            // this check so a closing ad can still be attempted.
            if (!displayingAppCloseInterstitial && timeSinceFetchedLastAd < configuration.requestIntervalThreshold * 1000)
            {
                return;
            }

            /// check cached interstitial queue to see if something's already loaded
            /// if the cache is stale, clean it up
            if(timeSinceFetchedLastAd > configuration.inactiveCacheExpirationTime * 1000     &&
                    timeSinceFetchedLastAd > MIN_INACTIVE_CACHE_TIME)
            {
                // Tears down every live cached ad and empties the queue, so a fresh fetch round
                // starts below.
                adManager.clearCachedInterstitialQueue();
            }


            // Set before the cached display and the fetch so that displayInterstitial, the key
            // selection and later SDK callbacks all see this request's position.
            adManager.currentAdPosition = position;

            // Only the head of the queue is tried. Whether it stays, moves or is removed depends
            // on the status returned by displayInterstitial.
            if ((adManager.cachedInterstitialQueue != null) && (adManager.cachedInterstitialQueue.size() > 0))
            {
                adManager.displayCachedInterstitial(position);
            }

            /// if nothing was cached, attempt to fetch and display an interstitial by looping over
            /// the networks and picking one randomly using "ration" as a weighted guide
            if ((adManager.cachedInterstitialQueue != null) && (adManager.cachedInterstitialQueue.size() == 0))
            {
                // Reached when the queue is empty, including when displayCachedInterstitial just
                // removed the head. If the head was left in place by a throttle, no new fetch
                // starts. Both timestamps mark the start of this round.
                adManager.lastFetchTime = System.currentTimeMillis();
                adManager.beginFetchAdTime = adManager.lastFetchTime;

                /// if a fetch fails, the next network in the backfill queue is tried
                adManager.backfillQueue = new LinkedList<Integer>(KMAdsManager.getInterstitialConfiguration().backfillQueue);

                // Starts the round with a weighted random pick; every later failure or skip
                // continues from the fresh backfillQueue copy.
                adManager.attemptToFetchAnInterstitial();
            }
        }
        catch(Exception e)
        {
            // Any exception in the checks above is logged and swallowed so callers in UI code are
            // not interrupted.
            KMLog.error(KMInterstitialManager.class.getSimpleName(),"displayAds() caught unexpected exception: ", e);
        }
    }

    /**
     * A null pick, for example when no configuration exists or every ration is 0, is handled by
     * fetchInterstitialWithNetworkInfo, which then moves on to backfill.
     */
    protected void attemptToFetchAnInterstitial()
    {
        InterstitialNetworkInfo networkInfo = getRandomAdNetworkInfo();
        fetchInterstitialWithNetworkInfo(networkInfo);
    }


    /// Instantiate an interstitial that retrieves an ad from a selected network
    /// if it fails, fetch the next ad instead
    protected void fetchInterstitialWithNetworkInfo(final InterstitialNetworkInfo networkInfo)
    {
        // Stamping here on every attempt, including each backfill step, moves the request interval
        // window forward while a round is still cycling through networks.
        lastFetchTime = System.currentTimeMillis();

        /// if we don't have a valid network id, attempt to fetch a different one
        if (networkInfo == null)
        {
            attemptToFetchInterstitialFromBackfillQueue();
            return;
        }

        // except for exit-app scenarios, if this network displayed an interstitial within its
        // display interval threshold, grab from the backfill queue instead
        boolean displayingAppCloseInterstitial = (currentAdPosition == KMInterstitialAdPosition.POSITION_EXIT_APPLICATION.value);

        // The int id is boxed for the map lookup; null means this network has not shown anything
        // yet, so no per-network throttle applies.
        Long lastTimestampDisplayed = lastTimestampDisplayedInterstitialMap.get(networkInfo.networkId);

        if (!displayingAppCloseInterstitial && lastTimestampDisplayed != null)
        {
            double timeInterval =  System.currentTimeMillis() - lastTimestampDisplayed;

            // displayIntervalThreshold is per network and in seconds. With 120 s configured and
            // the last ad 90 s ago, 90000 < 120000, so this network is skipped for the next
            // backfill id.
            if (timeInterval < networkInfo.displayIntervalThreshold * 1000)
            {
                // the interstitial was displayed already within the interval threshold; attempt to fetch something else
                attemptToFetchInterstitialFromBackfillQueue();
                return;
            }
        }

        // The SDK constructors and loads run later on the Handler's looper. A Throwable inside is
        // only logged and does not call the backfill queue, so that round ends there.
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    KMLog.info(KMInterstitialManager.class.getSimpleName(), "fetchInterstitialWithNetworkInfo() fetching network %d", networkInfo.networkId);

                    // Dispatch on the configured id. Ids for Nexage, AdColony and Flurry category,
                    // and any unmatched id, go straight to backfill, and the Chartboost and
                    // GreyStripe methods also just poll the backfill queue.
                    if (networkInfo.networkId == KMInterstitialAdNetworkID.ADMOB_ADS.value)
                    {
                        fetchAdmobInterstitial(networkInfo, KMInterstitialAdNetworkID.ADMOB_ADS);
                    }
                    else if (networkInfo.networkId == KMInterstitialAdNetworkID.ADMOB_DFP_AD.value)
                    {
                        // DFP ads get their own method because they use PublisherInterstitialAd
                        // and PublisherAdRequest instead of InterstitialAd.
                        fetchAdmobDfpInterstitial(networkInfo);
                    }
                    else if (networkInfo.networkId == KMInterstitialAdNetworkID.ADMOB_CPC_AD.value)
                    {
                        fetchAdmobInterstitial(networkInfo, KMInterstitialAdNetworkID.ADMOB_CPC_AD);
                    }
                    else if (networkInfo.networkId == KMInterstitialAdNetworkID.ADMOB_ADX_AD.value)
                    {
                        fetchAdmobInterstitial(networkInfo, KMInterstitialAdNetworkID.ADMOB_ADX_AD);
                    }
                    else if (networkInfo.networkId == KMInterstitialAdNetworkID.NEXAGE_ADS.value)
                    {
                        attemptToFetchInterstitialFromBackfillQueue();
                    }
                    else if (networkInfo.networkId == KMInterstitialAdNetworkID.INMOBI_ADS.value)
                    {
                        fetchInMobiInterstitial(networkInfo);
                    }
                    else if (networkInfo.networkId == KMInterstitialAdNetworkID.MILLENNIAL_ADS.value)
                    {
                        fetchMillennialInterstitial(networkInfo);
                    }
                    else if (networkInfo.networkId == KMInterstitialAdNetworkID.MOPUB_ADS.value)
                    {
                        fetchMopubInterstitial(networkInfo);
                    }
                    else if (networkInfo.networkId == KMInterstitialAdNetworkID.CHART_BOOST_ADS.value)
                    {
                        fetchChartboostInterstitial(networkInfo, KMInterstitialAdNetworkID.CHART_BOOST_ADS);
                    }
                    else if (networkInfo.networkId == KMInterstitialAdNetworkID.CHARTBOOST_MORE_APP.value)
                    {
                        fetchChartboostInterstitial(networkInfo, KMInterstitialAdNetworkID.CHARTBOOST_MORE_APP);
                    }
                    else if (networkInfo.networkId == KMInterstitialAdNetworkID.GREYSTRIPE_ADS.value)
                    {
                        fetchGreyStripeInterstitial(networkInfo);
                    }
                    else if (networkInfo.networkId == KMInterstitialAdNetworkID.ADCOLONY.value)
                    {
                        attemptToFetchInterstitialFromBackfillQueue();
                    }
                    else if (networkInfo.networkId == KMInterstitialAdNetworkID.FLURRY_CATEGORY.value)
                    {
                        attemptToFetchInterstitialFromBackfillQueue();
                    }
                    else if (networkInfo.networkId == KMInterstitialAdNetworkID.PLAY_HAVEN.value)
                    {
                        fetchPlayHavenInterstitial(networkInfo);
                    }
                    else if (networkInfo.networkId == KMInterstitialAdNetworkID.FACEBOOK_AD.value)
                    {
                        fetchFacebookInterstitial(networkInfo);
                    }
                    else
                    {
                        // unknown or invalid network
                        attemptToFetchInterstitialFromBackfillQueue();
                    }
                }
                catch(Throwable e)
                {
                    KMLog.error(KMInterstitialManager.class.getSimpleName(), "fetchInterstitialWithNetworkInfo() caught unexpected exception: ", e);
                }
            }
        });

    }

    /**
     * Releases the failed object's slot and listener first, so its network can be fetched again
     * later, then tries the next backfill network. With an empty backfillQueue the round ends
     * without an ad.
     */
    protected void interstitialRequestFailed(Object interstitial)
    {
        KMLog.warning(KMInterstitialManager.class.getSimpleName(), "interstitialRequestFailed() for interstitial %s", interstitial);
        interstitialResourceCleanup(interstitial);
        attemptToFetchInterstitialFromBackfillQueue();
    }

    /**
     * Ids are taken in the configured order. An id that is missing from networkInfoArray yields
     * null, and fetchInterstitialWithNetworkInfo then polls again, so unknown ids are skipped one
     * after another until the queue is empty.
     */
    protected void attemptToFetchInterstitialFromBackfillQueue()
    {
        // attempt to fetch the next ad in the backfill queue
        Integer backfillNetworkId = backfillQueue.poll();

        if (backfillNetworkId != null)
        {
            InterstitialNetworkInfo networkInfo = getNetworkInfoFromNetworkId(backfillNetworkId);
            fetchInterstitialWithNetworkInfo(networkInfo);
        }
    }

    /// select an ad network weighted by ration
    protected InterstitialNetworkInfo getRandomAdNetworkInfo()
    {
        KMInterstitialAdInfo configuration = KMAdsManager.getInterstitialConfiguration();

        if (configuration != null)
        {
            // Sums the weights first so the random dart can land anywhere in the total range.
            int rationSum = 0;

            for ( InterstitialNetworkInfo networkInfo : configuration.networkInfoArray)
            {
                rationSum += networkInfo.ration;
            }

            // Random.nextInt needs a positive bound, hence the fallback to 100. If every ration is
            // 0 (or the array is empty), the running total never exceeds any dart from 0 to 99 and
            // the method returns null.
            if (rationSum <= 0)
            {
                rationSum = 100;
            }

            // The dart is uniform in 0..rationSum-1, so each network's chance equals its ration
            // divided by the sum.
            int dart = random.nextInt(rationSum);

            int currentRation = 0;

            for ( InterstitialNetworkInfo networkInfo : configuration.networkInfoArray)
            {
                currentRation += networkInfo.ration;
                // With rations 50, 30 and 20 and a dart of 65, the first total of 50 is not above
                // 65 but the second total of 80 is, so the second network is chosen.
                if (currentRation > dart)
                {
                    return networkInfo;
                }
            }

        }

        return null;
    }


    /**
     * Returns the activity held by the soft reference, or null if there is none
     * @return
     */
    public Activity getActivityToDisplayOrNull(){
        // Checks the reference itself for null before calling get(), because the field starts as
        // null until a caller assigns it.
        Activity activityOrNull = null;
        if(activitySoftReferenceToDisplay != null) {
            activityOrNull = activitySoftReferenceToDisplay.get();
        }

        return activityOrNull;
    }

    public void fetchAdmobInterstitial(final InterstitialNetworkInfo networkInfo, KMInterstitialAdNetworkID adType)
    {
        // A null Activity returns without polling the backfill queue, so the current round stops
        // here.
        final Activity activityToDisplay = getActivityToDisplayOrNull();

        if(activityToDisplay == null) {
            KMLog.warning(this.getClass().getSimpleName(), "Interstitial couldn't fetch ad network because activity is null");
            return;
        }

        // point to the reference we're actually going to instantiate or display
        SoftReference<?> interstitialReferenceToCheck = null;
        // Selects which AdMob slot this ad type occupies, so that only that ad type is blocked
        // while its previous instance is still alive.
        if (adType == KMInterstitialAdNetworkID.ADMOB_ADS)
        {
            interstitialReferenceToCheck = admobInterstitialReference;
        }
        else if (adType == KMInterstitialAdNetworkID.ADMOB_DFP_AD)
        {
            interstitialReferenceToCheck = admobDFPInterstitialReference;
        }
        else if (adType == KMInterstitialAdNetworkID.ADMOB_CPC_AD)
        {
            interstitialReferenceToCheck = admobCPCInterstitialReference;
        }
        else if (adType == KMInterstitialAdNetworkID.ADMOB_ADX_AD)
        {
            interstitialReferenceToCheck = admobAdXInterstitialReference;
        }

        // if we've already got a valid reference for this admob SDK ad type, attempt to fetch something else
        if (interstitialReferenceToCheck != null && interstitialReferenceToCheck.get() != null)
        {
            // An instance of this ad type is still alive (loading, cached or showing), so another
            // network is tried instead of replacing it.
            attemptToFetchInterstitialFromBackfillQueue();
            return;
        }

        // The unit id depends on the position: a splash request uses the first '|'-separated part
        // of the key, and other positions use the second.
        final String googleInterstitialUnitId = getNetworkKeyFromNetworkInfo(networkInfo, currentAdPosition);

        // Create the InterstitialAd and set the adid unit Id
        final InterstitialAd admobInterstitial = new InterstitialAd(activityToDisplay);
        admobInterstitial.setAdUnitId(googleInterstitialUnitId);
        // The slot holds only a soft reference, and the listener set below keeps its own pointer
        // to the same object for the callbacks.
        final SoftReference<InterstitialAd> newInterstitialReference = new SoftReference<InterstitialAd>(admobInterstitial);

        // Storing the reference in the slot for its ad type lets getNetworkIdWithInterstitial and
        // interstitialResourceCleanup later recognise the loaded object by identity.
        if (adType == KMInterstitialAdNetworkID.ADMOB_ADS)
        {
            admobInterstitialReference = newInterstitialReference;
        }
        else if (adType == KMInterstitialAdNetworkID.ADMOB_DFP_AD)
        {
            PublisherInterstitialAd dfpInterstitial = new PublisherInterstitialAd(activityToDisplay);
            dfpInterstitial.setAdUnitId(googleInterstitialUnitId);
            dfpInterstitial.setAdListener(new KMAdMobDfpInterstitialAdListener(dfpInterstitial));
            admobDFPInterstitialReference = new SoftReference<PublisherInterstitialAd>(dfpInterstitial);
        }
        else if (adType == KMInterstitialAdNetworkID.ADMOB_CPC_AD)
        {
            admobCPCInterstitialReference = newInterstitialReference;
        }
        else if (adType == KMInterstitialAdNetworkID.ADMOB_ADX_AD)
        {
            admobAdXInterstitialReference = newInterstitialReference;
        }

        // Create ad listener
        admobInterstitial.setAdListener(new KMAdMobInterstitialAdListener(admobInterstitial));

        // Start loading the ad in the background
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        // Loading is asynchronous; the result arrives through KMAdMobInterstitialAdListener as
        // onAdLoaded or onAdFailedToLoad.
        admobInterstitial.loadAd(adRequest);
    }

    public void fetchAdmobDfpInterstitial(final InterstitialNetworkInfo networkInfo)
    {
        // Same early return as the other fetchers: without an Activity the round stops and no
        // backfill is tried.
        final Activity activityToDisplay = getActivityToDisplayOrNull();

        if(activityToDisplay == null) {
            KMLog.warning(this.getClass().getSimpleName(), "Interstitial couldn't fetch ad network because activity is null");
            return;
        }

        // if we've already got a valid reference for this admob DFP SDK, attempt to fetch something else
        if (admobDFPInterstitialReference != null && admobDFPInterstitialReference.get() != null)
        {
            // A live DFP instance means one is already loading, cached or on screen, so the
            // backfill queue is used instead.
            attemptToFetchInterstitialFromBackfillQueue();
            return;
        }

        final String googleInterstitialUnitId = getNetworkKeyFromNetworkInfo(networkInfo, currentAdPosition);

        // Create the InterstitialAd and set the adid unit Id
        final PublisherInterstitialAd admobDfpInterstitial = new PublisherInterstitialAd(activityToDisplay);
        admobDfpInterstitial.setAdUnitId(googleInterstitialUnitId);
        final SoftReference<PublisherInterstitialAd> newInterstitialReference = new SoftReference<PublisherInterstitialAd>(admobDfpInterstitial);
        // The slot is filled before loading starts so the listener callbacks can match this
        // object.
        admobDFPInterstitialReference = newInterstitialReference;

        // Create ad listener
        admobDfpInterstitial.setAdListener(new KMAdMobDfpInterstitialAdListener(admobDfpInterstitial));

        // Start loading the ad in the background
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
        PublisherAdRequest adRequest = adRequestBuilder.build();
        // The result arrives through KMAdMobDfpInterstitialAdListener.
        admobDfpInterstitial.loadAd(adRequest);
    }

    /**
     * Binds one InterstitialAd to the manager's shared handlers, because AdListener callbacks do
     * not carry the ad object itself.
     */
    private class KMAdMobInterstitialAdListener extends AdListener {
        private InterstitialAd adMobInterstitialAd;

        KMAdMobInterstitialAdListener(InterstitialAd interstitialAd) {
            adMobInterstitialAd = interstitialAd;
        }

        @Override
        public void onAdClosed() {
            // Dismissal restarts the global display interval and frees this ad's slot.
            interstitialDidClose(adMobInterstitialAd);
        }

        @Override
        public void onAdLoaded() {
            if(adMobInterstitialAd != null) {
                KMLog.info(this.getClass().getSimpleName(), "AdMob AdListener onReceiveAd");
                // A loaded ad is either shown at once (splash within the expiration time) or
                // queued for a later position.
                displayOrCacheInterstitialWithObject(adMobInterstitialAd);
            }

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if(adMobInterstitialAd != null) {
                KMLog.warning(this.getClass().getSimpleName(), "AdMob AdListener failed to receive ad (%d)", errorCode);
                // Clears this ad's slot and moves on to the next backfill network.
                interstitialRequestFailed(adMobInterstitialAd);
            }
        }
    }

    /**
     * DFP twin of the AdMob listener that holds a PublisherInterstitialAd so the same manager
     * handlers can identify it.
     */
    private class KMAdMobDfpInterstitialAdListener extends AdListener {
        private PublisherInterstitialAd adMobDfpInterstitialAd;

        KMAdMobDfpInterstitialAdListener(PublisherInterstitialAd interstitialAd) {
            adMobDfpInterstitialAd = interstitialAd;
        }

        @Override
        public void onAdClosed() {
            // Same close handling as AdMob: the display timestamp is restarted and the DFP slot is
            // released.
            interstitialDidClose(adMobDfpInterstitialAd);
        }

        @Override
        public void onAdLoaded() {
            if(adMobDfpInterstitialAd != null) {
                KMLog.info(this.getClass().getSimpleName(), "AdMob AdListener onReceiveAd");
                // Same display-or-cache path as the plain AdMob ads.
                displayOrCacheInterstitialWithObject(adMobDfpInterstitialAd);
            }

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if(adMobDfpInterstitialAd != null) {
                KMLog.warning(this.getClass().getSimpleName(), "AdMob AdListener failed to receive ad (%d)", errorCode);
                // Failure frees the DFP slot and continues the round from the backfill queue.
                interstitialRequestFailed(adMobDfpInterstitialAd);
            }
        }
    }

    public void fetchInMobiInterstitial(final InterstitialNetworkInfo networkInfo)
    {
        final Activity activityToDisplay = getActivityToDisplayOrNull();

        if(activityToDisplay == null) {
            KMLog.warning(this.getClass().getSimpleName(), "Interstitial couldn't fetch ad network because activity is null");
            return;
        }

        // if we've already got a valid reference for this Inmobi SDK, attempt to fetch something else
        if (inMobiInterstitialReference != null && inMobiInterstitialReference.get() != null)
        {
            attemptToFetchInterstitialFromBackfillQueue();
            return;
        }

        // The same position-selected key serves as the InMobi app id both for SDK initialisation
        // and for the interstitial.
        final String inMobiIntersititalAppId = getNetworkKeyFromNetworkInfo(networkInfo, currentAdPosition);

        // Create an instance of InMobi's interstitial and load it
        if (!didStartInMobiSession)
        {
            // The flag is set before the call, so InMobi.initialize runs at most once per process,
            // with the key of the first InMobi fetch; later keys only reach the interstitial
            // constructor.
            didStartInMobiSession = true;
            InMobi.initialize(activityToDisplay, inMobiIntersititalAppId);
        }

        IMInterstitial inMobiInterstitial = new IMInterstitial(activityToDisplay, inMobiIntersititalAppId);
        inMobiInterstitialReference = new SoftReference<IMInterstitial>(inMobiInterstitial);
        // The manager receives the load, failure and dismiss callbacks through its
        // IMInterstitialListener methods.
        inMobiInterstitial.setIMInterstitialListener(this);
        inMobiInterstitial.loadInterstitial();

    }

    public void fetchMillennialInterstitial(final InterstitialNetworkInfo networkInfo)
    {

        final Activity activityToDisplay = getActivityToDisplayOrNull();

        if(activityToDisplay == null) {
            KMLog.warning(this.getClass().getSimpleName(), "Interstitial couldn't fetch ad network because activity is null");
            return;
        }

        /// if we've already got a valid reference for this Millennial SDK, attempt to fetch something else
        if (millennialInterstitialReference != null && millennialInterstitialReference.get() != null)
        {
            attemptToFetchInterstitialFromBackfillQueue();
            return;
        }

        if (!didStartMillennialMediaSession)
        {
            // The one-time SDK setup runs only on the first Millennial fetch; the flag is set
            // first so a second fetch skips it.
            didStartMillennialMediaSession = true;
            MMLog.setLogLevel(6);
            MMSDK.initialize(activityToDisplay);
        }

        String millennialAppId = getNetworkKeyFromNetworkInfo(networkInfo, currentAdPosition);

        MMInterstitial millennialInterstitial = new MMInterstitial(activityToDisplay);
        // Filled before fetching because requestCompleted, requestFailed and MMAdOverlayClosed
        // ignore their argument and read the object back from this slot.
        millennialInterstitialReference = new SoftReference<MMInterstitial>(millennialInterstitial);
        millennialInterstitial.setApid(millennialAppId);
        millennialInterstitial.setListener(this);

        MMRequest request = new MMRequest();
        // The outcome arrives through the RequestListener methods implemented on this class.
        millennialInterstitial.fetch(request);
    }

    public void fetchMopubInterstitial(final InterstitialNetworkInfo networkInfo)
    {
        final Activity activityToDisplay = getActivityToDisplayOrNull();

        if(activityToDisplay == null) {
            KMLog.warning(this.getClass().getSimpleName(), "Interstitial couldn't fetch ad network because activity is null");
            return;
        }

        // if we've already got a valid reference for this Mopub SDK, attempt to fetch something else
        if (mopubInterstitialReference != null && mopubInterstitialReference.get() != null)
        {
            attemptToFetchInterstitialFromBackfillQueue();
            return;
        }

        String mopubAppId = getNetworkKeyFromNetworkInfo(networkInfo, currentAdPosition);
        // The position-selected key is passed to MoPubInterstitial as its second argument.
        MoPubInterstitial mopubInterstitial = new MoPubInterstitial(activityToDisplay, mopubAppId);
        mopubInterstitialReference = new SoftReference<MoPubInterstitial>(mopubInterstitial);
        mopubInterstitial.setInterstitialAdListener(this);
        // The outcome arrives through onInterstitialLoaded or onInterstitialFailed on this class.
        mopubInterstitial.load();
    }

    /// Chartboost is not supported; fall through to the backfill queue
    public void fetchChartboostInterstitial(final InterstitialNetworkInfo networkInfo, KMInterstitialAdNetworkID interstitialNetworkId)
    {
        attemptToFetchInterstitialFromBackfillQueue();
    }


    /// GreyStripe is not supported; fall through to the backfill queue
    public void fetchGreyStripeInterstitial(final InterstitialNetworkInfo networkInfo)
    {
        attemptToFetchInterstitialFromBackfillQueue();
    }


    public void fetchPlayHavenInterstitial(final InterstitialNetworkInfo networkInfo)
    {

        final Activity activityToDisplay = getActivityToDisplayOrNull();

        if(activityToDisplay == null) {
            KMLog.warning(this.getClass().getSimpleName(), "Interstitial couldn't fetch ad network because activity is null");
            return;
        }

        // if we've already got a valid reference for this PlayHaven SDK, attempt to fetch something else
        if (playHavenInterstitialReference != null && playHavenInterstitialReference.get() != null)
        {
            attemptToFetchInterstitialFromBackfillQueue();
            return;
        }

        // the network key holds "token;secret"
        String playHavenKeyAndSecretString = getNetworkKeyFromNetworkInfo(networkInfo, currentAdPosition);
        // The key is split on ';'. "abc;xyz" gives the token "abc" and the secret "xyz"; a key
        // with no ';' gives a single element, and the whole string is then used as both token and
        // secret.
        String[] keyStringArray = playHavenKeyAndSecretString.split("[;]");

        boolean containsKey = (keyStringArray != null&& keyStringArray.length > 0);
        boolean containsSecret = (keyStringArray != null && keyStringArray.length > 1);

        String apiKey = containsKey ? keyStringArray[0] : playHavenKeyAndSecretString;
        String apiSecret = containsSecret ? keyStringArray[1] : playHavenKeyAndSecretString;

        // These are static PHConfig fields, so each PlayHaven fetch overwrites the process-wide
        // token and secret.
        PHConfig.token = apiKey;
        PHConfig.secret = apiSecret;

        if (!didStartPlayHavenSession)
        {
            didStartPlayHavenSession = true;
            // The open request is sent only on the first PlayHaven fetch, guarded by the session
            // flag.
            final PHPublisherOpenRequest openRequest = new PHPublisherOpenRequest(activityToDisplay);
            openRequest.send();
        }

        // The placement comes from networkInfo.position, not from the manager's currentAdPosition.
        final PHPublisherContentRequest request = new PHPublisherContentRequest(activityToDisplay, networkInfo.position);
        playHavenInterstitialReference = new SoftReference<PHPublisherContentRequest>(request);
        request.setOnContentListener(this);
        request.setOnFailureListener(this);
        request.preload();

        // The request goes to display-or-cache right after preload, without waiting for a
        // callback; showing it later means calling send() on it.
        displayOrCacheInterstitialWithObject(request);
    }


    public void fetchFacebookInterstitial(final InterstitialNetworkInfo networkInfo)
    {
        final Activity activityToDisplay = getActivityToDisplayOrNull();

        if(activityToDisplay == null) {
            KMLog.warning(this.getClass().getSimpleName(), "Interstitial couldn't fetch ad network because activity is null");
            return;
        }

        /// if we've already got a valid reference for this Facebook SDK, attempt to fetch something else
        if (facebookInterstitialReference != null && facebookInterstitialReference.get() != null)
        {
            attemptToFetchInterstitialFromBackfillQueue();
            return;
        }

        String facebookPlacementKey = getNetworkKeyFromNetworkInfo(networkInfo, currentAdPosition);

        // The position-selected key is used as the Facebook placement.
        com.facebook.ads.InterstitialAd facebookAdInterstitial = new com.facebook.ads.InterstitialAd(activityToDisplay, facebookPlacementKey);
        facebookInterstitialReference = new SoftReference<com.facebook.ads.InterstitialAd>(facebookAdInterstitial);
        facebookAdInterstitial.setAdListener(this);
        // The outcome arrives through onAdLoaded or onError on this class.
        facebookAdInterstitial.loadAd();
    }

    public void displayOrCacheInterstitialWithObject(Object interstitialObject)
    {
        // Every loaded ad is cached by default; only the splash path below may show it at once.
        boolean shouldCacheInterstitial = true;
        double timeStampCurrentlyDisplaying = System.currentTimeMillis();

        // for the splash screen ad, immediately display the result if it hasn't expired
        if (currentAdPosition == KMInterstitialAdPosition.POSITION_SPLASH_SCREEN.value
                && Math.abs(timeStampCurrentlyDisplaying - beginFetchAdTime) < KMAdsManager.getInterstitialConfiguration().requestExpirationTime * 1000)
        {
            // Only a splash request shows immediately, and only if the ad arrived within
            // requestExpirationTime seconds of the round's start. With 5 s configured, an ad
            // loaded after 3.2 s is shown, and one loaded after 7 s is cached for a later
            // position.
            KMLog.info(KMInterstitialManager.class.getSimpleName(), "displayOrCacheInterstitialWithObject(): displaying applaunch interstitial with interstitial %s", interstitialObject);
            KMDisplayReturnStatus status = displayInterstitial(interstitialObject, currentAdPosition);

            // displayInterstitial returns REMOVE_INTERSTITIAL after any attempt, even when the ad
            // was not ready, so the ad is cached only when a throttle answered DO_NOTHING.
            shouldCacheInterstitial = (status != KMDisplayReturnStatus.REMOVE_INTERSTITIAL);
        }

        if (shouldCacheInterstitial)
        {
            KMLog.info(KMInterstitialManager.class.getSimpleName(), "displayOrCacheInterstitialWithObject(): Caching interstitial %s", interstitialObject);
            SoftReference<Object> interstitialReference = new SoftReference<Object>(interstitialObject);
            // The queue holds a soft reference, so a cached ad may be collected before it is
            // shown; displayCachedInterstitial then drops the empty entry.
            cachedInterstitialQueue.add(interstitialReference);
        }
    }

    public void displayCachedInterstitial(int position)
    {
        if( cachedInterstitialQueue!=null)	{

            // Only the head is inspected; with several cached ads, the later ones wait for later
            // calls.
            SoftReference<?> interstitialReference = cachedInterstitialQueue.peek();

            if (interstitialReference != null)
            {
                Object interstitialObject = interstitialReference.get();

                if (interstitialObject != null) {

                    try	{

                        // Uses the position of this request, not the one that was current when the
                        // ad was fetched.
                        KMDisplayReturnStatus status = displayInterstitial(interstitialObject, position);

                        // DO_NOTHING leaves the head in place, so the next call tries the same ad
                        // again.
                        if (status != KMDisplayReturnStatus.DO_NOTHING)
                        {
                            if (status == KMDisplayReturnStatus.REMOVE_INTERSTITIAL)
                            {
                                // SoftReference does not override equals, so remove() drops this
                                // exact reference.
                                cachedInterstitialQueue.remove(interstitialReference);
                            }
                            else if (status == KMDisplayReturnStatus.PUSH_AD_TO_BACK_OF_QUEUE)
                            {
                                // Removing and re-adding the same reference moves it from the head
                                // to the tail.
                                cachedInterstitialQueue.remove(interstitialReference);
                                cachedInterstitialQueue.add(interstitialReference);
                            }
                        }

                    }
                    catch (Throwable e) {

                    }
                }
                else {
                    // the cached object was garbage collected - remove from queue
                    cachedInterstitialQueue.remove(interstitialReference);
                }
            }
        }
    }

    public KMDisplayReturnStatus displayInterstitial(Object interstitialObject, int position)
    {
        // Starts as REMOVE_INTERSTITIAL, so every path except the two throttles returns it,
        // including unknown objects, ads that were not ready and caught exceptions.
        KMDisplayReturnStatus returnStatus = KMDisplayReturnStatus.REMOVE_INTERSTITIAL;

        try
        {
            boolean displayingAppCloseInterstitial = position == KMInterstitialAdPosition.POSITION_EXIT_APPLICATION.value;

            // lastDisplayTime starts at 0, so the first display never trips this throttle.
            double displayedElapsedTimeDifference = System.currentTimeMillis() - lastDisplayTime;

            // displayIntervalThreshold is in seconds. With 60 s configured and the last display 45
            // s ago, DO_NOTHING keeps the ad cached. The exit position bypasses this check.
            if (!displayingAppCloseInterstitial && displayedElapsedTimeDifference < KMAdsManager.getInterstitialConfiguration().displayIntervalThreshold * 1000)
            {
                returnStatus = KMDisplayReturnStatus.DO_NOTHING;
                return returnStatus;
            }

            boolean didDisplayInterstitial = false;
            // An object whose slot was already cleared, or that is null, maps to INVALID_ADS,
            // skips the whole block and is removed from the cache.
            int networkId = getNetworkIdWithInterstitial(interstitialObject);

            /// only display objects that belong to a known network registered here
            if (networkId != KMInterstitialAdNetworkID.INVALID_ADS.value &&
                    networkId >= KMInterstitialAdNetworkID.ADMOB_ADS.value && networkId < KMInterstitialAdNetworkID.UNUSED_LAST_AD.value)
            {
                // The id must also appear in the configuration's networkInfoArray; any exception
                // that follows from a missing entry is caught below and still yields
                // REMOVE_INTERSTITIAL.
                InterstitialNetworkInfo networkInfo = getNetworkInfoFromNetworkId(networkId);

                Long lastTimestampDisplayed = lastTimestampDisplayedInterstitialMap.get(networkInfo.networkId);

                if (!displayingAppCloseInterstitial && lastTimestampDisplayed != null) {

                    double timeInterval =  System.currentTimeMillis() - lastTimestampDisplayed;

                    // this network displayed an interstitial within its display interval threshold
                    if (timeInterval < networkInfo.displayIntervalThreshold * 1000) {
                        // Frees the network's slot but leaves the queue entry. On a later pass the
                        // object matches no slot, gets INVALID_ADS and is removed.
                        interstitialResourceCleanup(interstitialObject);
                        returnStatus = KMDisplayReturnStatus.DO_NOTHING;
                        return returnStatus;
                    }
                }

                KMLog.info(KMInterstitialManager.class.getSimpleName(), "displayInterstitialWithObject(): interstitial %s", interstitialObject);

                // Each SDK has its own readiness check; an ad that is not ready is not shown, yet
                // the status stays REMOVE_INTERSTITIAL, so it leaves the cache.
                if (interstitialObject instanceof PublisherInterstitialAd)
                {
                    PublisherInterstitialAd admobDfpInterstitial = (PublisherInterstitialAd) interstitialObject;

                    if (admobDfpInterstitial.isLoaded())
                    {
                        admobDfpInterstitial.show();
                        didDisplayInterstitial = true;
                    }
                }
                else if (interstitialObject instanceof InterstitialAd)
                {
                    InterstitialAd admobInterstitial = (InterstitialAd) interstitialObject;

                    if (admobInterstitial.isLoaded())
                    {
                        admobInterstitial.show();
                        didDisplayInterstitial = true;
                    }
                }
                else if (interstitialObject instanceof IMInterstitial)
                {
                    IMInterstitial inMobiInterstitial = (IMInterstitial) interstitialObject;

                    if (inMobiInterstitial.getState() == IMInterstitial.State.READY)
                    {
                        inMobiInterstitial.show();
                        didDisplayInterstitial = true;
                    }
                }
                else if (millennialInterstitialReference != null && (interstitialObject == millennialInterstitialReference.get()))
                {
                    MMInterstitial millennialInterstitial = millennialInterstitialReference.get();

                    if (millennialInterstitial != null)
                    {
                        if (millennialInterstitial.isAdAvailable())
                        {
                            didDisplayInterstitial = millennialInterstitial.display();
                        }
                    }

                    if (!didDisplayInterstitial)
                    {
                        interstitialResourceCleanup(millennialInterstitial);
                    }
                }
                else if (interstitialObject instanceof MoPubInterstitial)
                {
                    MoPubInterstitial mopubInterstitial = (MoPubInterstitial) interstitialObject;

                    if (mopubInterstitial.isReady())
                    {
                        mopubInterstitial.show();
                        didDisplayInterstitial = true;
                    }
                }
                else if (playHavenInterstitialReference != null && (interstitialObject == playHavenInterstitialReference.get())) {
                    PHPublisherContentRequest request = playHavenInterstitialReference.get();

                    if (request != null) {
                        request.send();
                        didDisplayInterstitial = true;
                    }
                }
                else if (facebookInterstitialReference != null && (interstitialObject == facebookInterstitialReference.get())) {
                    com.facebook.ads.InterstitialAd facebookAdInterstitial = facebookInterstitialReference.get();

                    if (facebookAdInterstitial != null) {
                        facebookAdInterstitial.show();
                        didDisplayInterstitial = true;
                    }
                }

                // did display interstitial
                if (didDisplayInterstitial)
                {
                    // The same timestamp feeds both throttles: the global one through
                    // lastDisplayTime and the per-network one through the map.
                    long currentTime = System.currentTimeMillis();
                    lastDisplayTime = currentTime;
                    lastTimestampDisplayedInterstitialMap.put(networkId, currentTime);
                }

                // This event is sent whenever a registered object gets this far, whether or not it
                // was actually displayed.
                GAITrackerWrapper.trackEvent(getActivityToDisplayOrNull(), "Interstitial", "Shown an interstitial.", null, null);
            }

        }

        catch(Throwable e)
        {
            // Any Throwable from the SDK calls is logged and returns REMOVE_INTERSTITIAL, so a
            // faulty ad leaves the queue.
            KMLog.printThrowableError(this.getClass().getSimpleName(), e);
        }

        // if the ad is being removed - reset the scroll count for the gallery or fullscreen page
        if (returnStatus == KMDisplayReturnStatus.REMOVE_INTERSTITIAL)
        {
            // Resetting only on REMOVE_INTERSTITIAL means the scroll count starts over after an
            // attempt, but keeps counting while a throttle holds the ad back.
            if (position == KMInterstitialAdPosition.POSITION_SCROLL_TO_NEW_GALLERY_PAGE.value)
            {
                galleryScrolledCount = 0;
            }
            else if (position == KMInterstitialAdPosition.POSITION_SCROLL_TO_NEW_FULLSCREEN_PAGE.value)
            {
                fullscreenScrolledCount = 0;
            }
        }

        return returnStatus;
    }

    protected void interstitialDidClose(Object interstitial)
    {
        KMLog.info(KMInterstitialManager.class.getSimpleName(), "interstitialDidClose(): interstitial %s", interstitial);
        // Restarting the global interval at dismissal makes displayIntervalThreshold count from
        // when the user closed the ad, not from when it appeared.
        lastDisplayTime = System.currentTimeMillis();

        /// dismissing an interstitial releases its listener and reference
        interstitialResourceCleanup(interstitial);

        // Tracks the dismissal with the current Activity, which may be null.
        GAITrackerWrapper.trackEvent(getActivityToDisplayOrNull(), "Interstitial", "Dismiss an interstitial.", null, null);
    }

    /// empties the cached queue and tears down these instances if necessary
    protected void clearCachedInterstitialQueue()
    {
        // Each live cached ad has its slot and listener released before the queue is emptied;
        // entries whose objects were already collected are simply dropped.
        if(cachedInterstitialQueue != null) {
            for (SoftReference<?> interstitialReference : cachedInterstitialQueue) {
                Object interstitialObject = interstitialReference.get();

                if (interstitialObject != null) {
                    interstitialResourceCleanup(interstitialObject);
                }
            }

            cachedInterstitialQueue.clear();
        }
    }


    protected void interstitialResourceCleanup(Object interstitial)
    {
        try
        {
            // AdMob slots share the InterstitialAd type, so they are told apart by identity with
            // each slot rather than by type.
            if (admobInterstitialReference != null && admobInterstitialReference.get() == interstitial)
            {
                ((InterstitialAd)interstitial).setAdListener(null);
                // Clearing the slot makes get() return null, which lets the next fetch for this ad
                // type go ahead instead of falling to backfill.
                admobInterstitialReference.clear();
            }
            else if (admobDFPInterstitialReference != null && admobDFPInterstitialReference.get() == interstitial)
            {
                ((PublisherInterstitialAd)interstitial).setAdListener(null);
                admobDFPInterstitialReference.clear();
            }
            else if (admobCPCInterstitialReference != null && admobCPCInterstitialReference.get() == interstitial)
            {
                ((InterstitialAd)interstitial).setAdListener(null);
                admobCPCInterstitialReference.clear();
            }
            else if (admobAdXInterstitialReference != null && admobAdXInterstitialReference.get() == interstitial)
            {
                ((InterstitialAd)interstitial).setAdListener(null);
                admobAdXInterstitialReference.clear();
            }
            else if (interstitial instanceof IMInterstitial)
            {
                ((IMInterstitial)interstitial).setIMInterstitialListener(null);
                // InMobi, Millennial and MoPub are matched by type, and the single slot of that
                // network is cleared.
                inMobiInterstitialReference.clear();
            }
            else if (interstitial instanceof MMAdView)
            {
                ((MMAdView)interstitial).setListener(null);
                millennialInterstitialReference.clear();
            }
            else if (interstitial instanceof MoPubInterstitial)
            {
                MoPubInterstitial mopubInterstitial = (MoPubInterstitial) interstitial;
                mopubInterstitial.setInterstitialAdListener(null);
                // MoPub gets destroy() after its listener is detached, which ends that instance.
                mopubInterstitial.destroy();
                mopubInterstitialReference.clear();
            }
            else if (playHavenInterstitialReference != null && (interstitial == playHavenInterstitialReference.get()))
            {
                PHPublisherContentRequest request = playHavenInterstitialReference.get();

                if (request != null)
                {
                    // PlayHaven has its delegates removed before the slot is cleared.
                    request.setDelegates(null);
                }
                playHavenInterstitialReference.clear();
            }
            else if (facebookInterstitialReference != null && (interstitial == facebookInterstitialReference.get()))
            {
                com.facebook.ads.InterstitialAd facebookAdInterstitial = facebookInterstitialReference.get();

                if (facebookAdInterstitial != null)
                {
                    facebookAdInterstitial.setAdListener(null);
                }
                facebookInterstitialReference.clear();
            }

        }
        catch(Throwable e)
        {
            // Failures here, such as a cast or a null slot, are only logged so callers carry on.
            KMLog.warning(KMInterstitialManager.class.getSimpleName(), "removeInterstitialReference caught: ", e);
        }
    }

    ////// begin InMobiInterstitialDelegate methods
    @Override
    public void onDismissInterstitialScreen(IMInterstitial inMobiInterstitial) {
        // InMobi dismissal follows the same close path as the other networks.
        interstitialDidClose(inMobiInterstitial);
    }

    @Override
    public void onInterstitialFailed(IMInterstitial inMobiInterstitial, IMErrorCode errorCode){
        KMLog.warning(this.getClass().getSimpleName(), "InMobi AdListener onAdRequestFailed, error: %s", errorCode);
        // An InMobi failure frees its slot and continues with the backfill queue.
        interstitialRequestFailed(inMobiInterstitial);
    }

    @Override
    public void onInterstitialLoaded(IMInterstitial inMobiInterstitial) {
        // A loaded InMobi ad is shown at once on the splash path or cached otherwise.
        displayOrCacheInterstitialWithObject(inMobiInterstitial);
    }

    @Override
    public void onInterstitialInteraction(IMInterstitial inMobiInterstitial, Map<String, String> params) {

    }

    @Override
    public void onShowInterstitialScreen(IMInterstitial inMobiInterstitial) {

    }

    @Override
    public void onLeaveApplication(IMInterstitial inMobiInterstitial) {

    }

    ////// end InMobiInterstitialDelegate methods
    ////// begin MillennialAdInterstitialManager methods
    @Override
    public void MMAdOverlayLaunched(MMAd ad)
    {
        // method available, but does nothing
    }

    @Override
    public void MMAdRequestIsCaching(MMAd ad)
    {
        // method available, but does nothing
    }

    @Override
    public void requestCompleted(MMAd ad) {
        // The callback's MMAd argument is ignored and the ad is read from the slot. If that
        // referent is gone, null is passed on: outside the splash path it is queued as an empty
        // entry that displayCachedInterstitial later drops.
        MMInterstitial millennialInterstitial = (millennialInterstitialReference == null) ? null : millennialInterstitialReference.get();
        displayOrCacheInterstitialWithObject(millennialInterstitial);
    }

    @Override
    public void requestFailed(MMAd ad, MMException error) {
        KMLog.warning(this.getClass().getSimpleName(), "Millennial Ad View Failed");
        // Reads the failed ad from the slot, like requestCompleted, before releasing it and moving
        // on to backfill.
        MMInterstitial millennialInterstitial = (millennialInterstitialReference == null) ? null : millennialInterstitialReference.get();
        interstitialRequestFailed(millennialInterstitial);
    }


    @Override
    public void MMAdOverlayClosed(MMAd ad)
    {
        // The closed ad is also taken from the slot rather than from the callback argument.
        MMInterstitial millennialInterstitial = (millennialInterstitialReference == null) ? null : millennialInterstitialReference.get();
        interstitialDidClose(millennialInterstitial);
    }


    @Override
    public void onSingleTap(MMAd ad)
    {
        // method available, but does nothing
    }

    ////// end MillennialAdInterstitialManager methods
    ////// begin MopubInterstitialDelegate methods

    @Override
    public void onInterstitialLoaded(MoPubInterstitial mopubInterstitial) {

        try	{

            // A MoPub load that reports not ready is treated as a failure so the round moves to
            // the next backfill network.
            if (mopubInterstitial.isReady())
            {
                displayOrCacheInterstitialWithObject(mopubInterstitial);
            }
            else
            {
                KMLog.info( getClass().getSimpleName(), "MoPubInterstitialListener Interstitial could not be shown. Try reloading.");
                interstitialRequestFailed(mopubInterstitial);
            }

        }
        catch(Throwable e)
        {
            // Exceptions from the MoPub callback path are logged, and no backfill happens in that
            // case.
            KMLog.warning(KMInterstitialManager.class.getSimpleName(), "MoPubInterstitialListener OnInterstitialLoaded caught: ", e);
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial mopubInterstitial, MoPubErrorCode errorCode) {

        KMLog.warning( getClass().getSimpleName(), "MoPubInterstitialListener OnInterstitialFailed");

        // A MoPub failure frees its slot, destroys the instance and tries the next backfill id.
        interstitialRequestFailed(mopubInterstitial);
    }


    @Override
    public void onInterstitialShown(MoPubInterstitial mopubInterstitial) {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial mopubInterstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial mopubInterstitial) {
        // MoPub dismissal restarts the global display interval and destroys the instance through
        // cleanup.
        interstitialDidClose(mopubInterstitial);
    }

    ////// end MopubInterstitialDelegate methods

    ////// begin PlayHaven PHPublisherContentRequest.FailureDelegate/.ContentDelegate methods

    @Override
    public void requestFailed(PHAPIRequest request, Exception exception)
    {
        // Any PlayHaven API failure is treated as a failed fetch for the request object.
        KMLog.warning( getClass().getSimpleName(), "play haven requestFailed: ", exception);
        interstitialRequestFailed(request);
    }

    @Override
    public void requestSucceeded(PHAPIRequest request, JSONObject jsonResponse)
    {
        KMLog.info(getClass().getSimpleName(), "play haven requestSucceeded with request = %s, jsonObject = %s", request, jsonResponse);
        // A successful PlayHaven request goes through display-or-cache again after the call made
        // in fetchPlayHavenInterstitial.
        displayOrCacheInterstitialWithObject(request);
    }

    @Override
    public void contentDidFail(PHPublisherContentRequest request, Exception exception)
    {
        KMLog.warning( getClass().getSimpleName(), "play haven contentDidFail: ", exception);
        // Content failures also end this PlayHaven attempt and move on to backfill.
        interstitialRequestFailed(request);
    }

    @Override
    public void didFail(PHPublisherContentRequest request, String error)
    {
        // Same failure handling for the string-error variant of the callback.
        KMLog.warning( getClass().getSimpleName(), "play haven didFail with request = %s, error = %s", request, error);
        interstitialRequestFailed(request);
    }

    @Override
    public void didDismissContent(PHPublisherContentRequest request, PHPublisherContentRequest.PHDismissType type)
    {
        KMLog.warning(getClass().getSimpleName(), "play haven didDismissContent with request = %s, dismissType = %s", request, type);

        // A dismissal of type NoContentTriggered means nothing was shown, so it counts as a failed
        // fetch and backfill continues; any other dismissal is a normal close.
        if (type == PHPublisherContentRequest.PHDismissType.NoContentTriggered)
        {
            interstitialRequestFailed(request);
        }
        else
        {
            interstitialDidClose(request);
        }
    }

    @Override
    public void didDisplayContent(PHPublisherContentRequest request, PHContent content)
    {
        // Logged only; the display timestamps were already set when send() was called in
        // displayInterstitial.
        KMLog.info(getClass().getSimpleName(), "play haven didDisplayContent with request = %s, content = %s", request, content);

    }

    @Override
    public void willDisplayContent(PHPublisherContentRequest request, PHContent content)
    {
        // Logged only; no state changes before PlayHaven content appears.
        KMLog.info(getClass().getSimpleName(), "play haven willDisplayContent with request = %s, content = %s", request, content);
    }

    @Override
    public void willGetContent(PHPublisherContentRequest request)
    {
        // Logged only; fetch progress needs no bookkeeping.
        KMLog.info(getClass().getSimpleName(), "play haven willGetContent with request = %s", request);
    }

    ////// end PlayHaven PHPublisherContentRequest.FailureDelegate/.ContentDelegate methods

    ////// begin Facebook InterstitialAdListener methods

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // The Ad passed in is compared by identity with facebookInterstitialReference during
        // cleanup.
        interstitialDidClose(ad);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        KMLog.info(getClass().getSimpleName(), "Facebook interstitial did load");
        // A loaded Facebook ad is displayed at once on the splash path or cached otherwise.
        displayOrCacheInterstitialWithObject(ad);
    }

    @Override
    public void onError(Ad ad, AdError error) {
        KMLog.warning(getClass().getSimpleName(), "Facebook interstitial failed to load: ", error);
        // A Facebook error frees its slot and continues the round from the backfill queue.
        interstitialRequestFailed(ad);
    }

    ////// end Facebook InterstitialAdListener methods

    /// the network key may hold "splashKey|otherKey"; the splash screen uses the first one
    public static String getNetworkKeyFromNetworkInfo(InterstitialNetworkInfo networkInfo, int position)
    {
        // Index 0 for the splash screen and 1 for every other position. "splashKey|otherKey" gives
        // "splashKey" at the splash position and "otherKey" elsewhere.
        int keyIndex = (position == KMInterstitialAdPosition.POSITION_SPLASH_SCREEN.value) ? 0 : 1;
        String networkKey = networkInfo.key;

        String[] networkKeyArray = networkInfo.key.split("[|]");

        // A key without '|' yields one element, so positions that want index 1 fall back to the
        // whole key.
        if (networkKeyArray != null && networkKeyArray.length > keyIndex)
        {
            networkKey = networkKeyArray[keyIndex];
        }

        return networkKey;
    }

    public InterstitialNetworkInfo getNetworkInfoFromNetworkId(int networkId)
    {
        KMInterstitialAdInfo configuration = KMAdsManager.getInterstitialConfiguration();

        if (configuration == null)
        {
            return null;
        }

        // Linear scan that returns the first entry with a matching id; the result is null when the
        // id is absent or no configuration exists.
        for (InterstitialNetworkInfo networkInfo : configuration.networkInfoArray)
        {
            if (networkInfo.networkId == networkId)
            {
                return networkInfo;
            }
        }

        return null;
    }


    /// returns the network id of the given interstitial, or INVALID_ADS if it isn't registered here
    public int getNetworkIdWithInterstitial(Object interstitialObject)
    {
        // Checks the slots in a fixed order by identity and returns the first match; an object
        // held in no slot stays INVALID_ADS.
        int networkId = KMInterstitialAdNetworkID.INVALID_ADS.value;

        if (interstitialObject == null)
        {
            networkId = KMInterstitialAdNetworkID.INVALID_ADS.value;
        }
        else if (admobInterstitialReference != null && interstitialObject == admobInterstitialReference.get())
        {
            networkId = KMInterstitialAdNetworkID.ADMOB_ADS.value;
        }
        else if (admobDFPInterstitialReference != null && interstitialObject == admobDFPInterstitialReference.get())
        {
            networkId = KMInterstitialAdNetworkID.ADMOB_DFP_AD.value;
        }
        else if (admobCPCInterstitialReference != null && interstitialObject == admobCPCInterstitialReference.get())
        {
            networkId = KMInterstitialAdNetworkID.ADMOB_CPC_AD.value;
        }
        else if (admobAdXInterstitialReference != null && interstitialObject == admobAdXInterstitialReference.get())
        {
            networkId = KMInterstitialAdNetworkID.ADMOB_ADX_AD.value;
        }
        else if (inMobiInterstitialReference != null && interstitialObject == inMobiInterstitialReference.get())
        {
            networkId = KMInterstitialAdNetworkID.INMOBI_ADS.value;
        }
        else if (millennialInterstitialReference != null && interstitialObject == millennialInterstitialReference.get())
        {
            networkId = KMInterstitialAdNetworkID.MILLENNIAL_ADS.value;
        }
        else if (mopubInterstitialReference != null && interstitialObject == mopubInterstitialReference.get())
        {
            networkId = KMInterstitialAdNetworkID.MOPUB_ADS.value;
        }
        else if (playHavenInterstitialReference != null && interstitialObject == playHavenInterstitialReference.get())
        {
            networkId = KMInterstitialAdNetworkID.PLAY_HAVEN.value;
        }
        else if (facebookInterstitialReference != null && interstitialObject == facebookInterstitialReference.get())
        {
            networkId = KMInterstitialAdNetworkID.FACEBOOK_AD.value;
        }

        return networkId;
    }
}
