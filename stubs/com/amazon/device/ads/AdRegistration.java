/* Stand-in for the Amazon Mobile Ads SDK, which no registry serves: a load reports success later
   on the main looper and a loaded banner shows the word "Ad". */
package com.amazon.device.ads;

import android.util.Log;

public class AdRegistration {

    public static void setAppKey(String appKey) {
        Log.d("AmazonAds", "app key " + appKey);
    }

    public static void enableTesting(boolean testing) {
        Log.d("AmazonAds", "testing " + testing);
    }
}
