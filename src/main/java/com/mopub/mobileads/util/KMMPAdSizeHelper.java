/*
 * Picks the largest standard banner size that fits within a given width and height in points, for
 * AdMob, Millennial and InMobi ads. Each method checks sizes from largest down and requires both
 * dimensions to fit. When nothing larger fits, it falls back to the smallest size, even if the
 * space is smaller than that size.
 */
package com.mopub.mobileads.util;

import com.google.android.gms.ads.AdSize;

public class KMMPAdSizeHelper {

    private static final int    MM_SMALL_BANNER_WIDTH       = 320;
    private static final int    MM_SMALL_BANNER_HEIGHT      = 50;
    private static final int    MM_MEDIUM_BANNER_WIDTH      = 480;
    private static final int    MM_MEDIUM_BANNER_HEIGHT     = 60;
    private static final int    MM_LARGE_BANNER_WIDTH       = 728;
    private static final int    MM_LARGE_BANNER_HEIGHT      = 90;

    public KMMPAdSizeHelper() {

    }

    public static AdSize getAdMobAdSize(double p_adWidthPoints, double p_adHeightPoints) {
        AdSize adSize = AdSize.BANNER;

        if (p_adWidthPoints >= AdSize.LEADERBOARD.getWidth() && p_adHeightPoints >= AdSize.LEADERBOARD.getHeight()) {
            adSize = AdSize.LEADERBOARD;
        }
        else if (p_adWidthPoints >= AdSize.FULL_BANNER.getWidth() && p_adHeightPoints >= AdSize.FULL_BANNER.getHeight()) {
            adSize = AdSize.FULL_BANNER;
        }

        return adSize;
    }

    public static KMSize getMillennialAdSize(double p_adWidthPoints, double p_adHeightPoints) {
        KMSize adSize = new KMSize();

        if (p_adWidthPoints >= (double)MM_LARGE_BANNER_WIDTH && p_adHeightPoints >= (double)MM_LARGE_BANNER_HEIGHT) {
            adSize.width = (double)MM_LARGE_BANNER_WIDTH;
            adSize.height = (double)MM_LARGE_BANNER_HEIGHT;
        } else if (p_adWidthPoints >= (double)MM_MEDIUM_BANNER_WIDTH && p_adHeightPoints >= (double)MM_MEDIUM_BANNER_HEIGHT) {
            adSize.width = (double)MM_MEDIUM_BANNER_WIDTH;
            adSize.height = (double)MM_MEDIUM_BANNER_HEIGHT;
        } else {
            adSize.width = (double)MM_SMALL_BANNER_WIDTH;
            adSize.height = (double)MM_SMALL_BANNER_HEIGHT;
        }

        return adSize;
    }

    // Returns the InMobi banner size code for the largest size that fits
    public static int getInMobiSizeEnum(double p_adWidthPoints, double p_adHeightPoints) {
        // This value is kept when neither larger check passes, for example for a 320 by 50 space.
        int sizeEnum = 15;

        if (p_adWidthPoints >= 728.0 && p_adHeightPoints >= 90.0) {
            sizeEnum = 11;
        }
        else if (p_adWidthPoints >= 468.0 && p_adHeightPoints >= 60.0) {
            sizeEnum = 12;
        }

        return sizeEnum;
    }




}
