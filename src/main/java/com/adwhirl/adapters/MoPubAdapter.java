/*
 * Loads a MoPub banner into an AdWhirlLayout. handle() makes sure SharedManager has computed the
 * ad height, picks the ad unit id, and builds a full-width MoPubView with that height. It then
 * applies keywords, optional location and the banner size as local extras before loading. Banner
 * callbacks either post the view and schedule rotation, or detach the listener and roll over. A
 * collapsed banner is reported as a full-screen dismissal.
 */
package com.adwhirl.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;
import com.adwhirl.obj.Extra;
import com.adwhirl.obj.Ration;
import com.adwhirl.util.KMAdViewSize;
import com.adwhirl.util.KMMoPubKeyAdSizeHelper;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.utils.SharedManager;
import com.mopub.mobileads.util.KMSize;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.Map;

public class MoPubAdapter extends AdWhirlAdapter implements MoPubView.BannerAdListener {

  private static final int BANNER_AD_HEIGHT = 50;

  private MoPubView adView;

  public MoPubAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
    super(adWhirlLayout, ration);
  }

  @Override
  public void handle() {
    AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
    if (null != adWhirlLayout) {
      Activity activity = adWhirlLayout.activityReference.get();
      if (null != activity) {
        SharedManager sharedManager = SharedManager.getInstance();
        // setup must run first because the layout params below read the static
        // SharedManager.adViewHeightInPixels.
        if (!sharedManager.didComputeDeviceDimensionAndAdViewHeight()) {
          sharedManager.setup(activity);
        }
        // The helper picks a MoPub key from the ration's keyInfoArray for this activity; when it
        // returns null the plain ration key is used.
        String moPubStringOrNull = KMMoPubKeyAdSizeHelper.getMoPubAppKeyOrNull(activity, ration.keyInfoArray);
        String mpAdUnitIDString = ((moPubStringOrNull != null) ? moPubStringOrNull : ration.key);
        // The view is built on the layout's own context, cast to Activity, not on the activity
        // taken from the reference.
        adView = new MoPubView((Activity) adWhirlLayout.getContext());
        adView.setAdUnitId(mpAdUnitIDString);
        adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SharedManager.adViewHeightInPixels));
        adView.setBannerAdListener(this);
        String keywords;
        // A keyword set takes priority and is joined with commas, so {"sports", "news"} becomes
        // "sports,news" in the set's iteration order; otherwise the plain keyword string is used,
        // and a null or empty result sets no keywords.
        if (AdWhirlTargeting.getKeywordSet() != null) {
          keywords = TextUtils.join(",", AdWhirlTargeting.getKeywordSet());
        } else {
          keywords = AdWhirlTargeting.getKeywords();
        }
        if (!TextUtils.isEmpty(keywords)) {
          adView.setKeywords(keywords);
        }
        Extra extra = adWhirlLayout.extra;
        // Location is sent only when enabled by the server extra and the manager actually has a
        // location.
        if (extra.locationOn == 1 && adWhirlLayout.adWhirlManager.location != null) {
          adView.setLocation(adWhirlLayout.adWhirlManager.location);
        }
        // The banner size in points is passed to MoPub as a map of local extras, not as layout
        // params.
        KMSize adSize = KMAdViewSize.getBannerSizeInPoints(adWhirlLayout);
        Map<String, Object> localExtraDictionary = adSize.getDictionaryRepresentation();
        adView.setLocalExtras(localExtraDictionary);
        adView.setHorizontalScrollBarEnabled(false);
        adView.setVerticalScrollBarEnabled(false);
        adView.loadAd();
      }
    }
  }

  @Override
  public void willDestroy() {
    // The listener is detached before destroy, and the field is cleared whether or not a view
    // existed, so a repeated call does nothing.
    if (adView != null) {
      adView.setBannerAdListener(null);
      adView.destroy();
    }
    adView = null;
  }

  @Override
  public void cleanUpAdViewDelegate() {
    try {
      if (adView != null) {
        adView.setBannerAdListener(null);
      }
    } catch (Exception exception) {
      KMLog.printThrowableError(getClass().getSimpleName(), exception);
    }
  }

  @Override
  public void onBannerLoaded(MoPubView banner) {
    KMLog.debug("AdWhirl SDK", "MoPub banner request succeeded");
    AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
    if (null != adWhirlLayout) {
      adWhirlLayout.adWhirlManager.resetRollover();
      // The field is posted, not the callback's banner parameter; both refer to the view created
      // in handle() while it is alive.
      adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, adView));
      adWhirlLayout.rotateThreadedDelayedIfRefreshIntervalIsValid();
      notifyLayoutDidFetchBannerAd();
    }
  }

  @Override
  public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
    KMLog.debug("AdWhirl SDK", "MoPub banner request failed");
    // Detaching through the callback's banner stops later events from the failed view before
    // rolling over.
    banner.setBannerAdListener(null);
    cancelSafeFailTimeOutTaskAndRollOver();
  }

  @Override
  public void onBannerClicked(MoPubView banner) {
    // Do nothing
  }

  @Override
  public void onBannerExpanded(MoPubView banner) {
    // Do nothing
  }

  @Override
  public void onBannerCollapsed(MoPubView banner) {
    notifyLayoutDidDismissAdFullScreen();
  }

}
