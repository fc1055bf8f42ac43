/*
 * Parses an interstitial ad configuration object into public fields that other code reads
 * directly. The constructor requires the network info array: a missing or non-array value throws
 * out of construction. Each element of that array goes through getInterstitialAdDetailArray, which
 * keeps only well-formed entries. Each scalar setting falls back to a class default when its key
 * is absent, but a present key whose value is not an integer still throws. The backfill queue is
 * parsed last inside its own try, so a bad queue only logs a warning and never discards the
 * settings already read.
 */
package com.cyneto.wallpapers.data;

import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.helpers.ServerConstants;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KMInterstitialAdInfo
{
    /**
     * Shared default for both the gallery and the fullscreen scroll thresholds when the server
     * omits them.
     */
    public static final int DEFAULT_PAGE_SCROLLED_COUNT = 8;
    public static final int DEFAULT_REQUEST_EXPIRATION = 10;
    /**
     * Evaluates to 300.
     */
    public static final int DEFAULT_INACTIVE_CACHE_EXPIRATION = (60 * 5);

    /**
     * 0x1F sets the five lowest bits (binary 11111).
     */
    public static final int DEFAULT_POSITION_BIT_MASK = 0x1F;
    public static final int DEFAULT_REQUEST_INTERVAL_THRESHOLD = 30;
    public static final int DEFAULT_DISPLAY_INTERVAL_THRESHOLD = 30;

    /**
     * Holds integers in server array order; it is never null on a constructed instance, and it is
     * empty when the key is absent or its first element fails to parse.
     */
    public Queue<Integer> backfillQueue;

    public int requestIntervalThreshold;
    public int requestExpirationTime;
    public int displayIntervalThreshold;
    public int inactiveCacheExpirationTime;

    public int galleryScrolledCountRequired;
    public int fullscreenScrolledCountRequired;

    public int positionBitMask;

    /**
     * Never null on a constructed instance, because getInterstitialAdDetailArray always returns a
     * new list, which may be empty.
     */
    public List<InterstitialNetworkInfo> networkInfoArray = null;

    public KMInterstitialAdInfo(JSONObject networkJSONObject) throws JSONException
    {
        // This is the only mandatory key here; getJSONArray throws when it is absent, so the whole
        // configuration fails, unlike the optional keys below.
        this.networkInfoArray = getInterstitialAdDetailArray(networkJSONObject.getJSONArray(ServerConstants.INTERSTITIAL_NETWORK_INFO_ARRAY_KEY));

        // Pattern for every setting below: an absent key uses the default, while a present but
        // non-integer value makes getInt throw out of the constructor.
        if (networkJSONObject.has(ServerConstants.INTERSTITIAL_POSITION_BIT_MASK_KEY))
            this.positionBitMask = networkJSONObject.getInt(ServerConstants.INTERSTITIAL_POSITION_BIT_MASK_KEY);
        else
            this.positionBitMask = DEFAULT_POSITION_BIT_MASK;

        if (networkJSONObject.has(ServerConstants.INTERSTITIAL_INTERVAL_THRESHOLD_KEY))
            this.requestIntervalThreshold = networkJSONObject.getInt(ServerConstants.INTERSTITIAL_INTERVAL_THRESHOLD_KEY);
        else
            this.requestIntervalThreshold = DEFAULT_REQUEST_INTERVAL_THRESHOLD;

        if (networkJSONObject.has(ServerConstants.INTERSTITIAL_DISPLAY_INTERVAL_THRESHOLD_KEY))
            this.displayIntervalThreshold = networkJSONObject.getInt(ServerConstants.INTERSTITIAL_DISPLAY_INTERVAL_THRESHOLD_KEY);
        else
            this.displayIntervalThreshold = DEFAULT_DISPLAY_INTERVAL_THRESHOLD;

        if (networkJSONObject.has(ServerConstants.INTERSTITIAL_REQUEST_EXPIRATION_KEY))
            this.requestExpirationTime = networkJSONObject.getInt(ServerConstants.INTERSTITIAL_REQUEST_EXPIRATION_KEY);
        else
            this.requestExpirationTime = DEFAULT_REQUEST_EXPIRATION;

        if (networkJSONObject.has(ServerConstants.INTERSTITIAL_GALLERY_SCROLLED_COUNT_THRESHOLD_KEY))
            this.galleryScrolledCountRequired = networkJSONObject.getInt(ServerConstants.INTERSTITIAL_GALLERY_SCROLLED_COUNT_THRESHOLD_KEY);
        else
            this.galleryScrolledCountRequired = DEFAULT_PAGE_SCROLLED_COUNT;

        if (networkJSONObject.has(ServerConstants.INTERSTITIAL_FULLSCREEN_SCROLLED_COUNT_THRESHOLD_KEY))
            this.fullscreenScrolledCountRequired = networkJSONObject.getInt(ServerConstants.INTERSTITIAL_FULLSCREEN_SCROLLED_COUNT_THRESHOLD_KEY);
        else
            this.fullscreenScrolledCountRequired = DEFAULT_PAGE_SCROLLED_COUNT;

        if (networkJSONObject.has(ServerConstants.INTERSTITIAL_INACTIVE_CACHE_EXPIRATION_KEY))
            this.inactiveCacheExpirationTime = networkJSONObject.getInt(ServerConstants.INTERSTITIAL_INACTIVE_CACHE_EXPIRATION_KEY);
        else
            this.inactiveCacheExpirationTime = DEFAULT_INACTIVE_CACHE_EXPIRATION;

        // The queue is created before the try so that it exists even when parsing fails.
        this.backfillQueue = new LinkedList<Integer>();
        try
        {
            if (networkJSONObject.has(ServerConstants.INTERSTITIAL_BACKFILL_QUEUE_KEY))
            {
                JSONArray backfillQueueJSONArray = networkJSONObject.getJSONArray(ServerConstants.INTERSTITIAL_BACKFILL_QUEUE_KEY);
                // A failing element stops the loop but keeps earlier ones; for example [3, "x", 5]
                // leaves the queue holding only 3.
                for (int i = 0; i < backfillQueueJSONArray.length(); i++)
                    this.backfillQueue.add(backfillQueueJSONArray.getInt(i));
            }
        }
        catch (JSONException e)
        {
            KMLog.warning(KMInterstitialAdInfo.class.getSimpleName(), "InterstitialConfiguration could not parse interstitial backfillqueue.");
        }
    }

    /**
     * Each element has its own try, so one malformed entry is logged and skipped while the rest
     * are still collected.
     */
    public static List<InterstitialNetworkInfo> getInterstitialAdDetailArray(JSONArray jsonArray)
    {
        List<InterstitialNetworkInfo> list = new ArrayList<InterstitialNetworkInfo>();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                JSONObject object = jsonArray.getJSONObject(i);
                // length() counts keys, so objects with fewer than three keys are dropped silently
                // without a log line.
                if (object.length() >= 3)
                    list.add(new InterstitialNetworkInfo(object));
            }
            catch (JSONException e)
            {
                KMLog.info(KMInterstitialAdInfo.class.getSimpleName(), "caught error: ", e);
            }
        }
        return list;
    }
}
