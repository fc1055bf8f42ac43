/*
 * Native ad settings mapped by Gson, which matches each field to its @SerializedName key. fromJson
 * never throws: any parse or type failure yields an empty instance whose ints are 0 and whose
 * lists are null. Gson also leaves a field at 0 or null when its key is missing. Callers must
 * therefore null-check backfillQueue and networkInfoArray even after a successful parse.
 */
package com.cyneto.wallpapers.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KMNativeAdInfo
{
    @SerializedName("visited_page_threshold")
    public int visitedPageThreshold;

    @SerializedName("number_of_retries_per_request")
    public int numberOfRetriesPerRequest;

    @SerializedName("request_interval_threshold")
    public int requestIntervalThreshold;

    @SerializedName("display_interval_threshold")
    public int displayIntervalThreshold;

    @SerializedName("position_bit_mask")
    public int positionBitMask;

    @SerializedName("native_request_expiration")
    public int nativeRequestExpiration;

    @SerializedName("inactivity_cache_expiration")
    public int inactivityCacheExpiration;

    @SerializedName("page_threshold")
    public int pageThreshold;

    @SerializedName("backfill_queue")
    public List<Integer> backfillQueue;

    @SerializedName("network_info_array")
    public List<NativeNetworkInfo> networkInfoArray;

    /**
     * One entry per network in network_info_array.
     */
    public static class NativeNetworkInfo
    {
        @SerializedName("network_id")
        public int networkId;

        @SerializedName("network_key")
        public String networkKey;

        @SerializedName("network_name")
        public String networkName;

        @SerializedName("ration")
        public int ration;

        @SerializedName("request_interval_threshold")
        public int requestIntervalThreshold;

        @SerializedName("display_interval_threshold")
        public int displayIntervalThreshold;

        /**
         * Has no annotation, so Gson maps it by the field name "count"; it stays 0 when that key
         * is absent.
         */
        public int count = 0;

        @Override
        public String toString()
        {
            return "NativeNetworkInfo{" +
                   "networkId=" + networkId +
                   ", networkKey='" + networkKey + '\'' +
                   ", networkName='" + networkName + '\'' +
                   ", ration=" + ration +
                   ", requestIntervalThreshold=" + requestIntervalThreshold +
                   ", displayIntervalThreshold=" + displayIntervalThreshold +
                   ", count=" + count +
                   '}';
        }
    }

    /**
     * Parsing is all or nothing; for example "visited_page_threshold":"abc" makes Gson throw, and
     * the caller gets a fully empty instance rather than a partly filled one.
     */
    public static KMNativeAdInfo fromJson(String json)
    {
        try
        {
            return new Gson().fromJson(json, KMNativeAdInfo.class);
        }
        catch (Exception e)
        {
            return new KMNativeAdInfo();
        }
    }

    @Override
    public String toString()
    {
        // Prints only the two lists, so the scalar thresholds do not appear in logs.
        return "KMNativeAdInfo{" +
               ", networkInfoArray=" + networkInfoArray +
               ", backfillQueue=" + backfillQueue +
               '}';
    }
}
