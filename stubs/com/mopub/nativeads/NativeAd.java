/* Stand-in for the MoPub SDK, which no registry serves: a load reports its result later on the
   main looper; a loaded banner or native ad shows the word "Ad"; an interstitial reports loaded at
   most once per instance. */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import standin.AdLabel;

public class NativeAd {

    private static final int MINIMUM_HEIGHT_DP = 50;

    NativeAd() {
    }

    /** The ad's view: the word "Ad", dark on light grey, filling its container. */
    public View createAdView(Context context, ViewGroup parent) {
        return AdLabel.create(context, Math.round(MINIMUM_HEIGHT_DP * context.getResources().getDisplayMetrics().density));
    }

    /** The view already shows the ad. */
    public void renderAdView(View view) {
    }

    /** The stand-in counts no impressions or clicks. */
    public void prepare(View view) {
    }
}
