/* Stand-in for the Millennial Media SDK, which no registry serves: a fetch reports its result later
   on the main looper; an interstitial reports loaded at most once per instance. */
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MMInterstitial implements MMAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RequestListener listener;
    private boolean didRequest;
    private boolean adAvailable;

    public MMInterstitial(Context context) {
    }

    public void setApid(String apid) {
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    /** The first fetch reports success later; every further fetch on this instance fails. */
    public void fetch(MMRequest request) {
        final boolean fills = !didRequest;
        didRequest = true;
        handler.post(() -> {
            adAvailable = fills;
            if (listener == null) {
                return;
            }
            if (fills) {
                listener.requestCompleted(this);
            } else {
                listener.requestFailed(this, new MMException("No ad available"));
            }
        });
    }

    public boolean isAdAvailable() {
        return adAvailable;
    }

    /** Shows an available ad: reports its overlay launched, then closed, later on the main looper. */
    public boolean display() {
        if (!adAvailable) {
            return false;
        }
        adAvailable = false;
        Log.i("MillennialMedia", "interstitial shown");
        handler.post(() -> {
            if (listener != null) {
                listener.MMAdOverlayLaunched(this);
            }
            if (listener != null) {
                listener.MMAdOverlayClosed(this);
            }
        });
        return true;
    }
}
