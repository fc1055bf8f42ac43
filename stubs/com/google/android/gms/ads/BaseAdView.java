/* Stand-in for the Google Mobile Ads SDK, which no registry serves: loads report success later on
   the main looper; a loaded banner shows the word "Ad"; an interstitial reports loaded at most once
   per instance. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.AdLabel;

/** What the banner-like ad views share: size, listener, and a load that shows the word "Ad". */
public abstract class BaseAdView extends FrameLayout {

    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Drops the ad and its listener; a load still pending reports nothing. */
    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }

    /** Reports success later on the main looper, to the listener set at that time. */
    protected void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            TextView label = AdLabel.show(this, adSize != null ? adSize.getHeightInPixels(getContext()) : 0);
            if (label != null && adSize != null) {
                label.setMinWidth(Math.round(Math.max(adSize.getWidth(), 0) * getResources().getDisplayMetrics().density));
            }
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }
}
