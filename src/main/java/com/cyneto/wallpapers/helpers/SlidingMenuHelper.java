package com.cyneto.wallpapers.helpers;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.cyneto.wallpapers.activity.KMPSRootViewActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Moves the side panels of the activity hosting a fragment. The current root activity has a
 * navigation drawer; the older one a sliding menu with a left and a right panel. A detached
 * fragment changes nothing.
 */
public class SlidingMenuHelper {

    /**
     * Null unless the fragment is attached to a sliding menu activity.
     */
    public static SlidingMenu getSlidingMenu(Fragment fragment) {
        Activity activity = fragment != null ? fragment.getActivity() : null;
        return activity instanceof SlidingFragmentActivity ? ((SlidingFragmentActivity) activity).getSlidingMenu() : null;
    }

    /**
     * Closes every side panel so the center content shows.
     */
    public static void showCenterSlidingMenu(Fragment fragment, boolean animated) {
        Activity activity = fragment != null ? fragment.getActivity() : null;
        if (activity instanceof KMPSRootViewActivity) {
            // The drawer only exists once the activity has set up its navigation.
            KMPSRootViewActivity rootViewActivity = (KMPSRootViewActivity) activity;
            if (rootViewActivity.getDrawerLayout() != null) {
                rootViewActivity.getDrawerLayout().closeDrawers();
            }
        } else {
            SlidingMenu slidingMenu = getSlidingMenu(fragment);
            if (slidingMenu != null) {
                slidingMenu.showContent(animated);
            }
        }
    }

    public static void showLeftSlidingMenu(Fragment fragment, boolean animated) {
        SlidingMenu slidingMenu = getSlidingMenu(fragment);
        if (slidingMenu != null) {
            slidingMenu.showMenu(animated);
        }
    }

    public static void showRightSlidingMenu(Fragment fragment, boolean animated) {
        SlidingMenu slidingMenu = getSlidingMenu(fragment);
        if (slidingMenu != null) {
            slidingMenu.showSecondaryMenu(animated);
        }
    }
}
