/* Stand-in for the Amazon Mobile Ads SDK, which no registry serves: a load reports success later
   on the main looper and a loaded banner shows the word "Ad". */
package com.amazon.device.ads;

public interface AdListener {

    void onAdLoaded(AdLayout adLayout, AdProperties adProperties);

    void onAdFailedToLoad(AdLayout adLayout, AdError adError);

    void onAdExpanded(AdLayout adLayout);

    void onAdCollapsed(AdLayout adLayout);
}
