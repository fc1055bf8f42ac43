/* Stand-in for the Google Mobile Ads SDK, which no registry serves: loads report success later on
   the main looper; a loaded banner shows the word "Ad"; an interstitial reports loaded at most once
   per instance. */
package com.google.android.gms.ads;

/** Told about an ad's load and close; each callback does nothing unless overridden. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
