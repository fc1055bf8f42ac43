package com.cyneto.wallpapers.data;

import com.google.gson.Gson;

import java.util.List;

/**
 * Banner waterfall of the ads info. Filled by Gson, the field names are the JSON keys. The loader
 * sorts the rations by ascending priority and tries them in turn.
 */
public class KMBannerInfo
{
    public List<Ration> rations;

    public static class Ration
    {
        /**
         * Network name: "admob", "mopub", or a name containing "facebook".
         */
        public String nname;

        /**
         * Ad unit id or placement key of the network.
         */
        public String key;

        public int priority;

        @Override
        public String toString()
        {
            return "Ration{" +
                   "nname='" + nname + '\'' +
                   ", key='" + key + '\'' +
                   ", priority=" + priority +
                   '}';
        }
    }

    /**
     * Like KMNativeAdInfo.fromJson: a parse failure returns an empty instance (null rations), and
     * null or empty input returns null.
     */
    public static KMBannerInfo fromJson(String json)
    {
        try
        {
            return new Gson().fromJson(json, KMBannerInfo.class);
        }
        catch (Exception e)
        {
            return new KMBannerInfo();
        }
    }
}
