/*
 * Loads a Google Ad Manager (DFP) banner into an AdWhirlLayout. handle() creates a PublisherAdView
 * sized from the layout, sets the ration key as its ad unit, attaches the inner listener and loads
 * a request built from AdWhirlTargeting's static settings and the layout's location. The inner
 * listener either posts the view to the layout and schedules rotation, or detaches itself and
 * rolls over. pauseAdView and resumeAdView pass activity lifecycle events through to the view
 * while it exists.
 */
package com.adwhirl.adapters;

import android.app.Activity;
import android.content.Context;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;
import com.adwhirl.obj.Extra;
import com.adwhirl.obj.Ration;
import com.adwhirl.util.AdWhirlUtil;
import com.adwhirl.util.KMAdViewSize;
import com.cyneto.wallpapers.helpers.KMLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.GregorianCalendar;
import java.util.Set;

public class GoogleAdMobDfpAdsAdapter extends AdWhirlAdapter {

  /**
   * A single listener is created with the adapter and reused for every view it builds; as an inner
   * class it reaches publisherAdView and the adapter's notify and rollover helpers.
   */
  private KMAdMobDfpAdListener adMobDfpAdListener = new KMAdMobDfpAdListener();

  private PublisherAdView publisherAdView;

  public GoogleAdMobDfpAdsAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
    super(adWhirlLayout, ration);
  }

  /**
   * Any gender other than MALE or FEMALE maps to GENDER_UNKNOWN.
   */
  protected int genderForAdWhirlTargeting() {
    switch (AdWhirlTargeting.getGender()) {
      case MALE:
        return PublisherAdRequest.GENDER_MALE;
      case FEMALE:
        return PublisherAdRequest.GENDER_FEMALE;
      default:
        return PublisherAdRequest.GENDER_UNKNOWN;
    }
  }

  @Override
  public void handle() {
    AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
    if (null != adWhirlLayout) {
      Activity activity = adWhirlLayout.activityReference.get();
      if (null != activity) {
        // KMAdViewSize chooses the banner size from the layout, so the view is sized before its ad
        // unit and listener are set.
        AdSize adSize = KMAdViewSize.getAdMobAdSize(adWhirlLayout);
        publisherAdView = new PublisherAdView(activity);
        publisherAdView.setAdSizes(adSize);
        publisherAdView.setAdUnitId(ration.key);
        publisherAdView.setAdListener(adMobDfpAdListener);
        publisherAdView.loadAd(requestForAdWhirlLayout(adWhirlLayout));
      }
    }
  }

  @Override
  public void willDestroy() {
    log("PublisherAdView will get destroyed");
    try {
      // The field is cleared first, so a repeated call does nothing. The listener is detached
      // before the view is destroyed.
      PublisherAdView tempPublisherAdView = publisherAdView;
      if (tempPublisherAdView != null) {
        publisherAdView = null;
        tempPublisherAdView.setAdListener(null);
        tempPublisherAdView.destroy();
      }
    } catch (Exception exception) {
      KMLog.printThrowableError(getClass().getSimpleName(), exception);
    }
  }

  @Override
  public void cleanUpAdViewDelegate() {
    try {
      if (publisherAdView != null) {
        publisherAdView.setAdListener(null);
      }
    } catch (Exception exception) {
      KMLog.printThrowableError(getClass().getSimpleName(), exception);
    }
  }

  protected void log(String message) {
    KMLog.debug("AdWhirl SDK", "GoogleAdapter " + message);
  }

  /**
   * Builds a new request on every call from the current targeting state; nothing is cached between
   * loads.
   */
  protected PublisherAdRequest requestForAdWhirlLayout(AdWhirlLayout layout) {
    PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();
    // Test devices are added only in test mode and only while the activity is still available,
    // because its application context is needed to get the device id.
    if (AdWhirlTargeting.getTestMode()) {
      Activity activity = layout.activityReference.get();
      if (null != activity) {
        Context context = activity.getApplicationContext();
        String deviceId = AdWhirlUtil.getEncodedDeviceId(context);

        requestBuilder.addTestDevice(deviceId);
        // A fixed second test device id is registered alongside the current device.
        requestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
      }
    }
    requestBuilder.setGender(genderForAdWhirlTargeting());
    GregorianCalendar birthDateCalendar = AdWhirlTargeting.getBirthDate();
    if (birthDateCalendar != null) {
      requestBuilder.setBirthday(birthDateCalendar.getTime());
    }
    Extra extra = layout.extra;
    // A locationOn value of 1 enables location; the manager's location is passed as it stands.
    if (extra.locationOn == 1) {
      requestBuilder.setLocation(layout.adWhirlManager.location);
    }
    Set<String> keywordSet = AdWhirlTargeting.getKeywordSet();
    // A null keyword set adds no keywords.
    if (null != keywordSet) {
      for (String keyword : keywordSet) {
        requestBuilder.addKeyword(keyword);
      }
    }
    return requestBuilder.build();
  }

  @Override
  public void pauseAdView() {
    // Both lifecycle calls do nothing when no view exists yet or willDestroy has cleared it.
    if (publisherAdView != null) {
      publisherAdView.pause();
    }
  }

  @Override
  public void resumeAdView() {
    if (publisherAdView != null) {
      publisherAdView.resume();
    }
  }

  private class KMAdMobDfpAdListener extends AdListener {

    @Override
    public void onAdFailedToLoad(int errorCode) {
      log("failure (" + errorCode + ")");
      // The null check covers a failure that arrives after willDestroy has cleared the view.
      if (null != publisherAdView) {
        publisherAdView.setAdListener(null);
      }
      cancelSafeFailTimeOutTaskAndRollOver();
    }

    @Override
    public void onAdLoaded() {
      log("success");
      AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
      if (null == adWhirlLayout) {
        return;
      }
      // A null view means willDestroy has already run, so the loaded ad is neither shown nor
      // reported.
      if (null == publisherAdView) {
        log("invalid PublisherAdView");
      }
      else {
        adWhirlLayout.adWhirlManager.resetRollover();
        adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, publisherAdView));
        adWhirlLayout.rotateThreadedDelayedIfRefreshIntervalIsValid();
        notifyLayoutDidFetchBannerAd();
      }
    }

    @Override
    public void onAdClosed() {
      // Closing a full-screen overlay opened from the banner is reported to the layout as a
      // dismissal.
      notifyLayoutDidDismissAdFullScreen();
    }

  }

}
