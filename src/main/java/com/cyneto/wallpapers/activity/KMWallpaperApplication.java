/*
 * Holds process-wide state for the app: a static handle to the running instance set in onCreate, a
 * weak link to the root view activity, and screen dimensions read through static helpers that fall
 * back to defaults when no instance can be found. On startup it creates the Firebase Analytics
 * instance and installs an activity lifecycle callback. That callback pauses all WebView timers
 * while no activity is started and resumes them when one starts again. It also hands SharedManager
 * a runnable that registers a receiver refreshing KMChinaLocaleHelper's cached region on time zone
 * or connectivity changes, and onTerminate unregisters both listeners.
 */
package com.cyneto.wallpapers.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.webkit.WebView;

import com.cyneto.wallpapers.helpers.KMChinaLocaleHelper;
import com.cyneto.wallpapers.utils.SharedManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;

public class KMWallpaperApplication extends MultiDexApplication {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static KMWallpaperApplication kmWallpaperApplication;

    /**
     * Kept so onTerminate can unregister the same callback object; stays null below API 14 because
     * it is never created there.
     */
    Application.ActivityLifecycleCallbacks lifeCycleCallback = null;
    /**
     * Assigned inside the runnable passed to SharedManager rather than directly in onCreate, so it
     * can still be null when onTerminate runs; onTerminate checks for that.
     */
    BroadcastReceiver timeZoneAndNetworkChangedReceiver = null;

    // avoids a strong reference, will be null if the activity has terminated
    WeakReference<KMPSRootViewActivity> rootViewActivityReference = null;

    // this keeps screen dimensions for the life of the app
    public int mScreenWidth = 0;
    /**
     * Both dimensions stay 0 until something assigns them; the static getters substitute 480 and
     * 800 only when no application instance is found, not when these fields are 0.
     */
    public int mScreenHeight = 0;

    public static KMWallpaperApplication getInstance() {
        return kmWallpaperApplication;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        kmWallpaperApplication = this;

        // Called only for its side effect of creating the analytics instance early; the returned
        // instance is discarded.
        FirebaseAnalytics.getInstance(this);

        // Activity lifecycle callbacks exist only from API 14, hence this version check and the
        // matching one in onTerminate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            listenToLifeCycleAndPauseWebViewTimersIfResignedActive();
        }

        SharedManager.executeRunnable(new Runnable() {
            @Override
            public void run() {
                timeZoneAndNetworkChangedReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // Any other action delivered to this receiver is ignored.
                        if (action.equals(Intent.ACTION_TIMEZONE_CHANGED) || action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                            // time zone or network changes may change the detected region
                            KMChinaLocaleHelper.updateCachedChinaRegionEnum(KMWallpaperApplication.this);
                        }
                    }
                };

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // Registered on the application itself, so the receiver is tied to the process
                // rather than to any one activity.
                registerReceiver(timeZoneAndNetworkChangedReceiver, intentFilter);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void listenToLifeCycleAndPauseWebViewTimersIfResignedActive() {
        lifeCycleCallback = new Application.ActivityLifecycleCallbacks() {
            // Counts activities between onStart and onStop. Android starts the next activity
            // before stopping the previous one, so moving between screens keeps it above zero and
            // it reaches zero only when everything is in the background. Example: A started (1), B
            // started (2), A stopped (1), B stopped (0, timers paused), A started again (1, timers
            // resumed).
            int mRunningActivityCount = 0;
            // Makes pauseTimers and resumeTimers alternate: a pause happens once per drop to zero,
            // and a resume only follows an earlier pause.
            boolean didPauseWebViewTimers = false;
            public WebView webViewToStopAllTimers = null; // pausing/resuming timers on any WebView affects all WebViews in the process

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mRunningActivityCount++;
                if (didPauseWebViewTimers) {
                    didPauseWebViewTimers = false;
                    // A hidden WebView is created lazily with the application context only to
                    // reach the process-wide timer calls; the same instance is reused for every
                    // later pause and resume.
                    if (webViewToStopAllTimers==null) {
                        webViewToStopAllTimers = new WebView(KMWallpaperApplication.this);
                    }
                    webViewToStopAllTimers.resumeTimers();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mRunningActivityCount--;

                // Acts only on the transition to no started activities; further stops while
                // already paused do nothing.
                if (mRunningActivityCount<=0 && !didPauseWebViewTimers) {
                    didPauseWebViewTimers = true;
                    if (webViewToStopAllTimers==null) {
                        webViewToStopAllTimers = new WebView(KMWallpaperApplication.this);
                    }
                    webViewToStopAllTimers.pauseTimers();
                }

            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };

        registerActivityLifecycleCallbacks(lifeCycleCallback);
    }

    @Override
    public void onTerminate() {
        // Both listeners are removed before the superclass call; the null checks cover a receiver
        // the runnable has not yet created and a callback never installed below API 14.
        if (timeZoneAndNetworkChangedReceiver != null) {
            unregisterReceiver(timeZoneAndNetworkChangedReceiver);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (lifeCycleCallback != null) {
                unregisterActivityLifecycleCallbacks(lifeCycleCallback);
            }
        }
        super.onTerminate();
    }

    /**
     * Resolves the application through the given activity rather than the static field, returning
     * null for a null activity or for an application of another class. All the static helpers
     * below go through it.
     */
    public static KMWallpaperApplication getWallpaperApplicationOrNull(Activity activity) {
        KMWallpaperApplication kmWallpaperApplication = null;
        if (activity != null) {

            Application application = activity.getApplication();
            if (application instanceof KMWallpaperApplication) {
                kmWallpaperApplication = (KMWallpaperApplication) application;
            }
        }
        return kmWallpaperApplication;
    }

    /**
     * Stores only a weak reference so the application does not keep a finished root activity
     * alive; a null activity or a missing application leaves the stored reference unchanged.
     */
    public static void setRootViewActivityReference(KMPSRootViewActivity rootViewActivity) {
        if (rootViewActivity != null) {
            KMWallpaperApplication kmWallpaperApplication = getWallpaperApplicationOrNull(rootViewActivity);
            if (kmWallpaperApplication != null) {
                kmWallpaperApplication.rootViewActivityReference = new WeakReference<KMPSRootViewActivity>(rootViewActivity);
            }
        }
    }

    /**
     * Drops the stored reference whichever activity it points to; the argument is used only to
     * locate the application.
     */
    public static void clearRootViewActivityReference(KMPSRootViewActivity rootViewActivity) {
        if (rootViewActivity != null) {
            KMWallpaperApplication kmWallpaperApplication = getWallpaperApplicationOrNull(rootViewActivity);
            if (kmWallpaperApplication != null) {
                kmWallpaperApplication.rootViewActivityReference = null;
            }
        }
    }


    /**
     * Returns null when the activity or application is missing, when nothing was stored, or when
     * the stored activity has been garbage collected.
     */
    public static KMPSRootViewActivity getRootViewActivityOrNull(Activity activity) {
        KMPSRootViewActivity rootViewActivity = null;
        if (activity != null) {
            KMWallpaperApplication kmWallpaperApplication  = getWallpaperApplicationOrNull(activity);
            if (kmWallpaperApplication != null) {
                if (kmWallpaperApplication.rootViewActivityReference != null) {
                    rootViewActivity = kmWallpaperApplication.rootViewActivityReference.get();
                }
            }
        }
        return rootViewActivity;
    }

    /**
     * Falls back to 480 only when getWallpaperApplicationOrNull yields null, for example for a
     * null activity.
     */
    public static int getScreenWidth(Activity activity) {

        KMWallpaperApplication kmWallpaperApplication = getWallpaperApplicationOrNull(activity);

        return kmWallpaperApplication != null ? kmWallpaperApplication.mScreenWidth
                                              : 480;
    }

    /**
     * Same lookup as getScreenWidth, with a fallback of 800.
     */
    public static int getScreenHeight(Activity activity) {
        KMWallpaperApplication kmWallpaperApplication = getWallpaperApplicationOrNull(activity);

        return kmWallpaperApplication != null ? kmWallpaperApplication.mScreenHeight
                                              : 800;
    }

}
