/*
 * Loads an Amazon banner into an AdWhirlLayout and reports the result back to that layout.
 * handle() sets the Amazon app key the first time any instance runs, builds a full-width AdLayout
 * whose height comes from SharedManager, registers this adapter as its listener and starts a load.
 * On success the listener posts the view to the layout's handler and schedules the next rotation;
 * on failure it detaches itself and calls cancelSafeFailTimeOutTaskAndRollOver. willDestroy and
 * cleanUpAdViewDelegate detach the listener so a discarded view no longer calls back.
 */
package com.adwhirl.adapters;

import android.app.Activity;
import android.widget.FrameLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;
import com.adwhirl.obj.Ration;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.utils.SharedManager;

public class AmazonAdsAdapter extends AdWhirlAdapter implements AdListener {

  /**
   * Static, so the key is set at most once for the class, by whichever instance runs first; a
   * later ration with a different key does not set it again.
   */
  private static boolean didRegisterAmazonKey = false;
  private AdLayout adLayout;

  public AmazonAdsAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
    super(adWhirlLayout, ration);
  }

  @Override
  public void handle() {
    AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
    // If either reference has been cleared, no view is created and no listener callback follows.
    if (null != adWhirlLayout) {
      Activity activity = adWhirlLayout.activityReference.get();
      if (null != activity) {
        if (!didRegisterAmazonKey) {
          didRegisterAmazonKey = true;
          AdRegistration.setAppKey(ration.key);
          AdRegistration.enableTesting(false);
        }
        SharedManager sharedManager = SharedManager.getInstance();
        // setup fills the static SharedManager.adViewHeightInPixels that the layout params below
        // read, so it must run before they are built.
        if (!sharedManager.didComputeDeviceDimensionAndAdViewHeight()) {
          sharedManager.setup(activity);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, SharedManager.adViewHeightInPixels);
        adLayout = new AdLayout(activity, AdSize.SIZE_AUTO);
        adLayout.setLayoutParams(layoutParams);
        adLayout.setListener(this);
        adLayout.loadAd(getAdTargetingOptions());
      }
    }
  }

  @Override
  public void willDestroy() {
    log("AdLayout will get destroyed");
    try {
      // The field is cleared before teardown, so a second call finds null and does nothing.
      AdLayout tempAdLayout = adLayout;
      if (tempAdLayout != null) {
        adLayout = null;
        tempAdLayout.setListener(null);
        tempAdLayout.destroy();
      }
    } catch (Exception exception) {
      KMLog.printThrowableError(getClass().getSimpleName(), exception);
    }
  }

  @Override
  public void cleanUpAdViewDelegate() {
    try {
      if (adLayout != null) {
        adLayout.setListener(null);
      }
    } catch (Exception exception) {
      KMLog.printThrowableError(getClass().getSimpleName(), exception);
    }
  }

  protected void log(String message) {
    KMLog.debug("AdWhirl SDK", "Amazon Ads " + message);
  }

  /**
   * Gender is set only for MALE or FEMALE, and age only when positive, so a value of 0 means no
   * age is sent.
   */
  protected static AdTargetingOptions getAdTargetingOptions() {
      AdTargetingOptions targetingOptions = new AdTargetingOptions();
      AdWhirlTargeting.Gender gender = AdWhirlTargeting.getGender();
      if (gender == AdWhirlTargeting.Gender.MALE) {
          targetingOptions.setGender(AdTargetingOptions.Gender.MALE);
      } else if (gender == AdWhirlTargeting.Gender.FEMALE) {
          targetingOptions.setGender(AdTargetingOptions.Gender.FEMALE);
      }
      int age = AdWhirlTargeting.getAge();
      if (age > 0) {
          targetingOptions.setAge(age);
      }
      return targetingOptions;
  }

  ///////////////////////
  // AdListener Method //
  ///////////////////////

  @Override
  public void onAdCollapsed(AdLayout adLayout) {
    // Collapsing an expanded ad is reported to the layout as a full-screen dismissal.
    notifyLayoutDidDismissAdFullScreen();
  }

  @Override
  public void onAdExpanded(AdLayout adLayout) {
    // Do nothing
  }

  @Override
  public void onAdFailedToLoad(AdLayout adLayout, AdError adError) {
    log("failure");
    // Detaching the listener before rolling over keeps later events from this failed view from
    // reaching the adapter.
    adLayout.setListener(null);
    cancelSafeFailTimeOutTaskAndRollOver();
  }

  @Override
  public void onAdLoaded(AdLayout adLayout, AdProperties adProperties) {
    log("success");
    AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
    if (null != adWhirlLayout) {
      // The order is: reset the rollover state, show the loaded view on the layout's handler,
      // schedule the next rotation, then notify the layout.
      adWhirlLayout.adWhirlManager.resetRollover();
      adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, adLayout));
      adWhirlLayout.rotateThreadedDelayedIfRefreshIntervalIsValid();
    }
    notifyLayoutDidFetchBannerAd();
  }

}
