/*
 * Holds the two loader mode ids read by AdsLoaderFactory, plus two mutable ad counts.
 */
package com.cyneto.wallpapers.helpers.ads_helper;

public class KMAdsConfig {


    public static final int TYPE_THUMBNAIL = 0;
    public static final int TYPE_ADS = TYPE_THUMBNAIL + 1;

    public static int NUMBER_SHOW_ADS = 12;
    public static int NUMBER_SHOW_ADS_IN_FULLSCREEN = 12;
}
