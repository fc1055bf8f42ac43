/*
 * Loads a Facebook banner into an AdWhirlLayout, picking the taller or shorter banner height to
 * fit the space the layout has. handle() creates the AdView with the ration key and registers this
 * adapter as its listener. onAdLoaded posts the view and schedules rotation only while both the
 * layout and the view still exist; onError detaches the listener and rolls over. willDestroy
 * clears the field, which onAdLoaded then treats as an invalid view.
 */
package com.adwhirl.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.obj.Ration;
import com.cyneto.wallpapers.helpers.KMLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FacebookAdsAdapter extends AdWhirlAdapter implements AdListener {

  private AdView adView;

  public FacebookAdsAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
    super(adWhirlLayout, ration);
  }

  @Override
  public void handle() {
    AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
    if (null != adWhirlLayout) {
      Activity activity = adWhirlLayout.activityReference.get();
      if (null != activity) {
        // Before a layout pass the measured height is 0, so the layout's maximum height is used
        // instead.
        int superViewHeightInPixels = adWhirlLayout.getMeasuredHeight();
        if (0 == superViewHeightInPixels) {
          superViewHeightInPixels = adWhirlLayout.getMaxHeight();
        }
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // Example: 270 px at density 3.0 is 90 dp, which meets the 90 dp banner height and picks
        // BANNER_HEIGHT_90; 150 px at density 2.0 is 75 dp and picks BANNER_HEIGHT_50.
        float superViewHeightInDP = superViewHeightInPixels / density;
        boolean isHeightGreaterThan90 = (superViewHeightInDP >= AdSize.BANNER_HEIGHT_90.getHeight());
        AdSize size = (isHeightGreaterThan90 ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
        adView = new AdView(activity, ration.key, size);
        adView.setAdListener(this);
        adView.loadAd();
      }
    }
  }

  @Override
  public void willDestroy() {
    log("AdView will get destroyed");
    try {
      // The field is cleared before teardown, so a repeated call does nothing and a late
      // onAdLoaded sees null.
      AdView tempAdView = adView;
      if (tempAdView != null) {
        adView = null;
        tempAdView.setAdListener(null);
        tempAdView.destroy();
      }
    } catch (Exception exception) {
      KMLog.printThrowableError(getClass().getSimpleName(), exception);
    }
  }

  @Override
  public void cleanUpAdViewDelegate() {
    try {
      if (adView != null) {
        adView.setAdListener(null);
      }
    } catch (Exception exception) {
      KMLog.printThrowableError(getClass().getSimpleName(), exception);
    }
  }

  protected void log(String message) {
    KMLog.debug("AdWhirl SDK", "FacebookAdsAdapter " + message);
  }

  ////////////////////////
  // AdListener methods //
  ////////////////////////

  @Override
  public void onAdClicked(Ad ad) {
    // Do nothing
  }

  @Override
  public void onLoggingImpression(Ad ad) {
    // Do nothing
  }


  @Override
  public void onAdLoaded(Ad ad) {
    log("success");
    AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
    if (null == adWhirlLayout) {
      return;
    }
    // adView is null once willDestroy has run; in that case the loaded ad is not shown and the
    // layout is not notified.
    if (null == adView) {
      log("invalid AdView");
    }
    else {
      adWhirlLayout.adWhirlManager.resetRollover();
      adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, adView));
      adWhirlLayout.rotateThreadedDelayedIfRefreshIntervalIsValid();
      notifyLayoutDidFetchBannerAd();
    }
  }

  @Override
  public void onError(Ad ad, AdError adError) {
    log("failure (" + adError.getErrorCode() + ")");
    // The null check covers an error that arrives after willDestroy has cleared the view.
    if (null != adView) {
      adView.setAdListener(null);
    }
    cancelSafeFailTimeOutTaskAndRollOver();
  }

}
