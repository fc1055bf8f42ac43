/* Stand-in for the Millennial Media SDK, which no registry serves: a fetch reports its result later
   on the main looper; an interstitial reports loaded at most once per instance. */
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;

public class MMSDK {

    public static void initialize(Context context) {
        Log.d("MillennialMedia", "initialized");
    }
}
