/* Stand-in for the Google Mobile Ads SDK, which no registry serves: loads report success later on
   the main looper; a loaded banner shows the word "Ad"; an interstitial reports loaded at most once
   per instance. */
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code reported when no ad is available. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
