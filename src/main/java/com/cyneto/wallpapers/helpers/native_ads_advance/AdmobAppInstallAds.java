/*
 * Asks AdMob's AdLoader for one native app install ad, keeps the loaded ad in a field and reports
 * success or failure to the optional listener. The two show methods then build a fresh ad view
 * from that stored ad and put it into the caller's container, either centred for the fullscreen
 * screen or with the container's default layout for the gallery. Each show call creates and adds a
 * new view.
 */
package com.cyneto.wallpapers.helpers.native_ads_advance;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyneto.wallpapers.helpers.ViewHelper;
import com.cyneto.wallpapers.helpers.ads_helper.INativeAds;
import com.cyneto.wallpapers.helpers.ads_helper.KMAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

/**
 * Wraps one AdMob native advanced app install ad. appInstallAd stays null until the ad loads, and
 * both show methods use it, so they can only run after a successful load.
 */
public class AdmobAppInstallAds extends INativeAds {
    private NativeAppInstallAd appInstallAd;

    public AdmobAppInstallAds(String adUnitId) {
        super(adUnitId);
    }

    @Override
    public void loadAds(Context context, final KMAdsListener adsListener) {
        super.loadAds(context, adsListener);
        // The base class's loadAds runs first. The loader is built for the context passed in, and
        // only for the app install format.
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        // The ad is stored before the listener hears of it, so a listener that
                        // shows the ad from onLoadSucceed finds it already set.
                        AdmobAppInstallAds.this.appInstallAd = nativeAppInstallAd;
                        if (adsListener != null)
                            adsListener.onLoadSucceed();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // A failed load leaves any ad from an earlier successful load in place.
                        if (adsListener != null)
                            adsListener.onLoadFailed();
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void showFullscreenAds(ViewGroup viewGroup) {
        super.showFullscreenAds(viewGroup);
        NativeAppInstallAdView adView = createAdView(viewGroup.getContext());
        // These are RelativeLayout params, so the full width, wrap height and centring only take
        // effect when viewGroup is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.setLayoutParams(params);
        // The view is always new, so calling this twice puts two ad views in the container.
        ViewHelper.addViewToParentView(adView, viewGroup);
    }

    @Override
    protected void showGalleryAds(ViewGroup viewGroup) {
        super.showGalleryAds(viewGroup);
        // No layout params are set here, so the container applies its own default params when the
        // view is added.
        ViewHelper.addViewToParentView(createAdView(viewGroup.getContext()), viewGroup);
    }

    /**
     * Headline, body and call to action in a column, registered with the ad view so the SDK
     * tracks impressions and clicks on them.
     */
    private NativeAppInstallAdView createAdView(Context context) {
        // The headline, body and button are plain views with no styling, stacked top to bottom in
        // this order.
        NativeAppInstallAdView adView = new NativeAppInstallAdView(context);
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        TextView headlineView = new TextView(context);
        headlineView.setText(appInstallAd.getHeadline());
        TextView bodyView = new TextView(context);
        bodyView.setText(appInstallAd.getBody());
        Button callToActionView = new Button(context);
        callToActionView.setText(appInstallAd.getCallToAction());

        contentLayout.addView(headlineView);
        contentLayout.addView(bodyView);
        contentLayout.addView(callToActionView);
        adView.addView(contentLayout);

        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(callToActionView);
        // Registering the ad last lets the view bind it to the asset views set above.
        adView.setNativeAd(appInstallAd);
        return adView;
    }
}
