/* Stand-in for the Google Mobile Ads SDK, which no registry serves: loads report success later on
   the main looper; a loaded banner shows the word "Ad"; an interstitial reports loaded at most once
   per instance. */
package com.google.android.gms.ads.formats;

/** The stand-in's app-install ad: its headline is the word "Ad". */
public class NativeAppInstallAd {

    public interface OnAppInstallAdLoadedListener {

        void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd);
    }

    public CharSequence getHeadline() {
        return "Ad";
    }

    public CharSequence getBody() {
        return "A stand-in ad";
    }

    public CharSequence getCallToAction() {
        return "Open";
    }
}
