/*
 * Works out the banner area of an AdWhirlLayout and maps it to ad network sizes. The pixel size
 * comes from the measured dimensions, and the points variant converts that result through the
 * layout's activity. The AdMob and Millennial methods pass the point size to KMMPAdSizeHelper.
 */
package com.adwhirl.util;

import android.app.Activity;

import com.adwhirl.AdWhirlLayout;
import com.mopub.mobileads.util.KMMPAdSizeHelper;
import com.mopub.mobileads.util.KMSize;
import com.google.android.gms.ads.AdSize;

public class KMAdViewSize
{
    /**
     * Get banner size for an AdWhirlLayout in pixels.
     */
    public static KMSize getBannerSizeInPixels(AdWhirlLayout adWhirlLayout)
    {
        Activity activity = adWhirlLayout.activityReference.get();

        // A collected activity yields an empty KMSize instead of a measurement.
        if (activity == null)
        {
            return new KMSize();
        }

        int height = adWhirlLayout.getMeasuredHeight();
        int width = adWhirlLayout.getMeasuredWidth();

        // Zero means the view is not laid out yet, so the layout's maximum is used, and likewise
        // for height.
        if (width == 0)
            width = adWhirlLayout.getMaxWidth();

        if (height == 0)
            height = adWhirlLayout.getMaxHeight();

        return new KMSize(width, height);
    }

    /**
     * Get banner size for an AdWhirlLayout in points.
     */
    public static KMSize getBannerSizeInPoints(AdWhirlLayout adWhirlLayout)
    {
        KMSize size = getBannerSizeInPixels(adWhirlLayout);
        Activity activity = adWhirlLayout.activityReference.get();
        size.convertToPoints(activity);
        return size;
    }

    public static AdSize getAdMobAdSize(AdWhirlLayout adWhirlLayout)
    {
        KMSize size = getBannerSizeInPoints(adWhirlLayout);
        return KMMPAdSizeHelper.getAdMobAdSize(size.width, size.height);
    }

    public static KMSize getMillennialAdSize(AdWhirlLayout adWhirlLayout)
    {
        KMSize size = getBannerSizeInPoints(adWhirlLayout);
        return KMMPAdSizeHelper.getMillennialAdSize(size.width, size.height);
    }
}
