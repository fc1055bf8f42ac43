/* Stand-in for the InMobi SDK, which no registry serves: a load reports its result later on the
   main looper; an interstitial reports loaded at most once per instance. */
package com.inmobi.commons;

import android.app.Activity;
import android.util.Log;

public class InMobi {

    public static void initialize(Activity activity, String appId) {
        Log.d("InMobi", "initialized for " + appId);
    }
}
