/* Stand-in for the Amazon Mobile Ads SDK, which no registry serves: a load reports success later
   on the main looper and a loaded banner shows the word "Ad". */
package com.amazon.device.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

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
            if (getChildCount() == 0) {
                TextView label = new TextView(getContext());
                label.setText("Ad");
                label.setGravity(Gravity.CENTER);
                label.setTextColor(Color.DKGRAY);
                label.setBackgroundColor(Color.LTGRAY);
                addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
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
