/* Stand-in for the MoPub SDK, which no registry serves: a load reports its result later on the
   main looper; a loaded banner or native ad shows the word "Ad"; an interstitial reports loaded at
   most once per instance. */
package com.mopub.mobileads;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Map;

import standin.AdLabel;

public class MoPubView extends FrameLayout {

    public interface BannerAdListener {

        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    /** Keywords, location and local extras are accepted and not used: every request gets the same ad. */
    public void setKeywords(String keywords) {
    }

    public void setLocation(Location location) {
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
    }

    /** Reports success later on the main looper, to the listener set at that time. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdLabel.show(this, 0);
            if (bannerAdListener != null) {
                bannerAdListener.onBannerLoaded(this);
            }
        });
    }

    public void destroy() {
        bannerAdListener = null;
        removeAllViews();
    }
}
