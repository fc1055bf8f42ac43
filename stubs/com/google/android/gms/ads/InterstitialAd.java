/* Stand-in for the Google Mobile Ads SDK, which no registry serves: loads report success later on
   the main looper; a loaded banner shows the word "Ad"; an interstitial reports loaded at most once
   per instance. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean didRequest;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The first load reports success later; every further load on this instance reports no fill. */
    public void loadAd(AdRequest adRequest) {
        final boolean fills = !didRequest;
        didRequest = true;
        handler.post(() -> {
            loaded = fills;
            if (adListener == null) {
                return;
            }
            if (fills) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows a loaded ad; its closing is reported later on the main looper. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i("GoogleAds", "interstitial shown");
        handler.post(() -> {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        });
    }
}
