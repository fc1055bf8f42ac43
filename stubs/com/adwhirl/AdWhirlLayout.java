/* Stand-in for the AdWhirl banner layout, which no registry serves. There is no configuration
   server here, so the layout serves one ration, its own key, through the project's DFP adapter;
   the adapter's loaded ad view is put into the layout. */
package com.adwhirl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adwhirl.adapters.AdWhirlAdapter;
import com.adwhirl.adapters.GoogleAdMobDfpAdsAdapter;
import com.adwhirl.obj.Extra;
import com.adwhirl.obj.Ration;

import java.lang.ref.WeakReference;

public class AdWhirlLayout extends FrameLayout {

    private static final String TAG = "AdWhirl";
    private static final int BANNER_HEIGHT_DP = 50;

    public final WeakReference<Activity> activityReference;
    public final AdWhirlManager adWhirlManager = new AdWhirlManager();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Extra extra = new Extra();

    private AdWhirlAdapter adapter;

    public AdWhirlLayout(Activity activity, String keyAdWhirl) {
        super(activity);
        activityReference = new WeakReference<>(activity);
        Ration ration = new Ration();
        ration.key = keyAdWhirl;
        adapter = new GoogleAdMobDfpAdsAdapter(this, ration);
        // Started later on the main looper, never from inside the constructor.
        handler.post(() -> {
            if (adapter != null) {
                adapter.handle();
            }
        });
    }

    /** The widest banner the layout offers before it has been measured: the screen width. */
    public int getMaxWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /** The tallest banner the layout offers before it has been measured: a 50 dp banner. */
    public int getMaxHeight() {
        return Math.round(BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    /** No refresh interval is configured here, so no rotation is scheduled. */
    public void rotateThreadedDelayedIfRefreshIntervalIsValid() {
        Log.d(TAG, "no refresh interval, banner stays");
    }

    public void pauseAdLayout() {
        if (adapter != null) {
            adapter.pauseAdView();
        }
    }

    public void resumeAdLayout() {
        if (adapter != null) {
            adapter.resumeAdView();
        }
    }

    public void destroyAdLayout() {
        if (adapter != null) {
            adapter.willDestroy();
            adapter = null;
        }
        removeAllViews();
    }

    /** Puts a network's loaded ad view into the layout in place of the previous one. */
    public static class ViewAdRunnable implements Runnable {

        private final AdWhirlLayout adWhirlLayout;
        private final View adView;

        public ViewAdRunnable(AdWhirlLayout adWhirlLayout, View adView) {
            this.adWhirlLayout = adWhirlLayout;
            this.adView = adView;
        }

        @Override
        public void run() {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adWhirlLayout.removeAllViews();
            adWhirlLayout.addView(adView);
        }
    }
}
