/* Stand-in for the Facebook Audience Network SDK, which no registry serves: a load reports its
   result later on the main looper; a loaded banner or native ad shows the word "Ad"; an
   interstitial reports loaded at most once per instance. */
package com.facebook.ads;

public interface Ad {

    void loadAd();
}
