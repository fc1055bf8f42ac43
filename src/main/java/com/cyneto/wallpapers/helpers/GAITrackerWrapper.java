/*
 * Keeps two lazily created analytics trackers, one per tracking ID, in static fields that every
 * caller shares. Screen views can go to either tracker, while events and social hits always go to
 * the event tracker. When the context or a required field is null, the method returns without
 * sending anything.
 */
package com.cyneto.wallpapers.helpers;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GAITrackerWrapper {
    public final static String SESSION_TRACKING_ID_KEY = "UA-00000000-1";
    public final static String EVENT_TRACKING_ID_KEY = "UA-00000000-2";
    /**
     * Both fields stay null until their getter first runs, and the getters are the only code here
     * that assigns them.
     */
    public static Tracker sessionTracker = null;
    public static Tracker eventTracker = null;

    /**
     * The method is synchronized so that two threads making the first call cannot each create a
     * tracker. Once the tracker exists, the context passed in later calls is not used.
     */
    public static synchronized Tracker getSessionTracker(Context context) {
        if (sessionTracker == null) {
            sessionTracker = GoogleAnalytics.getInstance(context).newTracker(SESSION_TRACKING_ID_KEY);
        }
        return sessionTracker;
    }

    public static synchronized Tracker getEventTracker(Context context) {
        if (eventTracker == null) {
            eventTracker = GoogleAnalytics.getInstance(context).newTracker(EVENT_TRACKING_ID_KEY);
        }
        return eventTracker;
    }

    /**
     * The screen view goes to the event tracker, not the session tracker.
     */
    public static void trackScreenForAllSessions(Context context, String screenName) {
        if (context != null) {
            Tracker tracker = getEventTracker(context);
            trackScreen(context, screenName, tracker);
        }
    }

    public static void trackScreen(Context context, String screenName) {
        if (context != null) {
            Tracker tracker = getSessionTracker(context);
            trackScreen(context, screenName, tracker);
        }
    }

    /**
     * The screen name stays set on the shared tracker, so later hits sent through that tracker
     * carry it too.
     */
    public static void trackScreen(Context context, String screenName, Tracker tracker) {
        if (context == null || screenName == null || tracker == null) {
            return;
        }
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Category and action are required. A null label or value simply leaves that field off the
     * hit.
     */
    public static void trackEvent(Context context, String category, String action, String label, Long value) {
        if (context == null || category == null || action == null) {
            return;
        }
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        if (category != null) {
            eventBuilder.setCategory(category);
        }
        if (action != null) {
            eventBuilder.setAction(action);
        }
        if (label != null) {
            eventBuilder.setLabel(label);
        }
        if (value != null) {
            eventBuilder.setValue(value);
        }
        Tracker tracker = getEventTracker(context);
        tracker.send(eventBuilder.build());
    }

    /**
     * Network and action are required, and a null target is omitted.
     */
    public static void trackSocial(Context context, String network, String action, String target) {
        if (context == null || network == null || action == null) {
            return;
        }
        HitBuilders.SocialBuilder socialBuilder = new HitBuilders.SocialBuilder();
        if (network != null) {
            socialBuilder.setNetwork(network);
        }
        if (action != null) {
            socialBuilder.setAction(action);
        }
        if (target != null) {
            socialBuilder.setTarget(target);
        }
        Tracker tracker = getEventTracker(context);
        tracker.send(socialBuilder.build());
    }
}
