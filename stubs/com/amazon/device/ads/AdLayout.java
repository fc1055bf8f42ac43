/* Stand-in for the Amazon Mobile Ads SDK, which no registry serves: a load reports success later
   on the main looper and a loaded banner shows the word "Ad". */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import standin.AdLabel;

public class AdLayout extends FrameLayout {

    private AdListener listener;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** Reports the load later on the main looper, to the listener set at that time. */
    public boolean loadAd(AdTargetingOptions targetingOptions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdLabel.show(this, 0);
            if (listener != null) {
                listener.onAdLoaded(this, new AdProperties());
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
