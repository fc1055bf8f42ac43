/*
 * Wraps one Facebook Audience Network native ad as an INativeAds. loadAds requests an ad for
 * adUnitId, reports the outcome through the given KMAdsListener and keeps the loaded Ad in a
 * field. The gallery and fullscreen show methods both build the same inflated layout from that
 * stored ad and attach it to the target container, so a successful load must come before any show
 * call.
 */
package com.cyneto.wallpapers.helpers.native_ads_advance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.helpers.ViewHelper;
import com.cyneto.wallpapers.helpers.ads_helper.INativeAds;
import com.cyneto.wallpapers.helpers.ads_helper.KMAdsListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

public class FacebookNativeAds extends INativeAds {
    /**
     * Set only in onAdLoaded, and showAds casts it to NativeAd, so it stays null until a load
     * succeeds.
     */
    private Ad ad;

    public FacebookNativeAds(String id) {
        super(id);
    }

    @Override
    public void loadAds(final Context context, final KMAdsListener adsListener) {
        super.loadAds(context, adsListener);
        NativeAd facebookAd = new NativeAd(context, adUnitId);
        facebookAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Both callbacks accept a null listener and then skip the report.
                if (adsListener != null)
                    adsListener.onLoadFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is stored before onLoadSucceed fires, so a listener that shows the ad at
                // once finds it set.
                FacebookNativeAds.this.ad = ad;
                if (adsListener != null)
                    adsListener.onLoadSucceed();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        facebookAd.loadAd();
    }


    @Override
    protected void showGalleryAds(ViewGroup viewGroup) {
        super.showGalleryAds(viewGroup);
        showAds(viewGroup, R.layout.ad_native_facebook);
    }

    @Override
    protected void showFullscreenAds(ViewGroup viewGroup) {
        super.showFullscreenAds(viewGroup);
        showAds(viewGroup, R.layout.ad_native_facebook);
    }

    private void showAds(ViewGroup viewGroup, int layoutId) {
        // Inflated with no parent, so the LinearLayout params below are set by hand before the
        // view is attached.
        LinearLayout adView = (LinearLayout) LayoutInflater.from(context).inflate(layoutId, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adView.setLayoutParams(params);
        ImageView adIconView = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        MediaView adMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        Button adChallToActionButton = (Button) adView.findViewById(R.id.native_ad_call_to_action);
        // Set the Text.
        NativeAd facebookAd = (NativeAd) ad;
        adChallToActionButton.setText(facebookAd.getAdCallToAction());
        adTitle.setText(facebookAd.getAdTitle());


        // Download and display the ad icon.
        NativeAd.Image adIcon = facebookAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, adIconView);


        // Set the adMedia view to the ad.
        adMedia.setNativeAd(facebookAd);

        // The AdChoices control goes in at index 0, so it sits before the inflated children of the
        // ad layout.
        AdChoicesView adChoicesView = new AdChoicesView(viewGroup.getContext(), facebookAd, true);
        adView.addView(adChoicesView, 0);


        // Register the whole ad view for click events.
        facebookAd.registerViewForInteraction(adView);
        // The view goes into the container last, after every child is filled and the root is
        // registered for interaction.
        ViewHelper.addViewToParentView(adView, viewGroup);
    }
}
