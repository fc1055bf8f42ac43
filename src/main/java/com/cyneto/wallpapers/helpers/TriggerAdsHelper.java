package com.cyneto.wallpapers.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.utils.KMInterstitialManager;

import java.lang.ref.WeakReference;

/**
 * Drives the toolbar button that shows an ad on request: it asks before showing one, and marks the
 * button while an interstitial is cached. The activity is held weakly.
 */
public class TriggerAdsHelper {

    private final WeakReference<Activity> activityReference;

    public TriggerAdsHelper(Activity activity) {
        activityReference = new WeakReference<>(activity);
    }

    /**
     * On OK, fetches and displays an ad at the trigger position, which skips the display
     * throttles.
     */
    public void showTriggerAdsConfirm() {
        Activity activity = activityReference.get();
        if (KMActivityHelper.isActivityRunning(activity)) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.Trigger_Ads_Confirm_Message)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            KMInterstitialManager.fetchAndDisplayTriggerAds();
                        }
                    })
                    .setNegativeButton(R.string.Cancel, null)
                    .show();
        }
    }

    /**
     * Shows the badge of the toolbar button while an interstitial is cached, and hides it
     * otherwise.
     */
    public void onAdsCacheLoaded() {
        final Activity activity = activityReference.get();
        if (KMActivityHelper.isActivityRunning(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View cachedStateView = activity.findViewById(R.id.viewTriggerAdsNotify);
                    if (cachedStateView != null) {
                        boolean isAdsCached = KMInterstitialManager.getInstance().isInterstitialAdsCached();
                        cachedStateView.setVisibility(isAdsCached ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }
}
