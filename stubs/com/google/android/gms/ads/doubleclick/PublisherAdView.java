/* Stand-in for the Google Mobile Ads SDK, which no registry serves: loads report success later on
   the main looper; a loaded banner shows the word "Ad"; an interstitial reports loaded at most once
   per instance. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public class PublisherAdView extends BaseAdView {

    public PublisherAdView(Context context) {
        super(context);
    }

    /** The stand-in serves the first size. */
    public void setAdSizes(AdSize... adSizes) {
        setAdSize(adSizes.length > 0 ? adSizes[0] : null);
    }

    public void loadAd(PublisherAdRequest publisherAdRequest) {
        load();
    }
}
