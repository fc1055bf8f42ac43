/* Stand-in for the MoPub SDK, which no registry serves: a load reports its result later on the
   main looper; a loaded banner or native ad shows the word "Ad"; an interstitial reports loaded at
   most once per instance. */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {

        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    /** Reports later on the main looper: an ad when a renderer is registered, else a failure. */
    public void makeRequest() {
        final boolean canRender = renderer != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (canRender) {
                listener.onNativeLoad(new NativeAd());
            } else {
                listener.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
            }
        });
    }
}
