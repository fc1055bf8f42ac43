/* Stand-in for AdWhirl's adapter base, which no registry serves: the project's adapters extend it;
   its notifications only log, since the stand-in layout has no timeout and one ration. */
package com.adwhirl.adapters;

import android.util.Log;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.obj.Ration;

import java.lang.ref.WeakReference;

public abstract class AdWhirlAdapter {

    private static final String TAG = "AdWhirl";

    protected final WeakReference<AdWhirlLayout> adWhirlLayoutReference;
    protected final Ration ration;

    public AdWhirlAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
        this.adWhirlLayoutReference = new WeakReference<>(adWhirlLayout);
        this.ration = ration;
    }

    public abstract void handle();

    public abstract void willDestroy();

    public abstract void cleanUpAdViewDelegate();

    public void pauseAdView() {
    }

    public void resumeAdView() {
    }

    protected void notifyLayoutDidFetchBannerAd() {
        Log.d(TAG, getClass().getSimpleName() + " fetched a banner");
    }

    protected void notifyLayoutDidDismissAdFullScreen() {
        Log.d(TAG, getClass().getSimpleName() + " dismissed a full-screen ad");
    }

    /** No other ration to roll over to: the layout stays empty. */
    protected void cancelSafeFailTimeOutTaskAndRollOver() {
        Log.d(TAG, getClass().getSimpleName() + " failed, no other ration");
    }

    public static void setGoogleAdSenseAppName(String appName) {
        Log.d(TAG, "AdSense app name " + appName);
    }

    public static void setGoogleAdSenseCompanyName(String companyName) {
        Log.d(TAG, "AdSense company name " + companyName);
    }

    public static void setGoogleAdSenseChannel(String channel) {
        Log.d(TAG, "AdSense channel " + channel);
    }
}
