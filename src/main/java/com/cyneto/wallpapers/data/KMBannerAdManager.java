package com.cyneto.wallpapers.data;

import android.app.Activity;
import android.view.ViewGroup;

import com.adwhirl.AdWhirlLayout;
import com.cyneto.wallpapers.helpers.KMAdWhirlBannerPosition;
import com.cyneto.wallpapers.helpers.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.EnumMap;

/**
 * Keeps one shared AdWhirl banner layout per banner position. A layout is built with the activity
 * that shows it (the ad adapters need that activity), so a shared layout only counts for that
 * activity; another activity gets a new one. Layouts are held weakly: the screen showing a layout
 * keeps it alive, and a layout of a finished activity is dropped with it.
 */
public class KMBannerAdManager
{
    /**
     * Banner ad unit the AdWhirl layouts serve.
     */
    private static final String ADWHIRL_KEY = "ca-app-pub-0000000000000000/0000000000";

    private static KMBannerAdManager sharedInstance = null;

    private final EnumMap<KMAdWhirlBannerPosition, WeakReference<AdWhirlLayout>> bannerAdLayoutReferences =
            new EnumMap<>(KMAdWhirlBannerPosition.class);

    private KMBannerAdManager() {}

    public static synchronized KMBannerAdManager getSharedInstance(Activity activity)
    {
        if (sharedInstance == null)
        {
            sharedInstance = new KMBannerAdManager();
        }
        return sharedInstance;
    }

    /**
     * The shared layout of the position when it exists for this activity, otherwise null.
     */
    public AdWhirlLayout bannerAdLayoutForPosition(KMAdWhirlBannerPosition position, Activity activity)
    {
        WeakReference<AdWhirlLayout> layoutReference = bannerAdLayoutReferences.get(position);
        AdWhirlLayout layout = (layoutReference != null) ? layoutReference.get() : null;
        if (layout != null && activity != null && layout.activityReference.get() == activity)
        {
            return layout;
        }
        return null;
    }

    /**
     * A new layout that is not shared: the caller pauses, resumes and destroys it. Null without an
     * activity.
     */
    public AdWhirlLayout getNewAdViewOrNullWithTempActivity(Activity activity)
    {
        return (activity != null) ? new AdWhirlLayout(activity, ADWHIRL_KEY) : null;
    }

    /**
     * No secondary layout is preloaded by this manager, so there is none to pause or resume.
     */
    public AdWhirlLayout getCachedSecondaryAdViewOrNull()
    {
        return null;
    }

    /**
     * Replaces a layout built for another activity, which is taken off its parent and destroyed.
     */
    private AdWhirlLayout getOrCreateBannerAdLayout(KMAdWhirlBannerPosition position, Activity activity)
    {
        AdWhirlLayout layout = bannerAdLayoutForPosition(position, activity);
        if (layout == null && activity != null)
        {
            WeakReference<AdWhirlLayout> previousLayoutReference = bannerAdLayoutReferences.get(position);
            AdWhirlLayout previousLayout = (previousLayoutReference != null) ? previousLayoutReference.get() : null;
            if (previousLayout != null)
            {
                ViewHelper.removeFromSuperView(previousLayout);
                previousLayout.destroyAdLayout();
            }

            layout = new AdWhirlLayout(activity, ADWHIRL_KEY);
            bannerAdLayoutReferences.put(position, new WeakReference<>(layout));
        }
        return layout;
    }

    /**
     * Puts the position's shared layout (built on first use) into the parent.
     */
    public static void addBannerAdLayoutAtPosition(KMAdWhirlBannerPosition position, ViewGroup parentView, Activity activity)
    {
        AdWhirlLayout layout = getSharedInstance(activity).getOrCreateBannerAdLayout(position, activity);
        ViewHelper.addViewToParentView(layout, parentView);
    }

    /**
     * Same, at the given child index of the parent.
     */
    public static void addBannerAdLayoutAtPosition(KMAdWhirlBannerPosition position, ViewGroup parentView, Activity activity, int index)
    {
        AdWhirlLayout layout = getSharedInstance(activity).getOrCreateBannerAdLayout(position, activity);
        ViewHelper.addViewToParentView(layout, parentView, index);
    }

    public static void refreshBannerAdLayoutAtPosition(KMAdWhirlBannerPosition position, Activity activity)
    {
        AdWhirlLayout layout = getSharedInstance(activity).bannerAdLayoutForPosition(position, activity);
        if (layout != null)
        {
            layout.rotateThreadedDelayedIfRefreshIntervalIsValid();
        }
    }

    /**
     * Puts the shared layout back into the parent (another screen of the activity may have moved it)
     * and resumes it.
     */
    public static void resumeBannerAdLayoutAtPosition(KMAdWhirlBannerPosition position, ViewGroup parentView, Activity activity)
    {
        AdWhirlLayout layout = getSharedInstance(activity).bannerAdLayoutForPosition(position, activity);
        if (layout != null)
        {
            ViewHelper.addViewToParentView(layout, parentView);
            layout.resumeAdLayout();
        }
    }

    /**
     * Pauses the shared layout when it is shown in this parent.
     */
    public static void pauseBannerAdLayoutAtPosition(KMAdWhirlBannerPosition position, ViewGroup parentView, Activity activity)
    {
        AdWhirlLayout layout = getSharedInstance(activity).bannerAdLayoutForPosition(position, activity);
        if (layout != null && layout.getParent() == parentView)
        {
            layout.pauseAdLayout();
        }
    }
}
