/* Stand-in for the Google Mobile Ads SDK, which no registry serves: loads report success later on
   the main looper; a loaded banner shows the word "Ad"; an interstitial reports loaded at most once
   per instance. */
package com.google.android.gms.ads.search;

import android.content.Context;

import com.google.android.gms.ads.BaseAdView;

public class SearchAdView extends BaseAdView {

    public SearchAdView(Context context) {
        super(context);
    }

    public void loadAd(SearchAdRequest searchAdRequest) {
        load();
    }
}
