/* Stand-in for the Facebook Audience Network SDK, which no registry serves: a load reports its
   result later on the main looper; a loaded banner or native ad shows the word "Ad"; an
   interstitial reports loaded at most once per instance. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

    /** An ad image; the stand-in's has no picture and is drawn as a plain colour. */
    public static class Image {

        private Image() {
        }
    }

    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports success later on the main looper. */
    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded(this);
            }
        });
    }

    public String getAdTitle() {
        return "Ad";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public Image getAdIcon() {
        return new Image();
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setBackgroundColor(Color.LTGRAY);
    }

    public void registerViewForInteraction(View view) {
    }
}
