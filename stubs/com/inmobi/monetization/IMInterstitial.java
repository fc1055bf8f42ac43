/* Stand-in for the InMobi SDK, which no registry serves: a load reports its result later on the
   main looper; an interstitial reports loaded at most once per instance. */
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IMInterstitial {

    public enum State { INIT, READY }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IMInterstitialListener listener;
    private boolean didRequest;
    private State state = State.INIT;

    public IMInterstitial(Activity activity, String appId) {
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }

    /** The first load reports success later; every further load on this instance reports no fill. */
    public void loadInterstitial() {
        final boolean fills = !didRequest;
        didRequest = true;
        handler.post(() -> {
            state = fills ? State.READY : State.INIT;
            if (listener == null) {
                return;
            }
            if (fills) {
                listener.onInterstitialLoaded(this);
            } else {
                listener.onInterstitialFailed(this, IMErrorCode.NO_FILL);
            }
        });
    }

    public State getState() {
        return state;
    }

    /** Shows a ready ad: reports its screen shown, then dismissed, later on the main looper. */
    public void show() {
        if (state != State.READY) {
            return;
        }
        state = State.INIT;
        Log.i("InMobi", "interstitial shown");
        handler.post(() -> {
            if (listener != null) {
                listener.onShowInterstitialScreen(this);
            }
            if (listener != null) {
                listener.onDismissInterstitialScreen(this);
            }
        });
    }
}
